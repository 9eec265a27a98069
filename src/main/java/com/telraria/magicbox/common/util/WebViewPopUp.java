/*
 * Activity that shows one resource in a popup: a content-note image file, an address ending in
 * .jpg or .png, or otherwise a web page in a MagicBoxWebView. Web content is either loaded
 * directly or wrapped in an iframe page. The iframe is sized from the width and height extras or,
 * with IsSmallSize, to a 500 dp box. PopUpWebViewClient filters the links. A static flag on
 * ReaderLaunchBrowserClient is raised in onCreate and cleared in onDestroy, or on a configuration
 * change in iframe mode. The activity result carries the loaded address, or the content-note path
 * when that extra is present.
 */
package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

public class WebViewPopUp extends Activity {

    public LinearLayout webviewPopUpLayout;
    public MagicBoxWebView webView;
    /**
     * Address from the LoadURL extra. It picks the layout branch in onCreate and is either the
     * iframe source or the direct load target.
     */
    public String loadURL;
    /**
     * Wrapper page built in onCreate when isQuizPopUp is set, and loaded instead of loadURL.
     */
    private String popUpHtml;
    private TextView textViewTitle;
    private String resourceTitle;
    /**
     * Pixel sizes received as strings from the width and height extras; they are parsed as doubles
     * and truncated.
     */
    private String width;
    private String height;
    private RelativeLayout webViewTopBarLayout;
    /**
     * True when the page is wrapped in an iframe. It also makes onConfigurationChanged close the
     * popup.
     */
    private boolean isQuizPopUp;
    /**
     * Read from the extra keyed by R.string.is_contentnote_image. When true no web view is set up,
     * so onDestroy skips tearing one down.
     */
    private boolean isContentNoteImage;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised for the popup's lifetime and lowered in onDestroy or onConfigurationChanged.
        ReaderLaunchBrowserClient.openFlagWindowPopup = true;
        // extract loadURL
        Intent imageIntent = getIntent();
        isContentNoteImage = imageIntent.getBooleanExtra(getString(R.string.is_contentnote_image), false);

        // A missing extras bundle is caught and printed, leaving both fields null.
        try {
            loadURL = getIntent().getExtras().getString("LoadURL");
            resourceTitle = getIntent().getExtras().getString("resourceTitle");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Records an attempt on the reading activity's handler only when both exist. Any
            // exception is printed so the popup still opens.
            if (ReaderResourceViewUtility.mActivity != null && ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler != null) {
                ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("animation", loadURL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isContentNoteImage) {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView imgView = (ImageView) this.findViewById(R.id.iv_content_note_enlarge);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of each dimension, which is one sixteenth of
            // the pixels.
            options.inSampleSize = 4;
            // The image is first decoded at full size to read its dimensions.
            Bitmap img = BitmapFactory.decodeFile(imageIntent.getStringExtra(getString(R.string.content_note_image_path)));
            int imageHeight = img.getHeight();
            int imageWidht = img.getWidth();
            // Only images larger in both directions are decoded again with the options. For
            // example, 2000x1500 is shown at 500x375, while 2000x900 is shown at full size.
            if (imageHeight > 1280 && imageWidht > 960) {
                imgView.setImageBitmap(BitmapFactory.decodeFile(imageIntent.getStringExtra(getString(R.string.content_note_image_path)), options));
                System.out.println("Need to resize");
            } else {
                imgView.setImageBitmap(img);
                System.out.println("WORKS");
            }

        } else if (loadURL.endsWith(".jpg") || loadURL.endsWith(".png")) {
            // Addresses ending in .jpg or .png reuse the image layout and are set as a URI instead
            // of being loaded into a web view.
            setContentView(R.layout.content_note_enlarge_image);
            ImageView imgView = (ImageView) this.findViewById(R.id.iv_content_note_enlarge);
            imgView.setImageURI(Uri.parse(loadURL));
        } else {
            setContentView(R.layout.webview_popup);
            // The default is false, so a missing flag means the full-size layout.
            boolean isSmallSize = getIntent().getExtras().getBoolean("IsSmallSize", false);
            // width and height are read separately and either may be missing. Both must be
            // non-empty for the sized iframe branch.
            try {
                width = getIntent().getExtras().getString("width");

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                height = getIntent().getExtras().getString("height");

            } catch (Exception e) {
                e.printStackTrace();
            }
            webViewTopBarLayout = (RelativeLayout) findViewById(R.id.webViewTopBarLayout);
            webviewPopUpLayout = (LinearLayout) findViewById(R.id.webview_pop_layout);
            webView = (MagicBoxWebView) findViewById(R.id.webView);
            textViewTitle = (TextView) findViewById(R.id.resource_textviewId);
            textViewTitle.setText(resourceTitle);

            webView.setWebViewClient(new PopUpWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebInterface(new AssessmentWebInterface(this));

            // An explicit size takes priority over IsSmallSize. When neither applies, isQuizPopUp
            // stays false and loadURL is loaded directly.
            if ((width != null && height != null && !height.equals("") && !width.equals(""))) {

                isQuizPopUp = true;
                // The top bar is hidden so the web view alone fills the given size.
                webViewTopBarLayout.setVisibility(View.GONE);

                popUpHtml = "<!DOCTYPE html><html><head><style>#iframeDiv{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}"
                        + " iframe{width:100%; height:100%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}</style>"
                        + "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script></head>"
                        + "<body><div id =\"iframeDiv\"><iframe src=\"" + loadURL
                        + "\" frameBorder=\"0\" scrolling=\"no\" border=\"5px\" border-color=\"red\"> </iframe></div></body></html>";

                LinearLayout.LayoutParams webParams = (LinearLayout.LayoutParams) webView
                        .getLayoutParams();
                // Values are used as pixels and truncated, so a width of 640.7 gives 640.
                webParams.width = (int) Double.parseDouble(width);
                webParams.height = (int) Double.parseDouble(height);

                webView.setLayoutParams(webParams);

                webviewPopUpLayout.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));

            } else if (isSmallSize) {

                LinearLayout.LayoutParams topBarParams = (LinearLayout.LayoutParams) webViewTopBarLayout
                        .getLayoutParams();
                // The top bar shrinks to 20 dp high and 500 dp wide, matching the 500 by 500 dp
                // web view below it.
                topBarParams.height = (int) AppUtil.convertDpToPixel(20, this);
                topBarParams.width = (int) AppUtil.convertDpToPixel(500, this);

                isQuizPopUp = true;
                // The iframe fills 98% of the page and has a grey border and padding.
                popUpHtml = "<!DOCTYPE html><html><head><style>iframe{width:98%; height:98%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}</style></head>"
                        + "<body><iframe src=\""
                        + loadURL
                        + "\" style=\"border: 3px solid grey; padding: 10px;\"> </iframe></body></html>";

                LinearLayout.LayoutParams webParams = (LinearLayout.LayoutParams) webView
                        .getLayoutParams();
                webParams.width = (int) AppUtil.convertDpToPixel(500, this);
                webParams.height = (int) AppUtil.convertDpToPixel(500, this);

                webView.setLayoutParams(webParams);

                webviewPopUpLayout.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));

            }
            // These settings apply to every web branch. A wide viewport with overview mode fits
            // the page to the view, and zoom works by gesture with no on-screen buttons. DOM
            // storage and the database are enabled, and LOAD_NO_CACHE fetches content fresh each
            // time.
            WebSettings settings = webView.getSettings();
            settings.setAllowUniversalAccessFromFileURLs(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setDisplayZoomControls(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (isQuizPopUp) {
                // With a null base URL the wrapper page has no origin of its own; the iframe then
                // fetches loadURL.
                webView.loadDataWithBaseURL(null, popUpHtml, "text/html",
                        "utf-8", null);

            } else {

                webView.loadUrl(loadURL);

            }
            // An initial scale of 100 means 100 percent.
            webView.setInitialScale(100);

            // Only the web branches set this RESULT_OK result carrying the loaded address.
            Intent result = new Intent();
            result.putExtra("path", loadURL);

            setResult(RESULT_OK, result);
        }
        Intent contentNoteImageIntent = getIntent();
        // When the key_content_note_path extra is present, it replaces any earlier result with
        // RESULT_CANCELED and that path, whichever branch ran.
        String path = contentNoteImageIntent.getStringExtra(getString(R.string.key_content_note_path));
        if (path != null) {
            Intent result = new Intent();
            result.putExtra(getString(R.string.key_content_note_path), path);
            setResult(RESULT_CANCELED, result);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class PopUpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("http") && url.contains("openBrowser")) {
                if (url.contains("openBrowser=true")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            } else if (url.contains("launch.htm")) {

                onClose(null);
                return true;

            } else if (url.contains("js-frame")) {

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);

            }
        }

    }

    /**
     * Takes a View so it can serve as a click handler; PopUpWebViewClient calls it with null.
     */
    public void onClose(View v) {
        finish();
    }

    public void movePrevious(View v) {
        // Back and forward step through the web view's own history and do nothing at either end.
        if (webView.canGoBack()) {
            webView.goBack();

        }
    }

    public void moveNext(View v) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    protected void onDestroy() {

        ReaderLaunchBrowserClient.openFlagWindowPopup = false;
        // Image popups have no web view to free, and the null check also covers the .jpg and .png
        // branch. removeAllViews detaches child views before destroy.
        if ((!isContentNoteImage) && (webView != null)) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // A configuration change closes an iframe popup: its web view is destroyed and the flag
        // cleared before finish. Full-size pages and images stay open.
        if (isQuizPopUp && webView != null) {
            webView.destroy();
            ReaderLaunchBrowserClient.openFlagWindowPopup = false;
            finish();
        }
    }

}
