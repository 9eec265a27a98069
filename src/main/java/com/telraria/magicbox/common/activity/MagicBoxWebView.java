package com.telraria.magicbox.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import org.json.JSONObject;

/**
 * The web view of a reader page (ReaderFragment.readerWebView). Book pages reach Java through
 * ReaderWebInterface, registered as "JAVA_INTERFACE" like the assignment pages of
 * common.util.MagicBoxWebView.
 */
public class MagicBoxWebView extends WebView {

    public ReaderFragment readerFragment;
    private boolean pageLoaded;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public MagicBoxWebView(Context context, AttributeSet aSet) {
        super(context, aSet);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    public void setWebInterface(ReaderFragment fragment) {
        this.readerFragment = fragment;
        addJavascriptInterface(new ReaderWebInterface(fragment), "JAVA_INTERFACE");
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    /** Draws (or redraws) a saved highlight/note on the page. */
    public void updateTextHighlight(JSONObject annotation) {
        loadUrl("javascript:updateTextHighlight(" + annotation.toString() + ");");
    }

    /** Removes the drawn highlight/note of an annotation from the page. */
    public void removeHighlightFor(JSONObject annotation) {
        loadUrl("javascript:removeHighlightFor(" + annotation.toString() + ");");
    }
}
