/*
 * Opens an OAuth authorization page in a WebView and watches each navigation for a fixed redirect
 * address. When the redirect appears, the full URL is stored through
 * PersistenceManager.setCleverKey. dologin then reads JSON back from
 * PersistenceManager.getCleverJSON, builds one of two token requests depending on the tenant,
 * encrypts its credential fields and sends it through WebManager with this activity as listener.
 * The answer comes back through onServiceSuccess to validateGetTokenResponse, which either
 * persists the login or finishes with a number in the "code" extra for the launching screen. Back
 * and close both finish with RESULT_CANCELED.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.CleverLoginRequest;
import com.telraria.magicbox.authentication.model.CleverLoginTokenRequest;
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

/**
 * CleverWebView launch webview to authentication with clever
 */

public class CleverWebView extends Activity implements WebServiceListener {

    ProgressBar progressBar;

    /**
     * Shared by onCreate, the navigation buttons, the inner client (which stops loading on
     * redirect) and injectCSS.
     */
    public MagicBoxWebView webView;
    public String loadURL;

    private String userName, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();

        try {
            // The redirect_uri passed here must start with the same address that
            // shouldOverrideUrlLoading tests for. If the two differ, the redirect is never caught
            // and the login never starts.
            loadURL = "https://clever.com/" + "oauth/authorize?response_type=code&client_id=" + "YOUR_CLEVER_CLIENT_ID" + "&redirect_uri=" + "https://login.example/secure_clever/deeplinking/devicelogin.htm" + "&district_id=" + "YOUR_CLEVER_DISTRICT_ID";
            Log.e("url ", loadURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setContentView(R.layout.webview);

        // A resource flag decides whether this screen is locked to portrait; when it is false the
        // orientation is left to the system.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        webView = (MagicBoxWebView) findViewById(R.id.webView);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The client is installed before loadUrl so that the first page load already drives the
        // progress bar and can be intercepted.
        webView.setWebViewClient(new CleverWebView.PopUpWebViewClient());

        // JavaScript is needed by the authorization page and by the javascript: URL that injectCSS
        // loads.
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setDisplayZoomControls(false);
        // Skipping the cache makes each launch fetch a fresh authorization page instead of a
        // stored one.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(loadURL);
        webView.setInitialScale(100);

        // This sets a default result of RESULT_OK carrying the start URL under "path". Any later
        // setResult before finish replaces it, so the caller only sees this default when no other
        // branch sets a result.
        Intent intent = new Intent();
        intent.putExtra("path", loadURL);
        setResult(RESULT_OK, intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels with an empty intent, so the caller finds no "code" extra. This differs from the
     * back key, which sends code 0.
     */
    public void onClose(View v) {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    public void movePrevious(View v) {

        if (webView.canGoBack()) {
            webView.goBack(); // goes to previous URL
        }

    }

    public void moveNext(View v) {

        if (webView.canGoForward()) {
            webView.goForward(); // goes to next URL
        }

    }

    /**
     * Back always leaves the screen with code 0 instead of stepping back through WebView history;
     * movePrevious does that instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("code", 0);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the progress bar while a page loads and catches the redirect that ends the
     * authorization flow.
     */
    private class PopUpWebViewClient extends WebViewClient {

        PopUpWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onLoadResource(WebView webView, String paramString) {
        }

        @Override
        public void onPageFinished(WebView paramWebView, String paramString) {
            super.onPageFinished(paramWebView, paramString);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The redirect address is compared as a prefix, so a URL such as the redirect address
         * followed by a query string carrying the result still matches. The whole URL, query
         * included, is handed on.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String redirectUrl = "";
            try {
                redirectUrl = URLDecoder.decode("https://login.example/secure_clever/deeplinking/devicelogin.htm", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
           if (url.startsWith(redirectUrl)) {
               // the redirect back from Clever carries the login data
                webView.stopLoading();
                CleverWebView.this.startLoginWithClever(url);
               // The process-wide cookie store is emptied after the redirect, so the next visit to
               // the authorization page starts without the earlier session.
               CookieManager cookieManager = CookieManager.getInstance();
               cookieManager.removeAllCookie();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Set's clever key used for getting clever login data
     * @param key
     */
    void startLoginWithClever(String key) {
        // Stores the raw redirect URL first, because dologin reads its input back from
        // PersistenceManager rather than taking it as a parameter.
        PersistenceManager.setCleverKey(this, key);
        dologin();
    }

    public void sendBackToLogin(String result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_OK, intent);

        finish();

    }

    @Override
    public void onServiceBegin(int requestCode) {

    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {

        // Only the two token request codes are handled; any other request code is ignored.
        if (requestCode == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER || requestCode == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER_TOKEN) {
            validateGetTokenResponse((GetTokenResponse) response);
            return;
        }
    }

    /**
     * Validates clever getTokenResponse
     *
     * @param objResponse
     */
    public void validateGetTokenResponse(GetTokenResponse objResponse) {
        // On an empty response with a network present, the activity cancels with code 103. With no
        // network it just returns and the WebView stays open.
        if (AppUtil.isObjectEmpty(objResponse)) {
            if (AppUtil.isInternetAvailableOnDevice()) {
                Intent intent = new Intent();
                intent.putExtra("code", 103);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
            return;
        }

        // For code 200, only the two listed device view names are accepted; any other view cancels
        // with 103. Code 10000 is passed to the caller unchanged. Any other code leaves the
        // activity open, with the RESULT_OK/"path" default from onCreate still set.
        switch (objResponse.objectClass.code) {
            case 200:
                if (AppUtil.isEqual(objResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") ||
                        AppUtil.isEqual(objResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO")) {
                    // The token is blanked before persistLoginDetails, so the stored login details
                    // hold an empty token. The user id is then kept as the stored login password
                    // next to the user name.
                    objResponse.objectClass.token = "";
                    PersistenceManager.persistLoginDetails(objResponse);
                    AppConstants.LOGIN_PASSWORD = objResponse.objectClass.userDetail.id;
                    PersistenceManager.setUserLoginDetails(objResponse.objectClass.userDetail.userName, AppConstants.LOGIN_PASSWORD);
                    Intent intent = new Intent();
                    intent.putExtra("code", 200);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("code", 103);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                    return;

                }
                break;
            case 10000:
                Intent intent = new Intent();
                intent.putExtra("code", 10000);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onValidationError(ValidationError[] errorArray, int requestCode) {

    }

    @Override
    public void onServiceError(String errorMessage, int taskCode, int errorCode) {

    }

    /**
     * login Method
     */
    public void dologin() {
        System.out.println("LoginActivity.onCreate()>>>>>>>>>" + Environment.getExternalStorageState());

        org.json.JSONObject json = PersistenceManager.getCleverJSON(this);

        // One tenant name uses the access_token path and WS_CODE_GET_TOKEN_VIA_CLEVER_TOKEN; every
        // other tenant uses the code path and WS_CODE_GET_TOKEN_VIA_CLEVER. In both paths, if the
        // JSON is null, the setting is off, or either field is empty, no request is sent and the
        // screen stays as it is.
        if (TenantManager.getInstance().getTenant().equalsIgnoreCase("BigIdea")) {
            if (json != null && TenantSettingsManager.getInstance().isCleverLogInVisible() && !json.optString("scope", "").equalsIgnoreCase("") && !json.optString("access_token", "").equalsIgnoreCase("")) {
                // Before encryption, both the email and password fields carry the access token
                // value.
                String id = json.optString("access_token", "");
                String password = json.optString("access_token", "");
                CleverLoginTokenRequest request = new CleverLoginTokenRequest();
                request.object.email = id;
                request.object.password = password;
                request.object.tenantID = TenantManager.getInstance().getTenant();
                // The optString checks above already proved both keys are present and non-empty,
                // so getString finds them here.
                try {
                    request.object.cleverSo.accessToken = json.getString("access_token");
                    request.object.cleverSo.scope = json.getString("scope");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The overload is picked by the request's static type; the two versions differ
                // only in the tenantID they write.
                request = encryptCredentials(request);
                WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER_TOKEN, this).getData(request);

            }
        } else {
            if (json != null && TenantSettingsManager.getInstance().isCleverLogInVisible() && !json.optString("scope", "").equalsIgnoreCase("") && !json.optString("code", "").equalsIgnoreCase("")) {
                // Mirrors the branch above: email and password both carry the authorization code,
                // and isDeepLinking marks the request as coming from the redirect.
                String id = json.optString("code", "");
                String password = json.optString("code", "");
                CleverLoginRequest request = new CleverLoginRequest();
                request.object.email = id;
                request.object.password = password;
                request.object.tenantID = TenantManager.getInstance().getTenant();
                try {

                    request.object.cleverInstantLogin.code = json.getString("code");
                    request.object.cleverInstantLogin.scope = json.getString("scope");
                    request.object.cleverInstantLogin.isDeepLinking = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request = encryptCredentials(request);
                WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER, this).getData(request);


            }
        }
    }

    /**
     * encrypts email and password for Clever login
     */
    private CleverLoginTokenRequest encryptCredentials(CleverLoginTokenRequest request) {
        // An empty password is replaced with the stored login password before encryption.
        if (AppUtil.isStringEmpty(request.object.password)) {
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            // A fresh 32-character IV is made for each request and the key is derived from it. The
            // same key and IV then encrypt both email and password.
            String iv = EncryptPassword.generateRandomIV(32);
            String key = EncryptPassword.SHA256(iv, 32);
            request.object.email = encryptPassword.encrypt(request.object.email, key, iv);
            request.object.password = encryptPassword.encrypt(request.object.password, key, iv);
            request.object.tenantID = TenantManager.getInstance().getTenant();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * encrypts email and password for Clever login
     */
    private CleverLoginRequest encryptCredentials(CleverLoginRequest request) {
        if (AppUtil.isStringEmpty(request.object.password)) {
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String iv = EncryptPassword.generateRandomIV(32);
            String key = EncryptPassword.SHA256(iv, 32);
            request.object.email = encryptPassword.encrypt(request.object.email, key, iv);
            request.object.password = encryptPassword.encrypt(request.object.password, key, iv);
            // This variant overwrites the tenantID that dologin set from TenantManager with the
            // fixed value "magic".
            request.object.tenantID = "magic";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    private void injectCSS() {
        try {
            InputStream inputStream = getAssets().open("html/style.css");
            // The buffer is sized from available() and filled with a single read of the stylesheet
            // asset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps line breaks out of the encoded text. The stylesheet can then sit
            // inside one quoted JavaScript string without its own quotes or newlines breaking the
            // script.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);

            // Runs as a javascript: URL in the current page, adding a style element to the head of
            // whatever document is loaded at that moment.
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // the browser Base64-decodes the stylesheet
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
