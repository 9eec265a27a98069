/*
 * Shows the reader's resources screen: a row of tab buttons built at runtime from the book's
 * resource types, one shared list view, and an All/Teacher radio toggle. onCreate themes the
 * toolbar and calls init to build the tabs. It then wires list clicks that either open an external
 * link or move the reader to an assessment. Each tab tap or radio change sets
 * readerAct.currentMenuOption and calls ReaderMenuHelper1 to fill the list. The tabs list and the
 * dynamicButtons array share indexes, and each button's Integer tag holds its resource type code,
 * which onClick and the image helpers read back.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ExternalLinksAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The static fields are shared by all instances and outlive any one screen. init reassigns them on
 * each creation, so they refer to the views of the most recently created screen.
 */
public class ResourcesTabsActivityTemp extends BaseActivity implements View.OnClickListener {

    public static int sorting = 2;
    /**
     * Read only by callTab, where 0, 1 and 2 select bookmarks, highlights and notes; any other
     * value makes callTab do nothing.
     */
    public static int current_button;
    public static RelativeLayout mToggleLayout;
    /**
     * Set to this in init, before any helper call in init runs.
     */
    public static ResourcesTabsActivityTemp activity;
    /**
     * Allocated in init with one button per tabs entry. Index i holds the button labelled
     * tabs.get(i), and disableAllImages depends on that pairing.
     */
    public static Button[] dynamicButtons;
    /**
     * init binds both names to the same view, R.id.viewpager, so they are two references to one
     * list. What the list shows follows readerAct.currentMenuOption.
     */
    public static ListView listViewExternalLinks, listViewAssessments;
    /**
     * Bound in init to R.id.textView.
     */
    public static TextView noAssessmentsText;
    public static AssessmentAdapter assessmentsListViewAdapter;
    public static ExternalLinksAdapter externalLinksAdapter;
    public static ReaderTextAdapter textsListViewAdapter;
    /**
     * Set true by onClick and set false again only in onDestroy. Because it is static, the value
     * holds across instances until then.
     */
    public static boolean isClickableFromHeaderTab = false;
    /**
     * Filter flags passed to every setTextDataOption call. The radio listener sets exactly one of
     * them to true, and checkVisibilityOfToggleButtons clears both when the toggle does not apply
     * to the login.
     */
    public boolean isAllResourcesEnable = false, isTeacherResourcesEnable;
    /**
     * Tab labels in display order. In landscape-capable builds the Assessment label is always at
     * index 0.
     */
    public ArrayList<String> tabs;
    public RadioGroup radioGroup;
    /**
     * Their on/off backgrounds are swapped by the radio listener in onCreate.
     */
    public RadioButton allResourcesRadioButton, teacherResourcesRadioButton;
    public LinearLayout dynamicButtonsLinearLayout;
    /**
     * Type code of the last tab tapped, read from its tag, or TEXT at the portrait start. The
     * radio listener reloads this type.
     */
    public int resourceItemId = 0;
    /**
     * Equals tabs.size() once init has run, and bounds every loop over dynamicButtons.
     */
    private int iNumberOfButtons = 0;

    private AppBarLayout appBarLayout;

    /**
     * Taken in init from the static ReaderLaunchActivity.readerLaunchActivity. Every list load and
     * menu change goes through it, so init must run before any code here uses it.
     */
    private ReaderLaunchActivity readerAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources_scrollable_tabs);

        // setupToolbar runs before the lookups below, which read the toolbar's children by
        // position.
        String title = getResources().getString(R.string.title_activity_resources);

        setupToolbar(title, true);
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        try {
            // Child 1 is cast as the title view and child 0 (below) as the back button. A failed
            // cast or missing child throws into the catch, which only prints the error and skips
            // the rest of the block.
            final AppCompatTextView toolbarTitle = (AppCompatTextView) mToolBar.getChildAt(1);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread runs the outer runnable on the UI thread. It then posts again
                    // to the title's own queue, so the focus event runs after messages already
                    // queued for that view.
                    toolbarTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            toolbarTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    });
                }
            };

            // The title's accessibility event is posted to the UI thread one second after
            // creation, not during onCreate.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(() -> runOnUiThread(r), 1, TimeUnit.SECONDS);
            // shutdown refuses new tasks, but under the executor's default policy the task already
            // scheduled still runs. The worker thread ends after that single run.
            scheduler.shutdown();
            AppCompatImageButton imgBtn =(AppCompatImageButton) mToolBar.getChildAt(0);
            // Gives screen readers a spoken label for the toolbar's back button.
            imgBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));

        } catch (Exception e) {
            e.printStackTrace();
        }

        String desireColor;

        // themeDict may have no Header entry. A null item throws inside the try, and so does a
        // color string that parseColor rejects. In both cases the toolbar and app bar fall back to
        // R.color.temporarytheme.
        ThemeItem themeItem = ReaderThemeParser.themeDict.get("Header");
        try {
            desireColor = themeItem.getBackgroundColor().getNormalColor();
            mToolBar.setBackground(new ColorDrawable(Color.parseColor(desireColor)));
            appBarLayout.setBackground(new ColorDrawable(Color.parseColor(desireColor)));
        } catch (Exception e) {
            e.printStackTrace();
            mToolBar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        // init must run before the code below, because it sets readerAct, listViewAssessments and
        // dynamicButtons, which the listeners and the first tab highlight use.
        init();

        //Native Reader code
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            // Built from the reader activity that init took from ReaderLaunchActivity.
            assessmentsListViewAdapter = new AssessmentAdapter(readerAct);
            listViewAssessments.setAdapter(assessmentsListViewAdapter);

            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (readerAct.currentMenuOption == ReaderConstants.EXTERNAL_LINK) {
                        // EXTERNAL_LINK means the shared list view is showing external links, so
                        // the position indexes ExternalLinksAdapter.list rather than the assessment
                        // data.
                        String url = ExternalLinksAdapter.list.get(position).menuLink;

                        Uri webpage = Uri.parse(url);

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            webpage = Uri.parse("http://" + url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        // resolveActivity returns null when no installed app can handle the URI.
                        // The tap is then ignored instead of startActivity throwing
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } else {
                        // The Handler posts to this thread's looper. finish() below runs at once,
                        // and the jump into the reader runs 500 ms later, after this screen has
                        // started closing.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Reflowable books go to the web interface with the row's
                                    // assessmentId and questionId. Fixed-layout books move to the
                                    // row's pageNum minus one, so a stored "12" calls
                                    // moveToPage(11).
                                    if (readerAct.isReflowable) {
                                        ReaderWebInterface assessment = new ReaderWebInterface(readerAct.getCurrentFragment());
                                        assessment.getAssessmentValue(String.valueOf(readerAct.assessmentData.get(position).getString("assessmentId")), String.valueOf(readerAct.assessmentData.get(position).getString("questionId")));
                                    } else {
                                        int pageNum = Integer.parseInt(readerAct.assessmentData.get(position).getString("pageNum"));
                                        readerAct.moveToPage(pageNum - 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        finish();
                    }
                }
            });
            //for selecting assessment tab bar in landscape mode
            readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Assessment_Tabbar", true);
        } else if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (readerAct.currentMenuOption == ReaderConstants.EXTERNAL_LINK) {
                        String url = ExternalLinksAdapter.list.get(position).menuLink;

                        Uri webpage = Uri.parse(url);

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            webpage = Uri.parse("http://" + url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } else {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (readerAct.isReflowable) {
                                        ReaderWebInterface assessment = new ReaderWebInterface(readerAct.getCurrentFragment());
                                        assessment.getAssessmentValue(String.valueOf(readerAct.assessmentData.get(position).getString("assessmentId")), String.valueOf(readerAct.assessmentData.get(position).getString("questionId")));
                                    } else {
                                        int pageNum = Integer.parseInt(readerAct.assessmentData.get(position).getString("pageNum"));
                                        readerAct.moveToPage(pageNum - 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        finish();
                    }
                }
            });
            //for selecting assessment tab bar in portrait mode
            readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0], 0, R.drawable.reader_resources_tab_assessment_selected, false);
        }

        // Each radio choice sets one filter flag, swaps the on/off backgrounds and reloads
        // resourceItemId, which refreshes the tab already shown. It uses the one-argument
        // getResourcesItemData, so the reload acts only under that method's index rule.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radioButton_AllResources:
                        isAllResourcesEnable = true;
                        isTeacherResourcesEnable = false;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        // With All selected, the reload passes isAllResourcesEnable true and
                        // isTeacherResourcesEnable false to the helper.
                        getResourcesItemData(resourceItemId);
                        break;

                    case R.id.radioButton_TeacherResources:
                        isAllResourcesEnable = false;
                        isTeacherResourcesEnable = true;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        getResourcesItemData(resourceItemId);
                        break;
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Gravity ends up CENTER whichever orientation arrives. This method runs only for
        // configuration changes the activity handles itself instead of being recreated.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        } else {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        }


    }

    /**
     * Maps current_button 0, 1 and 2 to the bookmark, highlight and notes options on readerAct.
     * The ifs are separate, but one value can match only one of them, so at most one helper call
     * runs.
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
     * Builds state in a fixed order: bind the views, fill tabs from the reader's resource titles
     * and stored external links, create one themed button per tab, then load the starting list.
     * The button array is sized from tabs, so tabs must be complete before dynamicButtons is
     * allocated.
     */
    public void init() {
        tabs = new ArrayList<String>();
        // The static handles point to this instance before any helper call below runs.
        activity = this;
        readerAct = ReaderLaunchActivity.readerLaunchActivity;

        mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        allResourcesRadioButton = (RadioButton) findViewById(R.id.radioButton_AllResources);
        teacherResourcesRadioButton = (RadioButton) findViewById(R.id.radioButton_TeacherResources);


        noAssessmentsText = (TextView) findViewById(R.id.textView);
        listViewAssessments = (ListView) findViewById(R.id.viewpager);
        // Both list names bind the same view, so an adapter set through either name replaces the
        // one set through the other.
        listViewExternalLinks = (ListView) findViewById(R.id.viewpager);

        // for landscape mode
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            // Landscape-capable builds hide the All/Teacher toggle at start and put the Assessment
            // tab first.
            mToggleLayout.setVisibility(View.GONE);
            tabs.add(AppUtil.getStringResourceByName(R.string.text_assessment));
        } else //for portrait mode
        {
            // Portrait has no Assessment tab, so the current type starts at TEXT, and the radio
            // toggles reload that type.
            resourceItemId = ReaderConstants.TEXT;
        }

        // listTitleData may be null, which leaves only the Assessment tab in landscape or no
        // content tabs in portrait. Each matching title appends one localized label, in
        // listTitleData order. Titles outside the seven known names add nothing, and a repeated
        // title adds a repeated tab.
        if (readerAct.listTitleData != null) {
            for (int i = 0; i < readerAct.listTitleData.size(); i++) {

                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Text")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_text));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Image")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_image));
                }

                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Audio")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_audio));
                }

                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Video")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_video));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Document")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_document));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Animation")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_animation));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Web Link")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_web_link));
                }
            }
        }

        // The Link tab appears only when stored external-link JSON exists, is non-empty, and
        // parses to a response whose code is 200 and that has at least one menu entry.
        String jsonResponse = PersistenceManager.getExternalLinks();

        if (jsonResponse != null && !jsonResponse.equals("")) {
            Gson gson = new Gson();
            ExternalLinksResponse response = gson.fromJson(jsonResponse, ExternalLinksResponse.class);

            // The code is compared as a float, so a code read as 200 or as 200.0 passes equally.
            if (response.userTypeUrlLinkSrvRes.code.floatValue() == 200.0F && response.userTypeUrlLinkSrvRes.menuNameAndUrl != null && response.userTypeUrlLinkSrvRes.menuNameAndUrl.size() > 0) {
                // Literal text, unlike the localized labels added above.
                tabs.add("Link");
            }
        }

        // Sized once here. No button is added or removed later, so tabs and dynamicButtons keep
        // the same length for the life of the screen.
        iNumberOfButtons = tabs.size();
        dynamicButtons = new Button[iNumberOfButtons];

        dynamicButtonsLinearLayout = (LinearLayout) findViewById(R.id.tabs);

        String desireColor;

        // Same Header theme lookup and fallback as in onCreate, applied to the tab strip.
        ThemeItem themeitem = ReaderThemeParser.themeDict.get("Header");
        try {
            desireColor = themeitem.getBackgroundColor().getNormalColor();
            dynamicButtonsLinearLayout.setBackground(new ColorDrawable(Color.parseColor(desireColor)));
        } catch (Exception e) {
            e.printStackTrace();
            dynamicButtonsLinearLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));

        }
        // Linear Layout Parameters
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < iNumberOfButtons; i++) {
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));
            dynamicButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
            // setTextSize(float) uses sp units, so labels scale with the user's font setting; the
            // padding is 50 raw pixels on each side.
            dynamicButtons[i].setTextSize(15);
            dynamicButtons[i].setPadding(50, 0, 50, 0);
            dynamicButtons[i].setBackgroundColor(Color.TRANSPARENT);
            // Every tab routes its taps to onClick, which tells the tabs apart by tag alone.
            dynamicButtons[i].setOnClickListener(this);

            // Labels are compared case-insensitively with fixed English names to pick each
            // button's Integer tag and tab image. A label matching none of them gets no tag. Link
            // gets a tag but no tab image. Only Assessment starts with its selected image (last
            // argument true).
            if (tabs.get(i).equalsIgnoreCase("Assessment")) {
                dynamicButtons[i].setTag(0);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar", true);
            } else if (tabs.get(i).equalsIgnoreCase("Text")) {
                dynamicButtons[i].setTag(ReaderConstants.TEXT);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Image")) {
                dynamicButtons[i].setTag(ReaderConstants.IMAGE);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Audio")) {
                dynamicButtons[i].setTag(ReaderConstants.AUDIO);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Video")) {
                dynamicButtons[i].setTag(ReaderConstants.VIDEO);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Document")) {
                dynamicButtons[i].setTag(ReaderConstants.DOCUMENT);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Animation")) {
                dynamicButtons[i].setTag(ReaderConstants.ANIMATION);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Web Link")) {
                dynamicButtons[i].setTag(ReaderConstants.WEBLINK);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Link")) {
                dynamicButtons[i].setTag(ReaderConstants.EXTERNAL_LINK);
            }
            dynamicButtons[i].setLayoutParams(layoutParams);
            // Buttons are added in tabs order, so their order on screen matches their index order.
            dynamicButtonsLinearLayout.addView(dynamicButtons[i]);
        }

        //Native Reader code
        // for setting default first tab selected in portrait mode only, assessment contains only selected tab is enable
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && tabs.size() > 0) {
            if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                getResourcesItemData(ReaderConstants.IMAGE, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))) {
                getResourcesItemData(ReaderConstants.AUDIO, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))) {
                getResourcesItemData(ReaderConstants.VIDEO, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))) {
                getResourcesItemData(ReaderConstants.TEXT, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))) {
                getResourcesItemData(ReaderConstants.WEBLINK, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))) {
                getResourcesItemData(ReaderConstants.DOCUMENT, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))) {
                getResourcesItemData(ReaderConstants.ANIMATION, true);
            } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_link))) {
                // When the first tab is the link tab, the external links are loaded directly,
                // without changing currentMenuOption here.
                ReaderMenuHelper1.setExternalLinksOption(readerAct);
            }
        }

        // Landscape-capable builds start on the assessment list, matching the Assessment tab
        // highlighted above.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            ReaderMenuHelper1.setAssessmentOption(readerAct);
        }
    }

    /**
     * Shows the All/Teacher toggle only for login type 1 that is neither an individual nor an
     * e-commerce user, and then only for fixed-layout books. Any other login clears both filter
     * flags, so later loads request no filter. A reflowable book only hides the row and keeps the
     * flags as they are.
     */
    private void checkVisibilityOfToggleButtons() {
        if (MagicBoxApp.loginDetails.getLoginType() == 1 && !LoginDetailsManager.isIndividualUser() && !LoginDetailsManager.isEcomUser()) {
            if (readerAct.isReflowable) {
                mToggleLayout.setVisibility(View.GONE);
            } else {
                mToggleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mToggleLayout.setVisibility(View.GONE);
            isTeacherResourcesEnable = false;
            isAllResourcesEnable = false;
        }
    }

    /**
     * Scales by the screen's horizontal dots per inch over the baseline 160. With an xdpi of 320,
     * 10 dp gives Math.round(10 * 2.0) = 20 px. xdpi is the measured physical density, so the
     * result can differ from a conversion based on the density bucket.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sets each known tab's image to its unselected state, walking tabs and dynamicButtons by the
     * same index. A Link tab has no named image and is left unchanged.
     */
    public void disableAllImages() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).equalsIgnoreCase("Assessment")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Image")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Audio")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Video")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Text")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Web Link")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Document")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase("Animation")) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar", false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // init stored the tag as an int, so the cast unboxes the Integer. The value becomes the
        // type that the radio toggles reload.
        resourceItemId = Integer.valueOf((int) view.getTag());
        int x = resourceItemId;
        // All images are reset before the tapped type is highlighted, so only that type's image
        // stays selected. Link is not touched by either helper.
        disableAllImages();
        selectedTabBarImages(resourceItemId);

        // Marks that the list change came from a header tab tap. The flag stays true until
        // onDestroy.
        isClickableFromHeaderTab = true;
        // Each content case runs checkVisibilityOfToggleButtons before setTextDataOption, so any
        // flags it clears are already false when passed on. The Assessment and Link cases only
        // hide the toggle row before loading.
        switch (Integer.valueOf((int) view.getTag())) {
            case 0:
                mToggleLayout.setVisibility(View.GONE);
                // 0 is the Assessment code and also the Assessment button's tag.
                readerAct.currentMenuOption = 0;
                ReaderMenuHelper1.setAssessmentOption(readerAct);
                break;

            case ReaderConstants.TEXT:

                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.TEXT;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Text", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case ReaderConstants.IMAGE:
                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.IMAGE;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Image", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case ReaderConstants.AUDIO:
                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.AUDIO;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Audio", isAllResourcesEnable, isTeacherResourcesEnable);

                break;
            case ReaderConstants.VIDEO:
                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.VIDEO;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Video", isAllResourcesEnable, isTeacherResourcesEnable);

                break;
            case ReaderConstants.DOCUMENT:
                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.DOCUMENT;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Document", isAllResourcesEnable, isTeacherResourcesEnable);

                break;
            case ReaderConstants.ANIMATION:
                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.ANIMATION;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Animation", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case ReaderConstants.WEBLINK:
                checkVisibilityOfToggleButtons();

                readerAct.currentMenuOption = ReaderConstants.WEBLINK;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);

                break;

            case ReaderConstants.EXTERNAL_LINK:

                mToggleLayout.setVisibility(View.GONE);
                readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                // The external links are loaded through the menu helper; the toggle flags are not
                // passed in this case.
                ReaderMenuHelper1.setExternalLinksOption(readerAct);

                break;

        }
    }

    /**
     * Highlights every button whose tag equals resouceID. The tag is an Integer and equals boxes
     * the int, so the comparison is by value; a repeated tab is highlighted every time it appears.
     * No branch handles EXTERNAL_LINK.
     */
    private void selectedTabBarImages(int resouceID) {
        for (int i = 0; i < iNumberOfButtons; i++) {
            if (dynamicButtons[i].getTag().equals(0) && resouceID == 0) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar", true);

            }
            if (dynamicButtons[i].getTag().equals(ReaderConstants.TEXT) && resouceID == ReaderConstants.TEXT) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar", true);
            }
            if (dynamicButtons[i].getTag().equals(ReaderConstants.AUDIO) && resouceID == ReaderConstants.AUDIO) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar", true);
            }
            if (dynamicButtons[i].getTag().equals(ReaderConstants.VIDEO) && resouceID == ReaderConstants.VIDEO) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar", true);
            }

            if (dynamicButtons[i].getTag().equals(ReaderConstants.DOCUMENT) && resouceID == ReaderConstants.DOCUMENT) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar", true);
            }

            if (dynamicButtons[i].getTag().equals(ReaderConstants.ANIMATION) && resouceID == ReaderConstants.ANIMATION) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar", true);
            }

            if (dynamicButtons[i].getTag().equals(ReaderConstants.WEBLINK) && resouceID == ReaderConstants.WEBLINK) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar", true);
            }

            if (dynamicButtons[i].getTag().equals(ReaderConstants.IMAGE) && resouceID == ReaderConstants.IMAGE) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar", true);
            }
        }
    }

    /**
     * Selects a resource type (0 for Assessment, otherwise a ReaderConstants content code from
     * TEXT to WEBLINK, or EXTERNAL_LINK for external links). It resets every tab image, highlights
     * the matching button, sets readerAct.currentMenuOption and loads that list. The loop acts
     * only when the counter equals the type, so a type not below the button count does nothing.
     * For example, with 3 buttons a call for type 7 changes nothing after the reset.
     */
    public void getResourcesItemData(int textDataType) {
        disableAllImages();
        // i serves as both a type code and a button index, and the branch that runs is chosen by i
        // == textDataType.
        for (int i = 0; i < iNumberOfButtons; i++) {
            if (i == textDataType) {
                if (i == 0) {
                    mToggleLayout.setVisibility(View.GONE);
                    // Portrait builds have no Assessment button at index 0, so each type's button
                    // sits one slot earlier and is addressed as textDataType - 1. Landscape
                    // addresses it as textDataType.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Text_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.TEXT;
                        mToggleLayout.setVisibility(View.VISIBLE);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Assessment_Tabbar", true);
                        readerAct.currentMenuOption = 0;
                    }

                    // Both orientations then load through setAssessmentOption, after
                    // currentMenuOption has been set above.
                    ReaderMenuHelper1.setAssessmentOption(readerAct);

                } else if (i == ReaderConstants.IMAGE) {
                    // Each content branch checks the toggle row before loading, so the filter
                    // flags passed on match the current login and book layout.
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.IMAGE;
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.IMAGE;
                    }
                    // The label string passed here matches the one onClick sends for the same
                    // type.
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Image", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.AUDIO) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Audio_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Audio_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.AUDIO;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Audio", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.VIDEO) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Video_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Video_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.VIDEO;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Video", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.TEXT) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Text_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Text_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.TEXT;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Text", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.WEBLINK) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Link_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Link_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.WEBLINK;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.DOCUMENT) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Doc_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Doc_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.DOCUMENT;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Document", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.ANIMATION) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType - 1], "Reader_Header_Resources_Animation_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[textDataType], "Reader_Header_Resources_Animation_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.ANIMATION;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Animation", isAllResourcesEnable, isTeacherResourcesEnable);
                } else if (i == ReaderConstants.EXTERNAL_LINK) {

                    // External links hide the toggle row and use the drawable-based selected state
                    // on button textDataType in both orientations, then load the link list.
                    mToggleLayout.setVisibility(View.GONE);

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[textDataType], 0, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[textDataType], 0, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    }
                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
            }

        }

    }

    /**
     * Used for the portrait start in init. It switches on the type directly, with no dependence on
     * the button count, and always themes button 0; init calls it only with the first tab's type.
     * Each case otherwise follows the one-argument version.
     */
    public void getResourcesItemData(int textDataType, boolean flag) {
        disableAllImages();
        switch (textDataType) {
            case 0:
                if (textDataType == 0) {
                    mToggleLayout.setVisibility(View.GONE);
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        // For type 0 in portrait-only builds, the Text image is shown, TEXT
                        // becomes the menu option and the toggle row is made visible. Both
                        // orientations then call setAssessmentOption.
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Text_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.TEXT;
                        mToggleLayout.setVisibility(View.VISIBLE);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Assessment_Tabbar", true);
                        readerAct.currentMenuOption = 0;
                    }
                    ReaderMenuHelper1.setAssessmentOption(readerAct);

                }
                break;

            // Both orientations set the same image on button 0 here, so for content types the
            // orientation check changes nothing.
            case ReaderConstants.TEXT:
                if (textDataType == ReaderConstants.TEXT) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Text_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Text_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.TEXT;
                    // The filter flags passed here are the ones checkVisibilityOfToggleButtons has
                    // just confirmed or cleared.
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Text", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;

            case ReaderConstants.IMAGE:
                if (textDataType == ReaderConstants.IMAGE) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.IMAGE;
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.IMAGE;
                    }
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Image", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.AUDIO:
                if (textDataType == ReaderConstants.AUDIO) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Audio_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Audio_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.AUDIO;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Audio", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.VIDEO:
                if (textDataType == ReaderConstants.VIDEO) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Video_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Video_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.VIDEO;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Video", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.DOCUMENT:
                if (textDataType == ReaderConstants.DOCUMENT) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Doc_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Doc_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.DOCUMENT;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Document", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.ANIMATION:
                if (textDataType == ReaderConstants.ANIMATION) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Animation_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Animation_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.ANIMATION;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Animation", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;

            case ReaderConstants.WEBLINK:
                if (textDataType == ReaderConstants.WEBLINK) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Link_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Link_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.WEBLINK;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;

            // External links hide the toggle row, give button 0 the drawable-based selected state
            // and load the link list.
            case ReaderConstants.EXTERNAL_LINK:
                if (textDataType == ReaderConstants.EXTERNAL_LINK) {
                    mToggleLayout.setVisibility(View.GONE);
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0], 0, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0], 0, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    }
                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static header-tab flag so a later instance starts with it false. The other
        // statics keep pointing at this instance's views until init runs again.
        isClickableFromHeaderTab = false;
    }
}
