/*
 * Binds a list of filter option strings to toggle-style text buttons and keeps each option's
 * selected state in static maps on FilterListActivity, not in the adapter. getView picks one of
 * three modes from the title. "Display" reads and writes displayDataMap. "Resource Type" shows one
 * chosen row, tracked by the static resource_type. Any other title toggles entries in
 * selectedFiltersList.get(mainPosition) one by one. After each bind and each click, the selected
 * count is compared with items.size() to drive FilterDetailFragment.switchSelectAll, and row 0
 * gets a delayed accessibility focus event.
 */
package com.telraria.magicbox.library.filters.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.filters.fragments.FilterDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The mode is chosen by exact string comparison of title, so a title that differs from "Display"
 * or "Resource Type" in any character falls into the general toggle mode.
 */
public class FilterDetailFragmentAdapter extends BaseAdapter {

    /**
     * Sets the static mActivity, which getView needs for inflation and colours, and resets the
     * static resource_type to AppConstants.RESOURCE, so building a new adapter replaces the choice
     * recorded by an earlier one.
     */
    public FilterDetailFragmentAdapter(Activity activity, ArrayList<String> items, int mainPosition, String title) {
        mActivity = activity;
        this.items = items;
        this.counterSelectedItem = 0;
        this.mainPosition = mainPosition;
        this.title = title;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tempData = new ArrayList<>();
        resource_type = AppConstants.RESOURCE;
    }

    /**
     * Static, so every adapter instance shares it and each construction overwrites it; getView
     * fetches its own inflater from mActivity instead.
     */
    private static LayoutInflater inflater;
    private int mainPosition = 0;
    private ArrayList<String> items;
    private String title;
    private Set<Integer> abc = new HashSet<>();
    /**
     * Incremented inside the bind branches, but getView then overwrites it with
     * countSelectedItems() before it is read.
     */
    private int counterSelectedItem;
    /**
     * Running count for clicks: each bind resets it to the recounted selection, and each toggle
     * adds or subtracts one before it is compared with items.size().
     */
    private int counterSelectedItemOnClickable = 0;
    /**
     * Position of the chosen Resource Type row; because it is static, all adapters and other
     * classes see the same value.
     */
    public static int resource_type;
    /**
     * When false, no Resource Type row is drawn as selected, even the one at resource_type.
     */
    public static boolean resourceChecked = true;
    private ArrayList<Integer> tempData;

    /**
     * Static, so it holds the activity passed to the most recent constructor, for all instances.
     */
    public static Activity mActivity;

    /**
     * Logs on every call, and the list calls it often; the click handler also uses it to size the
     * Resource Type reset loops.
     */
    public final int getCount() {
        AppLogs.e("Size : " + items.size());
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position itself, so ids do not stay with an item if the list changes.
     */
    public final long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final StudentGridItem holder;
        // Holder pattern: a new row view is inflated once and keeps its TextView in its tag, so a
        // recycled convertView skips findViewById.
        if (convertView == null) {
            // Inflating with a null parent, which the SuppressLint covers, means layout parameters
            // on the XML root are not applied.
            vi = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filter_list_item, null);
            holder = new StudentGridItem();
            holder.filterTextButton = (TextView) vi.findViewById(R.id.textView_filter_textButton);
            vi.setTag(holder);
        } else
            holder = (StudentGridItem) vi.getTag();

        // Runs only while firstTimeSendFocus is set, for row 0, outside switch-access mode. A
        // "Display" title leaves the flag true, so each bind of row 0 schedules another 5-second
        // focus; any other title clears it, so this happens once across all adapters until
        // something sets it again.
        if (FilterListActivity.firstTimeSendFocus && position == 0 && !FilterDetailFragment.forAccessibilitySwitchUses) {
            if (title.equals("Display")) {
                FilterListActivity.firstTimeSendFocus = true;
            } else {
                FilterListActivity.firstTimeSendFocus = false;
            }
            // Move accessibility focus to the first item after a delay
            Runnable runnable = new Runnable() {
                public void run() {
                    holder.filterTextButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            // The focus event is sent 5 seconds after binding, on the UI thread, to the
            // view held by this holder at that time.
            holder.filterTextButton.postDelayed(runnable, TimeUnit.SECONDS.toMillis(5));
        }

        // Each position needs a Boolean entry in displayDataMap, because get's result is unboxed.
        // If the map is null, neither branch runs and a recycled row keeps the styling left by its
        // previous position.
        if (title.equals("Display")) {
            if (FilterListActivity.displayDataMap != null && FilterListActivity.displayDataMap.get(position)) {
                AppLogs.d(" Display true ", position + " " + counterSelectedItem);
                counterSelectedItem++;
                holder.filterTextButton.setTextColor(Color.WHITE);
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                holder.filterTextButton.setContentDescription("Selected" + " \n" + items.get(position));
            } else if (FilterListActivity.displayDataMap != null && !FilterListActivity.displayDataMap.get(position)) {
                AppLogs.d(" Display false ", position + " " + counterSelectedItem);
                holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                holder.filterTextButton.setContentDescription("UnSelected" + " \n" + items.get(position));
            }

            // Reached only when the flag was already false on entry, since the block above keeps
            // it true for "Display". This 1-second focus does not check
            // forAccessibilitySwitchUses.
            if (!(FilterListActivity.firstTimeSendFocus) && position == 0) {
                FilterListActivity.firstTimeSendFocus = false;
                Runnable runnable = new Runnable() {
                    public void run() {
                        holder.filterTextButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                holder.filterTextButton.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));
            }
        } else if (title.equals("Resource Type")) {
            // The following if/else restyles every row unconditionally, so the look and content
            // description set here are always replaced; the final state depends only on
            // resource_type and resourceChecked.
            if (FilterListActivity.selectedFiltersList != null && !FilterListActivity.selectedFiltersList.isEmpty()) {
                if (FilterListActivity.selectedFiltersList.get(mainPosition).get(position)) {
                    holder.filterTextButton.setTextColor(Color.WHITE);
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                    holder.filterTextButton.setContentDescription("Selected" + " \n" + items.get(position));
                } else {
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                    holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                    holder.filterTextButton.setContentDescription("UnSelected" + " \n" + items.get(position));
                }
            }

            // Example: resource_type 2 and resourceChecked true give row 2 white text on the
            // filled border, while rows 0, 1 and 3 get grey text on the plain border.
            if (position == resource_type && resourceChecked) {
                holder.filterTextButton.setTextColor(Color.WHITE);
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                holder.filterTextButton.setContentDescription("Selected" + " \n" + items.get(position));
            } else {
                holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                holder.filterTextButton.setContentDescription("UnSelected" + " \n" + items.get(position));
            }

            // Unlike the first-time block, this schedules a 1-second focus on every bind of row 0
            // while switch access is off.
            if (position == 0 && !FilterDetailFragment.forAccessibilitySwitchUses) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        holder.filterTextButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                holder.filterTextButton.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));
            }
        } else {
            // If the map for this mainPosition is empty, it is filled with false for each item so
            // later get(position) calls have a value to unbox. This branch does not null-check
            // selectedFiltersList, and mainPosition must be a valid index into it.
            if (!FilterListActivity.selectedFiltersList.isEmpty() && FilterListActivity.selectedFiltersList.get(mainPosition).isEmpty())
                for (int i = 0; i < items.size(); i++) {
                    FilterListActivity.selectedFiltersList.get(mainPosition).put(i, false);
                }

            if (!FilterListActivity.selectedFiltersList.isEmpty()) {
                // A row is drawn as selected only when its entry is true; otherwise it gets the
                // grey unselected style.
                if (!FilterListActivity.selectedFiltersList.get(mainPosition).isEmpty() && FilterListActivity.selectedFiltersList.get(mainPosition).get(position) && !title.equals("Display") && !title.equals("Resource Type")) {
                    AppLogs.d("true ", position + " " + counterSelectedItem);
                    counterSelectedItem++;
                    holder.filterTextButton.setTextColor(Color.WHITE);
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                    holder.filterTextButton.setContentDescription("Selected" + " \n" + items.get(position));
                } else {
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                    holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                    holder.filterTextButton.setContentDescription("UnSelected" + " \n" + items.get(position));
                }
            }

            if (position == 0 && !FilterDetailFragment.forAccessibilitySwitchUses) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        holder.filterTextButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                holder.filterTextButton.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));
            }
        }

        // counterSelectedItem is recounted from the selection maps on each bind.
        // Once it reaches items.size(), the select-all switch is checked. Nothing in this method
        // unchecks it.
        counterSelectedItem = countSelectedItems();
        // Example: with 4 items and 3 true entries, the count is 3, so the switch is left as it
        // is; with 4 true entries it is checked.
        if (counterSelectedItem == items.size()) {
            FilterDetailFragment.switchSelectAll.setChecked(true);
            counterSelectedItemOnClickable = counterSelectedItem;
        }
        // This bind-time count is the baseline that the click listener adjusts.
        counterSelectedItemOnClickable = counterSelectedItem;
        holder.filterTextButton.setText(String.valueOf(items.get(position)));
        // A new listener is set on every bind and captures this position and holder, so a recycled
        // row reacts for its current position, not an earlier one.
        holder.filterTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In Display mode a click flips the displayDataMap entry, moves the click count by
                // one and restyles only this row without notifying the adapter.
                if (title.equals("Display") && !FilterListActivity.displayDataMap.get(position)) {
                    FilterListActivity.displayDataMap.put(position, true);
                    AppLogs.e(String.valueOf(FilterListActivity.displayDataMap.get(position)) + "before display");
                    counterSelectedItemOnClickable++;
                    holder.filterTextButton.setTextColor(Color.WHITE);
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                    holder.filterTextButton.setContentDescription("Selected" + " \n" + holder.filterTextButton.getText());
                } else if (title.equals("Display") && FilterListActivity.displayDataMap.get(position)) {
                    counterSelectedItemOnClickable--;
                    FilterListActivity.displayDataMap.put(position, false);
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                    holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                    holder.filterTextButton.setContentDescription("UnSelected" + " \n" + holder.filterTextButton.getText());
                }
                // Any exception thrown here is printed and swallowed, so the select-all update at
                // the end of the block is skipped for that click.
                try {
                    if (FilterListActivity.selectedFiltersList != null) {
                        // General mode: a true entry becomes false and the count drops by one; a
                        // false entry becomes true and the count rises by one. Each row toggles
                        // without affecting the others.
                        if (FilterListActivity.selectedFiltersList.get(mainPosition).get(position) && !title.equals("Display") && !title.equals("Resource Type")) {
                            counterSelectedItemOnClickable--;
                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(position)) + "before");
                            FilterListActivity.selectedFiltersList.get(mainPosition).put(position, false);
                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(position)) + "after");
                            holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                            holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                            holder.filterTextButton.setContentDescription("UnSelected" + " \n" + holder.filterTextButton.getText());
                        } else if (!FilterListActivity.selectedFiltersList.get(mainPosition).get(position) && !title.equals("Display") && !title.equals("Resource Type")) {
                            FilterListActivity.selectedFiltersList.get(mainPosition).put(position, true);
                            counterSelectedItemOnClickable++;
                            holder.filterTextButton.setTextColor(Color.WHITE);
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                            holder.filterTextButton.setContentDescription("Selected" + " \n" + holder.filterTextButton.getText());
                        } else if (FilterListActivity.selectedFiltersList.get(mainPosition).get(position) && title.equals("Resource Type")) {
                            FilterListActivity.selectedFiltersList.get(mainPosition).clear();
                            for (int i = 0; i < getCount(); i++) {
                                FilterListActivity.selectedFiltersList.get(mainPosition).put(i, false);
                            }

                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(position)) + " r before");
                            FilterListActivity.selectedFiltersList.get(mainPosition).put(position, false);
                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(position)) + " r after");

                            holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.blackWithGray));
                            holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                            holder.filterTextButton.setContentDescription("UnSelected" + " \n" + holder.filterTextButton.getText());
                            notifyDataSetChanged();
                        } else if (!FilterListActivity.selectedFiltersList.get(mainPosition).get(position) && title.equals("Resource Type")) {
                            FilterListActivity.selectedFiltersList.get(mainPosition).clear();
                            for (int i = 0; i < getCount(); i++) {
                                FilterListActivity.selectedFiltersList.get(mainPosition).put(i, false);
                            }
                            FilterListActivity.selectedFiltersList.get(mainPosition).put(position, true);
                            resource_type = position;
                            holder.filterTextButton.setTextColor(Color.WHITE);
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                            holder.filterTextButton.setContentDescription("Selected" + " \n" + holder.filterTextButton.getText());
                            notifyDataSetChanged();
                        }
                    }
                    // Resource Type clicks do not change the click count. Example: 4 items all
                    // selected, tap one off, giving count 3. The switch was checked, so
                    // SwitchStateDisable becomes true before the switch is unchecked; reaching 4
                    // again sets it false and checks the switch.
                    if (counterSelectedItemOnClickable == items.size()) {
                        AppConstants.SwitchStateDisable = false;
                        FilterDetailFragment.switchSelectAll.setChecked(true);
                    } else {
                        AppConstants.SwitchStateDisable = FilterDetailFragment.switchSelectAll.isChecked();
                        FilterDetailFragment.switchSelectAll.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return vi;
    }

    /**
     * Counts true values in the map for the current mode. Example: displayDataMap {0:t, 1:f, 2:t}
     * gives 2. Resource Type, or an empty selectedFiltersList, gives 0, so a bind never checks
     * select-all for those.
     */
    private int countSelectedItems() {
        if (title.equals("Display")) {
            return FilterListActivity.displayDataMap == null ? 0 : Collections.frequency(FilterListActivity.displayDataMap.values(), true);
        } else if (title.equals("Resource Type") || FilterListActivity.selectedFiltersList.isEmpty()) {
            return 0;
        }
        return Collections.frequency(FilterListActivity.selectedFiltersList.get(mainPosition).values(), true);
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter; it holds the one
     * TextView each row needs.
     */
    public class StudentGridItem {
        TextView filterTextButton;
    }
}
