/*
 * Opens a web admin page in a WebView. The Admin boolean in the intent extras chooses between
 * posting a login or session form to the admin URL and loading a go-to-admin URL. onCreate stores
 * the extras and finds the views. launchURL then configures the WebView, clears cache, history and
 * cookies, and starts the load. CustomWebViewClient toggles the progress bar around each load and
 * uses getFileExtension to decide whether a link stays in the WebView or goes to an external
 * viewer.
 */
package com.telraria.magicbox.home.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.File;

import org.apache.http.util.EncodingUtils;

/**
 * Webview of admin or goto admin of a user.
 * 
 */
public class AccountActivity extends BaseActivity {

	private ImageView backImageView;
	private Bundle mBundle;
	private String mUrl;
	private ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// launchURL reads Admin from this bundle, so the starting intent must carry extras or that
		// lookup fails on a null bundle.
		mBundle = getIntent().getExtras();
		initialize();
		launchURL();
	}

	private void launchURL() {

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportZoom(false);
		// Cache, history and cookies are cleared before any load so the page starts without state
		// left from an earlier visit.
		webView.clearCache(true);
		webView.clearHistory();
		clearCookies(getApplicationContext());
		webView.setWebViewClient(new CustomWebViewClient());
		// From API 21 the page may load insecure subresources inside a secure page; older versions
		// have no such setting.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		WebConstant appWebUrls = MagicBoxApp.getAppInstance()
				.getWebConstantInstance();
		// True takes the posting branch under the admin title; false loads the tenant's
		// go-to-admin URL with a plain GET.
		if (mBundle.getBoolean("Admin")) {
			((TextView) findViewById(R.id.textviewTitle))
					.setText(AppUtil
							.getStringResourceByName(R.string.text_admin));
			// When both the SSO and SAML keys are empty strings, username and password are posted
			// to the admin URL ending in the tenant name; otherwise only the two page options are
			// posted, to the admin URL ending in the user name.
			if ("".equals(PersistenceManager.getSsoKey(getApplicationContext()))
					&& "".equals(PersistenceManager.getSamlKey(getApplicationContext()))) {
				// Credential login is only for teachers and admins
				if (!LoginDetailsManager.isTeacher()
						&& !LoginDetailsManager.isIndividualTeacher()
						&& !LoginDetailsManager.isDistrictAdmin()
						&& !LoginDetailsManager.isSchoolAdmin()) {
					// A user with none of these four roles gets no load at all, so the WebView
					// stays blank.
					return;
				}
				// Username and password are form-encoded so characters such as & or = inside them
				// cannot split or add form fields.
				String postData = "j_username="
						+ AppUtil.encodeFormValue(PersistenceManager.getLoginDetails().get("userName"))
						+ "&j_password="
						+ AppUtil.encodeFormValue(PersistenceManager.getTenantDetails("password"))
						+ "&hideHeaderFooter=true" + "&lang="
						+ AppConstants.deviceLanguageCode;
				Log.d("MagicBox",
						"Load Admin Data URL :-"
								+ appWebUrls.PROTOCOL + "://"
								+ appWebUrls.URL_ADMIN
								+ PersistenceManager.getUserLoginDetails("tenantName"));
				webView.postUrl(
						appWebUrls.PROTOCOL + "://"
								+ appWebUrls.URL_ADMIN
								+ PersistenceManager.getUserLoginDetails("tenantName"),
						EncodingUtils.getBytes(postData, "base64"));
			} else {
				String postData = "hideHeaderFooter=true" + "&lang="
						+ AppConstants.deviceLanguageCode;
				AppLogs.e("Load Admin : " + appWebUrls.PROTOCOL + "://"
						+ appWebUrls.URL_ADMIN
						+ PersistenceManager.getLoginDetails("userName")
						+ "\n  Post Data :" + postData);
				webView.postUrl(appWebUrls.PROTOCOL + "://"
						+ appWebUrls.URL_ADMIN
						+ PersistenceManager.getLoginDetails("userName"),
						EncodingUtils.getBytes(postData, "base64"));
			}
		} else {
			// The tenant name is appended directly to URL_GOTO_ADMIN with no separator.
			webView.loadUrl(appWebUrls.URL_GOTO_ADMIN
					+ PersistenceManager.getTenantDetails("tenantName"));
		}
	}

	private void initialize() {
		webView = (WebView) findViewById(R.id.webView);
		backImageView = (ImageView) findViewById(R.id.imageView_back);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set again on every resume; tapping the back image behaves like the
		// system back key.
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * To get the file extension of a Uri; html pages give an empty string.
	 * 
	 * @param uri
	 *            Uri of the file
	 * @param context
	 *            Context of Application.
	 * @return string file extension
	 */
	public static String getFileExtension(Context context, Uri uri) {
		String extension = "";
		try {
			if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
				final MimeTypeMap mime = MimeTypeMap.getSingleton();
				extension = mime.getExtensionFromMimeType(context
						.getContentResolver().getType(uri));
			} else {
				extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(
						new File(uri.getPath())).toString());

				if (extension.equalsIgnoreCase("html")
						|| extension.equalsIgnoreCase("htm")) {
					extension = "";
				}
			}
			return extension;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void clearCookies(Context context) {
		// API 22 and up remove cookies through CookieManager and flush the change to storage;
		// older versions must wrap the removal in a CookieSyncManager sync session.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			Log.d("Magicbox",
					"Using clearCookies code for API >="
							+ String.valueOf(android.os.Build.VERSION_CODES.LOLLIPOP_MR1));
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();

		} else {
			Log.d("Magicbox",
					"Using clearCookies code for API <"
							+ String.valueOf(android.os.Build.VERSION_CODES.LOLLIPOP_MR1));
			CookieSyncManager cookieSyncMngr = CookieSyncManager
					.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	/**
	 * Shows the progress bar from each page start to its finish and routes clicked links by file
	 * extension.
	 */
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLogs.e("shouldOverrideUrlLoading URL :" + url);

			Uri uri = Uri.parse(url);

			// A null or empty extension means a web page, loaded in this WebView; anything else,
			// such as a .pdf link, opens in another app through ACTION_VIEW and the WebView stays
			// where it is.
			if ((getFileExtension(getApplicationContext(), uri) == null || getFileExtension(
					getApplicationContext(), uri).equals(""))
			) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
				return true;

			}
			return false;

		}

		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, bitmap);
		}
	}
}
