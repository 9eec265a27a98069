/*
 * Shows the server's homework or assessment portal in a web view and hands assessment launches to
 * a locally stored assessment player. onCreateView sets up the web view and reads the "title"
 * argument to pick loadAssignmentsPage or loadAssessmentsPage, which post a login or launch form
 * to the server. CustomWebViewClient spots a launch URL in the portal's traffic and calls
 * showAssessmentView; that starts a token check, and on success the local player page is loaded.
 * File pickers requested by the page go out through the chrome client and come back in
 * onActivityResult through stored callbacks. Public audio methods open recorder and player popups,
 * and the recording goes back to the page as base64 through a JavaScript call.
 */
package com.telraria.magicbox.homework.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssignmentJSInterface;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioPlayer;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioRecorder;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Acts as the WebServiceListener for the token validation call. The bottom navigation callback
 * ignores every item.
 */
public class AssignmentFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener, ResponseCodes, WebServiceListener {

    public MagicBoxWebView assignmentWebView;
    public int deviceOrientation;
    private String homeworkStatus = "";
    /**
     * Assignment id taken from an intercepted launch URL by showAssessmentView and placed in the
     * player URL by validateValidateTokenResponse.
     */
    private String mAssessmentID;
    /**
     * Holds "?" plus the id, or "", once loadAssessmentsPage has run. The non-validation branch of
     * onServiceSuccess uses it as the player's assignmentID.
     */
    private String assessmentID;
    private ProgressBar progressBar;
    private View view;
    private String title;
    /**
     * Output URI handed to the camera in the older openFileChooser flow.
     */
    private Uri mCapturedImageURI = null;

    // Page level audio recorder/player
    public ReaderPageAudioRecorder readerAudioRecorder;
    /**
     * Once this is non-null, showAudioRecorderDialog treats a recorder popup as existing and
     * closes it instead of opening another.
     */
    public PopupWindow audioRecPopupWindow;

    public ReaderPageAudioPlayer readerPageAudioPlayer;
    public PopupWindow audioPlayerPopupWindow;

    // Constants
    public String PAGE_AUDIO_REC = "page_rec";
    public String TEACHER_AUDIO_REC = "teacher_rec";

    /**
     * Null while no loader is on screen. showProgress creates it only when it is null, and
     * hideProgress sets it back to null.
     */
    public LoaderAnimation dialog = null;
    /**
     * Single-URI callback from the older file chooser path. It is answered once in
     * onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback from onShowFileChooser. Only one is held at a time, and it is cleared after
     * its result is delivered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * "file:" plus the absolute path of the temp image the camera writes to. onActivityResult
     * returns it when the result intent carries no data URI.
     */
    private String mCameraPhotoPath;
    /**
     * Sent as the "_=" query value of the local player URL.
     */
    private String mAssessmentPlayerVersion;
    public String hotSpotID;
    /**
     * True between the start of an assessment launch and closeAssessmentView. While it is set,
     * further launch URLs only show a toast.
     */
    private boolean isAssessmentShowing;
    /**
     * Both request codes equal 1. onActivityResult tells the two chooser flows apart by API level,
     * not by request code.
     */
    private final static int FILECHOOSER_REQUEST_CODE = 1;
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Static, so it is shared by every instance. onCreateView resets it to the default limit and
     * runTimePermissionsForPageLevelAudioRecording overwrites it.
     */
    public static String mTimeLimit;

    /**
     * The index is not used. The caller must set arguments holding "bookID", "selectedAssignment"
     * and "title", because onCreateView reads them without a null check.
     */
    public static AssignmentFragment newInstance(int index) {
        return new AssignmentFragment();
    }


    /**
     * NewApi is suppressed because setMixedContentMode needs API 21, and SetJavaScriptEnabled
     * because the portal needs scripts.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_assignment_launch, container, false);
        assignmentWebView = (MagicBoxWebView) view.findViewById(R.id.assignmentsWebView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_webview);
        assignmentWebView.getSettings().setJavaScriptEnabled(true);
        assignmentWebView.setFitsSystemWindows(true);
        assignmentWebView.getSettings().setBuiltInZoomControls(false);
        assignmentWebView.getSettings().setSupportZoom(false);
        // Clearing cache, history and cookies before anything loads means each opening starts a
        // fresh server session, not one left by an earlier instance.
        assignmentWebView.clearCache(true);
        assignmentWebView.clearHistory();
        clearCookies(getActivity());
        assignmentWebView.setWebViewClient(new CustomWebViewClient());
        // Lets an https page load http subresources instead of having them blocked.
        assignmentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        AppLogs.e("User agent :" + assignmentWebView.getSettings().getUserAgentString());
        mTimeLimit = AppConstants.defaultMaxAudioLimit;
        // Replaces the default user agent, so the server sees this fixed string instead of the
        // device's. The value is logged before and after the change.
        assignmentWebView.getSettings().setUserAgentString("Mozilla/5.0 (Tablet; Linux; Windows NT 6.1; WOW64; rv:47.0; rv:20.0) Chrome/26.0.1410.63 Gecko/20100101 Firefox/47.0 Gecko/20.0 Firefox/20.0");
        AppLogs.e("User agent :" + assignmentWebView.getSettings().getUserAgentString());

        // Registers the bridge for the first page. shouldOverrideUrlLoading later adds or removes
        // it on each navigation, depending on the target host.
        assignmentWebView.addJavascriptInterface(new AssignmentJSInterface(getActivity()), "JS_INTERFACE");
        assignmentWebView.getSettings().setJavaScriptEnabled(true);
        // With a wide viewport and overview mode, the page is laid out at its own viewport width
        // and then scaled to fit the view.
        assignmentWebView.getSettings().setUseWideViewPort(true);
        assignmentWebView.getSettings().setLoadWithOverviewMode(true);

        // Zoom back out once the soft keyboard has shrunk the web view
        assignmentWebView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // A gap of more than 300 px between the root height and the web view
                        // height is taken to mean the keyboard is up. For example, root 1920 minus
                        // view 1100 gives 820, so a zoom-out is posted one second later. zoomOut
                        // returns false once no further zoom is possible, which ends the empty
                        // loop. The listener fires on every layout pass, so several runnables can
                        // be queued.
                        if (assignmentWebView.getRootView().getHeight() - assignmentWebView.getHeight() > 300) {
                            assignmentWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    while (assignmentWebView.zoomOut())
                                        ;
                                }
                            }, 1000);
                        }
                        System.out.println("------------assignmentWebView.getRootView().getHeight()------------" + assignmentWebView.getRootView().getHeight());
                        System.out.println("----------assignmentWebView.getHeight()--------------" + assignmentWebView.getHeight());

                    }
                });

        // Handles file chooser requests from page inputs and logs icon and console events.
        assignmentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                Log.e("MagicBox", "onReceivedIcon :" + view.getUrl());
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                Log.e("MagicBox", "onReceivedTouchIconUrl " + url);
            }

            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            // Used on API 21 and up. Any earlier pending callback is first answered with null, so
            // the page sees that request as cancelled before the new one is stored. The chooser's
            // main intent picks any openable content, and a camera capture intent is added as an
            // extra option.
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is prepared only when some activity can handle image capture.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("MagicBox", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix makes Uri.parse in onActivityResult produce a file
                        // URI for the captured photo.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // If the temp file cannot be created, the camera option is dropped and
                        // only content selection is offered.
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // Returning true tells the WebView that mFilePathCallback will be answered later,
                // from onActivityResult.
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
                return true;
            }

            // Not declared in the public WebChromeClient, so it carries no @Override. The other
            // two overloads funnel into this one, and acceptType is not used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , "AndroidExampleFolder");

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }

                // Create camera captured image file path and name
                File file = new File(imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");

                // Camera capture image intent
                final Intent captureIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                // Above API 23 (M), a file URI handed to another app throws, so a FileProvider
                // content URI is used. Its authority is the package name plus ".provider", which
                // must match the provider declared for the app.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), MagicBoxApp.appContext.getPackageName() + ".provider", file);

                } else {
                    mCapturedImageURI = Uri.fromFile(file); // save to the private variable
                }


                // Kept so onActivityResult can return the camera file path when no other result is
                // available.
                imagePath = file.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");

                Intent chooserIntent = Intent.createChooser(i, "Choose an action");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

                startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE);
            }

            // Single-argument form; it forwards with an empty accept type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            // Three-argument form; the capture hint is dropped.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                //-------System messages for debugging
                System.out.println("---><><" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }


        });
        // The web view stays empty unless bookID is "0". Any other value loads nothing here.
        Bundle argument = getArguments();
        String bookID = argument.getString("bookID");
        String selectedAssignment = argument.getString("selectedAssignment");
        title = argument.getString("title");
        if (title.equals("ASSIGNMENT")) {
            if (bookID.equals("0")) {
                // selectedAssignment must parse as an int, otherwise parseInt throws. A value of 0
                // or below opens the general assignments list, not one assignment.
                loadAssignmentsPage(false, "", Integer.parseInt(selectedAssignment), "");
            }
        } else if (title.equals("ASSESSMENT")) {
            // Only the assessment flow gets the AssessmentWebInterface bridge; the assignment flow
            // does not.
            assignmentWebView.setWebInterface(new AssessmentWebInterface(this));
            mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
            if (bookID.equals("0")) {
                // This "0" is replaced at once: loadAssessmentsPage(0) sets assessmentID to "".
                assessmentID = bookID;
                loadAssessmentsPage(Integer.parseInt(bookID));
            }
        }
        return view;
    }

    @Override
    public void onStop() {
        System.out.println("---onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        System.out.println("---onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cookies are cleared again and the page is swapped for about:blank, so the portal session
        // and any running page scripts end with the fragment.
        super.onDestroy();
        clearCookies(getActivity());
        assignmentWebView.clearHistory();
        assignmentWebView.loadUrl("about:blank");
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Magicbox", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Magicbox", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }


    /**
     * On API 21 and up, only the array callback is served. On API 19 and below, only the
     * single-URI callback is served. Results for other request codes, or with no pending callback,
     * go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK and no intent, the camera is assumed to have written to
                // mCameraPhotoPath. With an intent, its data string wins and the photo path is the
                // fallback. Any other result code leaves results null.
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }
            }

            // The callback is answered even with null, meaning cancelled, and then cleared. That
            // lets onShowFileChooser accept the next request.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode != FILECHOOSER_REQUEST_CODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            if (requestCode == FILECHOOSER_REQUEST_CODE) {
                if (null == this.mUploadMessage) {
                    return;
                }
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The camera path is the default, but any returned intent replaces it with
                        // intent.getData(). A parse failure shows a toast and delivers null.
                        result = Uri.parse(imagePath);
                        if (null != intent) {
                            result = intent.getData();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "activity :" + e, Toast.LENGTH_LONG).show();
                        result = null;
                    }

                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }


    }


    /**
     * Shows the progress bar while pages load, opens non-HTML files in other apps, and turns
     * portal launch URLs into local assessment launches.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.contains("index.html") && url.contains("lsType=web")) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoading();
                        String[] filenames = url.split("&");
                        for (int i = 0; i < filenames.length; i++) {
                            if (filenames[i].contains("assignmentID")) {
                                System.out.println("getAssessmentValue id : " + filenames[i].substring(filenames[i].indexOf("assignmentID="), filenames[i].length()).replace("assignmentID=", ""));
                                final String id = filenames[i].substring(filenames[i].indexOf("assignmentID="), filenames[i].length()).replace("assignmentID=", "");
                                // On portrait-only builds, an alert is shown, but the launch below
                                // still goes ahead.
                                if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                                    UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                }
                                if (isAssessmentShowing) {
                                    Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.assessment_close_message), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        // A launch needs a network connection and a stored,
                                        // non-empty player version. The flag is set before
                                        // showAssessmentView, so a second launch URL arriving
                                        // meanwhile only shows the toast.
                                        if (PersistenceManager.getAssessmentPlayerVersion() != null && !PersistenceManager.getAssessmentPlayerVersion().equals("")) {
                                            isAssessmentShowing = true;
                                            showAssessmentView(id);
                                        } else {
                                            isAssessmentShowing = false;
                                            UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                        }
                                    } else {
                                        UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                    }
                                }
                                break;
                            }
                        }

                    }
                });


            }

            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Any URL with a non-HTML extension goes to an external ACTION_VIEW activity. For example,
         * ".../doc.pdf" gives "pdf" and leaves the app, while ".../index.html" gives "" and stays.
         * Every other URL is loaded in this web view, and true is returned so the WebView does not
         * load it a second time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogs.e("shouldOverrideUrlLoading URL :" + url);
            Uri mUri = Uri.parse(url);

            String fileExtension = getFileExtension(getContext(), mUri);
            if (fileExtension != null && fileExtension != "") {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Only the server's own pages and the local assessment player get the page bridge
            if ("file".equals(mUri.getScheme()) || AppUtil.isEqual(mUri.getHost(), Uri.parse(MagicBoxApp.getAppInstance().getWebConstantInstance().BASE_URL).getHost())) {
                // The bridge is added again each time because the previous navigation may have
                // removed it.
                view.addJavascriptInterface(new AssignmentJSInterface(getActivity()), "JS_INTERFACE");
            } else {
                view.removeJavascriptInterface("JS_INTERFACE");
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }


    /**
     * Builds a landing page and parameter string and posts them to the server, which opens the
     * requested portal page. With assignmentId 57 and portal v2 on, the parameter becomes
     * "#dashboard/homework/edit?assignmentId=57&isNative=true|tenant=T". With v2 off, it becomes
     * "isNative=true|tenant=T#/assignments?57". An id of 0 or below gives the plain list route.
     */
    public void loadAssignmentsPage(boolean isAssignment, String hotspot, int assignmentId, String status) {
        String folderToLoad = "", folderToLoadParam = "";
        String assignmentID = ""; //Set this value to URL to load the Assignment Launch Page.
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        if (assignmentId > 0) {
            assignmentID = String.valueOf(assignmentId);
        } else {
            assignmentID = "";
        }
        if (assignmentID.equalsIgnoreCase("")) {
            assignmentID = "";
        } else {
            assignmentID = "?" + assignmentID;
        }
        // The tenant config value is read as a string. Boolean.valueOf is true only for "true" in
        // any case, so a missing key selects the older launchpad page.
        if (Boolean.valueOf(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("studentPortalV2Enabled"))) {
            folderToLoad = "studentportal/index.html";
            folderToLoadParam = "isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#dashboard/homework/homeworkpending" + assignmentID;
            String asId = String.valueOf(assignmentId);
            // Converting to a string and parsing back is the same as assignmentId > 0. It replaces
            // the pending-list route with the edit route for that one assignment.
            if (Integer.parseInt(asId) > 0) {
                folderToLoadParam = "#dashboard/homework/edit?assignmentId=" + asId + "&isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName");
            }
        } else {
            folderToLoad = "launchpad/index.html";
            folderToLoadParam = "isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#/assignments" + assignmentID;
        }
        // With no SSO key and no SAML key stored, the form carries the stored user name and
        // password so the server logs in. Otherwise only the landing fields are posted, to the
        // launch URL ending in the user name.
        if ("".equals(PersistenceManager.getSsoKey(getContext())) && "".equals(PersistenceManager.getSamlKey(getContext()))) {
            String postData = "j_username=" + AppUtil.encodeFormValue(PersistenceManager.getLoginDetails("userName")) +
                    "&j_password=" + AppUtil.encodeFormValue(PersistenceManager.getLoginDetails("password")) +
                    "&hideHeaderFooter=true" +
                    "&lang=" + AppConstants.deviceLanguageCode +
                    "&landingPage=" + folderToLoad +
                    "&landingPageParam=" + folderToLoadParam;
            AppLogs.e("ASSIGNMET Url :" + webConstant.URL_ASSIGNMENT_LAUNCH + PersistenceManager.getUserLoginDetails("tenantName"));
            // The target is the assignment launch URL with the tenant name appended.
            assignmentWebView.postUrl(webConstant.URL_ASSIGNMENT_LAUNCH + PersistenceManager.getUserLoginDetails("tenantName"), EncodingUtils.getBytes(postData, "base64"));
        } else {
            String postData =
                    "hideHeaderFooter=true" +
                            "&lang=" + AppConstants.deviceLanguageCode +
                            "&landingPage=" + folderToLoad +
                            "&landingPageParam=" + folderToLoadParam;
            AppLogs.e("ASSESSMENT : " + webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("userName") + "\n  Post Data :" + postData);
            assignmentWebView.postUrl(webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("userName"), EncodingUtils.getBytes(postData, "base64"));
        }
    }


    /**
     * String.valueOf of an int is never empty, so only a non-zero id adds "?id". For example, 9
     * gives "?9", and with portal v2 the parameter becomes
     * "|isNative=true|tenant=T#dashboard/assessment/assessmentpending?9".
     */
    public void loadAssessmentsPage(int assesmentId) {
        String folderToLoad = "", folderToLoadParam = "";
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (!String.valueOf(assesmentId).equalsIgnoreCase("") && assesmentId != 0) {
            assessmentID = "?" + assesmentId;
        } else {
            assessmentID = "";
        }
        if (Boolean.valueOf(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("studentPortalV2Enabled"))) {
            folderToLoad = "studentportal/index.html";
            folderToLoadParam = "|isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#dashboard/assessment/assessmentpending" + assessmentID;
        } else {
            folderToLoad = "launchpad/index.html";
            folderToLoadParam = "|isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#assessment" + assessmentID;
        }
        if ("".equals(PersistenceManager.getSsoKey(getContext())) && "".equals(PersistenceManager.getSamlKey(getContext()))) {
            //Study Launcher can be display only for student Logins.
            if (MagicBoxApp.loginDetails.isStudent()) {
                String studyPostData = "j_username=" + AppUtil.encodeFormValue(PersistenceManager.getLoginDetails("userName")) +
                        "&j_password=" + AppUtil.encodeFormValue(PersistenceManager.getLoginDetails("password")) +
                        "&hideHeaderFooter=true" +
                        "&lang=" + AppConstants.deviceLanguageCode +
                        "&&landingPage=" + folderToLoad +
                        "&landingPageParam=" + folderToLoadParam;
                AppLogs.e("ASSESSMENT : " + webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + PersistenceManager.getUserLoginDetails("tenantName"));
                assignmentWebView.postUrl(webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + PersistenceManager.getUserLoginDetails("tenantName"), EncodingUtils.getBytes(studyPostData, "base64"));
            }
            //For Teacher
            else {
                String teacherPostData = "j_username=" + AppUtil.encodeFormValue(PersistenceManager.getLoginDetails("userName")) +
                        "&j_password=" + AppUtil.encodeFormValue(PersistenceManager.getLoginDetails("password")) +
                        "&hideHeaderFooter=true" +
                        "&lang=" + AppConstants.deviceLanguageCode +
                        "&landingPage=assessment/authoring/assessment-bank.htm";
                AppLogs.e("ASSESSMENT : " + webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN);
                // For teachers, hideHeaderFooter is sent both in the URL and in the posted body.
                assignmentWebView.postUrl(webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + PersistenceManager.getUserLoginDetails("tenantName") + "&hideHeaderFooter=true", EncodingUtils.getBytes(teacherPostData, "base64"));
            }
        } else {
            String postData = "hideHeaderFooter=true" +
                    "&lang=" + AppConstants.deviceLanguageCode +
                    "&landingPage=" + folderToLoad +
                    "&landingPageParam=" + folderToLoadParam;
            AppLogs.e("ASSESSMENT : " + webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("userName") + "\n  Post Data :" + postData);
            assignmentWebView.postUrl(webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("userName"), EncodingUtils.getBytes(postData, "base64"));
        }

    }


    /**
     * Camera output path from the older chooser flow, read by onActivityResult.
     */
    private String imagePath;

    /**
     * createTempFile adds random digits between prefix and suffix, so names look like
     * "JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg". The file is placed in the shared Pictures directory,
     * and IOException propagates if it cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);

    }

    /**
     * For content URIs, the extension comes from the resolver's MIME type and can be null when the
     * type is unknown. For other URIs, only the path is used, so the query is ignored. A path
     * without an extension gives "". HTML and HTM map to "" so shouldOverrideUrlLoading keeps
     * those pages in the web view.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath()))
                    .toString());
            if (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm")) {
                extension = "";
            }
        }
        return extension;
    }

    /**
     * Starts the launch by validating the token. The results come back through onServiceBegin,
     * onServiceSuccess or onServiceError, and a successful check loads the player with the id
     * stored here.
     */
    public void showAssessmentView(String id) {
        mAssessmentID = id;

        mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
        if (AppUtil.isInternetAvailableOnDevice()) {
            WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN, this).getData();
        } else {
            UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }


    @Override
    public void onServiceBegin(int serviceID) {
        // Only token validation shows the loader, and only the matching callbacks hide it.
        if (serviceID == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
            showProgress();
        }
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceId) {
        // Responses for any other service id are also cast to ValidateTokenResponse. On code 200,
        // the player is built from assessmentID and the user login details instead of
        // mAssessmentID.
        if (serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
            ValidateTokenResponse tokenResponse = (ValidateTokenResponse) response;
            validateValidateTokenResponse(tokenResponse);
            hideProgress();
        } else {
            ValidateTokenResponse voyagerLaunchResponse = (ValidateTokenResponse) response;
            if (!AppUtil.isObjectEmpty(voyagerLaunchResponse)) {
                if (AppUtil.isEqual(voyagerLaunchResponse.innerObjects.code, 200)) {
                    System.out.println("response is 200");
                    WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    // The player is an index.html stored under the app's directory on external
                    // storage, loaded as a file URL with its launch parameters in the query.
                    String path = "file://" + Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/assessment_player/ARS/index.html?lsType=android&domain=" +
                            webConstant.URL_ADMIN + "&assignmentID=" + assessmentID +
                            "&username=" + PersistenceManager.getUserLoginDetails("userName") +
                            "&ws=false&integrated=true&showHeader=true&_=" + mAssessmentPlayerVersion +
                            "&token=" + PersistenceManager.getUserLoginDetails("token") + "&isNativeAudioRecording=true";

                    assignmentWebView.setVisibility(View.VISIBLE);
                    assignmentWebView.loadUrl(path);
                }
            }
        }


    }

    /**
     * On code 200, the local player is loaded. Any other code shows a token validation alert. An
     * empty response does nothing, and the fragment stays on the portal page.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {

                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                // The domain is the assessment URL plus the tenant name. lsType=android keeps this
                // load from matching the lsType=web check in shouldInterceptRequest.
                String path = "file://" + Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/assessment_player/ARS/index.html?lsType=android&domain=" + webConstant.URL_ASSESSMENT
                        + PersistenceManager.getUserLoginDetails("tenantName") + "&lang=" + AppConstants.deviceLanguageCode +
                        "&assignmentID=" + mAssessmentID +
                        "&username=" + PersistenceManager.getLoginDetails("userName") +
                        "&ws=false&integrated=true&showHeader=true&_=" + mAssessmentPlayerVersion +
                        "&token=" + PersistenceManager.getLoginDetails("token") + "&isNativeAudioRecording=true";
                assignmentWebView.loadUrl(path);
                assignmentWebView.setVisibility(View.VISIBLE);
            } else {
                UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_lti_token_validation), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }


    @Override
    public void onServiceError(final String errorMessage, int serviceId, int errorCode) {

        // Every service error shows the same alert, with the message for code 503, whatever
        // errorCode was passed.
        if (serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
            hideProgress();
        }
        UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), AppUtil.getErrorMessage(503), null, null, null, null, null, getString(R.string.text_ok), false);

    }

    /**
     * Not cancelable, so the loader stays until hideProgress runs.
     */
    public void showProgress() {
        if (AppUtil.isObjectEmpty(dialog)) {//Avoid multiple calls
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false means no item is shown as selected.
        return false;
    }


    /**
     * The field is reset to null, so the next showProgress builds a new loader.
     */
    public void hideProgress() {
        if (!AppUtil.isObjectEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            AppLogs.e("Close loader on Reader Webview");
        }
    }


    @Override
    public void onValidationError(ValidationError[] validationError, int serviceId) {

    }

    /**
     *
     * @param audioSavedPath This variable will show saved-audio-path.
     */
    public void showAudioPlayerDialog(String audioSavedPath, String audioPath, String filePath, String type, HashMap<String, String> map) {

        System.out.println("audioFileSystemPath >>>>>> " + audioSavedPath);
        if (readerAudioRecorder != null && audioRecPopupWindow.isShowing()) {
            Toast.makeText(getActivity(), R.string.rec_in_progress_msg, Toast.LENGTH_LONG).show();
        } else {

            if (audioPlayerPopupWindow != null) {
                readerPageAudioPlayer.cancelAudioPlaying();
                audioPlayerPopupWindow.dismiss();
            }
            readerPageAudioPlayer = new ReaderPageAudioPlayer();
            View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            audioPlayerPopupWindow = readerPageAudioPlayer.getAudioRecorderPlayer(contentView, this, audioSavedPath, "", audioPath, filePath, type, map, true);
            audioPlayerPopupWindow.setOutsideTouchable(true);
            audioPlayerPopupWindow.setFocusable(true);
            audioPlayerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));


            try {
                readerPageAudioPlayer.playAudio();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * @param FileToSend Path of the recorded audio file; its base64 content is passed to the page.
     */
    public void uploadAudioAssessmentFile(String FileToSend) {

        // The whole file is base64 encoded and placed inside a single-quoted JavaScript string.
        // Base64 has no quote characters, so the literal stays intact. The page must define
        // _objCommunicationBridge.completeAudioRecordingB64.
        String encode = AppUtil.getBase64FromPath(FileToSend);

        assignmentWebView.loadUrl("javascript:_objCommunicationBridge." + "completeAudioRecordingB64('" + encode + "')");


        // Both popups are closed after the upload. Any exception while closing is logged and
        // ignored.
        try {
            if (audioPlayerPopupWindow.isShowing()) {
                readerPageAudioPlayer.closeDialog();
            }
            if (audioRecPopupWindow.isShowing()) {
                readerAudioRecorder.closeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Works as a toggle. If a recorder popup already exists, it is cancelled and dismissed, and no
     * new recorder opens. Any playing audio popup is stopped first, so playback and recording do
     * not overlap.
     */
    public void showAudioRecorderDialog(String timeLimit) throws Exception {
        if (audioPlayerPopupWindow != null && audioPlayerPopupWindow.isShowing()) {
            try {
                readerPageAudioPlayer.cancelAudioPlaying();
                audioPlayerPopupWindow.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (audioRecPopupWindow != null) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readerAudioRecorder.cancelAudioRecording();
                        audioRecPopupWindow.dismiss();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // The recorder object is created on the calling thread. Building and showing the popup is
        // posted to the UI thread, so the method can be called from any thread.
        readerAudioRecorder = new ReaderPageAudioRecorder();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentView = getActivity().getWindow().getDecorView()
                        .findViewById(android.R.id.content);
                // The recording is tagged PAGE_AUDIO_REC and uses the limit passed in.
                audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(contentView,
                        AssignmentFragment.this, "0", "Audio_file_name",
                        null, PAGE_AUDIO_REC, new HashMap<String, String>(), true, "0", timeLimit);

                audioRecPopupWindow.setOutsideTouchable(true);
                audioRecPopupWindow.setFocusable(true);
                audioRecPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));

                // A touch outside the popup dismisses it. Returning false lets the event continue
                // through normal handling.
                audioRecPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            audioRecPopupWindow.dismiss();
                        }
                        return false;
                    }
                });


            }
        });

    }


    /**
     * Stores the limit for shared use. On API 23 and up without RECORD_AUDIO, permission is
     * requested and the recorder is not opened in this call; it opens on a later call once
     * permission is granted.
     */
    public void runTimePermissionsForPageLevelAudioRecording(boolean isAudioUplad, String timeLimit) {
        mTimeLimit = timeLimit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                checkAndRequestPermissions();
            } else {
                try {
                    showAudioRecorderDialog(timeLimit); //The audio recording file needs a layout to display.
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                showAudioRecorderDialog(timeLimit); //The audio recording file needs a layout to display.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * ActivityCompat.requestPermissions is given the activity, so the grant result goes to the
     * activity's onRequestPermissionsResult with this code.
     */
    public final static int REQUEST_ID_AUDIO_PERMISSIONS = 1;


    /**
     * Returns true when RECORD_AUDIO is already granted. Otherwise it requests the permission and
     * returns false.
     */
    private boolean checkAndRequestPermissions() {
        int audioRecord = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (audioRecord != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_AUDIO_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Resets the launch guard so another assessment can start, then goes back from the local
     * player to the previous page. Both steps run on the UI thread because the WebView must be
     * used there.
     */
    public void closeAssessmentView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAssessmentShowing = false;
                assignmentWebView.goBack();
            }
        });

    }


}
