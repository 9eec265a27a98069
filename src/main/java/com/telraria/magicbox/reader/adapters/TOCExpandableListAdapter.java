/*
 * Backs the reader's table-of-contents expandable list. Groups are the JSONObjects in
 * tocActivity.expandableGroupArray. Child rows come from tocActivity.expandableDict, but child
 * counts and leaf checks use readerLaunchActivity.tocDict, with both maps keyed by the group
 * object, so they must agree. Each row's page label is looked up in the native reader database by
 * product id and the entry's href. Binding a child records its group in groupItemSelectedPosition;
 * group binding then uses that value to pick which collapsed group gets accessibility focus and as
 * an insert index into mViewList. Tapping a group's click area moves the reader to a page,
 * adjusted for two-page spreads and right-to-left books, and closes the TOC activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCExpandableListAdapter extends BaseExpandableListAdapter {

    TOCActivity tocActivity;
    ReaderLaunchActivity readerLaunchActivity;
    /**
     * Set to the group of every child row bound and read by getGroupView. It starts at 0.
     */
    private int groupItemSelectedPosition;
    /**
     * Collects group background layouts as they are bound. Entries are inserted at
     * groupItemSelectedPosition, not appended.
     */
    List<View> mViewList;
    ThemeItem groupItem;
    ThemeItem childItem;

    /**
     * Leaves every field null, including tocActivity and mViewList. The list callbacks dereference
     * both, so they need the two-argument constructor.
     */
    public TOCExpandableListAdapter(){

    }
    public TOCExpandableListAdapter(TOCActivity tocActivity, ReaderLaunchActivity readerLaunchActivity) {
        this.tocActivity = tocActivity;
        this.readerLaunchActivity = readerLaunchActivity;
        // The list is created before the theme lookup, so it exists even when that lookup throws.
        mViewList = new ArrayList<>();
        try {

            groupItem = readerLaunchActivity.readerThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem = readerLaunchActivity.readerThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public Object getChild(int groupPosition, int childPosition) {
        Object childJSON = null;
        try {
            // Looks up the group's child array by the group object, then takes the element at
            // childPosition. A JSONException, such as an index past the end, is printed and null
            // is returned.
            childJSON = tocActivity.expandableDict.get(tocActivity.expandableGroupArray.get(groupPosition)).get(childPosition);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return childJSON;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        JSONObject json = (JSONObject) getChild(groupPosition, childPosition);
        // Recycled views are reused as they are. Inflating with a null parent drops the XML root's
        // layout params.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) tocActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.toc_list_child, null);
        }

        final LinearLayout childBg = (LinearLayout) convertView.findViewById(R.id.reader_toc_child_bg);
        TextView title = (TextView) convertView.findViewById(R.id.readerListItem);
        TextView link = (TextView) convertView.findViewById(R.id.readerListPage);

        try {
            // Records this group as the last one whose child was bound. The next getGroupView call
            // reads it.
            groupItemSelectedPosition = groupPosition;
            AppLogs.e("Child set" + groupPosition + " child position: " + childPosition);
            title.setText(json.getString(tocActivity.getString(R.string.toc_title)));
            // The empty-string prefix makes the href a String key for the database lookup by
            // product id.
            link.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + json.getString(tocActivity.getString(R.string.toc_href))));


            link.setContentDescription("\n\n " + "Page Number" + NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + json.getString(tocActivity.getString(R.string.toc_href))));

            // The first child of each group schedules a focused accessibility event one second
            // later, posted to the view's main thread.
            if ((childPosition) == 0) {
                Runnable focusTask = new Runnable() {
                    @Override
                    public void run() {
                        childBg.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                childBg.postDelayed(focusTask, 1000);

            }

            // Theme colours override the layout's colours only when the leaf theme item exists.
            // Parse failures from Color.parseColor are not JSONExceptions and are not caught here.
            if (childItem != null) {
                childBg.setBackgroundColor(Color.parseColor(childItem.getBackgroundColor().getNormalColor()));
                title.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
                link.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
        try {

            // Counts children from readerLaunchActivity.tocDict, not from the map getChild reads.
            // A group whose array has three entries shows three children, and a JSONException
            // leaves 0, so the group looks like a leaf.
            childCount = readerLaunchActivity.tocDict.get(tocActivity.expandableGroupArray.get(groupPosition)).length();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childCount;
    }




    @Override
    public Object getGroup(int groupPosition) {
        Object groupJSON = null;
        try {
            AppLogs.e("groupPosition :" + groupPosition);
            groupJSON = tocActivity.expandableGroupArray.get(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupJSON;
    }

    @Override
    public int getGroupCount() {
        return tocActivity.expandableGroupArray.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Every group entry must be a JSONObject, or this cast throws.
        JSONObject json = (JSONObject) getGroup(groupPosition);
        AppLogs.e("====>", String.valueOf(groupPosition));
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.tocActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.toc_list_group, null);
        }
        final LinearLayout groupLayout = (LinearLayout) convertView.findViewById(R.id.readerListLayout);
        final LinearLayout clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
        final TextView title = (TextView) convertView.findViewById(R.id.readerListHeader);
        final TextView link = (TextView) convertView.findViewById(R.id.readerListPage);
        final ImageView parentImageView = (ImageView) convertView.findViewById(R.id.readerListGroupImage);
        // List.add(index, view) shifts later entries and throws IndexOutOfBoundsException when the
        // index exceeds the current size.
        mViewList.add(groupItemSelectedPosition, groupLayout);
        // The tag stores this group's position on the arrow image.
        parentImageView.setTag(groupPosition);
        parentImageView.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_TOC_CELL_HEADER_EXPAND_LABEL));

        try {
            title.setText(json.getString(tocActivity.getString(R.string.toc_title)));
            AppLogs.e("group set");

            JSONObject groupJson = (JSONObject) tocActivity.expandableListViewAdapter.getGroup(groupPosition);
            // Reflowable books still get the page text but hide it. Fixed-layout books show it
            // along with a spoken page description.
            if (readerLaunchActivity.isReflowable) {
                link.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + json.getString(tocActivity.getString(R.string.toc_href))));
                link.setVisibility(View.GONE);
            } else {

                link.setVisibility(View.VISIBLE);
                link.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + json.getString(tocActivity.getString(R.string.toc_href))));
                link.setContentDescription("\n\n " + "Page Number" + NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + json.getString(tocActivity.getString(R.string.toc_href))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The colour resource is applied first. When the parent theme item exists, its selected
        // colours and selected arrow image replace it, and collapsed rows use the normal variants.
        if (isExpanded) {
            groupLayout.setBackgroundColor(tocActivity.getResources().getColor(R.color.reader_cell_open_color));

            AppLogs.e("Expand");
            if (groupItem != null) {
                title.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                link.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                groupLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getSelectedColor()));
                // The arrow bitmap path is the theme's images path joined with the image file
                // name, loaded asynchronously into the arrow view.
                UIUtil.loadBitmapAsynchronously(parentImageView, null, readerLaunchActivity.readerThemeParser.imagesPath + groupItem.getElementImage().getSelectedImage());
            }
        } else {

            groupLayout.setBackgroundColor(tocActivity.getResources().getColor(R.color.reader_cell_color));
            AppLogs.e("collapsed");
            if (groupItem != null) {
                title.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                link.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                groupLayout.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getNormalColor()));
                UIUtil.loadBitmapAsynchronously(parentImageView, null, readerLaunchActivity.readerThemeParser.imagesPath + groupItem.getElementImage().getNormalImage());
            }

            // Only the collapsed group matching the last child-bound group gets focus, one second
            // later on the main thread. Other collapsed groups are made non-focusable on API 26
            // and up, or hidden from accessibility below that.
            if (groupItemSelectedPosition == groupPosition) {
                // On API 26 and up, the task also makes the group layout focusable again. A
                // recycled view may carry NOT_FOCUSABLE from an earlier non-matching bind.
                Runnable focusTask = new Runnable() {
                    @Override
                    public void run() {
                        parentImageView.requestFocus();
                        parentImageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            groupLayout.setFocusable(View.FOCUSABLE);
                        }

                    }
                };
                parentImageView.postDelayed(focusTask, 1000);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    groupLayout.requestFocus();
                    groupLayout.setFocusable(View.NOT_FOCUSABLE);
                } else {
                    groupLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

            }
        }

        // The listener is set on the inner click layout, not the whole row, and it captures this
        // binding's groupPosition.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject groupJson = (JSONObject) tocActivity.expandableListViewAdapter.getGroup(groupPosition);
                int pageIndex = 0;
                // A group with no children navigates straight to its target. Reflowable books take
                // the database page number minus one, so page "5" becomes index 4. Fixed-layout
                // books resolve the group's "HREF" file name instead. JSONException and
                // NumberFormatException are caught here.
                if (readerLaunchActivity.tocDict.get(groupJson).length() == 0) {
                    JSONObject groupJSON = (JSONObject) getGroup(groupPosition);
                    if (readerLaunchActivity.isReflowable) {
                        try {
                            pageIndex = (Integer.parseInt(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + groupJSON.getString(tocActivity.getString(R.string.toc_href)))) - 1);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // optString returns an empty string when "HREF" is absent, and that string
                        // is what getContentInfoForFileName receives.
                        pageIndex = readerLaunchActivity.getContentInfoForFileName(groupJson.optString("HREF"));
                    }
                    if (HTMLPageCreator.isTwoPageView(readerLaunchActivity)) {
                        // Zero is checked first because 0 % 2 == 0 would otherwise turn it into
                        // -1.
                        if (pageIndex == 0) {
                            pageIndex = 0;
                        } else if (pageIndex % 2 == 0) {
                            pageIndex = pageIndex - 1;
                        }
                    }

                    if (readerLaunchActivity.bookNavigationDirectionType.equals("rtl")) {
                        // Right-to-left books mirror the index from the end of the spine. With 10
                        // spine items, index 3 becomes 10 - 1 - 3 = 6.
                        int readableSpineIndex = readerLaunchActivity.spineArrayList.size()-1 - pageIndex;
                        readerLaunchActivity.moveToPage(readableSpineIndex);
                    } else {
                        readerLaunchActivity.moveToPage(pageIndex);
                    }

                    if (readerLaunchActivity.isReflowable) {
                        // After moving, reflowable books reset the current fragment's web view to
                        // the top.
                        readerLaunchActivity.getCurrentFragment().readerWebView.scrollTo(0, 0);
                    }
                    tocActivity.finish();
                } else {

                    // Groups with children always resolve their HREF file name, whatever the
                    // layout type. They use the same spread and right-to-left adjustments but no
                    // scroll reset.
                    pageIndex = readerLaunchActivity.getContentInfoForFileName(groupJson.optString("HREF"));
                    if (HTMLPageCreator.isTwoPageView(readerLaunchActivity)) {
                        if (pageIndex == 0) {
                            pageIndex = 0;
                        } else if (pageIndex % 2 == 0) {
                            pageIndex = pageIndex - 1;
                        }
                    }

                    if (readerLaunchActivity.bookNavigationDirectionType.equals("rtl")) {
                        int readableSpineIndex = readerLaunchActivity.spineArrayList.size()-1 - pageIndex;
                        readerLaunchActivity.moveToPage(readableSpineIndex);
                    } else {
                        readerLaunchActivity.moveToPage(pageIndex);
                    }

                    tocActivity.finish();
                }

            }
        });

        try {
            // Leaf groups hide the expand arrow with INVISIBLE, which keeps its space in the
            // layout. A JSONException leaves whatever visibility the recycled view had.
            if (readerLaunchActivity.tocDict.get(tocActivity.expandableGroupArray.get(groupPosition)).length() == 0) {
                parentImageView.setVisibility(View.INVISIBLE);
            } else {
                parentImageView.setVisibility(View.VISIBLE);
                AppLogs.e("Image collapse");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child reports itself selectable, so the list can deliver child clicks.
        return true;
    }
}
