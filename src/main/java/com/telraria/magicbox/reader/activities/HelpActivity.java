/*
 * Builds the reader's help screen as a grid of cards, each made from one index of three parallel
 * lists: the title and description string arrays and the image file names. Only features that the
 * current book, tenant settings and user role allow get a card. onCreate sets up the layout and a
 * themed toolbar and loads the two arrays. It then calls init, which sizes the grid and runs
 * prepareHelpData, which passes each index to addHelpItem. The surviving entries go to
 * ReaderHelpAdapter. Filtering reads shared state from the static
 * ReaderLaunchActivity.readerLaunchActivity and from MagicBoxApp.loginDetails, so both must
 * already be populated when this screen opens.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.ReaderHelpAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.model.ReaderHelpModel;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.ThumbnailUtilities;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Relies on ReaderLaunchActivity.readerLaunchActivity being non-null from construction onward,
 * since the constructor and addHelpItem both dereference it.
 */
public class HelpActivity extends BaseActivity {
    private GridView gridView;
    private ReaderHelpAdapter adapter;
    /**
     * Image file names matched to titles and descriptions by array index, so entry i here must
     * describe the same feature as entry i of R.array.reader_help_title.
     */
    String[] myImageList;
    /**
     * Accumulates only the help entries that pass addHelpItem's checks; the same list object is
     * handed to the adapter, so its order is the on-screen card order.
     */
    private ArrayList<ReaderHelpModel> mList = new ArrayList<>();
    /**
     * Read from the launching intent in init; in this class it is only written to the log.
     */
    private String readerThemeID;
    /**
     * Set when the drawing tool entry is accepted and read by the pen, highlighter and eraser
     * branches, so those sub-tool entries appear only if the drawing tool title comes earlier in
     * the title array.
     */
    private boolean isDrawingToolHelpAdded = false;
    private NativeReaderDatabaseHandler nativeReaderDatabaseHandler;
    /**
     * Must be initialized, as prepareHelpData does, before isThumbnailsExist is consulted for the
     * all-pages entry.
     */
    private ThumbnailUtilities thumbNailUtils;
    /**
     * Loaded in onCreate before init runs, because prepareHelpData iterates over titles.length and
     * indexes descriptions with the same counter.
     */
    private String[] titles;
    private String[] descriptions;

    public HelpActivity() {
        // The database handler is obtained with the launch activity as its context; it is later
        // used to check for SMIL data for the current product.
        this.nativeReaderDatabaseHandler = NativeReaderDatabaseHandler.getInstance(ReaderLaunchActivity.readerLaunchActivity);
        this.thumbNailUtils = new ThumbnailUtilities();
        // Holds 28 names, and the last two are the same file; prepareHelpData reads myImageList[i]
        // for every title, so the title array must not be longer than this.
        this.myImageList = new String[]{"highlight_help.png", "note_help.png", "read_help.png", "define_help.png", "google_help.png", "wikipedia_help.png", "bookmarks_help.png", "thumbnail_help.png", "add_note_help.png", "toc_help.png", "resources_help.png", "assessment_help.png", "my_notes_help.png", "collaboration_help.png", "go_to_page_help.png", "search_help.png", "drawing_tool_help.png", "drawing_pen_tool_help.png", "highlights_help.png", "drawing_eraser_tool_help.png", "drawing_eraser_drag_help.png", "drawing_eraser_all_help.png", "audio_recording_help.png", "setting_help.png", "smil_help.png", "tts_help.png", "expand.png", "expand.png"};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_help_gridview);
        setupToolbar(AppUtil.getStringResourceByName(R.string.title_activity_reader_help), true);
        // Fetched here so the delayed accessibility task and the theme colouring below work on the
        // same toolbar instance.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            // A one-shot background scheduler delays the accessibility adjustment by one second,
            // giving the toolbar time to lay out its children before they are inspected.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Child 0 and child 1 are each checked: a text view gets accessibility focus
                    // announced, while an image button (the navigation button) gets the
                    // back-button description so screen readers can name it.
                    final View view = toolbar.getChildAt(0);
                    final View titleView = toolbar.getChildAt(1);
                    if (view instanceof AppCompatTextView) {
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (view instanceof AppCompatImageButton) {
                        view.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                    if (titleView instanceof AppCompatTextView) {
                        titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (titleView instanceof AppCompatImageButton) {
                        titleView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                }
            };
            // The delayed task only posts the runnable back to the UI thread, because views may be
            // touched only from the main thread.
            scheduler.schedule(() -> runOnUiThread(runnable), 1, TimeUnit.SECONDS);
            // shutdown stops new submissions but, under the default policy of
            // ScheduledThreadPoolExecutor, the already-scheduled delayed task still runs before
            // the thread exits.
            scheduler.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks up the "Header" entry of the parsed reader theme; if it is absent, the null
        // dereference on the next line is caught like any other failure.
        ThemeItem headerThemeData = ReaderThemeParser.themeDict.get("Header");
        try {
            String colorData = headerThemeData.getBackgroundColor().getNormalColor();
            // Color.parseColor throws IllegalArgumentException for an unrecognised string such as
            // an empty value, which also lands in the catch below.
            toolbar.setBackground(new ColorDrawable(Color.parseColor(colorData)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in reading or parsing the theme colour leaves the toolbar with the app's
            // fallback colour resource instead.
            toolbar.setBackgroundColor(this.getResources().getColor(R.color.temporarytheme));
        }
        // Must come before init, since init calls prepareHelpData, which reads both arrays.
        titles = getResources().getStringArray(R.array.reader_help_title);
        descriptions = getResources().getStringArray(R.array.reader_help_description);
        init();
        helpImagesWithThemeMaping();
        // Entries whose title was never set are dropped before display; the Read branch of
        // addHelpItem can add such an untitled model for image-based books.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getHelpTitle() == null) {
                mList.remove(i);
            }
        }
        // The adapter receives the filtered list; this runs after init, so gridView is already
        // bound.
        adapter = new ReaderHelpAdapter(this, mList);
        gridView.setAdapter(adapter);
    }

    private void helpImagesWithThemeMaping() {

    }

    public void init() {
        gridView = (GridView) findViewById(R.id.grid_view);
        // Missing extras give null, which is only logged.
        readerThemeID = getIntent().getStringExtra("readerThemeID");
        AppLogs.e("+++++++ ReaderThemeID +++++++ :: " + readerThemeID);
        // Devices flagged portrait-only get a single column of help cards; all others get two.
        if (HelpActivity.this.getResources().getBoolean(R.bool.portrait_only)) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }
        prepareHelpData();
    }

    private void prepareHelpData() {
        // Runs before the loop because the all-pages branch of addHelpItem asks thumbNailUtils
        // whether thumbnails exist.
        thumbNailUtils.initialize(ReaderLaunchActivity.readerLaunchActivity);
        // One call per title, using the same index into descriptions and myImageList; a shorter
        // descriptions or image array would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            addHelpItem(titles[i], descriptions[i], myImageList[i]);
        }
    }

    /**
     * Adds a help entry when the feature it describes is available for the current book and user.
     */
    public void addHelpItem(String title, String description, String image) {
        // A fresh model is created each call. Titles are compared case-insensitively against
        // string resources, and only the first branch whose whole condition holds runs. If a title
        // matches but its feature check fails, no later branch matches that title either, so
        // nothing is added.
        ReaderHelpModel model = new ReaderHelpModel();
        if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_highlight)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderCreateHighlightVisible()) {
            // Text-interaction features are withheld when the book's content type, after trimming,
            // equals "ImageBased" in any letter case; the same test guards the note, define,
            // Google and Wikipedia entries.
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Note)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderCreateNoteVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isToggleButtonEnable() && title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_ToggleButton))) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Read)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isTextToSpeechVisible()) {
            // Unlike its neighbours, this branch adds the model even for image-based books, but
            // with no title set; onCreate then strips such untitled entries.
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
            }
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Define)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isDefineVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Google)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isGoogleVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Wikipedia)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isWikipediaVisible()) {
            if (!ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_OnPageBookmark))) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_AllPages)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isThumbnailVisible() && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            // Reached only for fixed-layout books with thumbnails enabled; the card is added only
            // if thumbnails are actually present.
            if (thumbNailUtils.isThumbnailsExist()) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_AddNote)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderOnTapNoteVisible() && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Contents)) && ReaderLaunchActivity.readerLaunchActivity.tocJSONArray.length() > 0) {
            // The contents entry appears only when the table-of-contents array has at least one
            // element.
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Assessment)) && TenantSettingsManager.getInstance().isAssessmentVisible()) {
            // Needs both the tenant-level assessment setting and at least one assessment loaded
            // for this book.
            if (ReaderLaunchActivity.readerLaunchActivity.assessmentData.size() > 0) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Collaboration)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible()
                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
            // Reached only for fixed-layout books with collaboration enabled for the tenant, and
            // only when the user is a student, individual learner, teacher or individual teacher.
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_GoToPage)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            // Page jumping is offered only for fixed-layout books, so reflowable books never get
            // this card.
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Search)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isReaderSearchVisible()) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Settings))) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            // For reflowable books the resource description is replaced with a fixed sentence
            // about hotspot visibility; otherwise the resource text stays.
            if (ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
                model.setHelpDescription("Tap this icon on the top panel and change the hotspot visibility within the page.");
            } else {
                model.setHelpDescription(description);
            }
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Resources))) {
            // Shown if any one of the assessment, list-title or teacher-list-title collections is
            // non-empty; only when all three are empty is it skipped.
            if (ReaderLaunchActivity.readerLaunchActivity.assessmentData.size() != 0 || ReaderLaunchActivity.readerLaunchActivity.listTitleData.size() != 0 || ReaderLaunchActivity.readerLaunchActivity.teacherListTitleData.size() != 0) {
                model.setHelpTitle(title);
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_MyNotes))) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_RecordAudio))) {
            if (ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isAudioRecordingVisible()) {
                // Audio recording help additionally requires the user to be a student, individual
                // user or individual learner.
                if (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualUser() || MagicBoxApp.loginDetails.isIndividualLearner()) {
                    model.setHelpTitle(title);
                    model.setHelpDescription(description);
                    model.setImagePath(image);
                    mList.add(model);
                }
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_ReadAloud1)) && nativeReaderDatabaseHandler.isSMILPresent(ReaderLaunchActivity.readerLaunchActivity.productID)) {
            // The two read-aloud titles differ only by a trailing digit so they can be matched
            // separately; the digit is removed for display, e.g. "Read Aloud1" is shown as "Read
            // Aloud".
            model.setHelpTitle(title.replace("Read Aloud1", "Read Aloud"));
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_ReadAloud2)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isTextToSpeechVisible()) {
            // This read-aloud variant needs text-to-speech, a fixed-layout book and content that
            // is not image-based.
            if (!ReaderLaunchActivity.readerLaunchActivity.isReflowable && !ReaderLaunchActivity.readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")) {
                model.setHelpTitle(title.replace("Read Aloud2", "Read Aloud"));
                model.setHelpDescription(description);
                model.setImagePath(image);
                mList.add(model);
            }
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_DrawingTool)) && ReaderLaunchActivity.readerLaunchActivity.multiTenancyReaderManager.isDrawingToolVisible() && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
            // Recorded so the pen, highlighter and eraser entries that follow in the array are
            // allowed through.
            isDrawingToolHelpAdded = true;
        } else if (isDrawingToolHelpAdded && title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_PenTool)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            // Each drawing sub-tool entry requires the drawing tool entry to have been accepted
            // earlier in this pass and the book to be fixed-layout.
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (isDrawingToolHelpAdded && title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Highlighter)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (isDrawingToolHelpAdded && title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_Eraser)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (isDrawingToolHelpAdded && title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_EraserDrag)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (isDrawingToolHelpAdded && title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_EraserAll)) && !ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        } else if (title.equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.reader_help_TextSettings)) && ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
            // Text settings help is the one entry limited to reflowable books.
            model.setHelpTitle(title);
            model.setHelpDescription(description);
            model.setImagePath(image);
            mList.add(model);
        }
    }
}
