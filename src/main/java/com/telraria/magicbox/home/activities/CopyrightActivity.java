package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CopyrightActivity extends BaseActivity {

    public WebView copyrightWebView;
    private TextView title;
    private ImageButton toolbar_back;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar(getResources().getString(R.string.title_activity_copyright), true);
        init();
    }

    public void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // Only the first two toolbar children are checked; whichever is an AppCompatImageButton
        // gets the spoken back hint, and if neither is, no label is set.
        if (mToolbar.getChildAt(0) instanceof AppCompatImageButton) {
            AppCompatImageButton backButton = ((AppCompatImageButton) (mToolbar.getChildAt(0)));
            backButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        else if (mToolbar.getChildAt(1) instanceof AppCompatImageButton) {
            AppCompatImageButton backButton = ((AppCompatImageButton) (mToolbar.getChildAt(1)));
            backButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));

        }

        copyrightWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
        copyrightWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport scales the page out to the screen width, and the
        // built-in zoom controls let the user enlarge it again.
        copyrightWebView.getSettings().setLoadWithOverviewMode(true);
        copyrightWebView.getSettings().setUseWideViewPort(true);
        copyrightWebView.getSettings().setBuiltInZoomControls(true);
        copyrightWebView.setWebViewClient(new WebViewController(this));
        copyrightWebView.loadUrl(AppConstants.copyrightLink);
        // Scripts in the page can reach PrivacyPolicyJSInterface through the JavaScript name
        // JS_INTERFACE.
        copyrightWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        // Returning true consumes long presses so the WebView's own long-press handling, such as
        // text selection, does not start.
        copyrightWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {

                return true;
            }

        });
    }

    /**
     * Links page events to the loader dialog and the title announcement and decides where clicked
     * links go; it shares the outer activity's loader field.
     */
    public class WebViewController extends WebViewClient {

        private Activity mActivity;

        public WebViewController(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // A mailto link is split into recipient, subject, body and cc for an email app, then
            // the page reloads; if mActivity is null the link is dropped. Other URLs load in this
            // same WebView, and returning true keeps the WebView from handling them a second time.
            if (url.startsWith("mailto:")) {
                if (mActivity != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(),
                            mt.getCc());
                    webView.reload();
                    return true;
                }
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

        /**
         * The rfc822 type makes the chooser offer email clients; CC is added only when present,
         * and a missing handler shows a long toast instead of crashing.
         */
        private void newEmailIntent(Activity context, String address, String subject, String body,
                                    String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                    address
            });
            if (cc != null) {
                intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
            try {
                Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

                // Announces the toolbar title to screen readers, checking the first two toolbar
                // children as init does for the back button.
                final Runnable mTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mToolbar.getChildAt(0) instanceof AppCompatTextView) {
                            AppCompatTextView screenTitle = ((AppCompatTextView) (mToolbar.getChildAt(0)));
                            screenTitle
                                    .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                        else if (mToolbar.getChildAt(1) instanceof AppCompatTextView) {
                            AppCompatTextView screenTitle = ((AppCompatTextView) (mToolbar.getChildAt(1)));
                            screenTitle
                                    .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }

                    }
                };

                ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

                // Fires 500 ms after the page finishes, on the UI thread; shutdown still lets this
                // pending task run and then ends the worker thread.
                worker.schedule(() -> runOnUiThread(mTask), 500, TimeUnit.MILLISECONDS);
                worker.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void hideProgressDialog() {
            if (loader != null) {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                loader = null;
            }
        }

        /**
         * Dismisses any existing loader first so consecutive page starts never stack dialogs; the
         * new one cannot be cancelled and stays until onPageFinished.
         */
        private void showProgressDialog() {
            hideProgressDialog();
            loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);
            loader.setCancelable(false);
            loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            loader.show();

        }
    }
}
