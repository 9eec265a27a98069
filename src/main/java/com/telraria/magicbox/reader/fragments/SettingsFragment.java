/*
 * Shows the reader's settings dialog, with one-page and two-page view toggles and three read-aloud
 * switches: turn page automatically, highlight the spoken word, and show hotspots. State is shared
 * through static fields: the switch flags live in ReaderConstants, AppConstants.isResetClicked
 * records whether anything changed since the last reset, and the host reader comes from
 * ReaderLaunchActivity.readerLaunchActivity. onAttach stores the host as the callback.
 * onCreateView inflates the layout, lets init() restore the controls from that shared state, and
 * then attaches the toggle and reset listeners. onDestroy hands the three flags back through the
 * callback.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.CallBackSetting;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;

public class SettingsFragment extends DialogFragment {
    private ToggleButton mOnePageToggleButton;

    private ToggleButton mTwoPageToggleButton;

    public TextView mReset;
    private TextView mSettings;

    public CallBackSetting callback;

    public ReaderLaunchActivity readerLaunchActivity;

    private FrameLayout mLayout;

    private View rootView;

    private SwitchCompat switchTurnPageAutoSMIL;
    private SwitchCompat switchHighlightWordSMIL;
    private SwitchCompat switchShowHotspots;

    public LinearLayout mPageViewLayout;
    public LinearLayout switch_showHotspotsLL;
    public LinearLayout layoutHotspot;

    /**
     * Set by newInstance to the most recently created fragment, so each call overwrites the
     * previous reference.
     */
    public static SettingsFragment settingsDialogFragInstance;


    public Activity activity;

    /**
     * Builds a fragment with no arguments and records it in the static field before returning it.
     */
    public static SettingsFragment newInstance() {

        settingsDialogFragInstance = new SettingsFragment();
        return settingsDialogFragInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("first", "on create");
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // rather than later in the lifecycle.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.e("first", "on attach");
        // Any host that does not implement CallBackSetting fails at attach time with a
        // RuntimeException, so callback is set before any view is built.
        if (!(this.activity instanceof CallBackSetting))
            throw new RuntimeException(this.activity.getClass().getSimpleName() + " must " + "implement Callback");
        callback = (CallBackSetting) this.activity;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // A child fragment attached later becomes the callback target in place of the activity; it
        // must implement CallBackSetting or this cast throws ClassCastException.
        callback = (CallBackSetting) childFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        String density = AppUtil.getDeviceDensityId();
        Log.d("Display :", activity.getResources().getInteger(R.integer.SETTINGS_WIDTH) + " Density :" + density);
        // density ids as returned by AppUtil.getDeviceDensityId()
        if (density.equals(String.valueOf(5)) || density.equals(String.valueOf(4))) {
            // getDialog() is null when the fragment is not shown as a dialog, and then there is no
            // window to size.
            if (getDialog() == null)
                return;
            int dialogWidth = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (density.equals(String.valueOf(6))) {
            if (getDialog() == null)
                return;

            int dialogWidth = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.settings_fragment,
                container,
                false);

        // init() must run first because it assigns every view field the listeners below use;
        // because those toggle listeners are attached afterwards, the toggles checked in init() do
        // not trigger changePageView.
        init();

        // When the layout is not portrait-only and a dialog exists, the window gets a transparent
        // background and is anchored top-right. With RIGHT gravity, x is an offset from the right
        // edge. y is the action bar height minus 22 px, so a 112 px action bar gives y = 90.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            TypedValue tv = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            // resolveAttribute with resolveRefs true yields the dimension's resource id, which is
            // then converted to pixels.
            int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

            wlp.x = 75;
            wlp.y = actionBarHeight - 22;

            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.setAttributes(wlp);
        }

        // Runs after the toggle has already flipped and fired its checked listener. It marks the
        // settings as changed so Reset will act, and unchecks the other toggle so at most one is
        // checked.
        mOnePageToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppConstants.isResetClicked = true;
                mTwoPageToggleButton.setChecked(false);

            }
        });

        mTwoPageToggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppConstants.isResetClicked = true;
                mOnePageToggleButton.setChecked(false);

            }
        });


        // Picking one page unchecks the two-page toggle first, whose listener calls changePageView
        // with 0, and then calls changePageView with the one-page id. That id is the last value
        // passed, so it wins. Unchecking calls changePageView with 0.
        mOnePageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton,
                            "Reader_Two_PageView_Icon", false);
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton,
                            "Reader_One_PageView_Icon", true);
                    mTwoPageToggleButton.setChecked(false);
                    ReaderMenuHelper1.changePageView(readerLaunchActivity, R.id.toggleButton_one_page);

                } else {
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon",
                            false);
                    ReaderMenuHelper1.changePageView(readerLaunchActivity, 0);
                }

            }
        });

        // Mirrors the one-page listener: selecting passes the two-page id after the other toggle's
        // unchecked branch has passed 0.
        mTwoPageToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton,
                            "Reader_One_PageView_Icon", false);
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton,
                            "Reader_Two_PageView_Icon", true);
                    mOnePageToggleButton.setChecked(false);
                    ReaderMenuHelper1.changePageView(readerLaunchActivity, R.id.toggleButton_two_page);
                } else {
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon",
                            false);
                    ReaderMenuHelper1.changePageView(readerLaunchActivity, 0);
                }
            }
        });

        // Reset acts only when isResetClicked is true. If a toggle was checked, setChecked(false)
        // fires its listener, which also passes 0 to changePageView before the explicit call does.
        mReset.setOnClickListener(new View.OnClickListener() {

            //Reset the mode to default mode
            @Override
            public void onClick(View arg0) {
                if (AppConstants.isResetClicked) {
                    mOnePageToggleButton.setChecked(false);
                    mTwoPageToggleButton.setChecked(false);

                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton,
                            "Reader_One_PageView_Icon", false);
                    readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton,
                            "Reader_Two_PageView_Icon", false);

                    ReaderMenuHelper1.changePageView(readerLaunchActivity, 0);

                    ReaderConstants.isTurnPageAutoSMIL = true;
                    ReaderConstants.isShowHotspots = true;
                    ReaderConstants.isHighlightWordSMIL = true;
                    // These setChecked calls fire the switch listeners, which set isResetClicked
                    // back to true, so it must be cleared after them.
                    switchTurnPageAutoSMIL.setChecked(true);
                    switchHighlightWordSMIL.setChecked(true);
                    switchShowHotspots.setChecked(true);
                    AppConstants.isResetClicked = false;
                    switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string
                            .ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
                }

            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the final flags when the fragment is destroyed. Any exception thrown by the
        // callback is printed and swallowed, so destruction still completes.
        AppLogs.e("Setting Fragment isTurnPageAutoSMIL :" + ReaderConstants.isTurnPageAutoSMIL + "isHighlightWordSMIL :" +
                "" + ReaderConstants.isHighlightWordSMIL + "isShowHotspots :" + ReaderConstants.isShowHotspots);
        try {
            callback.callBackSettingCount(ReaderConstants.isTurnPageAutoSMIL, ReaderConstants.isHighlightWordSMIL,
                    ReaderConstants.isShowHotspots);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // The static activity reference must already be set when the view is created; every later
        // use in this class dereferences it.
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        mReset = (TextView) rootView.findViewById(R.id.textView_reset);
        mSettings = (TextView) rootView.findViewById(R.id.textView_settings);
        try {
            // The header's normal colour is used for the reset and title text. If the theme has no
            // "Header" entry or Color.parseColor rejects the string, the exception is printed and
            // both texts keep their layout colours.
            String phnBGColor = ReaderThemeParser.themeDict.get("Header").getBackgroundColor()
                    .getNormalColor();

            mReset.setTextColor(Color.parseColor(phnBGColor));
            mSettings.setTextColor(Color.parseColor(phnBGColor));

        } catch (Exception e) {
            e.printStackTrace();
        }

        mLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);

        mPageViewLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_page_view);

        mOnePageToggleButton = (ToggleButton) rootView.findViewById(R.id.toggleButton_one_page);
        mTwoPageToggleButton = (ToggleButton) rootView.findViewById(R.id.toggleButton_two_page);

        // Both toggles start with the unselected icon; the switch at the end of init() selects one
        // if the mode calls for it.
        readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon",
                false);
        readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon",
                false);


        switchTurnPageAutoSMIL = (SwitchCompat) rootView.findViewById(R.id.switch_turnPageAuto);
        switchHighlightWordSMIL = (SwitchCompat) rootView.findViewById(R.id.switch_highlightWord);
        switchShowHotspots = (SwitchCompat) rootView.findViewById(R.id.switch_showHotspots);

        layoutHotspot = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        switch_showHotspotsLL = (LinearLayout) rootView.findViewById(R.id.switch_showHotspotsLL);

        // The hotspot switch row is hidden for one specific tenant name taken from the stored
        // login details.
        if (PersistenceManager.getLoginDetails("tenantName")
                .equalsIgnoreCase("exampletenant")) {
            switch_showHotspotsLL.setVisibility(View.GONE);
        } else {
            switch_showHotspotsLL.setVisibility(LinearLayout.VISIBLE);
        }


        NativeReaderDatabaseHandler hObj = NativeReaderDatabaseHandler.getInstance(readerLaunchActivity);
        // The ll_empty row is shown only when the database reports SMIL data for the current
        // product.
        boolean isSMILPresent = hObj.isSMILPresent(readerLaunchActivity.productID);

        if (isSMILPresent)
            layoutHotspot.setVisibility(LinearLayout.VISIBLE);
        else
            layoutHotspot.setVisibility(LinearLayout.GONE);


        // The page-view row is shown only when the book is not reflowable and pageViewType is none
        // of "landscape", "portrait", "both" or "none", because those four values hide it again
        // below.
        if (readerLaunchActivity.isReflowable) {
            mPageViewLayout.setVisibility(LinearLayout.GONE);
        } else {
            mPageViewLayout.setVisibility(LinearLayout.VISIBLE);
        }


        // pageViewMode: 0 = single or double page, 1 = one page, 2 = two pages
        if (readerLaunchActivity.pageViewType.equalsIgnoreCase("landscape") ||
                readerLaunchActivity.pageViewType.equalsIgnoreCase("portrait") ||
                readerLaunchActivity.pageViewType.equalsIgnoreCase("both")
                ) {

            // pageViewMode is assigned only for the five listed type strings; any other value
            // leaves the reader's existing mode unchanged.
            readerLaunchActivity.pageViewMode = 2;
            mPageViewLayout.setVisibility(LinearLayout.GONE);
        } else if (readerLaunchActivity.pageViewType.equalsIgnoreCase("none")) {
            readerLaunchActivity.pageViewMode = 1;
            mPageViewLayout.setVisibility(LinearLayout.GONE);
        } else if (readerLaunchActivity.pageViewType.equalsIgnoreCase("auto")) {
            readerLaunchActivity.pageViewMode = 0;
        }
        // On the first display, or whenever the static flag is true, all three switches and flags
        // are forced on and the flag is cleared. Later displays restore the switches from the
        // stored flags.
        if (ReaderConstants.INITIALIZE_FIRST_TIME_OF_SETTING) {
            switchTurnPageAutoSMIL.setChecked(true);
            switchHighlightWordSMIL.setChecked(true);
            switchShowHotspots.setChecked(true);
            ReaderConstants.isTurnPageAutoSMIL = true;
            ReaderConstants.isHighlightWordSMIL = true;
            ReaderConstants.isShowHotspots = true;
            ReaderConstants.INITIALIZE_FIRST_TIME_OF_SETTING = false;
            switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string
                    .ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));

        } else {
            switchTurnPageAutoSMIL.setChecked(ReaderConstants.isTurnPageAutoSMIL);
            switchHighlightWordSMIL.setChecked(ReaderConstants.isHighlightWordSMIL);
            switchShowHotspots.setChecked(ReaderConstants.isShowHotspots);
            if (ReaderConstants.isTurnPageAutoSMIL) {
                switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string
                        .ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
            } else {
                switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string
                        .ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
            }
        }

        // The switch listeners are attached only after the initial setChecked calls, so restoring
        // state does not mark the settings as changed. Each user change sets isResetClicked and
        // copies the new value into ReaderConstants.
        switchTurnPageAutoSMIL.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.isResetClicked = true;

                ReaderConstants.isTurnPageAutoSMIL = isChecked;
                if (isChecked) {
                    switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string
                            .ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
                } else {
                    switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string
                            .ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
                }
            }
        });
        // A user change here marks the settings as changed and stores the highlight-word flag,
        // with no other side effect.
        switchHighlightWordSMIL.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.isResetClicked = true;
                ReaderConstants.isHighlightWordSMIL = isChecked;
            }
        });
        // A user change here marks the settings as changed and stores the hotspot flag, which
        // onDestroy passes back through the callback.
        switchShowHotspots.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConstants.isResetClicked = true;
                ReaderConstants.isShowHotspots = isChecked;
            }
        });


        // Portrait-only layouts hide the frame layout and the settings title.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mLayout.setVisibility(View.GONE);
            mSettings.setVisibility(View.GONE);
        }

        // Mirrors the reader's current mode onto the toggles. The toggle listeners are not
        // attached yet, so this changes only checked state and icons. Mode 0 clears both, mode 1
        // checks one page, mode 2 checks two pages, and any other value leaves both unselected.
        switch (readerLaunchActivity.pageViewMode) {

            case 0:

                mOnePageToggleButton.setChecked(false);
                mTwoPageToggleButton.setChecked(false);

                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton,
                        "Reader_One_PageView_Icon", false);
                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton,
                        "Reader_Two_PageView_Icon", false);
                break;

            case 1:
                mOnePageToggleButton.setChecked(true);

                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton,
                        "Reader_One_PageView_Icon", true);
                break;
            case 2:
                mTwoPageToggleButton.setChecked(true);
                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton,
                        "Reader_Two_PageView_Icon", true);
                break;

        }
    }
}
