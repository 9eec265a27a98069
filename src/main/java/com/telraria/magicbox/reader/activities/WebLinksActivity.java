/*
 * Shows a web page in a WebView, taking the toolbar title from the "title" extra and the page from
 * the "LoadUrl" extra, with JavaScript and file access enabled and long presses swallowed.
 * WebViewController keeps every followed link inside the same WebView and shows a small
 * non-cancelable spinner from each page start until its page finishes. The back key first steps
 * back through the WebView history. When there is none left, the screen closes and returns result
 * 107 with the URL if it ends in .png, .jpg or .jpeg, and 104 otherwise, clearing
 * AppConstants.isInteractivityLink.
 */
package com.telraria.magicbox.reader.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

public class WebLinksActivity extends BaseActivity {

    public WebView helpWebView;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_link);

        String title = getIntent().getStringExtra("title");
        setupToolbar(title, true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // A missing "Header" theme or an unparsable color is caught and replaced by the fixed
        // temporary theme color.
        ThemeItem headerTheme = ReaderThemeParser.themeDict.get("Header");
        try {
            String backColor = headerTheme.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(backColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        // init must come first, since the settings below dereference helpWebView.
        init();

        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.setWebViewClient(new WebViewController());

        String loadUrl = getIntent().getStringExtra("LoadUrl");
        // The "LoadUrl" extra is required: onBackPressed and onDestroy call endsWith on it
        // directly.
        helpWebView.loadUrl(loadUrl);
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               // Returning true consumes the long press, so the WebView's own long-press handling,
               // such as text selection, never starts.
               return true;
            }
               });
    }

    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of passing it to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // showProgressDialog returns early while a dialog exists, so a chain of redirects
            // shows a single spinner.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            hideProgressDialog();
        }
    }

    private void hideProgressDialog() {
        // Setting loader to null is what lets showProgressDialog build a fresh dialog for the next
        // page.
        if (loader != null) {
            if (loader.isShowing()) {
                loader.dismiss();
            }
            loader = null;
        }
    }

    private void showProgressDialog() {
        if (loader != null) {
            return;
        }
        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
        // Not cancelable, so the spinner stays until onPageFinished or onDestroy dismisses it.
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();
    }


    public void init(){
        helpWebView = (WebView)findViewById(R.id.webView_contentNotes_link);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Example: after following two links, two back presses step back through them
                    // and a third closes the screen.
                    if (helpWebView.canGoBack()) {
                        helpWebView.goBack();
                    } else {
                        onBackPressed();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("LoadUrl", getIntent().getStringExtra("LoadUrl"));
        // Example: a URL ending in ".jpeg" gives 107 and one ending in ".html" gives 104; the
        // check is case-sensitive, so ".PNG" also gives 104.
        if(getIntent().getStringExtra("LoadUrl").endsWith(".png") || getIntent().getStringExtra("LoadUrl").endsWith(".jpg") || getIntent().getStringExtra("LoadUrl").endsWith(".jpeg"))
        {setResult(107, intent);
        } else {
            setResult(104, intent);
        }
        // The shared flag is reset to false when the screen is left by back.
        AppConstants.isInteractivityLink=false;
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the spinner first keeps the dialog from outliving the activity's window.
        hideProgressDialog();
        super.onDestroy();
        // Repeats the result choice from onBackPressed, so the same code and URL are set even when
        // the activity is destroyed without a back press.
        Intent intent=new Intent();
        intent.putExtra("LoadUrl", getIntent().getStringExtra("LoadUrl"));
        if(getIntent().getStringExtra("LoadUrl").endsWith(".png")||getIntent().getStringExtra("LoadUrl").endsWith(".jpg") || getIntent().getStringExtra("LoadUrl").endsWith(".jpeg"))
        {
            setResult(107,intent);
        }
        else
        {
            setResult(104, intent);
        }
        finish();
    }

}
