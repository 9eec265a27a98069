/*
 * Builds one row per entry in the reader activity's static nucleiList, showing the entry's title,
 * who shared it, a chapter or page location and a formatted moderation date. Colours and the icon
 * come from reader theme items looked up once in the constructor. getCount re-reads the static
 * list's size on every call, while getView reads entries through the reference captured when the
 * adapter was created. The two therefore stay in step only while that static field points at the
 * same list object. Any exception while building a row is printed, and the partly filled row is
 * still returned.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.nuclei.NucleiBean;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;

/**
 * Lists shared nuclei entries from the static ReaderLaunchActivity.nucleiList,
 * styled from the reader theme.
 */
public class NucleiListAdapter extends BaseAdapter {
    /**
     * Updated as a side effect of getCount; nothing else in this adapter reads it.
     */
    int nucleiLength;
    /**
     * Captured during field initialisation, which runs before the constructor body.
     */
    ArrayList<NucleiBean> nucleiresponse = ReaderLaunchActivity.nucleiList;
    private ReaderLaunchActivity readerAct;

    public NucleiListAdapter(ReaderLaunchActivity readerAct) {
        super();
        this.readerAct = readerAct;

        // There is no try block here, so a null readerThemeParser or themeDict makes construction
        // throw. A missing key only yields a null field, which getView skips.
        bgItem = this.readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
        textItem = this.readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
        dateItem = this.readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
        nucleiItem = this.readerAct.readerThemeParser.themeDict.get("Drawer_Nuclei_Cell_Image");
        nucleiSharedBy = this.readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell_Nuclei_SharedBy");
    }

    @Override
    public int getCount() {

        nucleiLength = ReaderLaunchActivity.nucleiList.size();
        return nucleiLength;
    }

    @Override
    public Object getItem(int position) {
        // Returns null here and an id of 0 for every position, because rows are bound by index
        // directly in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    ThemeItem bgItem, textItem, dateItem, nucleiItem, nucleiSharedBy;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final LayoutInflater inflater = LayoutInflater.from(readerAct);
            // A fresh row is inflated on every call, discarding any recycled convertView, so no
            // field reset is needed.
            convertView = inflater.inflate(R.layout.nuclei_list_row, null);

            RelativeLayout myNotesListbg = (RelativeLayout) convertView
                    .findViewById(R.id.other_list_bg);
            TextView annoText = (TextView) convertView
                    .findViewById(R.id.annoText);
            TextView pageNumber = (TextView) convertView
                    .findViewById(R.id.pageNumber);
            TextView dateText = (TextView) convertView
                    .findViewById(R.id.dateText);
            ImageView iconImageView = (ImageView) convertView
                    .findViewById(R.id.iconImageView);

            TextView sharedByText = (TextView) convertView
                    .findViewById(R.id.sharedByText);

            iconImageView.setVisibility(View.VISIBLE);
            // The accessibility description is the same fixed string for every row.
            iconImageView.setContentDescription("Collaborations");
            if (bgItem != null) {
                myNotesListbg.setBackgroundColor(Color.parseColor(bgItem
                        .getBackgroundColor().getNormalColor()));
            }
            if (textItem != null) {
                annoText.setTextColor(Color.parseColor(textItem.getTextColor()
                        .getNormalColor()));
            }

            if (nucleiSharedBy != null) {
                sharedByText.setTextColor(Color.parseColor(nucleiSharedBy.getTextColor()
                        .getNormalColor()));
            }

            if (dateItem != null) {
                dateText.setTextColor(Color.parseColor(dateItem.getTextColor()
                        .getNormalColor()));
                pageNumber.setTextColor(Color.parseColor(dateItem
                        .getTextColor().getNormalColor()));

            }

            if (nucleiItem != null) {
                UIUtil.loadBitmapAsynchronously(
                        iconImageView,
                        null,
                        readerAct.readerThemeParser.imagesPath
                                + nucleiItem.getElementImage()
                                .getNormalImage());
            }


            // If the activity's nucleiDataBean is null, this call throws and the outer handler
            // catches it, leaving the row without its text.
            Log.v("nucleilist22", readerAct.nucleiDataBean.toString());


            // Both values are converted to strings before use; pageref must hold a number for the
            // fixed-layout branch below.
            String nucleiModified = String.valueOf(nucleiresponse.get(position).getModerated());
            String pageref = String.valueOf(nucleiresponse.get(position).getPageref());
            annoText.setText(String.valueOf(nucleiresponse.get(position).getTitle()));
            sharedByText.setText("Shared by: " + nucleiresponse.get(position).getUserName());

            // Reflowable books label the row with the chapter reference exactly as stored.
            if (readerAct.isReflowable) {
                try {

                    if (pageref != null) {
                        pageNumber.setText(readerAct.getResources().getString(
                                R.string.chapter)
                                + " " + pageref);
                    } else {
                        pageNumber.setText(readerAct.getResources().getString(
                                R.string.chapter)
                                + " "
                                + pageref);

                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {

                // Fixed-layout rows map pageref minus one to a spine label; for example, pageref
                // "3" looks up key "2". A non-numeric pageref throws here, outside the inner try,
                // and the outer handler catches it.
                int fileName = Integer.parseInt(pageref);
                String spine = readerAct.annotationsSpineHashMap.get(String
                        .valueOf(fileName - 1));
                try {
                    if (spine != null) {
                        pageNumber.setText(readerAct.getResources().getString(
                                R.string.page)
                                + " " + spine);
                    } else {
                        pageNumber.setText(readerAct.getResources().getString(
                                R.string.page)
                                + " "
                                + spine);

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // An empty moderation value leaves the date blank; otherwise AppUtil formats it for
            // display.
            if (nucleiModified.equals("")) {
                dateText.setText(nucleiModified);
            } else {
                dateText.setText(AppUtil
                        .getPresentableDateForNuclei(nucleiModified));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
