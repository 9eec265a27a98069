/*
 * Fills the reader's assessment list with one row per JSON object in readerAct.assessmentData.
 * Each row shows the title and, for books that are not reflowable, a printed page label. Theme
 * colours are read once in the constructor and applied to every row. When the list is opened from
 * a header tab, the first row built sends one delayed accessibility focus event.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class AssessmentAdapter extends BaseAdapter {

    private ReaderLaunchActivity readerAct;
    /**
     * Theme entries looked up by key; bgItem and textItem come from the same key, one giving the
     * row background and the other the title colour.
     */
    ThemeItem groupItem, childItem, dateItem, bgItem, textItem, bookmarksItem, notesItem, highlightsItem, searchBgItem, searchMoreItem, searchTextItem;
    /**
     * Limits the focus event to the first time row 0 is built; it is public, so the owner can set
     * it again to repeat the event.
     */
    public boolean firstTimeSendFocus = true;

    public AssessmentAdapter(ReaderLaunchActivity act) {
        readerAct = act;
        try {
            groupItem = ReaderThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem = ReaderThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
            dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
            bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
            textItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
            bookmarksItem = ReaderThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
            notesItem = ReaderThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
            highlightsItem = ReaderThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
            searchBgItem = ReaderThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
            searchMoreItem = ReaderThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
            searchTextItem = ReaderThemeParser.themeDict.get("Search_Results_Cell");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        // Zero rows when no assessment data has been loaded.
        int count = 0;
        if (readerAct.assessmentData != null) {
            count = readerAct.assessmentData.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from readerAct.assessmentData, so no item object or id is
        // returned.
        return null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and the passed convertView is not reused.
        convertView = LayoutInflater.from(readerAct).inflate(R.layout.assessment_list_row, null);
        TextView titleListingItem, pageNumber;
        String title = null, pageNum = null, assessmentId = null;
        try {
            // A missing key throws JSONException, which leaves the later fields null; a null
            // pageNum then hides the page label.
            title = String.valueOf(readerAct.assessmentData.get(position).getString("title"));
            pageNum = String.valueOf(readerAct.assessmentData.get(position).getString("pageNum"));
            assessmentId = String.valueOf(readerAct.assessmentData.get(position).getString("assessmentId"));
            // pageNum is stored 1-based, so one is subtracted to get the spine index key; pageNum
            // 7 looks up key 6. The label then replaces it, or null when the map has no entry.
            pageNum = readerAct.annotationsSpineHashMap.get(String.valueOf(Integer.parseInt(pageNum) - 1));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        LinearLayout childLayout = (LinearLayout) convertView.findViewById(R.id.reader_assesment_child_bg);
        titleListingItem = (TextView) convertView.findViewById(R.id.titleListingItem);
        pageNumber = (TextView) convertView.findViewById(R.id.pageNumber);

        if (bgItem != null) {
            childLayout.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getNormalColor()));
        }

        if (textItem != null) {
            titleListingItem.setTextColor(Color.parseColor(textItem.getTextColor().getNormalColor()));
        }

        if (dateItem != null) {
            pageNumber.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
        }

        titleListingItem.setText(title);
        titleListingItem.setContentDescription("Assessment\n" + title);

        // Reflowable books have no fixed page numbers, so the label is hidden. It is also hidden
        // when no label exists for the page.
        if (readerAct.isReflowable || pageNum == null) {
            pageNumber.setVisibility(View.GONE);
        } else {
            pageNumber.setVisibility(View.VISIBLE);
            pageNumber.setText("" + pageNum);
            pageNumber.setContentDescription("\nPage Number " + pageNum);
        }

        // Runs only when the list was opened from the header tab, only for row 0 and only once
        // while the flag stays false.
        if (ResourcesTabsActivityTemp.isClickableFromHeaderTab && firstTimeSendFocus && position == 0) {
            firstTimeSendFocus = false;
            final View searchChild =  childLayout;
            int delay = 500;

            // A single-thread scheduler waits 500 ms, then post hands the event to the UI thread
            // that owns the row. shutdown right after scheduling still lets the delayed task run,
            // since by default a scheduled executor runs its delayed tasks after shutdown.
            ScheduledExecutorService execService = Executors.newSingleThreadScheduledExecutor();
            // Create a Runnable
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    searchChild.post(new Runnable() {
                        @Override
                        public void run() {
                            searchChild.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    });
                }
            };
            // Schedule it.
            execService.schedule(task, delay, TimeUnit.MILLISECONDS);
            execService.shutdown();
        }

        return convertView;
    }
}
