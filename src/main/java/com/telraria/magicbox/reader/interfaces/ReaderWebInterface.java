/*
 * Connects a reader WebView's JavaScript to the native reader screen. The page script calls the
 * @JavascriptInterface methods to report playback, page loads, text selections, drawings and
 * annotation edits, and to fetch highlights, notes, sizes, colours and login details. Nearly all
 * methods read or write public fields of the hosting ReaderLaunchActivity and ReaderFragment, so
 * the bridge shares their state instead of keeping its own. Bridge calls arrive on a WebView
 * background thread, which is why view work is posted with runOnUiThread. Saving an annotation
 * takes two calls: showHighlight/showNote or a confirm dialog sets the activity's pending object,
 * then saveHighlight/saveNote complete it, store it and reload the page arrays.
 */
package com.telraria.magicbox.reader.interfaces;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.WebViewPopUp;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesTextActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.contentNotes.utils.OnTapNoteUtils;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.smil.SMILController;
import com.telraria.magicbox.reader.smil.SMILXMLParser;
import com.telraria.magicbox.reader.utils.ReaderLaunchWebViewActivity;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * The bridge object handed to the reader page. Apart from the two static flags, its working state
 * lives in readerAct and readerFragment, captured at construction. The annotation fields below
 * only carry values from saveHighlight/saveNote to the JavaScript calls those methods post.
 */
public class ReaderWebInterface {

    /**
     * Static, so every bridge instance shares it. attachNuclei sets it before starting the file
     * chooser and ignores further requests while it is true. Within this class it is cleared only
     * when no picker app exists or when a constructor runs.
     */
    public static boolean openFlag;
    ReaderLaunchActivity readerAct;
    public OnTapNoteUtils onTapUtils;
    /**
     * Static flag that is true between videoPlayed and videoPaused. enablePageSwipe and
     * enablePageSwipeForScrollBar read it to keep on-tap notes hidden while a video plays, even
     * when paging is switched back on.
     */
    public static boolean isVideoPlayFlag;
    private Runnable runnable;
    public boolean autoBookmarkValue = false;
    /**
     * Folder of the open book's unpacked content, built by launchContentNote from external
     * storage, the package name, the product ID and the OPS or OEBPS folder name. launchDocument
     * prefixes note paths with it, so it only holds a value after launchContentNote has run.
     */
    public String opsFolderPath;

    private ReaderFragment readerFragment;
    //Variables for CFI Ranges
    public String pageIndexForHighlight;
    /**
     * Page number, 1-based and kept as a string, used by the replaceAnnotationsWithNew call that
     * saveNote posts. pageIndexForHighlight plays the same role for saveHighlight.
     */
    public String pageIndexForNote;
    /**
     * One-element arrays holding the annotation just saved by saveHighlight or saveNote. The
     * posted UI-thread runnable reads them from these fields and inlines them into the JavaScript
     * call as JSON text.
     */
    public JSONArray annoArrayHighlight, annoArrayNotes;
    HomeActivity mHomeActivity;
    /**
     * Static bean for the content note last opened by launchContentNote. launchDocument reads its
     * path, so launchContentNote has to set it first.
     */
    public static ContentNoteDataBean contentNoteDataBean;
    AssignmentFragment mAssignmentFragment;

    /**
     * Reader constructor. The fragment's activity is cast to ReaderLaunchActivity, so the fragment
     * must be attached to one or the cast throws ClassCastException. Both static flags are
     * cleared, so building a new bridge also forgets an open file chooser or a playing video.
     */
    public ReaderWebInterface(ReaderFragment readerFragment) {
        this.readerAct = (ReaderLaunchActivity) readerFragment.getActivity();
        this.readerFragment = readerFragment;
        openFlag = false;
        isVideoPlayFlag = false;
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
    }

    /**
     * Constructor for the homework screen. It keeps the AssignmentFragment and its HomeActivity
     * and clears the same static flags as the reader constructor.
     */
    public ReaderWebInterface(AssignmentFragment assignmentFragment) {
        this.mHomeActivity = (HomeActivity)assignmentFragment.getActivity();
        mAssignmentFragment = assignmentFragment;
        openFlag = false;
        isVideoPlayFlag = false;
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
    }


    /**
     * Called by the page when a video starts. disablePageSwipe stops paging, hides on-tap notes
     * and hides the bars. The flag set afterwards keeps later enablePageSwipe calls from showing
     * the notes again until videoPaused clears it. The attempt is logged with the tin-can handler
     * under type "video" and the reported path.
     */
    @JavascriptInterface
    public void videoPlayed(String vIdePath) {
        disablePageSwipe();
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        onTapUtils.hideAllOnTapNotes();
        isVideoPlayFlag = true;
        readerAct.getNativeReaderTinCanHandler().setProductResourceAttempt("video", vIdePath);
    }

    /**
     * Logs an audio attempt only. Unlike videoPlayed, it leaves paging, the bars and the on-tap
     * notes alone.
     */
    @JavascriptInterface
    public void audioPlayed(String vIdePath) {
        readerAct.getNativeReaderTinCanHandler().setProductResourceAttempt("audio", vIdePath);
    }

    /**
     * Receives the current position of a reflowable book as a CFI string from the page script. It
     * keeps that string on the activity as the auto-bookmark location.
     */
    @JavascriptInterface
    public void getReflowableAutoBookmarkCFI(final String autoBookmarkCFI) {
        readerAct.reflowableAutoBookmarkCFI = autoBookmarkCFI;
        AppLogs.e("cfi returned " + autoBookmarkCFI);
    }

    /**
     * Opens an assessment from the page, after checks that run in order. A portrait-only build
     * shows an alert and stops. If an assessment is already showing, a centred toast appears.
     * Without a network an alert is shown. Without a stored assessment player version another
     * alert is shown. Only when every check passes is isAssessmentShowing set and the view opened
     * with the ID, rubric value and version.
     */
    @JavascriptInterface
    public void getAssessmentValue(String assementId, String rubricValue) {
        String assessmentVersion = PersistenceManager.getAssessmentPlayerVersion();
        System.out.println("getAssessmentValue id : " + assementId);
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                    , AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                    , true);
            return;
        }
        // isAssessmentShowing blocks a second assessment view. It is set to true just before
        // showAssessmentView, so a repeat call from the page while one is open only produces the
        // toast.
        if (readerAct.isAssessmentShowing) {
            Toast toast = Toast.makeText(readerAct, readerAct.getResources().getString(R.string.assessment_close_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (AppUtil.isInternetAvailableOnDevice()){
            // A null or empty stored version counts as no player. When this check passes, the
            // value read into assessmentVersion above is the one passed on.
            if (PersistenceManager.getAssessmentPlayerVersion() == null || PersistenceManager.getAssessmentPlayerVersion().equals(""))
            {
                readerAct.isAssessmentShowing = false;
                UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                        , AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                        , true);
            }
            else{
                readerAct.isAssessmentShowing = true;
                readerAct.showAssessmentView(assementId, rubricValue, assessmentVersion);
            }
        }
        else {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                    , AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                    , true);
        }

        }
    }

    /**
     * Handles an attachment request from the page; the value is compared case-insensitively.
     * "camera" hands off to the activity's runtime camera permission flow. "file" opens a chooser
     * for any openable content with request code 0. Any other value does nothing, and so does any
     * call while openFlag is set.
     */
    @JavascriptInterface
    public void attachNuclei(String thisVar) {
        if (!openFlag) {
            if (thisVar.equalsIgnoreCase("camera")) {
                readerAct.runTimeCameraPermissions();
            } else if (thisVar.equalsIgnoreCase("file")) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    // The flag is raised before launching, so a repeat tap cannot open a second
                    // chooser. If no app handles ACTION_GET_CONTENT, the catch lowers the flag
                    // again and shows a toast.
                    openFlag = true;
                    readerAct.startActivityForResult(
                            Intent.createChooser(intent, "Select a File to Upload"), 0);
                } catch (ActivityNotFoundException ex) {
                    openFlag = false;
                    Toast.makeText(readerAct, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @JavascriptInterface
    public void launchQuiz(String in) {
        ReaderLaunchActivity activity = readerAct;
    }

    /**
     * Reads selected text aloud. Any speech in progress is stopped first, and QUEUE_FLUSH drops
     * anything still queued. Null, empty and the literal text "undefined" count as an invalid
     * selection and produce a toast. With no TextToSpeech object, a not-supported toast appears
     * instead.
     */
    @JavascriptInterface
    public void speakOutSelectedText(String textToSpeach) {

        if (readerAct.textToSpeech != null) {
            readerAct.textToSpeech.stop();
            if (textToSpeach != null && textToSpeach.length() > 0 && !textToSpeach.equalsIgnoreCase("undefined")) {
                readerAct.textToSpeech.speak(textToSpeach, TextToSpeech.QUEUE_FLUSH, null);
                // speak only queues the utterance. If the engine reports it is not speaking right
                // afterwards, the page TTS theme state is set back to 1 here.
                if (!readerAct.textToSpeech.isSpeaking()) {
                    readerAct.readerThemeParser.setPageTTSThemeState(1);
                }
            } else {
                Toast.makeText(readerAct, readerAct.getResources().getString(R.string.ID_INVALID_TEXT_SELECTION)
                        , Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(readerAct, readerAct.getResources().getString(R.string.ID_TTS_NOT_SUPPORTED)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The page reports that it has no text to read. "one" resets the second-page TTS state and its
     * playing flag. "two" and any other value reset the first-page ones. The no-text alert is
     * shown in every case.
     */
    @JavascriptInterface
    public void imageBasedPage(String pageType) {
        if (pageType.equals("one")) {
            readerAct.readerThemeParser.setPageTTSThemeStatePage2(1);
            readerAct.isTwoPageTtsPlaying = false;
        } else if (pageType.equals("two")) {
            readerAct.readerThemeParser.setPageTTSThemeState(1);
            readerAct.isPageTtsPlaying = false;
        } else {
            readerAct.readerThemeParser.setPageTTSThemeState(1);
            readerAct.isPageTtsPlaying = false;
        }

        UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                , AppUtil.getStringResourceByName(R.string.NO_TEXT_PAGE), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                , false);
    }

    @JavascriptInterface
    public void invalidTextSelection() {
        Toast.makeText(readerAct, readerAct.getResources().getString(R.string.ID_INVALID_TEXT_SELECTION)
                , Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a link from the page in ReaderLaunchWebViewActivity under the "URL" extra, but only
     * when the device has a network. Offline, the check-network alert is shown and nothing is
     * launched.
     */
    @JavascriptInterface
    public void launchWebview(String url) {
        AppLogs.e("Launch URL :" + url);
        if (AppUtil.isInternetAvailableOnDevice()) {
            Intent webviewIntent = new Intent(readerAct, ReaderLaunchWebViewActivity.class);
            webviewIntent.putExtra("URL", url);
            readerAct.startActivity(webviewIntent);
        } else {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                    , AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                    , false);
        }
    }

    /**
     * Logs time spent on audio when the page pauses it; this pairs with audioPlayed.
     */
    @JavascriptInterface
    public void audioPaused(String vIdePath) {
        readerAct.getNativeReaderTinCanHandler().setProductResourceTimeSpend("audio", vIdePath);
    }

    /**
     * Undoes videoPlayed. The flag is cleared before enablePageSwipe runs, so that call shows the
     * on-tap notes again; clearing it afterwards would leave them hidden. Inside enablePageSwipe,
     * paging follows the drawing-tool state. Time spent on the video is then logged.
     */
    @JavascriptInterface
    public void videoPaused(String vIdePath) {
        isVideoPlayFlag = false;
        enablePageSwipe();
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        onTapUtils.showAllOnTapNotes();
        readerAct.getNativeReaderTinCanHandler().setProductResourceTimeSpend("video", vIdePath);
    }

    /**
     * Builds the user context the page's embedded content asks for, as {"Info":{...}} with
     * product, tenant, login and server fields. productId and pageRef become strings by
     * concatenation with "". domainProtocol is "https" or "http" according to the stored HTTPS
     * setting, and mode is fixed to "native". Any exception is swallowed; if it happens before
     * Info is added, the result is "{}".
     */
    @JavascriptInterface
    public String getNucleiUserInfo(String pageNo) {
        JSONObject nucleiObj = new JSONObject();

        try {
            JSONObject InfoObj = new JSONObject();
            InfoObj.put("productId", "" + readerAct.productID);
            InfoObj.put("breadcrumb", PersistenceManager.getTenantDetails("nucleiPass"));
            InfoObj.put("realm", PersistenceManager.getTenantDetails("nucleiRealm"));
            InfoObj.put("username", PersistenceManager.getLoginDetails("userName"));
            InfoObj.put("domain", TenantManager.getInstance().getServerPath());
            if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
                InfoObj.put("domainProtocol", "https");
            } else {
                InfoObj.put("domainProtocol", "http");
            }
            InfoObj.put("tenant", TenantManager.getInstance().getTenant());
            InfoObj.put("token", PersistenceManager.getLoginDetails("token"));
            InfoObj.put("deviceType", TenantManager.getInstance().getDeviceType());
            InfoObj.put("mode", "native");
            InfoObj.put("pageRef", "" + pageNo);
            nucleiObj.put("Info", InfoObj);

        } catch (Exception e) {

        }

        return nucleiObj.toString();
    }

    @JavascriptInterface
    public void disableBars() {
        Log.v("disableBars", "disableBars");
        readerAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });

    }

    /**
     * Turns paging back on after the page releases a touch gesture. On-tap notes are shown unless
     * a video is playing. Paging stays off while the drawing tool is on, so strokes are not taken
     * as swipes. Each call builds a new OnTapNoteUtils for the current fragment and activity.
     */
    @JavascriptInterface
    public void enablePageSwipe() {

        Log.v("enablePageSwipe", "enablePageSwipe");
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        if (!isVideoPlayFlag) {
            onTapUtils.showAllOnTapNotes();
        } else {
            onTapUtils.hideAllOnTapNotes();
        }
        if (readerAct.isDrawingToolOn) {
            readerAct.pager.setPagingEnabled(false);
        } else {
            readerAct.pager.setPagingEnabled(true);
        }

    }

    /**
     * Called while the page handles a gesture itself. On-tap notes are hidden and paging stops at
     * once. The toolbar and bottom bar are then hidden on the UI thread, each only if it exists
     * and is visible.
     */
    @JavascriptInterface
    public void disablePageSwipe() {
        Log.v("disablePageSwipe", "disablePageSwipe");
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        onTapUtils.hideAllOnTapNotes();
        readerAct.pager.setPagingEnabled(false);
        //hiding Action bar
        readerAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if ((readerAct.toolbar != null) && (readerAct.toolbar.getVisibility() == View.VISIBLE)) {
                    readerAct.toolbar.setVisibility(View.GONE);
                }
                // hiding bottom bar
                if ((readerAct.bottomBar != null) && (readerAct.bottomBar.getVisibility() == View.VISIBLE)) {
                    readerAct.bottomBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Variant of enablePageSwipe used by the scroll bar. It reuses the existing onTapUtils instead
     * of making a new one, and it enables paging even while the drawing tool is on.
     */
    @JavascriptInterface
    public void enablePageSwipeForScrollBar() {

        Log.v("enablePageSwipeForScrollBar", "enablePageSwipeForScrollBar");
        if (!isVideoPlayFlag) {
            onTapUtils.showAllOnTapNotes();
        } else {
            onTapUtils.hideAllOnTapNotes();
        }
        readerAct.pager.setPagingEnabled(true);

    }

    /**
     * Returns the first page's highlight records as JSON text. The getters ending in 2 below
     * return the second page's records in two-page view.
     */
    @JavascriptInterface
    public String getHighlights() {
        return readerFragment.highlightsArray.toString();
    }

    @JavascriptInterface
    public String getNotes() {
        return readerFragment.notesArray.toString();
    }


    /**
     * Returns the activity's root page annotation as JSON text; getAutoBookmarkIndex returns its
     * index.
     */
    @JavascriptInterface
    public String getAutoBookmark() {
        return readerAct.rootPageAnno.toString();
    }

    @JavascriptInterface
    public int getAutoBookmarkIndex() {
        return readerAct.autoBookmarkIndex;
    }

    /**
     * Stores the index of the current search hit reported by the page. When a reflowable search is
     * pending, pageLoadedSuccessfully sends it back through scrollToSearchElement.
     */
    @JavascriptInterface
    public void setSearchIndex(int searchIndex) {
        readerAct.searchIndex = searchIndex;
    }

    @JavascriptInterface
    public int getSearchIndex() {
        AppLogs.e("got tag " + readerAct.searchIndex);
        return readerAct.searchIndex;
    }

    /**
     * Returns the left page's drawing record as JSON text; getDrawing2 returns the right page's.
     * getDrawingData creates and updates these records.
     */
    @JavascriptInterface
    public String getDrawing() {
        return readerFragment.leftPageDrawObj.toString();
    }

    @JavascriptInterface
    public String getDrawing2() {
        return readerFragment.rightPageDrawObj.toString();
    }

    /**
     * Merges the first page's highlights and notes into one new JSON array, highlights first. With
     * two highlights and one note, the result has three entries: both highlights, then the note.
     * The fragment's own arrays are not changed.
     */
    @JavascriptInterface
    public String getAnnotations() {
        JSONArray anntationsArray = new JSONArray();
        int highlightsLength = readerFragment.highlightsArray.length();
        for (int i = 0; i < highlightsLength; i++) {
            anntationsArray.put(readerFragment.highlightsArray.opt(i));
        }
        int notesLength = readerFragment.notesArray.length();
        for (int i = 0; i < notesLength; i++) {
            anntationsArray.put(readerFragment.notesArray.opt(i));
        }
        return anntationsArray.toString();
    }


    /**
     * Same merge as getAnnotations, using the second page's arrays.
     */
    @JavascriptInterface
    public String getAnnotations2() {
        JSONArray anntationsArray = new JSONArray();
        int highlightsLength = readerFragment.highlights2Array.length();
        for (int i = 0; i < highlightsLength; i++) {
            anntationsArray.put(readerFragment.highlights2Array.opt(i));
        }
        int notesLength = readerFragment.notes2Array.length();
        for (int i = 0; i < notesLength; i++) {
            anntationsArray.put(readerFragment.notes2Array.opt(i));
        }
        return anntationsArray.toString();
    }

    @JavascriptInterface
    public String getHighlights2() {
        return readerFragment.highlights2Array.toString();
    }

    @JavascriptInterface
    public String getNotes2() {
        return readerFragment.notes2Array.toString();
    }


    /**
     * The page passes its page number as a string, which is parsed to an int before
     * HTMLPageCreator builds the markup. A non-numeric value throws NumberFormatException.
     */
    @JavascriptInterface
    public String getPage1HTML(String mRightnavi) {
        return HTMLPageCreator.getPage1HTML(readerAct, Integer.parseInt(mRightnavi));
    }

    @JavascriptInterface
    public String getPage2HTML(String mLeftnavi) {
        return HTMLPageCreator.getPage2HTML(readerAct, Integer.parseInt(mLeftnavi));
    }

    /**
     * The page script receives these flags as the strings "true" and "false" rather than as
     * booleans.
     */
    @JavascriptInterface
    public String isProductReflowable() {
        if (readerAct.isReflowable) {
            return "true";
        }
        return "false";
    }

    @JavascriptInterface
    public String isCollaborationVisible() {
        if (TenantSettingsManager.getInstance().isCollaborationVisible()) {
            return "true";
        }
        return "false";
    }

    @JavascriptInterface
    public String isChromeBookEnvironment() {
        if (AppUtil.isChromebookEnvironment()) {
            return "true";
        }
        return "false";
    }


    @JavascriptInterface
    public String isTwoPageView() {
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            return "true";
        }
        return "false";
    }

    /**
     * Font size round trip with the page. getResizeTextMultiplier returns the activity's
     * chapterFontSize, and setFontSize stores a new value and echoes it back.
     */
    @JavascriptInterface
    public int getResizeTextMultiplier() {

        return readerAct.chapterFontSize;
    }

    @JavascriptInterface
    public int setFontSize(int fontSize) {
        readerAct.chapterFontSize = fontSize;
        return fontSize;
    }


    @JavascriptInterface
    public void setBgAndTextColor() {
        readerAct.setBgAndTextColor(readerAct.bg_text_color);
    }

    /**
     * Width in pixels of the fragment's WebView as currently laid out.
     */
    @JavascriptInterface
    public int getPageRenderWidth() {
        return readerFragment.readerWebView.getWidth();
    }

    /**
     * In two-page view the reported height is double the WebView height, so a 900-pixel view
     * returns 1800.
     */
    @JavascriptInterface
    public int getPageRenderHeight() {
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            return readerFragment.readerWebView.getHeight() * 2;
        } else {
            return readerFragment.readerWebView.getHeight();
        }
    }

    /**
     * Picks the fragment's stored landscape or portrait width based on the activity's recorded
     * orientation, not the live view size. The value is truncated to int.
     */
    @JavascriptInterface
    public int getWebWidth() {
        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return (int) readerFragment.landscapeWidth;
        } else {
            return (int) readerFragment.portraitWidth;
        }
    }

    /**
     * Like getWebWidth, but 100 is subtracted after truncation. A portraitHeight of 1024.7 becomes
     * 1024 and then 924.
     */
    @JavascriptInterface
    public int getWebHeight() {
        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ((int) readerFragment.landscapeHeight) - 100;
        } else {
            return ((int) readerFragment.portraitHeight) - 100;
        }
    }

    /**
     * Scale multiplier of the first page's content info; it depends on contentInfo being set for
     * this fragment.
     */
    @JavascriptInterface
    public int getDataScaleMultiplier() {
        return readerFragment.contentInfo.getDataMultiplier();
    }


    /**
     * Integer.toHexString gives the ARGB colour without leading zeros, so an opaque colour has
     * eight digits with the alpha byte first. When the string is longer than six digits, a leading
     * "00" or "ff" is removed once. For example, 0xFFFFCC00 gives "ffffcc00", and dropping the
     * first "ff" leaves "ffcc00".
     */
    @JavascriptInterface
    public String getSMILColor() {
        String smilColorStr = Integer.toHexString(readerAct.getResources().getColor(R.color.reader_smil_color));
        if (smilColorStr.length() > 6) {
            if (smilColorStr.startsWith("00")) {
                smilColorStr = smilColorStr.replaceFirst("00", "");
            } else if (smilColorStr.startsWith("ff")) {
                smilColorStr = smilColorStr.replaceFirst("ff", "");
            }
        }
        return smilColorStr;
    }

    /**
     * Uses the same colour resource as the SMIL highlight and keeps characters 2 to 7 of its hex
     * string, dropping the alpha byte. "ffffcc00" gives "ffcc00". It expects the eight-digit form.
     */
    @JavascriptInterface
    public String getSearchColor() {
        return Integer.toHexString(readerAct.getResources().getColor(R.color.reader_smil_color)).substring(2, 8);
    }

    @JavascriptInterface
    public String getSMILOpacity() {
        return readerAct.getResources().getString(R.string.SMIL_OPACITY);
    }

    @JavascriptInterface
    public int getDeviceOrientation() {
        return readerAct.deviceOrientation;
    }

    /**
     * Zero-based index of this fragment's page. The Java code here adds 1 wherever it passes a
     * page number to the script, as in pageLoadedSuccessfully.
     */
    @JavascriptInterface
    public int getPageIndex() {
        return readerFragment.pageIndex;
    }

    @JavascriptInterface
    public int getPageViewMode() {
        return readerAct.pageViewMode;
    }

    /**
     * Returns the annotation the reader was asked to jump to. updateSMILForShownPage consumes it
     * for reflowable books, and goToAnnotation clears it.
     */
    @JavascriptInterface
    public JSONObject getMoveToAnno() {
        return readerAct.moveToAnnoObj;
    }

    /**
     * Shows a URL from the page in the WebViewPopUp activity, passed under the "LoadUrl" extra.
     */
    @JavascriptInterface
    public void showImage(String url) {
        Intent webViewIntent = new Intent(readerAct, WebViewPopUp.class);
        webViewIntent.putExtra("LoadUrl", url);
        readerAct.startActivity(webViewIntent);
    }

    /**
     * Keeps the text of the page's top element on the fragment as textToBookmark.
     */
    @JavascriptInterface
    public void getTopElement(String text) {
        AppLogs.e("getTopElement ", text);
        readerFragment.textToBookmark = text;
    }

    /**
     * Stores the chapter's page count sent by the page script. A null or non-numeric value sets it
     * to 0 instead of failing.
     */
    @JavascriptInterface
    public void setTotalNoOfPagesForChapter(String totbookmarkPage, final String href) {
        try {
            readerAct.chapterPageCount = Integer.parseInt(totbookmarkPage);
        } catch (Exception e) {
            readerAct.chapterPageCount = 0;
        }
    }

    /**
     * Answers the page script once its content loads by calling displayPageView with the view mode
     * and this fragment's index. For example, single-page view at index 4 gives
     * displayPageView(false,4). The call is posted to the UI thread, where WebView.loadUrl has to
     * run.
     */
    @JavascriptInterface
    public void pageLoaded() {

        readerAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    try {
                        readerFragment.readerWebView.loadUrl("javascript:displayPageView(true," + readerFragment.pageIndex + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        readerFragment.readerWebView.loadUrl("javascript:displayPageView(false," + readerFragment.pageIndex + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Finishes showing a page once the script reports it loaded. Right away on the UI thread it
     * fixes the page number, hides the loader, shows the WebView and redraws or removes highlights
     * per the hotspot setting. It then parses SMIL and notifies the script. After 900 ms it
     * refreshes bookmarks and read-aloud, hides screenshots and injects the drawing script. 1000
     * ms after that it reapplies search highlights and drawing state.
     */
    @JavascriptInterface
    public void pageLoadedSuccessfully(String pageNum) {
        if (readerAct != null) {
            readerAct.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Set when a product link opened this book. The stored 1-based target page
                        // replaces the fragment index, so "5" gives 4. The globals are cleared
                        // right after setPageNumber, so only the first load after the link is
                        // redirected.
                        if (AppConstants.isProductLinking) {
                            try {
                                readerFragment.pageIndex = Integer.parseInt(AppConstants.pageIndex) - 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AppLogs.e("test", "readerFragment.pageIndex :: " + readerFragment.pageIndex);
                        readerAct.setPageNumber(readerFragment.pageIndex);
                        if (AppConstants.isProductLinking) {
                            AppConstants.isProductLinking = false;
                            AppConstants.pageIndex = null;
                        }

                        System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value of actual page " + readerAct.actualPageNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each load hides the spinner. For fixed-layout books, any open drawing tool
                    // is also closed before the page is shown.
                    readerFragment.pageLoader.setVisibility(View.INVISIBLE);
                    if (!readerAct.isReflowable) {
                        readerFragment.drawingUtils.closeDrawingTool();
                    }
                    readerFragment.readerWebView.setVisibility(View.VISIBLE);
                    // The WebView's spoken description is the my-notes page-number hint followed
                    // by the activity's actualPageNumber.
                    readerFragment.readerWebView.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT) + " " + readerAct.actualPageNumber);
                    System.out.println("----<>----pageLoadedSuccessfully" + readerFragment.pageIndex);

                    // Timer tasks run on the Timer's own thread, so the delayed work is posted
                    // back to the UI thread. Everything inside runs 900 ms after this point.
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            readerAct.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    //call to show bookmark on pages
                                    readerFragment.setBookMarksVisibilityOptions();
                                    readerFragment.setBookMarkStatusForPage();

                                    updateSMILForShownPage();

                                    // Screenshot placeholders are hidden only for sides that have
                                    // content, so a single-page view leaves screenshotImageView2
                                    // as it is.
                                    if (readerFragment.contentInfo != null) {
                                        readerFragment.screenshotImageView.setVisibility(View.GONE);
                                    }

                                    if (readerFragment.contentInfo2 != null) {
                                        readerFragment.screenshotImageView2.setVisibility(View.GONE);
                                    }
                                    readerAct.setOnTapNoteEnabled(true);

                                    // Fixed-layout books get the drawing script. ReaderFabric.js
                                    // is injected into the iframe of each shown page, which means
                                    // both iframes in two-page view.
                                    if (!readerAct.isReflowable) {
                                        try {
                                            if (readerFragment != null && readerFragment.readerWebView != null) {
                                                if(HTMLPageCreator.isTwoPageView(readerAct)){
                                                    readerFragment.readerWebView.loadUrl("javascript:addFabricJS(" + "'file:///android_asset/Support/ReaderFabric.js','"+readerFragment.iFrameid+"');");
                                                    readerFragment.readerWebView.loadUrl("javascript:addFabricJS(" + "'file:///android_asset/Support/ReaderFabric.js','"+readerFragment.iFrameid2+"');");
                                                } else {
                                                    readerFragment.readerWebView.loadUrl("javascript:addFabricJS(" + "'file:///android_asset/Support/ReaderFabric.js','"+readerFragment.iFrameid+"');");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // This Handler is created inside a UI-thread runnable, so
                                        // it posts to the main looper. The work runs 1000 ms after
                                        // the timer fired.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Collects every page fragment the pager adapter
                                                // holds. When readerFragment is set, its activity's
                                                // adapter supplies the collection.
                                                Collection<ReaderFragment> pageFragments = null;
                                                if (readerAct != null) {
                                                    pageFragments = readerAct.adapter.pageReferenceMap.values();
                                                }
                                                if (readerFragment != null) {
                                                    pageFragments = readerFragment.readerAct.adapter.pageReferenceMap.values();
                                                }

                                                AppLogs.e("HighLights text");
                                                // Search marks are reapplied on every held page when
                                                // the saved search string is longer than two
                                                // characters. JSONObject.quote escapes the string
                                                // into a JavaScript literal, and the page number is
                                                // 1-based. Searching cat on fragment index 2 calls
                                                // highlightAllOccurencesOfString("cat",3).
                                                if (AppConstants.readerSearchString.length() > 2) {
                                                    for (ReaderFragment pageFragment : pageFragments) {
                                                        pageFragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString(" + JSONObject.quote(AppConstants.readerSearchString) + "," + (pageFragment.pageIndex + 1) + ");");
                                                    }
                                                }

                                                try {
                                                    // The audio play button is rechecked only when the
                                                    // tenant shows audio recording and the login type is
                                                    // 2. A failure here is only logged, so drawing
                                                    // restoration below still runs.
                                                    if (TenantReaderManager.getInstance().isAudioRecordingVisible() && MagicBoxApp.loginDetails.getLoginType() == 2) {
                                                        readerAct.checkAudioPlayButtonVisibility();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                //to display Drawing if data availabale
                                                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                                                    if ((readerFragment.leftPageDrawObj == null) && (readerFragment.rightPageDrawObj == null)) {
                                                        readerFragment.isDrawingPresent = false;
                                                        readerAct.isDrawingToolVisible = false;
                                                        readerAct.enableActionBarItems();
                                                    } else {
                                                        readerAct.disableBars();
                                                        try {
                                                            readerFragment.drawingUtils.setDefaultDrawingTool();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        readerFragment.isDrawingPresent = true;
                                                        readerAct.isDrawingToolVisible = true;
                                                    }
                                                } else {
                                                    // Single page: with no drawing record, the tool is
                                                    // closed and the action bar items are re-enabled.
                                                    // With a record, both branches disable the bars and
                                                    // set the default tool. The present and visible
                                                    // flags are set only when the tenant's drawing tool
                                                    // is not visible.
                                                    if (readerFragment.leftPageDrawObj == null) {
                                                        readerAct.enableActionBarItems();
                                                        readerFragment.isDrawingPresent = false;
                                                        readerAct.isDrawingToolVisible = false;
                                                        readerFragment.drawingUtils.closeDrawingTool();
                                                    } else {
                                                        if (!TenantReaderManager.getInstance().isDrawingToolVisible()) {
                                                            readerAct.disableBars();
                                                            try{
                                                                readerFragment.drawingUtils.setDefaultDrawingTool();
                                                            }
                                                            catch(Exception e){
                                                                e.printStackTrace();
                                                            }

                                                            readerFragment.isDrawingPresent = true;
                                                            readerAct.isDrawingToolVisible = true;
                                                        } else {
                                                            try{
                                                                readerAct.disableBars();
                                                                readerFragment.drawingUtils.setDefaultDrawingTool();
                                                            }
                                                            catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        }


                                                    }
                                                }
                                            }
                                        }, 1000);
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Collection<ReaderFragment> pageFragments = null;
                                                if (readerAct != null) {
                                                    pageFragments = readerAct.adapter.pageReferenceMap.values();
                                                }
                                                if (readerFragment != null) {
                                                    pageFragments = readerFragment.readerAct.adapter.pageReferenceMap.values();
                                                }

                                                AppLogs.e("HighLights text");
                                                if (AppConstants.readerSearchString.length() > 2) {
                                                    for (ReaderFragment pageFragment : pageFragments) {
                                                        pageFragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString(" + JSONObject.quote(AppConstants.readerSearchString) + "," + (pageFragment.pageIndex + 1) + ");");
                                                    }
                                                }

                                                // A reflowable search jump is pending. The page
                                                // scrolls to the stored search hit, and the flag is
                                                // cleared so later loads do not jump again.
                                                if (readerAct.isSearchedInReflowable) {
                                                    readerFragment.readerWebView.loadUrl("javascript:scrollToSearchElement('" + readerAct.searchIndex + "');");
                                                    readerAct.isSearchedInReflowable = false;
                                                }

                                            }
                                        }, 1000);
                                    }
                                    // Runs in the 900 ms callback right after the 1000 ms work is
                                    // scheduled, so the scale factor is reset before search and
                                    // drawing are reapplied.
                                    readerFragment.resetScaleFactor();
                                }
                            });
                        }
                    }, 900);

                    // With hotspots on, on-tap notes are populated and every stored highlight of
                    // both pages is redrawn. With hotspots off, notes are hidden and highlight and
                    // note marks are removed. A bad record makes getJSONObject throw, which ends
                    // that pair of loops; the error is only logged.
                    if(ReaderConstants.isShowHotspots){
                        readerFragment.onTapUtils.populateOntapNotes();

                        try {
                            for (int i = 0; i < readerFragment.highlightsArray.length(); i++) {
                                readerFragment.readerWebView.updateTextHighlight(readerFragment.highlightsArray.getJSONObject(i));
                            }
                            for (int i = 0; i < readerFragment.highlights2Array.length(); i++) {
                                readerFragment.readerWebView.updateTextHighlight(readerFragment.highlights2Array.getJSONObject(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        readerFragment.onTapUtils.hideAllOnTapNotes();
                        try {
                            for (int i = 0; i < readerFragment.highlightsArray.length(); i++) {
                                readerFragment.readerWebView.removeHighlightFor(readerFragment.highlightsArray.getJSONObject(i));
                            }
                            for (int i = 0; i < readerFragment.highlights2Array.length(); i++) {
                                readerFragment.readerWebView.removeHighlightFor(readerFragment.highlights2Array.getJSONObject(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            for (int i = 0; i < readerFragment.notesArray.length(); i++) {
                                readerFragment.readerWebView.removeHighlightFor(readerFragment.notesArray.getJSONObject(i));
                            }
                            for (int i = 0; i < readerFragment.notes2Array.length(); i++) {
                                readerFragment.readerWebView.removeHighlightFor(readerFragment.notes2Array.getJSONObject(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This page's SMIL files are read before the stop flag and the SMIL menu item
                    // are updated. The script then gets pageLoadedSuccessfullyforScroll with the
                    // 1-based page number as a string, so index 0 sends '1'.
                    parseSMILXML();
                    readerFragment.smilxmlParser.setStopAudioVariable();
                    readerAct.enableDisableSMILMenuItem(readerFragment);
                    readerFragment.readerWebView.setPageLoaded(true);
                    String pageIndex = String.valueOf(readerFragment.pageIndex + 1);
                    readerFragment.readerWebView.loadUrl("javascript:pageLoadedSuccessfullyforScroll('" + pageIndex + "')");
                }
            });
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                readerFragment.readerWebView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };

        // Sends TYPE_VIEW_FOCUSED for the WebView on the UI thread one second later. shutdown does
        // not cancel the already scheduled task, because a ScheduledThreadPoolExecutor by default
        // still runs delayed tasks after shutdown. The worker thread ends once that task has run.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(() -> readerAct.runOnUiThread(run), 1, TimeUnit.SECONDS);
        worker.shutdown();

    }

    /**
     * The page-shown decision on read aloud, run for each page change: after an automatic turn it
     * reads the new page (or moves on past a page without SMIL), after a swipe or in manual mode it
     * resets read aloud.
     */
    public void updateSMILForShownPage() {
        // Read aloud is enabled for the shown page first. The branches below then decide whether
        // it continues, skips ahead or resets.
        readerAct.setSMILEnabled(true);

        boolean isSMILInAutoMode = false;
        boolean isCurrentSMILPageSwapped = false;

        SMILController smilAudioPlayer = readerAct.getSmilAudioPlayer();
        if (smilAudioPlayer != null) {
            isSMILInAutoMode = smilAudioPlayer.isInAutoMode();
        }

        boolean isPageHaveSMIL = readerFragment.isPageHavingSmil();

        System.out.println(readerFragment.pageIndex + " Reader web interface----<>----in readerweb interface isSMILInAutoMode isPageHaveSMIL isPageSweptManually " + isSMILInAutoMode + isPageHaveSMIL + readerAct.isPageSweptManually());

        // Swapped means auto mode is playing SMIL for a page index other than this fragment's.
        if (isSMILInAutoMode && smilAudioPlayer.getPageIndexForPlayingSmil() != readerFragment.pageIndex) {
            isCurrentSMILPageSwapped = true;
        }

        boolean isPageSweptManually = readerAct.isPageSweptManually();

        System.out.println("<-->smil pageloadsuccessfully" + isSMILInAutoMode);
        // Reset takes priority when the user swiped. It also applies when auto reading reaches the
        // book's last page and that page has no SMIL, so there is no page to move on to.
        if (isPageSweptManually || (readerAct.isLastPageOfBook() && !isPageHaveSMIL && isSMILInAutoMode && isCurrentSMILPageSwapped)) {
            readerAct.resetSMIL();
        } else if (!isPageHaveSMIL && isSMILInAutoMode && isCurrentSMILPageSwapped) {
            int nextPageIndex = 0;
            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                nextPageIndex = (readerFragment.pageIndex + 2);
            } else {
                nextPageIndex = (readerFragment.pageIndex + 1);
            }
            readerAct.moveToPage(nextPageIndex);
        } else if (isSMILInAutoMode && isCurrentSMILPageSwapped) {

            System.out.println(">>>>>>isSMILInAutoMode>");
            // The first branch already handled manual swipes, so isPageSweptManually is false here
            // and autoPlay equals isSMILCompletedForPage().
            final boolean autoPlay = isPageSweptManually && (smilAudioPlayer.getCURRENT_STATE() == 1) ? true : (smilAudioPlayer.isSMILCompletedForPage()) ? true : false;
            smilAudioPlayer.startCreatingMediaPlayer(autoPlay);

        }
        // A pending jump in a reflowable book is handled when its 1-based object_id matches this
        // page; object_id 3 matches pageIndex 2. The script then computes the offset, and the
        // object is cleared so it is used once. While such a jump is pending, the manual-mode
        // reset below is skipped.
        if (readerAct.isReflowable && readerAct.moveToAnnoObj != null) {
            if (readerAct.moveToAnnoObj.optInt("object_id") - 1 == readerFragment.pageIndex) {
                readerFragment.readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + readerAct.moveToAnnoObj + ");");
                readerAct.moveToAnnoObj = null;
            }
        } else if (!isSMILInAutoMode) {
            readerAct.resetSMIL();
        }
        // The swipe flag is cleared on every call, so the next shown page counts as automatic
        // unless a swipe sets it again.
        readerAct.setPageSweptManually(false);
    }

    private void parseSMILXML() {
        System.out.println("<<--smil-->> readerwebinterfaceparseSMILXML  " + readerFragment.pageIndex);
        // The parser is created lazily and kept on the fragment, so later loads reuse it. The
        // first page's file is parsed with true and the second page's with false.
        if (readerFragment.smilxmlParser == null) {
            System.out.println("<<--smil-->>2  " + readerFragment.pageIndex);
            readerFragment.smilxmlParser = new SMILXMLParser();
        }

        if (readerFragment.contentInfo != null) {
            // The base URL is a file: URL of the book folder, wherever external storage is mounted.
            File rightPageSMILFile = new File((Uri.parse(readerFragment.contentInfo.getBaseURL()).getPath()
                    + readerFragment.contentInfo.getSmilFileName()));
            readerFragment.smilxmlParser.parseSMILXMl(rightPageSMILFile, true);
        }

        if (readerFragment.contentInfo2 != null) {
            File leftPageSMILFile = new File((Uri.parse(readerFragment.contentInfo2.getBaseURL()).getPath()
                    + readerFragment.contentInfo2.getSmilFileName()));
            readerFragment.smilxmlParser.parseSMILXMl(leftPageSMILFile, false);
        }

    }

    /**
     * Jumps a paginated view to a page by horizontal scroll. Page numbers below 1 become 1, and
     * the x offset is (page - 1) times the page width for the recorded orientation. Page 3 at a
     * 1280-pixel landscape width scrolls to 2560. The pending move-to annotation is cleared first.
     */
    @JavascriptInterface
    public void goToAnnotation(int pageIndex) {
        readerAct.moveToAnnoObj = null;
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            readerFragment.readerWebView.scrollTo((int) ((pageIndex - 1) * readerFragment.landscapeWidth), 0);
        } else {
            readerFragment.readerWebView.scrollTo((int) ((pageIndex - 1) * readerFragment.portraitWidth), 0);
        }
    }

    /**
     * Vertical counterpart for scrolled content: the WebView scrolls to the given y offset with x
     * at 0.
     */
    @JavascriptInterface
    public void setOffsetForAnnotation(int offsetValue) {
        readerFragment.readerWebView.scrollTo(0, offsetValue);
    }

    @JavascriptInterface
    public void showHTML(String html) {
        System.out.println("-----><><>< HTML of Webview" + html);
    }

    /**
     * Same clamp and scroll as goToAnnotation, but the pending move-to annotation is left in
     * place.
     */
    @JavascriptInterface
    public void goToPage(int pageIndex) {
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            readerFragment.readerWebView.scrollTo((int) ((pageIndex - 1) * readerFragment.landscapeWidth), 0);
        } else {
            readerFragment.readerWebView.scrollTo((int) ((pageIndex - 1) * readerFragment.portraitWidth), 0);
        }
    }

    /**
     * Asks before a new highlight replaces the annotations it overlaps. Replace runs saveHighlight
     * with the same three arguments. Cancel clears the pending highlight object, so a later
     * saveHighlight returns at once. Both button labels are wrapped in black font markup through
     * Html.fromHtml.
     */
    @JavascriptInterface
    public void highlightCrossUpdate(final String cfiRangeString, final String selectionText, final String toDeleteHighlightArray) {
        AlertDialog.Builder builder = new AlertDialog.Builder(readerAct);
        builder.setTitle(R.string.app_name);
        builder.setMessage(readerAct.getResources().getString(R.string.native_reader_replace_existing_annotation));

        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>" + readerAct.getResources().getString(R.string.replace_btn) + "</font>"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            saveHighlight(cfiRangeString, selectionText,
                                    toDeleteHighlightArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        builder.setNegativeButton(
                Html.fromHtml("<font color='#000000'>"
                        + readerAct.getResources().getString(R.string.cancel) + "</font>"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readerAct.toUpdateHighlightObj = null;
                    }
                });

        builder.show();
    }


    /**
     * Saves a drawing reported by the page. A pageNum equal to this fragment's index selects the
     * left record; any other value selects the right one. With no record yet, a new insert record
     * is built and stored. With an existing record, the text "null" marks it deleted and any other
     * data updates it. Afterwards the tool closes if the drawing button was pressed; otherwise the
     * default tool is set.
     */
    @JavascriptInterface
    public void getDrawingData(String drawData, String pageNum, String portraitWidth, String portrait) {
        if (Integer.parseInt(pageNum) == readerFragment.pageIndex) {
            if (readerFragment.leftPageDrawObj == null) {
                Log.i("check", "json...." + drawData);
                if (drawData != null) {
                    // New records carry the fixed screen values 768,android and 1024. The record
                    // is kept on the fragment and inserted into the offline database.
                    readerFragment.leftPageDrawObj = getNewDrawObjFor(readerFragment.leftPageDrawObj, pageNum, drawData, 768 + "," + "android", 1024 + "");
                    try {
                        readerAct.mreadOfflineDBHandler.insertDrawingsForProductAndUser(readerFragment.leftPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (!drawData.equals("null"))//update
                {
                    Log.i("check", "json in update...," + drawData);
                    // Updates reuse the existing record. Action, modify date, data and the same
                    // fixed screen values are overwritten in place before the database update. The
                    // delete branch below only rewrites action, date and data.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.leftPageDrawObj.putOpt("action", "update");
                        readerFragment.leftPageDrawObj.putOpt("modifyDate", dateFormat.format(date));
                        readerFragment.leftPageDrawObj.putOpt("data", drawData);
                        readerFragment.leftPageDrawObj.putOpt("screenWidth", 768 + "," + "android");
                        readerFragment.leftPageDrawObj.putOpt("screenHeight", 1024 + "");
                        readerAct.mreadOfflineDBHandler.updateDrawingForProductAndUser(readerFragment.leftPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {//delete
                    Log.i("check", "json in delete...," + drawData);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.leftPageDrawObj.putOpt("action", "delete");
                        readerFragment.leftPageDrawObj.putOpt("modifyDate", dateFormat.format(date));
                        readerFragment.leftPageDrawObj.putOpt("data", drawData);
                        readerAct.mreadOfflineDBHandler.deleteDrawingForProductAndUser(readerFragment.leftPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }


        } else {
            // Right-page branch, mirroring the left one but using rightPageDrawObj.
            if (readerFragment.rightPageDrawObj == null) {
                if (drawData != null) {
                    readerFragment.rightPageDrawObj = getNewDrawObjFor(readerFragment.rightPageDrawObj, pageNum, drawData, 768 + "," + "android", 1024 + "");
                    try {
                        readerAct.mreadOfflineDBHandler.insertDrawingsForProductAndUser(readerFragment.rightPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (!drawData.equals("null"))//update
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.rightPageDrawObj.putOpt("action", "update");
                        readerFragment.rightPageDrawObj.putOpt("modifyDate", dateFormat.format(date));
                        readerFragment.rightPageDrawObj.putOpt("data", drawData);
                        readerFragment.rightPageDrawObj.putOpt("screenWidth", 768 + "," + "android");
                        readerFragment.rightPageDrawObj.putOpt("screenHeight", 1024 + "");
                        readerAct.mreadOfflineDBHandler.updateDrawingForProductAndUser(readerFragment.rightPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {//delete
                    SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.rightPageDrawObj.putOpt("action", "delete");
                        readerFragment.rightPageDrawObj.putOpt("modifyDate", dateFormat.format(date));
                        readerFragment.rightPageDrawObj.putOpt("data", drawData);
                        readerAct.mreadOfflineDBHandler.deleteDrawingForProductAndUser(readerFragment.rightPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerFragment.mIsDrawingButtonClicked) {
                    readerFragment.drawingUtils.closeDrawingTool();
                } else {
                    try {
                        readerFragment.drawingUtils.setDefaultDrawingTool();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    // The page's answer to checkPageHasDrawing (erase all): showErasedrawingDialog asks before
    // clearing, or says there is no drawing.
    @JavascriptInterface
    public void pageHasDrawing(final boolean haveDrawing) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerFragment.drawingUtils.showErasedrawingDialog(haveDrawing);
            }
        });
    }

    /**
     * Reply to a drawing-close request, carrying whether the drawing was edited. Edited drawings
     * always get the close-and-save prompt. Unedited drawings close directly from the action
     * drawing button. Otherwise they close directly only when isCloseTool was set, and that flag
     * is then cleared; failing that, the prompt is shown with false.
     */
    @JavascriptInterface
    public void callBackDrawingStatus(boolean drawingEdit) {
        readerAct.drawingEdit = drawingEdit;
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerAct.isActionDrawingButton) {

                    if (readerAct.drawingEdit) {
                        readerFragment.drawingUtils.showCloseAndSaveDialog(true);
                    } else {
                        readerFragment.drawingUtils.closeExistingDrawingTool(true);
                    }
                }//no action drawing tool

                else {
                    if (readerAct.drawingEdit) {
                        readerFragment.drawingUtils.showCloseAndSaveDialog(true);
                    } else {
                        if (readerAct.isCloseTool) {
                            readerFragment.drawingUtils.closeExistingDrawingTool(true);
                            readerAct.isCloseTool = false;

                        } else {
                            readerFragment.drawingUtils.showCloseAndSaveDialog(false);
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds a new drawing record for insert. pageNo is a 0-based spine index: "4" gives index 4
     * and object_id 5, with pageTitle taken from the spine entry and href from the content
     * dictionary. One transaction ID from the user's GUID serves as both id and transactionId, and
     * one timestamp fills date, creationDate and modifyDate. A JSONException is logged and the
     * partly filled object is returned.
     */
    public JSONObject getNewDrawObjFor(final JSONObject drawObj, final String pageNo, String strJsonDrawData, String screenWidth, String screenHeight) {
        String readerPage = readerAct.spineArrayList.get(Integer.parseInt(pageNo));
        int pageIndex = Integer.parseInt(pageNo);

        JSONObject returnObj = null;

        try {
            returnObj = new JSONObject();

            String id = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date dateObj = new Date();

            returnObj.putOpt("id", id);
            returnObj.putOpt("type", "drawings");
            returnObj.putOpt("date", simpleDateFormat.format(dateObj));
            returnObj.putOpt("index", pageIndex);
            returnObj.putOpt("pageTitle", readerPage);
            returnObj.putOpt("screenWidth", screenWidth);
            returnObj.putOpt("screenHeight", screenHeight);
            returnObj.putOpt("href", readerAct.contentDict.get(readerPage).getHref());
            returnObj.putOpt("transactionId", id);
            returnObj.putOpt("content_id", readerAct.productID);
            returnObj.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
            returnObj.putOpt("object_id", pageIndex + 1);
            returnObj.putOpt("data", strJsonDrawData);
            returnObj.putOpt("action", "insert");
            returnObj.putOpt("userName", MagicBoxApp.loginDetails.getUserName());
            returnObj.putOpt("type_id", "15");
            returnObj.putOpt("creationDate", simpleDateFormat.format(dateObj));
            returnObj.putOpt("modifyDate", simpleDateFormat.format(dateObj));


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return returnObj;
    }

    @JavascriptInterface
    public void CallToStoreBookmarkForReflowableContent(String id,
                                                        String lpREFLOWABLENAVITITLE1, String cfi, String transactionId,
                                                        String lpBOOKMARKPAGE,
                                                        String Href, String cpageCount) {
        Log.i("check", "CallToStoreBookmarkForReflowableContent() values are" + id + "," + lpREFLOWABLENAVITITLE1 + "," + cfi
                + "," + transactionId + "," + lpBOOKMARKPAGE + "," + Href + "," + cpageCount);
    }


    /**
     * Note version of highlightCrossUpdate. Replace calls saveNote with the same arguments, and
     * Cancel clears the pending note object.
     */
    @JavascriptInterface
    public void noteCrossUpdate(final String cfiRangeString, final String noteContent, final String toDeleteHighlightArray) {
        AlertDialog.Builder builder = new AlertDialog.Builder(readerAct);
        builder.setTitle(R.string.app_name);
        builder.setMessage(readerAct.getResources().getString(R.string.native_reader_replace_existing_annotation));

        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>" + readerAct.getResources().getString(R.string.replace_btn) + "</font>"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveNote(cfiRangeString, noteContent,
                                toDeleteHighlightArray);
                    }
                });

        builder.setNegativeButton(
                Html.fromHtml("<font color='#000000'>"
                        + readerAct.getResources().getString(R.string.cancel) + "</font>"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readerAct.toUpdateNoteObj = null;
                    }
                });

        builder.show();
    }

    /**
     * Completes the pending highlight and stores it; without a pending object the call does
     * nothing. cfiRangeEls is comma-separated: start offset, end offset, start CFI, end CFI and an
     * optional 1-based page number that overrides the current page. For "12,40,/4/2/6,/4/2/8,3"
     * the record gets index 2, object_id "3", cfi "/4/2,/6,/8" and a path naming PageContainer_3
     * with offsets 12 and 40.
     */
    @JavascriptInterface
    public void saveHighlight(String cfiRangeEls, String toInsertTextHighlight, String toDeleteHighlightArray) {
        if (readerAct.toUpdateHighlightObj == null) {
            return;
        }

        String pageNo = (readerFragment.pageIndex + 1) + "";
        String[] cfiRangeTxt = cfiRangeEls.split(",");
        if (cfiRangeTxt.length == 5)
            pageNo = cfiRangeTxt[4];

        String readerPage = readerAct.spineArrayList.get(Integer.parseInt(pageNo) - 1);

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date dateObj = new Date();

            readerAct.toUpdateHighlightObj.putOpt("type", "highlights");
            readerAct.toUpdateHighlightObj.putOpt("date", simpleDateFormat.format(dateObj));
            readerAct.toUpdateHighlightObj.putOpt("index", Integer.parseInt(pageNo) - 1);
            readerAct.toUpdateHighlightObj.putOpt("pageTitle", readerPage);
            // data holds the selection as plain text after Jsoup strips the markup, while
            // body_text keeps the original markup. Both pass through getDBOptimizedString.
            String highlightText = Jsoup.parse(toInsertTextHighlight).text();
            highlightText = DBUtils.getDBOptimizedString(highlightText);
            readerAct.toUpdateHighlightObj.putOpt("data", highlightText);
            ContentInfo info = readerAct.contentDict.get(readerPage);
            readerAct.toUpdateHighlightObj.putOpt("href", info.getHref());
            String updatedCFI = getCommonCFIFor(cfiRangeTxt[2], cfiRangeTxt[3]);
            readerAct.toUpdateHighlightObj.putOpt("cfi", updatedCFI);
            readerAct.toUpdateHighlightObj.putOpt("content_id", readerAct.productID);
            readerAct.toUpdateHighlightObj.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));

            String path = "<Container><startContainer>PageContainer_" + pageNo
                    + "</startContainer>" + "<endContainer>PageContainer_" + pageNo + "</endContainer>" + "<startOffset>" + cfiRangeTxt[0]
                    + "</startOffset>" + "<endOffset>" + cfiRangeTxt[1] + "</endOffset></Container>";
            readerAct.toUpdateHighlightObj.putOpt("object_id", pageNo);
            readerAct.toUpdateHighlightObj.putOpt("path", path);
            readerAct.toUpdateHighlightObj.putOpt("action", "insert");
            readerAct.toUpdateHighlightObj.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
            readerAct.toUpdateHighlightObj.putOpt("type_id", "2");
            readerAct.toUpdateHighlightObj.putOpt("creationDate", simpleDateFormat.format(dateObj));
            readerAct.toUpdateHighlightObj.putOpt("modifyDate", simpleDateFormat.format(dateObj));
            readerAct.toUpdateHighlightObj.putOpt("body_text", DBUtils.getDBOptimizedString(toInsertTextHighlight));
            readerAct.toUpdateHighlightObj.put("visibility_id", 1);
            readerAct.toUpdateHighlightObj.put("coord_y", 50);

            JSONArray toDeleteAnnoArray = new JSONArray();

            // An empty ID list means nothing overlaps. Otherwise the overlapped records come from
            // the first page's arrays for reflowable books or when the page is this fragment's
            // own, and from the second page's arrays otherwise. The page is then told to swap them
            // for the new record.
            if (!toDeleteHighlightArray.equals("")) {
                if (readerAct.isReflowable) {
                    toDeleteAnnoArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
                } else {
                    if (Integer.parseInt(pageNo) == readerFragment.pageIndex + 1) {
                        toDeleteAnnoArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
                    } else {
                        toDeleteAnnoArray = getIntersectingAnnotationsOnSecondPage(toDeleteHighlightArray);
                    }
                }
                JSONArray annoArrayToReplace = new JSONArray();
                annoArrayToReplace.put(readerAct.toUpdateHighlightObj);
                annoArrayHighlight = new JSONArray();
                annoArrayHighlight.put(readerAct.toUpdateHighlightObj);
                pageIndexForHighlight = pageNo;
                readerAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readerFragment.readerWebView.loadUrl("javascript:replaceAnnotationsWithNew('" + toDeleteHighlightArray + "'," + pageIndexForHighlight + "," + annoArrayHighlight + ");");
                    }
                });
            }
            // The database insert receives the records to delete along with the new one. The
            // pending object is then cleared and the fragment's arrays are reloaded, the first
            // page by pageIndex and the second by pageIndex + 1, so the getters return fresh data.
            readerAct.mreadOfflineDBHandler.insertHighlightForProductAndUser(readerAct.toUpdateHighlightObj, toDeleteAnnoArray);
            readerAct.toUpdateHighlightObj = null;

            if (readerFragment.contentInfo != null) {
                readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex, false);
                readerFragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex, false);
            }
            if (readerFragment.contentInfo2 != null) {
                readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex + 1, false);
                readerFragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex + 1, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up comma-separated transaction IDs in the first page's highlights and notes. For each
     * ID, the first matching highlight and the first matching note are added; unknown IDs add
     * nothing. For "a,b" where only a matches a highlight, the result holds that one record. An
     * exception stops the search and returns what was found so far.
     */
    public JSONArray getIntersectingAnnotationsOnFirstPage(String idsToDelete) {

        JSONArray toDeleteAnnoArray = new JSONArray();
        try {
            String[] ids = idsToDelete.split(",");
            JSONObject obj;
            for (int i = 0; i < ids.length; i++) {
                String transId = ids[i];
                for (int j = 0; j < readerFragment.highlightsArray.length(); j++) {
                    obj = readerFragment.highlightsArray.getJSONObject(j);
                    if (transId.equals(obj.get("transactionId"))) {
                        toDeleteAnnoArray.put(obj);
                        break;
                    }
                }
                for (int j = 0; j < readerFragment.notesArray.length(); j++) {
                    obj = readerFragment.notesArray.getJSONObject(j);
                    if (transId.equals(obj.get("transactionId"))) {
                        toDeleteAnnoArray.put(obj);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            /** Handling for empty array*/
        }

        return toDeleteAnnoArray;
    }

    /**
     * Same lookup against the second page's highlights2Array and notes2Array.
     */
    public JSONArray getIntersectingAnnotationsOnSecondPage(String idsToDelete) {
        JSONArray toDeleteAnnoArray = new JSONArray();
        try {
            String[] ids = idsToDelete.split(",");
            JSONObject obj;
            for (int i = 0; i < ids.length; i++) {
                String transId = ids[i];
                for (int j = 0; j < readerFragment.highlights2Array.length(); j++) {
                    obj = readerFragment.highlights2Array.getJSONObject(j);
                    if (transId.equals(obj.get("transactionId"))) {
                        toDeleteAnnoArray.put(obj);
                        break;
                    }
                }
                for (int j = 0; j < readerFragment.notes2Array.length(); j++) {
                    obj = readerFragment.notes2Array.getJSONObject(j);
                    if (transId.equals(obj.get("transactionId"))) {
                        toDeleteAnnoArray.put(obj);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            /** Handling for empty array*/
        }
        return toDeleteAnnoArray;
    }

    /**
     * Splits two CFIs into a shared parent and two differing tails, returned as
     * parent,tail1,tail2. Parts are compared case-insensitively from the start until one differs.
     * The empty part before a leading slash counts toward commonLength but is not copied. "/4/2/6"
     * and "/4/2/8" give "/4/2,/6,/8"; identical CFIs give "/4/2/6,,"; if nothing is shared, the
     * result is an empty string.
     */
    public String getCommonCFIFor(String cfi1, String cfi2) {
        String comp1[] = cfi1.split("/");
        String comp2[] = cfi2.split("/");

        int length = Math.min(comp1.length, comp2.length);
        int commonLength = -1;

        String commonString = "";
        for (int i = 0; i < length; i++) {
            if (comp1[i].equalsIgnoreCase(comp2[i])) {
                if (!comp1[i].equalsIgnoreCase("")) {
                    commonString = commonString + "/" + comp1[i];
                }
                commonLength++;
            } else {
                break;
            }
        }
        if (!commonString.equalsIgnoreCase("")) {
            String remString1 = "";
            commonLength++;
            for (int i = commonLength; i < comp1.length; i++) {
                if (!comp1[i].equalsIgnoreCase("")) {
                    remString1 = remString1 + "/" + comp1[i];
                }
            }
            String remString2 = "";
            for (int i = commonLength; i < comp2.length; i++) {
                if (!comp2[i].equalsIgnoreCase("")) {
                    remString2 = remString2 + "/" + comp2[i];
                }
            }
            commonString = commonString + "," + remString1 + "," + remString2;
        }
        return commonString;
    }


    /**
     * Note counterpart of saveHighlight, with the same cfiRangeEls format and page choice. The
     * note text is URL-decoded, so "Hello%20there" is stored as "Hello there" and a plus sign
     * becomes a space. The container path is stored under data rather than path, type_id is "3",
     * title is empty and fixed coordinates are set. Only JSONException is caught here.
     */
    @JavascriptInterface
    public void saveNote(String cfiRangeEls, String noteContent, String toDeleteHighlightArray) {
        if (readerAct.toUpdateNoteObj == null) {
            return;
        }

        String pageNo = (readerFragment.pageIndex + 1) + "";
        String[] cfiRangeTxt = cfiRangeEls.split(",");
        if (cfiRangeTxt.length == 5)
            pageNo = cfiRangeTxt[4];

        String readerPage = readerAct.spineArrayList.get(Integer.parseInt(pageNo) - 1);
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date dateObj = new Date();

            readerAct.toUpdateNoteObj.putOpt("type", "notes");
            readerAct.toUpdateNoteObj.putOpt("date", simpleDateFormat.format(dateObj));
            readerAct.toUpdateNoteObj.putOpt("index", Integer.parseInt(pageNo) - 1);
            readerAct.toUpdateNoteObj.putOpt("pageTitle", readerPage);

            ContentInfo info = readerAct.contentDict.get(readerPage);
            readerAct.toUpdateNoteObj.putOpt("href", info.getHref());
            String updatedCFI = getCommonCFIFor(cfiRangeTxt[2], cfiRangeTxt[3]);
            readerAct.toUpdateNoteObj.putOpt("cfi", updatedCFI);
            readerAct.toUpdateNoteObj.putOpt("content_id", readerAct.productID);
            readerAct.toUpdateNoteObj.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
            String path = "<Container><startContainer>PageContainer_" + pageNo + "</startContainer><endContainer>PageContainer_" + pageNo
                    + "</endContainer><startOffset>" + cfiRangeTxt[0] + "</startOffset><endOffset>" + cfiRangeTxt[1] + "</endOffset></Container>";
            readerAct.toUpdateNoteObj.putOpt("object_id", pageNo);
            readerAct.toUpdateNoteObj.putOpt("data", path);
            readerAct.toUpdateNoteObj.putOpt("action", "insert");
            readerAct.toUpdateNoteObj.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
            readerAct.toUpdateNoteObj.putOpt("type_id", "3");
            readerAct.toUpdateNoteObj.putOpt("creationDate", simpleDateFormat.format(dateObj));
            readerAct.toUpdateNoteObj.putOpt("modifyDate", simpleDateFormat.format(dateObj));
            readerAct.toUpdateNoteObj.putOpt("body_text", DBUtils.getDBOptimizedString(URLDecoder.decode(noteContent)));
            readerAct.toUpdateNoteObj.putOpt("title", "");
            readerAct.toUpdateNoteObj.put("visibility_id", 1);
            readerAct.toUpdateNoteObj.put("coord_x", 950);
            readerAct.toUpdateNoteObj.put("coord_y", 173);

            JSONArray toDeleteAnnoArray = new JSONArray();

            if (!toDeleteHighlightArray.equals("")) {
                if (readerAct.isReflowable) {
                    toDeleteAnnoArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
                } else {
                    if (Integer.parseInt(pageNo) == readerFragment.pageIndex + 1) {
                        toDeleteAnnoArray = getIntersectingAnnotationsOnFirstPage(toDeleteHighlightArray);
                    } else {
                        toDeleteAnnoArray = getIntersectingAnnotationsOnSecondPage(toDeleteHighlightArray);
                    }
                }
                annoArrayNotes = new JSONArray();
                annoArrayNotes.put(readerAct.toUpdateNoteObj);
                pageIndexForNote = pageNo;
                readerAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readerFragment.readerWebView.loadUrl("javascript:replaceAnnotationsWithNew('" + toDeleteHighlightArray + "'," + pageIndexForNote + "," + annoArrayNotes + ");");
                    }
                });
            }
            // insertNoteForProductAndUser receives the deletions and type "3". As in
            // saveHighlight, the pending object is then cleared and both pages' arrays are
            // reloaded.
            readerAct.mreadOfflineDBHandler.insertNoteForProductAndUser(readerAct.toUpdateNoteObj, toDeleteAnnoArray, "3");
            readerAct.toUpdateNoteObj = null;

            if (readerFragment.contentInfo != null) {
                readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex, false);
                readerFragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex, false);
            }
            if (readerFragment.contentInfo2 != null) {
                readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex + 1, false);
                readerFragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID, PersistenceManager.getLoginDetails("userName"),
                        readerFragment.pageIndex + 1, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares an existing note for editing, but only when no note edit is pending. The ID is
     * looked up in the first page's notes, then in the second page's, so a match on the second
     * side replaces one on the first. An empty ID finds nothing. If a note was found, the
     * activity's editor opens for it.
     */
    @JavascriptInterface
    public void showNote(String transactionId) {
        if (readerAct.toUpdateNoteObj == null) {
            if (!transactionId.equals("")) {
                if (readerFragment.contentInfo != null) {
                    JSONObject notesObj;
                    for (int i = 0; i < readerFragment.notesArray.length(); i++) {
                        try {
                            notesObj = readerFragment.notesArray.getJSONObject(i);
                            if (notesObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateNoteObj = notesObj;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (readerFragment.contentInfo2 != null) {
                    JSONObject notesObj;
                    for (int i = 0; i < readerFragment.notes2Array.length(); i++) {
                        try {
                            notesObj = readerFragment.notes2Array.getJSONObject(i);
                            if (notesObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateNoteObj = notesObj;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (readerAct.toUpdateNoteObj != null)
                readerAct.updateNoteEditor();
        }
    }

    /**
     * Runs print creation on the UI thread for the activity's current fragment, which
     * getCurrentFragment returns, rather than for readerFragment.
     */
    @JavascriptInterface
    public void printReadingContent() {
        AppLogs.e("---print content---");
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerAct.getCurrentFragment().createWebPagePrint();
            }
        });

    }

    //Method to show annotation object to edit after saving
    @JavascriptInterface
    public void showHighlight(String transactionId) {
        // Mirrors showNote. The ID is searched in the first page's highlights, then the second
        // page's, and updateHighlight runs only if a record was found and none was pending.
        if (readerAct.toUpdateHighlightObj == null) {
            if (!transactionId.equals("")) {
                if (readerFragment.contentInfo != null) {
                    JSONObject highlightObj;
                    for (int i = 0; i < readerFragment.highlightsArray.length(); i++) {
                        try {
                            highlightObj = readerFragment.highlightsArray.getJSONObject(i);
                            if (highlightObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateHighlightObj = highlightObj;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (readerFragment.contentInfo2 != null) {
                    JSONObject highlightObj;
                    for (int i = 0; i < readerFragment.highlights2Array.length(); i++) {
                        try {
                            highlightObj = readerFragment.highlights2Array.getJSONObject(i);
                            if (highlightObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateHighlightObj = highlightObj;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (readerAct.toUpdateHighlightObj != null)
                readerAct.updateHighlight();
        }
    }

    private String recorrectPath(String imageSrc) {
        if(imageSrc.startsWith("http")){
            return imageSrc;
        }

        String sdCardPAth = Environment.getExternalStorageDirectory().getPath();
        String subPath = "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/content/en/";

        return "file://" + sdCardPAth + subPath + readerFragment.getArguments().getString("id") + imageSrc.substring(imageSrc.indexOf(readerAct.isOPSFolder ? "/OPS" : "/OEBPS"), imageSrc.length());
    }

    @JavascriptInterface
    public String getContentNoteTeacherRecordingImages() {
        return "";
    }

    @JavascriptInterface
    public String getContentNoteTeacherRecordingSubmittedImage() {
        return "";
    }



    /**
     * Entry point when a content note is tapped on the page. A null index is ignored, and a failed
     * lookup leaves the bean null, so nothing happens. Documents (type 6) with no caption are
     * opened right away by file extension. All other notes, including captioned documents, go
     * through launchContentNote.
     */
    @JavascriptInterface
    public void contentNoteEventHandler(final String arrayIndex){
        if (arrayIndex == null) return;

        ContentNoteDataBean dataBean = null;
        try {
            dataBean = readerAct.getCurrentFragment().getContentNotesDataBean(arrayIndex);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(dataBean!=null){
            // type 6: document
            if(!dataBean.isHavingCaption() && dataBean.getContentNoteType() == 6){
                // The file name is the last path segment. The MIME type comes from the URL's
                // extension through MimeTypeMap, so report.docx looks up docx; an unknown
                // extension yields a null type.
                String[] pathSegments=dataBean.getContentNotePath().split("/");
                String document = pathSegments[pathSegments.length-1];
                String mime="";
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String ext = MimeTypeMap.getFileExtensionFromUrl(dataBean.getContentNotePath());
                mime = mimeTypeMap.getMimeTypeFromExtension(ext);
                if(document.endsWith(".doc")||document.endsWith("docx")){
                    // The file path is built from external storage, the package, the product ID
                    // and the OPS or OEBPS folder. Each opened document is logged as a "document"
                    // attempt.
                    String url =Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ MagicBoxApp.appContext.getPackageName()+"/content/en/"+
                            readerAct.productID+"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/") +
                            dataBean.getContentNotePath();

                    AppUtil.openDocWithIntentFilters(readerAct,Uri.parse(url),mime);

                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", dataBean.getContentNotePath());
                }else if(document.endsWith(".pdf")){

                    String url =Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ MagicBoxApp.appContext.getPackageName()+"/content/en/"+
                            readerAct.productID+"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/") +
                            dataBean.getContentNotePath();

                    url = recorrectPath(url);

                    AppUtil.openDocWithIntentFilters(readerAct,Uri.parse(url),mime);

                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", dataBean.getContentNotePath());

                }else if(document.endsWith(".ppt")||document.endsWith(".pptx")){
                    String url =Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ MagicBoxApp.appContext.getPackageName()+"/content/en/"+
                            readerAct.productID+"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/") +
                            dataBean.getContentNotePath();

                    AppUtil.openDocWithIntentFilters(readerAct,Uri.parse(url),mime);

                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", dataBean.getContentNotePath());
                }else if(document.endsWith(".xls")||document.endsWith("xlsx")){

                    String url =Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ MagicBoxApp.appContext.getPackageName()+"/content/en/"+
                            readerAct.productID+"/"+(readerAct.isOPSFolder?"OPS/":"OEBPS/") +
                            dataBean.getContentNotePath();

                    AppUtil.openDocWithIntentFilters(readerAct,Uri.parse(url),mime);

                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", dataBean.getContentNotePath());
                }else{
                    // Type-6 notes whose name matches none of the endings above get the
                    // unsupported-document alert.
                    UIUtil.showAlertDialog(readerAct.getCurrentFragment().getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name)
                            , readerAct.getResources().getString(R.string.unsupported_document), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                            , false);
                }
            }else{
                launchContentNote(arrayIndex);
            }

        }




    }

    public Runnable getRunnableForAfterJSLoad(){
        return this.runnable;
    }

    /**
     * Opens a content note by type, starting each viewer for a result with its own request code:
     * video 10, audio 2, picture 8, link 7, text 5, recording 9. It first sets opsFolderPath and
     * the static bean, which launchDocument needs for type 6. Type 11 jumps to a page in a
     * product, and an unknown type throws IllegalArgumentException.
     */
    public void launchContentNote(String arrayIndex){

        opsFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName() +
                "/content/en/" + readerAct.productID + "/" + (readerAct.isOPSFolder ? "OPS/" : "OEBPS/");

        contentNoteDataBean = readerAct.getCurrentFragment().getContentNotesDataBean(arrayIndex);
        int type = contentNoteDataBean.getContentNoteType();
        switch (type) {
            case 1: // video
                Intent contentNotesVideoIntent = new Intent(readerAct, ProductVideoActivity.class);
                contentNotesVideoIntent.putExtra("video_path", opsFolderPath + contentNoteDataBean.getContentNotePath());
                contentNotesVideoIntent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                contentNotesVideoIntent.putExtra("discription", contentNoteDataBean.getCaptionText());
                // Attempts are logged only when the tin-can handler exists. The picture case logs
                // under "animation".
                if (readerAct.nativeReaderTinCanHandler != null) {
                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("video", contentNoteDataBean.getContentNotePath());
                }
                readerAct.startActivityForResult(contentNotesVideoIntent, 10);
                break;
            case 2: // audio

                Intent contentNotesAudioIntent = new Intent(readerAct, ProductAudioActivity.class);
                contentNotesAudioIntent.putExtra("audio_path", opsFolderPath + contentNoteDataBean.getContentNotePath());
                contentNotesAudioIntent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                contentNotesAudioIntent.putExtra("discription", contentNoteDataBean.getCaptionText());
                if (readerAct.nativeReaderTinCanHandler != null) {
                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("audio", contentNoteDataBean.getContentNotePath());
                }
                readerAct.startActivityForResult(contentNotesAudioIntent, 2);
                break;
            case 3: // picture

                Intent contentNotesImageIntent = new Intent(readerAct, ContentNotesImageActivity.class);
                contentNotesImageIntent.putExtra("image_path", opsFolderPath + contentNoteDataBean.getContentNotePath());
                contentNotesImageIntent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                contentNotesImageIntent.putExtra("discription", contentNoteDataBean.getCaptionText());
                if (readerAct.nativeReaderTinCanHandler != null) {

                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("animation", contentNoteDataBean.getContentNotePath());

                }
                readerAct.startActivityForResult(contentNotesImageIntent, 8);
                break;

            case 4: // link

                // Web links need a network. Offline, the check-network alert shows and no attempt
                // is logged.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    Intent webviewIntent = new Intent(readerAct, WebLinksActivity.class);
                    webviewIntent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                    webviewIntent.putExtra("LoadUrl", contentNoteDataBean.getContentNotePath());
                    readerAct.startActivityForResult(webviewIntent, 7);
                    readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("link",contentNoteDataBean.getContentNotePath());

                } else {
                    UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                            , AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok)
                            , false);
                }

                break;
            case 5: // text note

                Intent contentNotesTextIntent = new Intent(readerAct, ContentNotesTextActivity.class);
                contentNotesTextIntent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                contentNotesTextIntent.putExtra("caption", contentNoteDataBean.getCaptionText());
                readerAct.startActivityForResult(contentNotesTextIntent, 5);
                break;
            case 6: // document
                String[] pathParts = contentNoteDataBean.getContentNotePath().split("/");
                launchDocument(pathParts[pathParts.length - 1]);
                break;
            case 9: // recording
                Intent contentNotesRecordingIntent = new Intent(readerAct, ContentNotesRecordingActivity.class);
                contentNotesRecordingIntent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                contentNotesRecordingIntent.putExtra("caption", contentNoteDataBean.getCaptionText());
                contentNotesRecordingIntent.putExtra("record_limit", contentNoteDataBean.getAudioRecDuration());
                readerAct.startActivityForResult(contentNotesRecordingIntent, 9);
                break;
            case 11: // link to a page of a product

                // Jsoup's text() turns any HTML entities in the stored path back into characters,
                // so &amp; becomes &, before id and pageNo are read as query parameters. pageNo is
                // 1-based. A missing pageNo makes parseInt throw in the branches that use it.
                String val = Jsoup.parse(contentNoteDataBean.getContentNotePath()).text();
                final Uri uri = Uri.parse(val);

                final String productId = uri.getQueryParameter("id");
                final String pageNo = uri.getQueryParameter("pageNo");
                AppLogs.e( "pageNO. " + pageNo);
                BookData bookData = AppConstants.bookDataDictionary.get(productId);

                // A fully downloaded book (progress 100) whose forceUpdate is "true" or "false" is
                // opened. For this same book, the pager moves to pageNo - 1. For another book, the
                // linking globals are set, this reader finishes and the other product opens;
                // pageLoadedSuccessfully later applies the stored page.
                if (bookData != null && bookData.progress == 100 && (bookData.forceUpdate.equalsIgnoreCase("false") || bookData.forceUpdate.equalsIgnoreCase("true"))) {

                    if (readerAct.productID.equalsIgnoreCase(productId)) {
                        readerAct.moveToPage(Integer.parseInt(pageNo) - 1);
                    } else {
                        AppConstants.isProductLinking = true;
                        AppConstants.pageIndex = pageNo;
                        readerAct.finish();
                        LibraryFragment.prodAccess.productAccessedFor(bookData, -1);
                    }

                } else if (bookData != null && bookData.progress < 100) {
                    for (int i = 0; i < PersistenceManager.getAssignedBookIds().size(); i++) {
                        if (PersistenceManager.getAssignedBookIds().get(i).equals(bookData.bookID)) {
                            Intent intent = new Intent(readerAct, ProductDescriptionActivity.class);
                            intent.putExtra("position", bookData.bookID);
                            intent.putExtra("text", "" + bookData.progress);
                            readerAct.startActivity(intent);
                            readerAct.finish();
                            break;
                        }
                    }

                } else if (bookData != null && bookData.forceUpdate.equalsIgnoreCase("true")) {
                    if (bookData.productLocalPath != null) {

                        for (int i = 0; i < AppConstants.viewIds.size(); i++) {

                            if (AppConstants.viewIds.get(i).equals(bookData.bookID)) {
                                Intent intent = new Intent(readerAct, ProductDescriptionActivity.class);
                                intent.putExtra("position", bookData.bookID);
                                intent.putExtra("text", "" + bookData.progress);
                                readerAct.startActivity(intent);
                                readerAct.finish();
                                break;
                            }

                        }

                    }
                } else {
                    // Any other case, including a book missing from the dictionary, shows the
                    // not-available alert.
                    UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name)
                            , AppUtil.getStringResourceByName(R.string.alert_product_not_available), null, null, null,
                            null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                }
                break;
            default:
                throw new IllegalArgumentException("Illegal content note type");
        }
    }



    /**
     * Maps a file name ending to a MIME type and opens opsFolderPath plus the note path. .doc,
     * docx, rtf and txt are all sent as application/msword, followed by checks for the PDF,
     * PowerPoint and Excel types. A name matching none of these opens nothing and logs no attempt.
     */
    public void launchDocument(String document){
        if (document.endsWith(".doc") || document.endsWith("docx") || document.endsWith("rtf") || document.endsWith("txt")) {
            openContentNoteResource("application/msword", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        } else if (document.endsWith(".pdf")) {
            openContentNoteResource("application/pdf", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        } else if (document.endsWith(".ppt") || document.endsWith(".pptx")) {
            openContentNoteResource("application/vnd.ms-powerpoint", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        } else if (document.endsWith(".xls") || document.endsWith("xlsx")) {
            openContentNoteResource("application/vnd.ms-excel", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        }
    }

    /**
     * Opens a local file in another app through a content URI, after stripping backslashes from
     * the path. FileProvider.getUriForFile needs a declared provider whose authority is the
     * package name plus .provider and whose paths cover the file; otherwise it throws
     * IllegalArgumentException. FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the URI. If no
     * app handles the type, the user is asked to download one.
     */
    public void openContentNoteResource(String mimeType,String path){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        path = path.replaceAll("\\\\", "");
        File targetFile = new File(path);

        Uri uri = FileProvider.getUriForFile(readerAct,
                MagicBoxApp.appContext.getPackageName() + ".provider", targetFile);

        intent.setDataAndType(uri, mimeType);
        try {
            readerAct.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtil.getAppUtilInstance(readerAct).askToDownloadApp(readerAct, false);
        }
    }
}
