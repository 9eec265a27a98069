package com.telraria.magicbox.library.filters.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.filters.adapters.FilterDetailFragmentAdapter;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.filters.utils.DummyContent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A fragment showing the selectable items of a single filter in a grid.
 */
public class FilterDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private DummyContent.DummyItem mItem;
    private String title;
    private View rootView;
    private FilterDetailFragmentAdapter adapter;
    private GridView gridView;
    HashMap<Integer, Boolean> stateOfItems = new HashMap<Integer, Boolean>();
    private ArrayList<String> data = new ArrayList<>();
    /**
     * These static fields are shared by every instance. switchSelectAll holds the switch of the
     * most recently initialized fragment while that fragment's view exists.
     */
    public static boolean forAccessibilitySwitchUses = false;
    public static boolean isSelectAll;
    public static Switch switchSelectAll;
    private int mainFilterListPosition;

    ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;
    FilterResponse.InnerObjects.ContentFilterList filterList;
    ArrayList<FilterResponse.InnerObjects.ContentFilterList.FilterList> filterListName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (rootView != null && switchSelectAll == rootView.findViewById(R.id.switch_select_all)) {
            switchSelectAll = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter_detail_gridview, container, false);

        // The title must be read before init(), which puts it into the switch's content
        // description.
        title = getArguments().getString("filter_key_item");
        // init() looks up views in rootView, so it needs the inflated layout; it also sets
        // filterList, contentFiltersList and mainFilterListPosition, which are used below.
        init();
        // filterList is non-null only when a filter in the response has a title equal to this
        // fragment's title, ignoring case.
        if (filterList != null) {
            if (title.equals("Resource Type")) {
                switchSelectAll.setVisibility(View.INVISIBLE);
            }
            data = getDataItemsForPopulateGridView(contentFiltersList, filterList.id);
        } else if (title.equals("Display")) {
            String[] array = getResources().getStringArray(R.array.filter_display);
            // Hide Switch Select All for Display Filter
            switchSelectAll.setVisibility(View.INVISIBLE);
            for (int i = 0; i < array.length; i++) {
                data.add(array[i]);
            }
        } else if (title.equals("Resource Type")) {
            switchSelectAll.setVisibility(View.INVISIBLE);
        }
        // mainFilterListPosition stays 0 when no filter title matched.
        adapter = new FilterDetailFragmentAdapter(getActivity(), data, mainFilterListPosition, title);
        gridView.setAdapter(adapter);

        return rootView;
    }

    /**
     * This method is used to get grid view items data list from the filter list matching the given id.
     */
    private ArrayList<String> getDataItemsForPopulateGridView(ArrayList<FilterResponse.InnerObjects.ContentFilterList>
                                                                      contentFiltersList, String id) {
        ArrayList<String> data = new ArrayList<>();
        // Ids are compared ignoring case, and every matching entry appends its names, so duplicate
        // ids give one combined list.
        for (int j = 0; j < contentFiltersList.size(); j++) {
            if (id.equalsIgnoreCase((contentFiltersList.get(j).id))) {
                for (int i = 0; i < contentFiltersList.get(j).filterLists.size(); i++) {
                    filterListName = contentFiltersList.get(j).filterLists;
                    data.add(filterListName.get(i).name);
                }
            }
        }
        return data;
    }

    /**
     * Triggered when the checked state of a compound button has changed.

     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FilterListActivity activity = ((FilterListActivity) getActivity());
        // For "Display" every change takes the unchecked branch, so the switch never turns on
        // there.
        isChecked = title.equals("Display") ? false : isChecked;
        if (isChecked) {
            isSelectAll = true;
            forAccessibilitySwitchUses = true;
            switchSelectAll.setContentDescription("\n\n" + title + " "
                    + getResources().getString(R.string.ACCESSIBILITY_FILTERS_STATE_TOGGLE_BTN_HINT));
            // To populate and store switch select all 'on' state in grid adapter array each time
            if (!FilterListActivity.selectedFiltersList.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    FilterListActivity.selectedFiltersList.get(mainFilterListPosition).put(i, true);
                }
            }
            // A CompoundButton calls its listener only when the state actually changes, so this
            // does not re-enter the method.
            switchSelectAll.setChecked(true);
            adapter.notifyDataSetChanged();
            AppLogs.e("Select All Filter Selectors --- " + mainFilterListPosition);
        } else {
            isSelectAll = false;
            forAccessibilitySwitchUses = true;
            switchSelectAll.setContentDescription("\n\n" + title + " "
                    + getResources().getString(R.string.ACCESSIBILITY_FILTERS_STATE_TOGGLE_BTN_HINT));

            // Unchecking consults this shared flag. When the flag is set, only the switch is
            // reset and the flag is cleared. Otherwise every item is cleared.
            if (AppConstants.SwitchStateDisable) {
                switchSelectAll.setChecked(false);
                AppConstants.SwitchStateDisable = false;
            } else if (!AppConstants.SwitchStateDisable) {
                for (int i = 0; i < data.size(); i++) {
                    if (!FilterListActivity.selectedFiltersList.isEmpty()) {
                        FilterListActivity.selectedFiltersList.get(mainFilterListPosition).put(i, false);
                    }
                }
                switchSelectAll.setChecked(false);
                AppConstants.SwitchStateDisable = false;
            }
            adapter.notifyDataSetChanged();
            AppLogs.e("Unselect All Filter Selectors");
        }
    }

    /**
     * Initializes the views and loads the filter data.
     */
    public void init() {
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        switchSelectAll = (Switch) rootView.findViewById(R.id.switch_select_all);
        switchSelectAll.setOnCheckedChangeListener(this);
        switchSelectAll.setContentDescription("\n\n" + title + " "
                + getResources().getString(R.string.ACCESSIBILITY_FILTERS_STATE_TOGGLE_BTN_HINT));
        // One column when the portrait_only resource is true, two otherwise.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            // code for portrait mode set span column to 1
            gridView.setNumColumns(1);
        } else {
            // code for landscape mode set column to 2
            gridView.setNumColumns(2);
        }
        getFiltersData();
    }

    /**
     * Get Filters data from API data list response.
     */
    private void getFiltersData() {
        FilterResponse filterResponse = AppUtil.getDataFromJSON();
        if (!AppUtil.isObjectEmpty(filterResponse)) {
            contentFiltersList = filterResponse.innerObjects.contentFilterList;

            if (contentFiltersList != null) {
                for (int i = 0; i < contentFiltersList.size(); i++) {
                    // The first title that matches ignoring case wins, and its index becomes
                    // mainFilterListPosition.
                    if (contentFiltersList.get(i).title.equalsIgnoreCase(getArguments().getString("filter_key_item"))) {
                        filterList = contentFiltersList.get(i);
                        mainFilterListPosition = i;
                        break;
                    }
                }
            }
        }
    }
}
