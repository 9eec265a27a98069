/*
 * Shows a web tool page inside a WebView and keeps the user inside it. onCreate inflates the
 * layout, binds the view through init, enables JavaScript, plugins and file access, installs
 * WebViewController and loads the URL from the "LoadUrl" extra. The controller keeps link
 * navigation in the same view and shows a loader from each page start until the page finishes. The
 * back key walks the WebView history before it closes the screen.
 */
package com.telraria.magicbox.library.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

public class LTIActivity extends BaseActivity {

    public WebView ltiWebView;

    /**
     * Null whenever no loader is shown; showProgressDialog and hideProgressDialog use null as the
     * "no dialog" flag, so at most one loader exists at a time.
     */
    private ProgressDialog loader;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lti_tool);
        setupToolbar(getIntent().getStringExtra("title"), true);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout; ltiWebView is used on the very next line.
        init();
        ltiWebView.getSettings().setJavaScriptEnabled(true);
        ltiWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        ltiWebView.getSettings().setAllowFileAccess(true);
        ltiWebView.setWebViewClient(new WebViewController());
        ltiWebView.loadUrl(getIntent().getStringExtra("LoadUrl"));
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        ltiWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * Hide the progress dialog
     */
    private void hideProgressDialog() {
        if (loader != null) {
            if (loader.isShowing()) {
                loader.dismiss();
            }
            // Resetting to null lets the next onPageStarted create a fresh dialog; calling this
            // with no dialog does nothing.
            loader = null;
        }
    }

    /**
     * Show the loader dialog while a page is loading, unless one is already shown.
     */
    private void showProgressDialog() {
        if (loader != null) {
            return;
        }
        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();
    }

    /**
     * Look up the web view from the layout
     */
    public void init() {
        ltiWebView = (WebView) findViewById(R.id.webView_lti_tool);
    }

    public class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every requested URL here and returning true keeps links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Redirects fire onPageStarted more than once, and the null check in
            // showProgressDialog stops extra dialogs from stacking.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back-key branches return true, so the key press never reaches the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (ltiWebView.canGoBack()) {
                ltiWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
