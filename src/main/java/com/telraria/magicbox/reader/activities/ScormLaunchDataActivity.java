/*
 * Shows a locally stored HTML page in a full-screen WebView with launch data injected into it.
 * onCreate reads the file named by the "path" extra and inserts a script after the body tag. That
 * script sets window.productId from the "bookId" extra and window.scormData from
 * PersistenceManager. The page is loaded with the "product_path" extra as a file base URL, so
 * relative assets resolve against that folder. The back key walks WebView history before closing,
 * and the action bar hides in landscape.
 */
package com.telraria.magicbox.reader.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ScormLaunchDataActivity extends BaseActivity {
    public WebView helpWebView;
    private ProgressDialog loader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Keeps the screen awake while the page is open; onDestroy clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent i = getIntent();
        setupToolbar(i.getStringExtra("title"), true);
        init();
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setAllowFileAccess(true);

        helpWebView.getSettings().setDomStorageEnabled(true);
        helpWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        //  Use this to expand the page as per view port
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.getSettings().setSupportMultipleWindows(true);
        helpWebView.getSettings().setUseWideViewPort(true);
        helpWebView.getSettings().setBuiltInZoomControls(true);
        helpWebView.getSettings().setAllowContentAccess(true);
        helpWebView.getSettings().setDatabaseEnabled(true);

        // Enabling Http and Https Contents
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.setWebViewClient(new myWebClient());
        // The "path" extra must be present, because new File throws NullPointerException on a null
        // path.
        File file = new File(i.getStringExtra("path"));
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // Rebuilds the text with '\n' after every line, so a file without a final newline
            // gains one.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            AppLogs.e("ScormLaunchDataActivity", "Unable to read package: " + e.getMessage());
            // On a read failure the screen closes before any content is loaded.
            finish();
            return;
        }


        String modifieddata = text.toString();
        AppLogs.e("modifiedHtml :: ", modifieddata);
        // Escape the id so it stays inside its single-quoted JavaScript literal
        String bookId = String.valueOf(i.getStringExtra("bookId")).replace("\\", "\\\\").replace("'", "\\'");
        // String.replace swaps every exact "<body>" occurrence, so a body tag with attributes gets
        // no script. The launch data is inserted unquoted, so getScormLaunchData must return a
        // JavaScript expression such as a JSON object.
        modifieddata = modifieddata.replace("<body>", "<body><script type = \"text/javascript\">window.productId = '" + bookId + "'; window.scormData =" + PersistenceManager.getScormLaunchData() + "</script>");
        AppLogs.e("modifiedHtml after :: ", modifieddata);
        String base = "file:///" + i.getStringExtra("product_path");
        helpWebView.loadDataWithBaseURL(base,
                modifieddata, "text/html; charset=utf-8", "UTF-8", null);

        // Returning true consumes long presses, so WebView's default text-selection menu does not
        // appear.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Before API 18 the view is blanked with clearView; newer versions load about:blank to
        // drop the page content.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            helpWebView.clearView();
        } else {
            helpWebView.loadUrl("about:blank");
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public class myWebClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning false lets the WebView load every link itself instead of handing it to another
         * app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;

        }
    }
    private void hideProgressDialog() {
        // Dismisses only if still showing, then clears the field so showProgressDialog can create
        // a new dialog.
        if (loader != null) {
            if (loader.isShowing())
                loader.dismiss();
            loader = null;
        }
    }

    private void showProgressDialog() {
        // Returns early while a dialog exists, so at most one loader is shown at a time.
        if (loader != null)
            return;

        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();
    }

    public void init()
    {
        helpWebView = (WebView)findViewById(R.id.privacyPolicyWebView);
    }
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(keyCode)
            {
                // Back steps through the page history and closes the screen only when none is
                // left; the key is consumed either way.
                case KeyEvent.KEYCODE_BACK:
                    //handle back event

                    if(helpWebView.canGoBack()){
                        helpWebView.goBack();
                    }
                    else{
                        finish();
                    }

                    return true;
            }
        }

        return super.onKeyDown( keyCode, event );
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            getSupportActionBar().show();
        }
    }
}
