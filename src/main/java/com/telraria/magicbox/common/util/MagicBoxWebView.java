/*
 * WebView configured for local content: JavaScript, file-URL access, DOM and database storage,
 * wide-viewport layout and pinch zoom without on-screen controls, plus helpers that expose Java
 * objects to the page's scripts.
 */
package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

public class MagicBoxWebView extends WebView {
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public MagicBoxWebView(Context context, AttributeSet aSet) {
        super(context, aSet);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setAllowFileAccessFromFileURLs(true);

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        webSettings.setBuiltInZoomControls(true);


        webSettings.setUseWideViewPort(true);
        // With wide viewport and overview mode, a page first appears zoomed out to fit the view
        // width.
        webSettings.setLoadWithOverviewMode(true);


        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setDisplayZoomControls(false);

        // Remote debugging is on only when the app is built debuggable; the setting is static and
        // applies to every WebView in the process.
        this.setWebContentsDebuggingEnabled(
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            return super.shouldOverrideUrlLoading(wv, url);
        }


        @Override
        public void onLoadResource(WebView view, String url) {

            AppLogs.d("url====>", url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The result of shouldOverrideUrlLoading is discarded; returning the superclass
            // response lets the WebView load the request itself.
            shouldOverrideUrlLoading(view, url);


            return super.shouldInterceptRequest(view, url);
        }
    }

    public void setWebInterface(AssessmentWebInterface webInterface) {
        // The object becomes visible to page JavaScript under this name from the next page load,
        // so set it before loading content.
        addJavascriptInterface(webInterface, "ASSESSMENT_INTERFACE");
    }

    public void setWebInterface(AssignmentFragment fragment) {
        ReaderWebInterface webInterface = new ReaderWebInterface(fragment);
        addJavascriptInterface(webInterface, "JAVA_INTERFACE");
    }
}
