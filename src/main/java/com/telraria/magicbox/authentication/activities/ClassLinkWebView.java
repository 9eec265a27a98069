/*
 * Signs a user in through ClassLink OAuth inside a WebView and reports the outcome to the starting
 * activity through setResult and an integer "code" extra. onCreate loads the authorization page,
 * and the WebViewClient watches each navigation. When a navigation starts with the redirect URI,
 * it stops loading, persists that URL and calls dologin. dologin builds a ClassLinkLoginRequest
 * from the stored code, encrypts its credentials and sends it through WebManager. The reply
 * arrives in onServiceSuccess, which checks it, stores login details on success and finishes the
 * activity.
 */
package com.telraria.magicbox.authentication.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ClassLinkLoginRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassLinkWebView extends Activity implements WebServiceListener {

	public String loadURL;
	public MagicBoxWebView webView;
	private String userName;
	private String password;
	ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent();

		try {				
			// Authorization request for full scope and a code response; the redirect URI here must
			// match the one checked in shouldOverrideUrlLoading, or the code is never intercepted.
			loadURL = "https://launchpad.classlink.com/oauth2/v2/auth?"
					+ "scope=full"
					+ "&redirect_uri="+"http://login.example/classLink/deeplinking/deviceLogin.htm"
					+ "&client_id="+"YOUR_CLASSLINK_CLIENT_ID"
					+ "&response_type="+"code";
						
			Log.e("url ", loadURL);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		setContentView(R.layout.webview);

		// Devices where the portrait_only resource is true are locked to portrait, and the same
		// flag later picks the device name sent with the login request.
		if (this.getResources().getBoolean(R.bool.portrait_only))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		webView = (MagicBoxWebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		webView.setWebViewClient(new PopUpWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		WebSettings wSettings = webView.getSettings();
		wSettings.setAllowUniversalAccessFromFileURLs(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		wSettings.setBuiltInZoomControls(true);
		wSettings.setUseWideViewPort(true);
		wSettings.setLoadWithOverviewMode(true);
		wSettings.setDatabaseEnabled(true);
		wSettings.setDomStorageEnabled(true);
		wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wSettings.setDisplayZoomControls(false);

		wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.loadUrl(loadURL);
		webView.setInitialScale(100);
		
		// A default OK result carrying the authorization URL under "path"; it holds only if the
		// activity finishes without a later setResult, since each finish call here sets its own
		// result first.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("path", loadURL);

		setResult(Activity.RESULT_OK, returnIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes with RESULT_CANCELED and no extras, unlike the back key, which also sends code 0.
	 */
	public void onClose(View view) {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		this.finish();
	}

	public void movePrevious(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void moveNext(View view) {
		if (webView.canGoForward())
			webView.goForward();
	}

	@Override
	public void onBackPressed() {

		Intent i = new Intent();
		i.putExtra("code", 0);
		setResult(RESULT_CANCELED, i);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private class PopUpWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
				
			progressBar.setVisibility(View.GONE);
		}		

		@Override
		public void onLoadResource(WebView view, String url) {

		}
		
		/**
		 * Returning true tells the WebView this navigation was handled, so the redirect page
		 * itself is never loaded; any other URL goes to the default handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// The query may carry the authorization code, so only the part before it is logged
			Log.e("shouldOverride", url.split("\\?")[0]);
			
			String redirectUrl = "";
			
			try {
				redirectUrl = URLDecoder.decode("http://login.example/classLink/deeplinking/deviceLogin.htm", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The redirect back to the login page carries the ClassLink code
			if(url.startsWith(redirectUrl))
			{
				
				webView.stopLoading();
				startLoginWithClassLink(url);

				// Cookies are cleared once the code is taken, so the next visit starts without the
				// previous ClassLink session.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();

				return true;
				
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

	}

	private void injectCSS() {
		try {
			InputStream inputStream = getAssets().open("html/style.css");
		
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			webView.loadUrl("javascript:(function() {" +
					"var parent = document.getElementsByTagName('head').item(0);" +
					"var style = document.createElement('style');" +
					"style.type = 'text/css';" +
					"style.innerHTML = window.atob('" + encoded + "');" +
					"parent.appendChild(style)" +
					"})()");
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The URL, carrying the code in its query, is stored before dologin runs, because dologin
	 * builds its request from PersistenceManager.getClassLinkJSON rather than from this argument.
	 */
	void startLoginWithClassLink(String url) {	

		PersistenceManager.setClassLinkKey(this, url);
		dologin();
	}
	
	public void sendBackToLogin(String message) {
		
		Intent i = new Intent();
		i.putExtra("result", message);
		setResult(RESULT_OK, i);
		this.finish();
		
	}

	/**
	 * Sends nothing unless stored ClassLink data exists, the tenant shows ClassLink login and its
	 * "code" is non-empty. The code fills email, password and the instant-login code alike, so
	 * encryptCredentials does not fall back to the stored password on this path. The reply comes
	 * to onServiceSuccess under WS_CODE_GET_TOKEN_VIA_CLASS_LINK.
	 */
	public void dologin() {

		JSONObject classLinkJson = PersistenceManager
				.getClassLinkJSON(ClassLinkWebView.this);

		if (classLinkJson != null
				&& TenantSettingsManager.getInstance().isClassLinkLogInVisible()) {

			if (!classLinkJson.optString("code", "").equalsIgnoreCase("")) {

				userName = classLinkJson.optString("code", "");
				password = classLinkJson.optString("code", "");

				ClassLinkLoginRequest loginRequest = new ClassLinkLoginRequest();
				loginRequest.object.email = userName;
				loginRequest.object.password = password;
				loginRequest.object.tenantID = PersistenceManager
						.getAppTenantConfigVal(MagicBoxApp.appContext).get(
								"tenantName");

				if (MagicBoxApp.appContext.getResources().getBoolean(
						R.bool.portrait_only))
					loginRequest.object.device = "Android-phone";
				else
					loginRequest.object.device = "android";

				try {
					loginRequest.object.classLinkInstantLogin.code = classLinkJson
							.getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				loginRequest = encryptCredentials(loginRequest);
				
				WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLASS_LINK,
						this).getData(loginRequest);
				
				
			}
		}
	}
	
	/**
	 * Generates a fresh random IV and derives the key from it with EncryptPassword.SHA256. It
	 * encrypts email and password with that same key and IV, then puts the key in the request.
	 * Both fields are replaced only after both encryptions return, so on an exception neither
	 * changes and the request comes back as it went in.
	 */
	private ClassLinkLoginRequest encryptCredentials(ClassLinkLoginRequest request) {

		// An empty password falls back to the one saved in login details.
		if (AppUtil.isStringEmpty(request.object.password)) {
			request.object.password = PersistenceManager
					.getUserLoginDetails("password");
		}

		try {
			EncryptPassword encryptPassword = new EncryptPassword();

			String randomIV = EncryptPassword.generateRandomIV(32);
			String globalKey = EncryptPassword.SHA256(randomIV, 32);

			String encryptedUserName = encryptPassword.encrypt(
					request.object.email, globalKey, randomIV);
			String encryptedPassword = encryptPassword.encrypt(
					request.object.password, globalKey, randomIV);

			request.object.email = encryptedUserName;
			request.object.password = encryptedPassword;
			request.object.key = globalKey;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return request;
	}

	@Override
	public void onServiceBegin(int reqCode) {

	}

	@Override
	public void onServiceError(String errorDesc, int reqCode, int errorCode) {

	}

	/**
	 * Only the ClassLink token request code is handled, and responses for any other code are
	 * ignored.
	 */
	@Override
	public void onServiceSuccess(MasterResponse response, int reqCode) {

		if (reqCode == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLASS_LINK) {
			validateGetTokenResponse((GetTokenResponse) response);
		}
	}

	/**
	 * Maps the token reply to the caller's result. An empty reply while online gives code 103;
	 * while offline it just returns and the page stays open. Code 200 with deviceViewName
	 * SCREEN_ONE or SCREEN_TWO gives RESULT_OK with code 200, and any other view name gives 103.
	 * Code 10000 is passed on as RESULT_CANCELED, and any other code leaves the activity open. For
	 * example, code 200 with view SCREEN_THREE finishes with RESULT_CANCELED and code 103.
	 */
	public void validateGetTokenResponse(GetTokenResponse getTokenResponse) {

		if (AppUtil.isObjectEmpty(getTokenResponse)) {

			if (AppUtil.isInternetAvailableOnDevice()) {

				Intent i = new Intent();
				i.putExtra("code", 103);
				setResult(RESULT_CANCELED, i);
				this.finish();
			}
			return;
		}

		switch (getTokenResponse.objectClass.code) {
		case 200:

			if (AppUtil.isEqual(
					getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(
							getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO")) {
				PersistenceManager.persistLoginDetails(getTokenResponse);
				// The user id is stored as the login password, both in AppConstants and, with the
				// user name, in saved login details.
				AppConstants.LOGIN_PASSWORD = getTokenResponse.objectClass.userDetail.id;
				PersistenceManager.setUserLoginDetails(
						getTokenResponse.objectClass.userDetail.userName,
						AppConstants.LOGIN_PASSWORD);

				Intent i = new Intent();
				i.putExtra("code", 200);
				setResult(RESULT_OK, i);
				this.finish();
			}
			else
			{
				Intent i = new Intent();
				i.putExtra("code", 103);
				setResult(RESULT_CANCELED, i);
				this.finish();
			}
			break;
		case 10000:
			
			Intent i = new Intent();
			i.putExtra("code", 10000);
			setResult(RESULT_CANCELED, i);
			this.finish();
			
			break;
		}
	}

	@Override
	public void onValidationError(ValidationError[] errors, int reqCode) {

	}
}
