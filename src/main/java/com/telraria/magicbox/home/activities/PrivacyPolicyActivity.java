/*
 * Shows the privacy policy page from a remote link in a JavaScript-enabled WebView, with a
 * PrivacyPolicyJSInterface bridge exposed under the name "JS_INTERFACE". The nested client keeps
 * ordinary links inside the WebView and turns mailto links into a send-email intent. It shows a
 * loader while a page loads, then moves accessibility focus to the toolbar title. The dialog
 * helpers live inside the client, and they build their dialogs on the activity passed to it.
 */
package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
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

public class PrivacyPolicyActivity extends BaseActivity {

    public WebView privacyPolicyWebView;
    private ImageButton toolbar_back;
    private ProgressDialog loader;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar(getResources().getString(R.string.title_activity_privacy_policy), true);
        init();
    }

    public void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_back = (ImageButton) toolbar.getChildAt(1);
        toolbar_back.setContentDescription(this.getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        // Passes this activity so the client can launch email intents and build dialogs on it.
        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
        privacyPolicyWebView.loadUrl(AppConstants.privacyPolicyLink);
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        } );
    }


    public class WebViewController extends WebViewClient {
        /**
         * The activity that launches email intents and gives the loader and toasts their context.
         */
        private Activity mActivity;

        public WebViewController(Activity act) {
            mActivity = act;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("mailto:")) {
                if (mActivity != null) {
                    MailTo mailTo = MailTo.parse(url);
                    newEmailIntent(mActivity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    webView.reload();
                    return true;
                }
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

        private void newEmailIntent(Activity activity, String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that handle email messages.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address is wrapped in
            // one. The cc extra is added only when the link has a cc.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            if (cc != null) {
                intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message),Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {

            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            title = (TextView) toolbar.getChildAt(0);

            Runnable command = new Runnable() {
                public void run() {
                    title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                }
            };

            // Delays the title focus event by one second on a one-off scheduler. shutdown does not
            // cancel the already scheduled task.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(() -> runOnUiThread(command), 1, TimeUnit.SECONDS);
            scheduler.shutdown();
        }


    private void hideProgressDialog() {
        if (loader != null) {
            if (loader.isShowing()) {
                loader.dismiss();
            }
            loader = null;
        }
    }
    private void showProgressDialog(){
        // Unlike a simple guard, any existing dialog is dismissed first. A second page start
        // therefore replaces the old dialog instead of stacking a new one on top.
        hideProgressDialog();
        loader = new ProgressDialog(mActivity,R.style.LoaderOnlyTheme);

        // The user can't cancel it; it stays until onPageFinished hides it.
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();
    }
}
}
