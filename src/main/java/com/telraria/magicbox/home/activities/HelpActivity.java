/*
 * Loads the bundled help page from the app's assets, fills its placeholders with the signed-in
 * user's details, and shows the result in a WebView. The nested client keeps any link the user
 * follows inside that WebView. It shows a loader while a page loads. After the page finishes, it
 * moves accessibility focus to the toolbar title. The back key steps back through the WebView's
 * history before it closes the screen.
 */
package com.telraria.magicbox.home.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.validation.ValidationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HelpActivity extends BaseActivity {

	private ImageButton toolbar_back;
	/**
	 * Holds the current loading dialog, or null when none is shown. The show and hide helpers use
	 * null to mean "no dialog".
	 */
	private ProgressDialog loader;
	private TextView title;
	public WebView helpWebView;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setupToolbar(this.getResources().getString(R.string.title_activity_help), true);
		// Must run before the settings calls below, because it assigns helpWebView. Without it,
		// the next line would throw a NullPointerException.
		init();
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		helpWebView.getSettings().setAllowFileAccess(true);
		// Routes link clicks back into this WebView and drives the loader through the page start
		// and finish callbacks.
		helpWebView.setWebViewClient(new WebViewController());

		StringBuilder buf=new StringBuilder();
		InputStream helpHtmlStream= null;
		try {
			helpHtmlStream = getAssets().open("html/help.html");
			BufferedReader in=
					new BufferedReader(new InputStreamReader(helpHtmlStream, "UTF-8"));
			String str;

			// readLine drops line terminators, so the lines are joined with nothing between them;
			// "a\nb" becomes "ab".
			while ((str=in.readLine()) != null) {
				buf.append(str);
			}

			in.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String modifiedHtml=buf.toString();
		// The username goes in HTML-encoded when AppUtil accepts it as valid, and as an empty
		// string otherwise.
		String helpHtml=modifiedHtml.replace("<username>",AppUtil.isValid(PersistenceManager.getLoginDetails("userName").toString())?TextUtils.htmlEncode(PersistenceManager.getLoginDetails("userName").toString()):"");
		// When the username is not a valid email, the "&disable[requester]=true" fragment is
		// removed. Only email usernames keep it.
		if(!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName")))
			helpHtml=helpHtml.replace("&disable[requester]=true","");

		// The customer name is inserted as is. The full name is the first name, a space, then the
		// last name, HTML-encoded; "Ann" and "Lee" give "Ann Lee".
		String common = (helpHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME)).replace("<fullname>", TextUtils.htmlEncode(PersistenceManager.getLoginDetails("firstName")+" "+(PersistenceManager.getLoginDetails("lastName"))));

		helpWebView.loadData(common, "text/html; charset=utf-8", "UTF-8");

		// Returning true consumes the long press, so the WebView's own long-press handling never
		// runs.
		helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		} );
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
		// Returns early if a dialog already exists, so repeated page starts keep a single dialog.
		if (loader != null) {
			return;
		}
		loader = new ProgressDialog(this,R.style.LoaderOnlyTheme);
		// The dialog can't be cancelled by the user; only hideProgressDialog removes it, from
		// onPageFinished.
		loader.setCancelable(false);
		loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		loader.show();
	}

	public void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar_back = (ImageButton) toolbar.getChildAt(1);
		toolbar_back.setContentDescription(this.getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
		helpWebView=(WebView) this.findViewById(R.id.privacyPolicyWebView);
	}

	public class WebViewController extends WebViewClient {
		/**
		 * Loads every URL in this same WebView. Returning true tells the WebView that the host has
		 * handled the navigation.
		 */
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url,
		                          Bitmap favicon) {

			showProgressDialog();
			super.onPageStarted(view, url, favicon);
		}


		@Override public void onPageFinished(WebView view, String url) {
			// Clears the field to null as well, so the next page start can create a fresh dialog.
			hideProgressDialog();

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			// Takes the toolbar's first child as the title and the second as the back button (see
			// init). Both casts depend on the toolbar's child order.
			title = (TextView) toolbar.getChildAt(0);
			Runnable command = new Runnable() {
				public void run() {
					title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

				}
			};

			// A new single-thread scheduler runs the focus event one second later on the UI
			// thread. Calling shutdown right away still lets this delayed task run, and then the
			// thread ends.
			ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.schedule(() -> runOnUiThread(command), 1, TimeUnit.SECONDS);
			scheduler.shutdown();
			StringBuilder buf=new StringBuilder();
			InputStream helpHtmlStream= null;
			try {
				helpHtmlStream = getAssets().open("html/help.html");
				BufferedReader in=
						new BufferedReader(new InputStreamReader(helpHtmlStream, "UTF-8"));
				String str;

				while ((str=in.readLine()) != null) {
					buf.append(str);
				}

				in.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String modifiedHtml=buf.toString();
			String helpHtml=modifiedHtml.replace("<username>",PersistenceManager.getLoginDetails("userName"));
			if(!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName")))
				helpHtml=helpHtml.replace("&disable[requester]=true","");


			Log.e("modifiedHtml", (helpHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME)).replace("<fullname>", (PersistenceManager.getLoginDetails("firstName")+" "+(PersistenceManager.getLoginDetails("lastName")))));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on ACTION_DOWN. For the back key it returns true, so the default back handling
		// doesn't also finish the activity. Other keys go to the superclass.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (helpWebView.canGoBack()) {
						helpWebView.goBack();
					} else {
						finish();
					}
					return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
}
