/*
 * Opens a URL passed in the launching intent inside an in-app WebView with JavaScript on, and
 * shows that URL as the toolbar title. The toolbar's home button closes the screen. Back first
 * steps back through pages visited in the view and only then leaves.
 */
package com.telraria.magicbox.reader.utils;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;

/**
 * Shows a web page a book page asked for (JS launchWebview, Define/Google/Wikipedia look-ups).
 * Extra "URL" (ReaderConstants.KEY_LAUNCH_URL).
 */
public class ReaderLaunchWebViewActivity extends BaseActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_launch_webview);
        String url = getIntent().getStringExtra(ReaderConstants.KEY_LAUNCH_URL);
        setupToolbar(url, true);
        webView = (WebView) findViewById(R.id.readerLaunchWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Without the URL extra the screen opens blank rather than failing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first, so Back closes the activity only
        // when no earlier page remains.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
