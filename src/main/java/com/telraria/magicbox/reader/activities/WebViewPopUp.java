/*
 * Pops up the resource named by the "LoadUrl" extra, or a content-note image file, either as an
 * enlarged image or in a configured WebView. While it is open,
 * ReaderLaunchBrowserClient.openFlagWindowPopup is true; onDestroy and the close handlers clear
 * it. onCreate chooses the mode: a content-note image, a .jpg or .png URL, or a web page. A web
 * page is wrapped in an inline iframe page (GseData) when size extras or IsSmallSize are given;
 * otherwise it is loaded directly, with special handling for activity.html and main.html.
 * PopUpWebViewClient intercepts page URLs to open the browser, close, print or ignore them. On
 * close, time spent is reported through the reader's nativeReaderTinCanHandler.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class WebViewPopUp extends BaseActivity {

    public String loadURL;

    private Button btnClose;
    private boolean isQuizPopUp, isContentNoteImage;

    public MagicBoxWebView webView;

    private String GseData;
    public LinearLayout webviewPopUpLayout;
    private RelativeLayout webViewTopBarLayout;
    private String width;
    private String height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is cleared again in onClose, in the close button handler, in
        // onConfigurationChanged and in onDestroy.
        ReaderLaunchBrowserClient.openFlagWindowPopup = true;

        Intent intent = getIntent();
        isContentNoteImage = intent.getBooleanExtra(getString(R.string.is_contentnote_image), false);

        try {
            // A failure here, such as a missing extras bundle, is only logged and leaves loadURL
            // null, which makes the .jpg/.png check below throw unless the content-note image
            // branch is taken.
            loadURL = getIntent().getExtras().getString("LoadUrl");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Records an attempt on loadURL under the type "animation" when the reader's handler
            // exists; any exception is logged and ignored, so tracking cannot stop the popup from
            // opening.
            if(ReaderResourceViewUtility.mActivity != null && ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler!=null) {
                ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("animation", loadURL);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (isContentNoteImage) {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView imageView = (ImageView) findViewById(R.id.iv_content_note_enlarge);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 4 decodes at a quarter of the width and height (1/16 of the
            // pixels); only the second decode below uses these options.
            options.inSampleSize = 4;
            // The first decode is at full size so the dimensions can be read; decodeFile returns
            // null for an unreadable path, and getHeight then throws.
            Bitmap image = BitmapFactory.decodeFile(intent.getStringExtra(getString(R.string.content_note_image_path)));
            int height = image.getHeight();
            int width = image.getWidth();

            // Both limits must be exceeded: a 3000-high, 2000-wide image is decoded again at 750
            // by 500, while one 2000 high and 900 wide fails the width test and is shown at full
            // size.
            if (height > 1280 && width > 960) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra(getString(R.string.content_note_image_path)), options));
                System.out.println("Need to resize");
            } else {
                imageView.setImageBitmap(image);
                System.out.println("WORKS");
            }
        } else if (loadURL.endsWith(".jpg") || loadURL.endsWith(".png")) {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView imageView = (ImageView) findViewById(R.id.iv_content_note_enlarge);
            imageView.setImageURI(Uri.parse(loadURL));

        } else {
            setContentView(R.layout.webview_popup);
            // getExtras must be non-null here; IsSmallSize defaults to false.
            boolean isSmallSize = getIntent().getExtras().getBoolean("IsSmallSize", false);
            // Each size extra is read in its own try, so one failing leaves the other intact; a
            // missing extra leaves its field null.
            try{
                width = getIntent().getExtras().getString("width");
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                height = getIntent().getExtras().getString("height");
            }catch (Exception e) {
                e.printStackTrace();
            }

            webViewTopBarLayout = (RelativeLayout) findViewById(R.id.webViewTopBarLayout);
            webviewPopUpLayout = (LinearLayout) findViewById(R.id.webview_pop_layout);
            webView = (MagicBoxWebView) this.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebInterface(new AssessmentWebInterface(this));

            // Both sizes must be present and non-empty; this test comes before IsSmallSize, so
            // explicit sizes win when both are given.
            if (width!=null && height!=null && !height.equals("") && !width.equals("")) {
                isQuizPopUp = true;
                webViewTopBarLayout.setVisibility(View.GONE);
                // The cast requires the WebView's parent in webview_popup to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                // The wrapper fills the WebView with a borderless, non-scrolling iframe of loadURL
                // and loads FixedLayoutSupport.js from the app assets.
                GseData="<!DOCTYPE html><html><head><style>#iframeDiv{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;} iframe{width:100%; height:100%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}</style><script src='file:///android_asset/Support/FixedLayoutSupport.js'></script></head><body><div id =\"iframeDiv\"><iframe src=\"" + loadURL + "\" frameBorder=\"0\" scrolling=\"no\" border=\"5px\" border-color=\"red\"> </iframe></div></body></html>";
                // Decimal sizes are truncated to whole pixels, so "640.7" gives 640; a non-numeric
                // value throws NumberFormatException, which nothing here catches.
                params.width = (int) Double.parseDouble(width);
                params.height = (int) Double.parseDouble(height);
                webView.setLayoutParams(params);
                webviewPopUpLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            } else if (isSmallSize) {
                // Edited in place before the first layout, so the top bar is laid out at 500 by 20
                // dp.
                LinearLayout.LayoutParams paramsSmall = (LinearLayout.LayoutParams) webViewTopBarLayout.getLayoutParams();
                paramsSmall.height = (int) AppUtil.convertDpToPixel(20, this);
                paramsSmall.width = (int) AppUtil.convertDpToPixel(500, this);
                isQuizPopUp = true;
                GseData = "<!DOCTYPE html><html><head><style>iframe{width:98%; height:98%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}</style></head><body><iframe src=\"" + loadURL + "\" style=\"border: 3px solid grey; padding: 10px;\"> </iframe></body></html>";
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
                // In small mode the WebView becomes a 500 by 500 dp square.
                params.width = (int) AppUtil.convertDpToPixel(500, this);
                params.height = (int) AppUtil.convertDpToPixel(500, this);
                webView.setLayoutParams(params);
                webviewPopUpLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            btnClose = (Button) findViewById(R.id.btnClose);

            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            webSettings.setDisplayZoomControls(false);
            // With caching off, every load fetches the content again.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            PopUpWebViewClient webViewClient = new PopUpWebViewClient();
            webView.setWebViewClient(webViewClient);

            if (isQuizPopUp) {
                webView.loadDataWithBaseURL(null, GseData, "text/html", "utf-8", null);
            } else if (loadURL.toLowerCase().endsWith("activity.html".toLowerCase()) && loadURL.contains("com.telraria.magicboxstaging")) {

                // Example: for a URL whose text after the package-name marker is
                // "/Books/Unit%201/activity.html", part 0 of the second split is
                // "/Books/Unit%201/". %20 then becomes a space, and the screen file read is
                // basePackagePath + "/Books/Unit 1/activities/vocabulary/screen/screen.html".
                String loadUrlSubString = loadURL.split("com.telraria.magicboxstaging")[1];
                String activityPathParts[] = loadUrlSubString.split("activity.html");
                String magicBoxHome = AppConstants.basePackagePath;
                String vocabHome = magicBoxHome + activityPathParts[0].replace("%20", " ") + "activities/vocabulary/screen/screen.html";
                File vocabScreenFile = new File(vocabHome);
                StringBuilder text = new StringBuilder();
                // readComplete becomes true only after the whole file is read; any IOException,
                // such as a missing file, leaves it false, and the URL is then loaded unchanged.
                boolean readComplete = false;
                try (BufferedReader br = new BufferedReader(new FileReader(vocabScreenFile))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    readComplete = true;
                }
                catch (IOException e) {
                }

                if (readComplete) {
                    String sourceHtml = text.toString();
                    // sourceReceived may rewrite this file on disk before loadURL is loaded.
                    sourceReceived(sourceHtml,vocabHome);
                } else {
                    webView.loadUrl(loadURL);
                }
            }
            else if (loadURL.toLowerCase().endsWith("main.html".toLowerCase())) {
                // main.html pages get text autosizing and visible zoom controls, overriding the
                // defaults set above.
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                webView.setFitsSystemWindows(true);
                webSettings.setDisplayZoomControls(true);
                webView.loadUrl(loadURL);
            }
            else {
                webView.loadUrl(loadURL);
            }
            // This 100 percent scale holds only until the first page finishes, when
            // PopUpWebViewClient resets it.
            webView.setInitialScale(100);

            // Web-page popups return the loaded path with RESULT_OK; the image modes set no result
            // here.
            Intent intentData=new Intent();
            intentData.putExtra("path", loadURL);
            setResult(RESULT_OK,intentData);
        }
        String notePath = getIntent().getStringExtra(getString(R.string.key_content_note_path));
        // A content-note path extra replaces any earlier result with RESULT_CANCELED carrying that
        // path, since only the last setResult before finishing is delivered.
        if(notePath != null){
            Intent intentData=new Intent();
            intentData.putExtra(getString(R.string.key_content_note_path), notePath);
            setResult(RESULT_CANCELED,intentData);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * PopUpWebViewClient calls this with null when a launch.htm URL is requested; it reports time
     * spent on loadURL as "animation", clears both flags and finishes.
     */
    public void onClose(View v) {
        try {
            ReaderLaunchBrowserClient.openFlagWindowPopup = false;
            if(ReaderResourceViewUtility.mActivity != null && ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler!=null) {
                ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceTimeSpend("animation", loadURL);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        AppConstants.isInteractivityLink = false;
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The close button only exists in the web view layout
        if (btnClose == null) {
            return;
        }
        // Registered again on every resume, the new listener replacing the old; unlike onClose, it
        // leaves AppConstants.isInteractivityLink unchanged.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                try{
                        /* Resetting the flag so no popup is marked as open */
                    ReaderLaunchBrowserClient.openFlagWindowPopup  = false;
                    if(ReaderResourceViewUtility.mActivity != null && ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler!=null) {
                        ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceTimeSpend("animation", loadURL);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
    }


    public void movePrevious(View v)
    {
        // Does nothing without history; webView stays null in both image modes, so these calls
        // need the web layout.
        if (webView.canGoBack())
            webView.goBack();
    }

    public void moveNext(View v)
    {
        if (webView.canGoForward())
            webView.goForward();
    }

    @Override
    protected void onDestroy() {
        /* Resetting the flag so no popup is marked as open */
        ReaderLaunchBrowserClient.openFlagWindowPopup = false;
        // In the .jpg/.png URL mode webView is also null, so there the null check, not this flag,
        // is what skips the cleanup.
        if (!isContentNoteImage) {
            if (webView != null) {
                // Child views are removed and the WebView destroyed before super.onDestroy, while
                // the activity is still alive.
                webView.removeAllViews();
                webView.destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only the sized and small iframe popups react: their WebView is destroyed and the
        // activity finished instead of being laid out at the new size.
        if (isQuizPopUp)
        {
            if (webView != null) {
                webView.destroy();
                ReaderLaunchBrowserClient.openFlagWindowPopup  = false;
                this.finish();
            }
        }
    }

    public void createWebPagePrint() {
        // Prints the current WebView page through the system print service on A5 paper, naming the
        // job after the app name plus " Document".
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter;
        printAdapter = webView.createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Document";
        PrintAttributes.Builder printAttr = new PrintAttributes.Builder();
        PrintAttributes.MediaSize MEDIA_SIZE = PrintAttributes.MediaSize.ISO_A5;
        PrintAttributes printAttributes;
        printAttr.setMediaSize(MEDIA_SIZE);
        printAttributes = printAttr.build();
        PrintJob printJob = printManager.print(jobName, printAdapter, printAttributes);
        // Check the print job creation status
        if (printJob.isCompleted()) {
            Toast.makeText(this, R.string.print_complete, Toast.LENGTH_LONG).show();
        } else if (printJob.isFailed()) {
            Toast.makeText(this, R.string.print_failed, Toast.LENGTH_LONG).show();
        }
    }

    private class PopUpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // An http or https URL containing openBrowser=true opens externally via ACTION_VIEW;
            // any other openBrowser value gets the default handling, which loads it in this
            // WebView.
            if (url.startsWith("http") && url.contains("openBrowser")) {
                if (url.contains("openBrowser=true")) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(in);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
            else if(url.contains("launch.htm"))
            {
                onClose(null);
                return true;
            }
            else if (url.contains("printScreen"))
            {
                AppLogs.e("---print content---");
                // Runs on the reader launch activity's UI thread, so that static instance must be
                // non-null when a printScreen URL arrives.
                ReaderLaunchActivity.readerLaunchActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createWebPagePrint();
                    }
                });
                return true;
            }
           else if (url.contains("js-frame"))
            {
                // Returning true keeps the WebView from navigating to js-frame URLs at all.
                return true;
            }
            else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Repeated after every page load: the scale is reset to 1 and the zoom to FAR,
            // overriding the initial scale of 100 set in onCreate.
            webView.setFitsSystemWindows(true);
            webView.setInitialScale(1);
            webView.getSettings().setDefaultZoom( WebSettings.ZoomDensity.FAR);
        }
    }
    @Override
    public void onBackPressed() {
        // Back returns code 106 with loadURL, replacing any result that onCreate set.
        Intent intent = new Intent();
        intent.putExtra("LoadUrl", loadURL);
        setResult(106, intent);
        super.onBackPressed();
        finish();
    }


    /**
     * Adds a print hook to the vocabulary screen once, because after rewriting the HTML contains
     * "printScreen" and is skipped. Example: id="printbut" becomes id="printbut"
     * onclick="window.open('printScreen');", the original closing quote now ending the onclick
     * value. The file is deleted and saved with the new text, and in both cases loadURL itself is
     * loaded afterwards.
     */
    private void sourceReceived(String sourceHtml, String vocabHome){

        String modifiedHtml;
        if(!sourceHtml.contains("printScreen")) {

            modifiedHtml = sourceHtml;
            if (modifiedHtml != null)
                AppUtil.deleteFile(vocabHome);
            String replaceWith = "printbut\" onclick=\"window.open('printScreen');";

            modifiedHtml = modifiedHtml.replace("printbut", replaceWith);
            AppUtil.createAndSaveFile(vocabHome, modifiedHtml);
        }else {
            modifiedHtml = sourceHtml;
        }

        AppLogs.e("modifiedHtml after :: ", modifiedHtml);
        webView.loadUrl(loadURL);

    }
}
