/*
 * Hosts the filter screen: a filter list and, when the layout has a detail container, a detail
 * pane that opens on the Display filter. On creation it copies the committed filter selections and
 * display flags from AppConstants into static working maps that the screen edits. Apply writes
 * those maps back to AppConstants, updates the library's filter button and title setting, and
 * finishes with RESULT_OK. Clear All finishes with result code 2 after resetting the resource
 * option. Because the working maps are static, each entry to the screen overwrites what an earlier
 * visit left in them.
 */
package com.telraria.magicbox.library.filters.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.adapters.FilterDetailFragmentAdapter;
import com.telraria.magicbox.library.filters.fragments.FilterDetailFragment;
import com.telraria.magicbox.library.filters.fragments.FilterListFragment;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An activity representing a list of Filters. When a detail container is
 * present in the layout, the list and the item details are shown
 * side-by-side in two panes.
 */
public class FilterListActivity extends BaseActivity implements FilterListFragment.Callbacks, View.OnClickListener {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;
    /**
     * Working copy of the selections, keyed by filter group index and then by option index, both
     * counted from 0; it is filled from AppConstants.selectedFiltersList on entry and copied back
     * only on Apply.
     */
    public static HashMap<Integer, HashMap<Integer, Boolean>> selectedFiltersList = new HashMap<>();
    public HashMap<Integer, HashMap<Integer, Boolean>> clearFiltersListTemp = new HashMap<>();
    private ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;
    /**
     * Working copy of the display options, keyed from 0; on Apply, key 2 decides
     * AppConstants.showTitle.
     */
    public static HashMap<Integer,Boolean> displayDataMap =new HashMap<>();
    private Button applyFilterButton;
    private Button clearAllButton;
    /**
     * Set back to true on every entry to the screen.
     */
    public static boolean firstTimeSendFocus = true;
    public static HashMap<Integer,Boolean> changeSwitchState =new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        setupToolbar(getResources().getString(R.string.title_activity_filter_list),true);

        init();
        // Cleared before copying, so keys left from an earlier visit that are absent from the main
        // map do not survive.
        displayDataMap.clear();
        displayDataMap.putAll(AppConstants.displayMainDataMap);
        Map<String, Object> map = PersistenceManager.getLoginDetails();
        MagicBoxApp.loginDetails.setLoginDetails(map);
        // Runs on every creation, so edits from an earlier visit that ended without Apply are
        // replaced by the committed values.
        initializeChildFilterListData();

        if (findViewById(R.id.item_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((FilterListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.item_list))
                    .setActivateOnItemClick(true);
        }

        // The detail pane starts on the Display filter whether or not two-pane mode was detected.
        Bundle arguments = new Bundle();
        arguments.putString("filter_key_item","Display");
        FilterDetailFragment fragment = new FilterDetailFragment();
        fragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()

                .replace(R.id.item_detail_container, fragment)
                .commit();

    }

    /**
     * Callback method from {@link FilterListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(String id) {
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("filter_key_item", id);
            // Cleared before each new detail fragment is built, just as it is on entry to the
            // screen.
            FilterDetailFragment.forAccessibilitySwitchUses=false;
            FilterDetailFragment fragment = new FilterDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

        }
    }


    public void init()
    {
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        // Child indexes 3 and 2 depend on the order of views inside the toolbar after
        // setupToolbar; a different order makes these casts throw ClassCastException.
        AppCompatImageButton btn = (AppCompatImageButton) toolbar.getChildAt(3);
        btn.setContentDescription((getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT)));

        AppCompatTextView tv = (AppCompatTextView) toolbar.getChildAt(2);
        tv.setContentDescription((getResources().getString(R.string.ACCESSIBILITY_FILTERS_PAGE_LABEL)));

        applyFilterButton = (Button)findViewById(R.id.buttonApplyFilter);
        clearAllButton = (Button)findViewById(R.id.buttonClearAll);

        // Label and hint are joined with a comma so a screen reader announces both.
        clearAllButton.setContentDescription((getResources().getString(R.string.ACCESSIBILITY_FILTERS_CLEAR_ALL_BTN_LABEL)) + ", " + getResources().getString(R.string.ACCESSIBILITY_FILTERS_CLEAR_ALL_BTN_HINT));
        applyFilterButton.setContentDescription((getResources().getString(R.string.ACCESSIBILITY_FILTERS_APPLY_BTN_LABEL)) +", " + getResources().getString(R.string.ACCESSIBILITY_FILTERS_APPLY_BTN_HINT));

        applyFilterButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // Unlike Apply, nothing is copied back to AppConstants here.
        super.onBackPressed();
        Intent i = new Intent() ;
        setResult(RESULT_CANCELED,i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.buttonApplyFilter:
                onApplyClick();
                break;

            case R.id.buttonClearAll:
                onClearAllClick();
                break;

        }
    }

    public void onApplyClick()
    {
        // Fresh inner maps are created, so edits to the working copy on a later visit do not alter
        // the committed values.
        reInitializeLocalFilterValueToMainFilterMap();
        Map<String, Object> map = PersistenceManager.getLoginDetails();
        MagicBoxApp.loginDetails.setLoginDetails(map);
        // Copies keys 0 to size-1 only, so the display map must use consecutive keys from 0. With
        // keys {0, 1, 3}, size is 3, so keys 0, 1 and 2 are copied, key 2 gets null and key 3 is
        // skipped.
        for (int i=0;i< displayDataMap.size();i++)
        {
            AppConstants.displayMainDataMap.put(i,displayDataMap.get(i));
        }

        // The resource type chosen in the detail adapter becomes the committed one.
        AppConstants.RESOURCE = FilterDetailFragmentAdapter.resource_type;
        // Marks the library's filter button as active.
        LibraryFragment.mFilterButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        LibraryFragment.mFilterButton.setChecked(true);

        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();

        try {
            // Only the pass for key 0 acts, so the title setting is decided once, from key 2: with
            // {0:true, 1:false, 2:false}, showTitle becomes false. If key 2 is missing, get(2)
            // returns null, the NullPointerException is caught and showTitle keeps its old value;
            // if key 0 is missing, nothing changes.
            for (Map.Entry<Integer, Boolean> entry : displayDataMap.entrySet()) {
                int key = entry.getKey();

                if (key == 0 && displayDataMap.get(2).equals(true)) {
                    AppConstants.showTitle = true;
                } else if (key == 0 && displayDataMap.get(2).equals(false)) {
                    AppConstants.showTitle = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent() ;
        // RESULT_OK tells the calling screen the filters were applied.
        setResult(RESULT_OK,i);


        finish();
    }

    private void reInitializeLocalFilterValueToMainFilterMap()
    {
        // Expects group keys 0 to size-1 and, in each group, option keys 0 to size-1, as
        // initializeChildFilterListData builds them; a missing group key throws
        // NullPointerException at get(i).size().
        for (int i=0;i< selectedFiltersList.size();i++)
        {
            HashMap<Integer,Boolean> tempHashMap = new HashMap<>();
            tempHashMap.clear();
            for (int k=0;k< selectedFiltersList.get(i).size();k++)
            {
                tempHashMap.put(k,selectedFiltersList.get(i).get(k));
            }
            AppConstants.selectedFiltersList.put(i,tempHashMap);
        }
    }

    public void onClearAllClick()
    {
        Intent i = new Intent() ;
        // Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
        // tell Clear All apart from Apply and Back. No selection maps are changed here.
        setResult(2,i);

        // Students and individual learners go back to resource type 0, with the class tab selected
        // and styled on and the teacher tab styled off; other users get AppUtil's default resource
        // option.
        if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner()) {
            AppConstants.RESOURCE = 0;
            AppConstants.resourcesTab = false;
            LibraryFragment.mClass.setChecked(true);
            LibraryFragment.mTeacher.setChecked(false);
            LibraryFragment.mClass.setBackgroundResource(R.drawable.class_resources_on);
            LibraryFragment.mClass.setTextColor(getResources().getColor(R.color.colorWhite));
            LibraryFragment.mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
            LibraryFragment.mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));

            finish();
        }
        else
        {
            AppConstants.RESOURCE = AppUtil.getDefaultResourcesOption();
            finish();
        }
    }


    // Below method will create temporary filter values list on entering of Filter screen
    private void initializeChildFilterListData()
    {
        firstTimeSendFocus = true;
        FilterDetailFragment.forAccessibilitySwitchUses = false;
        selectedFiltersList.clear();
        // Each inner map is rebuilt with keys 0 to size-1, so the options in a group must use
        // consecutive keys from 0.
        for (int i=0;i< AppConstants.selectedFiltersList.size();i++) {
            HashMap<Integer, Boolean> tempBooleanList = new HashMap<>();
            tempBooleanList.clear();                                                    // Clear the list
            for (int j=0;j<AppConstants.selectedFiltersList.get(i).size();j++) {
                tempBooleanList.put(j, AppConstants.selectedFiltersList.get(i).get(j));    //Add new values to the list
            }
            selectedFiltersList.put(i, tempBooleanList);
        }
    }

}
