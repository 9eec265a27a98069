/*
 * Builds a tabbed screen of the reader's saved items. It has a row of tab buttons made at runtime
 * from localized titles, a list whose adapter is bound to the reader activity, and two sort
 * toggles for date and page number. onCreate styles the toolbar, then calls init, which must run
 * first because it fetches the reader activity from ReaderLaunchActivity's static field and
 * creates the buttons that the later theme calls index. Tab taps go through onClick, which
 * restyles every tab, records the choice in current_button and in the reader's currentMenuOption,
 * and calls the matching ReaderMenuHelper1 option method. Toggle taps write the shared static
 * sorting value and call callTab to rerun the option method for the current tab; onDestroy puts
 * sorting back to its starting value.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import com.telraria.magicbox.reader.utils.ReaderSortingUtils;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyNotesTabsActivityTemp extends BaseActivity implements View.OnClickListener {
    /**
     * Holds one button per tab title, indexed by tab position; its length is 3, or 4 when init
     * adds the collaboration tab, and being static it keeps its value until the next init replaces
     * it.
     */
    public static Button[] dynamicButtons;
    public Button mDateToggleButton;
    public Button mPageNumberToggleButton;
    /**
     * Index of the selected tab, 0 to 3, matching the view id set on each button; callTab acts
     * only on 0, 1 and 2.
     */
    public int current_button = 0;
    /**
     * Titles in display order; init appends to it, so each new instance starts empty and ends up
     * with 3 or 4 entries.
     */
    public ArrayList<String> tabs = new ArrayList<>();
    public static MyNotesTabsActivityTemp activity;
    public static TextView textView;
    public static ListView listView;
    public static NucleiListAdapter nucleiViewAdapter;
    public static MyNotesListViewAdapter1 myNotesListViewAdapter;
    /**
     * Shared sort order, starting at date ascending; the toggle handlers change it and onDestroy
     * restores this value, because a static field keeps its value after the activity is gone.
     */
    public static int sorting = ReaderSortingUtils.DATE_FIRST_TO_LAST;
    /**
     * Set to true on every tab and toggle tap; nothing in this class sets it back to false.
     */
    public static boolean isClickableFromHeaderTab = false;
    public static RelativeLayout mToggleLayout;
    private ReaderLaunchActivity readerAct;
    /**
     * Per-button alternation flags, where true means the next tap on that button picks the
     * descending order. Each button keeps its own flag, so tapping the other button does not reset
     * it.
     */
    private boolean isClickableDate = true;
    private boolean isClickablePageNumber = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_tabs1);
        setupToolbar(getResources().getString(R.string.title_activity_my_notes), true);
        Runnable runnable;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            // Assumes the toolbar's second child is the title view and its first is the navigation
            // button; a different layout throws ClassCastException or NullPointerException, which
            // the catch only logs.
            final AppCompatTextView textView = (AppCompatTextView) toolbar.getChildAt(1);
            runnable = new Runnable() {
                @Override
                public void run() {
                    textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            // The title focus is sent one second later on the UI thread, after the screen
            // has laid out. It is scheduled before the back button cast, so it still fires if that
            // cast fails.
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            worker.schedule(() -> runOnUiThread(runnable), 1, TimeUnit.SECONDS);
            // shutdown refuses new tasks, but under the default ScheduledThreadPoolExecutor policy
            // the delayed task already scheduled still runs before the worker thread ends.
            worker.shutdown();
            AppCompatImageButton imageView = (AppCompatImageButton) toolbar.getChildAt(0);
            imageView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lookup can give null, or a colour string that Color.parseColor rejects; either one
        // makes the try fail, and the toolbar then falls back to the temporarytheme colour
        // resource.
        ThemeItem headerThemeItem = ReaderThemeParser.themeDict.get("Header");
        try {
            String color = headerThemeItem.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(color)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        // init must come before the adapter line because it sets readerAct, which is null on a new
        // instance until then, and fills dynamicButtons for the theme calls below.
        init();
        myNotesListViewAdapter = new MyNotesListViewAdapter1(readerAct);
        myNotesListViewAdapter.notifyDataSetChanged();
        listView.setAdapter(myNotesListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's list position is handed straight to the helper together with
                // the reader activity.
                ReaderMenuHelper1.onMenuItemSelect(readerAct, position);
            }
        });
        //Implementing Theme
        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0, 1, true);
        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1, 2, false);
        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2, 3, false);
        // The fourth tab is themed under the same condition init used to add it, so
        // dynamicButtons[3] exists whenever it is indexed here: a fixed-layout book, collaboration
        // visible, a device not limited to portrait, and one of the four roles.
        if (!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3, 4, false);
            }
        }
        //Toggle buttons for sorting
        mDateToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClickableFromHeaderTab = true;
                // Choosing date clears the page button's arrow and resets its spoken label to
                // unselected, so only one toggle shows as active.
                mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
                mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_UNSELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL));
                // The flag alternates, so the first tap sorts newest first and the next tap
                // oldest first. The background and spoken label are updated to match each
                // state.
                if (isClickableDate) {
                    isClickableDate = false;
                    sorting = ReaderSortingUtils.DATE_LAST_TO_FIRST;
                    // sorting is assigned before callTab, so the option method called for the
                    // current tab runs with the new order.
                    callTab();
                    mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_NEWEST_LABEL));
                } else {
                    isClickableDate = true;
                    sorting = ReaderSortingUtils.DATE_FIRST_TO_LAST;
                    callTab();
                    mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_OLDEST_LABEL));
                }
                Runnable runnable;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        mDateToggleButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
                // Focus is sent half a second after the tap, on the UI thread, so a screen reader
                // returns to the button whose label was just changed.
                worker.schedule(() -> runOnUiThread(runnable), 500, TimeUnit.MILLISECONDS);
                worker.shutdown();
            }
        });
        mPageNumberToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClickableFromHeaderTab = true;
                // Mirrors the date handler. Example: tap page (descending), tap date (newest
                // first), then tap page again and it gives ascending, because
                // isClickablePageNumber stayed false in between.
                mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                mDateToggleButton.setCompoundDrawables(null, null, null, null);
                mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_UNSELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL));
                // First tap sorts by page descending, the next ascending, then the cycle repeats.
                if (isClickablePageNumber) {
                    isClickablePageNumber = false;
                    sorting = ReaderSortingUtils.PAGE_LAST_TO_FIRST;
                    callTab();
                    mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_DSC_LABEL));
                } else {
                    sorting = ReaderSortingUtils.PAGE_FIRST_TO_LAST;
                    isClickablePageNumber = true;
                    callTab();
                    mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_ASC_LABEL));
                }
                Runnable runnable2;
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        mPageNumberToggleButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                ScheduledExecutorService worker2 = Executors.newSingleThreadScheduledExecutor();
                worker2.schedule(() -> runOnUiThread(runnable2), 500, TimeUnit.MILLISECONDS);
                worker2.shutdown();
            }
        });
    }

    /**
     * Reruns the option method for the tab in current_button so a new sorting value takes effect;
     * with current_button at 3 it does nothing.
     */
    public void callTab() {
        if (current_button == 0) {
            ReaderMenuHelper1.setBookmarksOption(readerAct);
        }
        if (current_button == 1) {
            ReaderMenuHelper1.setHighlightOption(readerAct);
        }
        if (current_button == 2) {
            ReaderMenuHelper1.setNotesOption(readerAct);
        }
    }

    /**
     * Must run once per instance: each call appends titles to tabs and adds another set of buttons
     * to the layout.
     */
    public void init() {
        activity = this;
        // readerAct comes from ReaderLaunchActivity's static field, so that activity must already
        // have set it; if it is null, the isReflowable check below throws.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);
        // Fixed-layout books keep the sort toggles, while reflowable ones hide them.
        if (readerAct.isReflowable) {
            mToggleLayout.setVisibility(View.GONE);
        }
        mDateToggleButton = (Button) findViewById(R.id.toggleButton_date);
        mPageNumberToggleButton = (Button) findViewById(R.id.toggleButton_pageNumber);
        // The page button starts with no arrow, since date is the starting sort.
        mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);

        mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_NEWEST_LABEL));
        mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_UNSELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL));

        textView = (TextView) findViewById(R.id.textView);
        listView = (ListView) findViewById(R.id.viewpager);
        tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_bookmark));
        tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_highlights));
        tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_notes));
        // Adds the fourth title under the condition repeated in onCreate and onClick, so tabs ends
        // with 3 or 4 entries.
        if (!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_collaboration));
            }

        }
        // Number is 3 or 4 and sets the length of dynamicButtons.
        int Number = tabs.size();
        dynamicButtons = new Button[Number];
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tabs);
        /* Implementing Theme */
        ThemeItem headerThemeItem = ReaderThemeParser.themeDict.get("Header");
        try {
            String color = headerThemeItem.getBackgroundColor().getNormalColor();
            linearLayout.setBackground(new ColorDrawable(Color.parseColor(color)));
        } catch (Exception e) {
            e.printStackTrace();
            linearLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        // One LayoutParams object is shared by every tab button, and each button is sized to its
        // text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This value replaces the one set above, so the date button first announces oldest,
        // matching the starting sorting of DATE_FIRST_TO_LAST.
        mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL) + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_OLDEST_LABEL));

        for (int i = 0; i < Number; i++) {
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));
            // The view id equals the tab index, 0 to 3, which is the value onClick switches on.
            dynamicButtons[i].setId(i);
            dynamicButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
            // setTextSize(float) uses scaled pixels, while setPadding takes raw pixels, so the
            // 50-pixel side padding does not scale with screen density.
            dynamicButtons[i].setTextSize(15);
            dynamicButtons[i].setPadding(50, 0, 50, 0);
            dynamicButtons[i].setBackgroundColor(Color.TRANSPARENT);
            // This activity is the click listener for every tab button, so all tab taps arrive in
            // onClick.
            dynamicButtons[i].setOnClickListener(this);
            dynamicButtons[i].setLayoutParams(layoutParams);
            linearLayout.addView(dynamicButtons[i]);
        }
        // Loads the first tab's content, matching current_button's starting value of 0 and the
        // bookmarks tab that onCreate themes as selected.
        ReaderMenuHelper1.setBookmarksOption(readerAct);
    }

    @Override
    public void onClick(View view) {
        // Only the tab buttons use this listener, so the id is 0 to 3. Each case themes every tab
        // with the last argument true only for the tapped one, then records the choice and calls
        // that tab's option method.
        switch (view.getId()) {
            case 0:
                // Visibility is worked out again on each tab switch because case 3 hides the
                // toggles whatever the book type.
                if (readerAct.isReflowable) {
                    mToggleLayout.setVisibility(View.GONE);
                } else {
                    mToggleLayout.setVisibility(View.VISIBLE);
                }
                //Implementing Theme
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0, 1, true);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1, 2, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2, 3, false);
                if (!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3, 4, false);
                    }
                }
                isClickableFromHeaderTab = true;
                // Both currentMenuOption on the reader and current_button here are updated, so a
                // later toggle tap through callTab reruns this same tab.
                readerAct.currentMenuOption = ReaderConstants.BOOKMARKS;
                current_button = 0;
                ReaderMenuHelper1.setBookmarksOption(readerAct);
                break;
            case 1:
                if (readerAct.isReflowable) {
                    mToggleLayout.setVisibility(View.GONE);
                } else {
                    mToggleLayout.setVisibility(View.VISIBLE);
                }
                //Implementing Theme
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0, 1, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1, 2, true);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2, 3, false);
                if (!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3, 4, false);
                    }
                }
                isClickableFromHeaderTab = true;
                readerAct.currentMenuOption = ReaderConstants.HIGHLIGHTS;
                current_button = 1;
                ReaderMenuHelper1.setHighlightOption(readerAct);
                break;
            case 2:
                if (readerAct.isReflowable) {
                    mToggleLayout.setVisibility(View.GONE);
                } else {
                    mToggleLayout.setVisibility(View.VISIBLE);
                }
                //Implementing Theme
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0, 1, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1, 2, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2, 3, true);
                if (!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3, 4, false);
                    }
                }
                isClickableFromHeaderTab = true;
                readerAct.currentMenuOption = ReaderConstants.NOTES;
                current_button = 2;
                ReaderMenuHelper1.setNotesOption(readerAct);
                break;
            case 3:
                // The collaboration tab always hides the sort toggles, and callTab has no branch
                // for index 3, so a toggle tap there would refresh nothing.
                mToggleLayout.setVisibility(View.GONE);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0, 1, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1, 2, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2, 3, false);
                if (!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
                        // Case 3 is reached only when the fourth button exists, and the same
                        // condition holds then, so this is the one tab themed as selected.
                        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3, 4, true);
                    }
                }
                isClickableFromHeaderTab = true;
                readerAct.currentMenuOption = 3;
                current_button = 3;
                ReaderMenuHelper1.setNucleiOption(readerAct);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the starting sort, so the next opening of this screen begins with date
        // ascending; the per-button flags need no reset, because a new instance starts them at
        // true.
        sorting = ReaderSortingUtils.DATE_FIRST_TO_LAST;
    }
}
