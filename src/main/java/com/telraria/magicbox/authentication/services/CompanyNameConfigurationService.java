/*
 * Looks up a tenant's configuration by company name and, on success, makes it the app's active
 * server setup. getData sends a GET with the device type and the encoded company name. onResponse
 * persists a 200 reply, rebuilds the TenantManager values and the app-wide WebConstant from the
 * stored settings, then notifies the listener. Codes 3505 and 3506 pass the server's diagnostic
 * message to the listener, other failures pass a generic error, and HTTP redirects are followed by
 * sending the GET again to the new location.
 */
package com.telraria.magicbox.authentication.services;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class CompanyNameConfigurationService extends WebService {

    private String companyName;

    public CompanyNameConfigurationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // toString is used, so any object works as the first argument, but a null one throws.
        companyName = params[0].toString();
        WebConstant webConstant = MagicBoxApp.getAppInstance()
                .getWebConstantInstance();
        if (webConstant != null) {
            // The device type is appended straight after the constant and is followed by an
            // ampersand parameter, so the constant must already open the query string up to the
            // device value. Uri.encode escapes the name, for example "Acme & Co" becomes
            // "Acme%20%26%20Co".
            new AppHttpClient(MagicBoxApp.appContext)
                    .sendGSONRequest(
                            Request.Method.GET,
                            webConstant.URL_COMPANY_NAME_CONFIGURATION + getDeviceType() + "&companyName=" + Uri.encode(companyName),
                            null, TenantConfigurationResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    private String getDeviceType() {
        // The portrait_only boolean resource picks "Android-phone"; otherwise the value is
        // "android".
        return MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ?
                "Android-phone" : "android";
    }

    @Override
    public void onResponse(Object response) {

        TenantConfigurationResponse tenantConfigurationResponse = (TenantConfigurationResponse) response;

        if (AppUtil.isObjectEmpty(tenantConfigurationResponse) || tenantConfigurationResponse == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(
                        MagicBoxApp.appContext
                                .getString(R.string.error_tech), taskCode,
                        1);
            }
        } else {
            // Persisting must happen before setServerPath, because setServerPath reads the values
            // back from storage rather than from this response.
            if (tenantConfigurationResponse.innerObjects.code ==
                    HttpURLConnection.HTTP_OK) {
                PersistenceManager.persistTenantConfiguration(tenantConfigurationResponse);

                /*Sets up the tenant values and the WebConstant instance from the persisted configuration*/
                setServerPath();

                if (serviceListener != null) {
                    serviceListener.onServiceSuccess(tenantConfigurationResponse, taskCode);
                }
            } else if (tenantConfigurationResponse.innerObjects.code ==
                    3505 || tenantConfigurationResponse.innerObjects.code ==
                    3506) {
                // These two codes carry a message meant for the user, taken from the reply's
                // diagMessage.
                if (serviceListener != null) {
                    serviceListener.onServiceError(tenantConfigurationResponse.innerObjects.message, taskCode, 1);
                }
            } else if (serviceListener != null) {
                serviceListener.onServiceError(
                        MagicBoxApp.appContext
                                .getString(R.string.error_tech), taskCode,
                        1);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base handling runs first for every error; the redirect check below only adds a new
        // request.
        super.onErrorResponse(error);

        // Follow HTTP redirects by requesting the new location
        try {
            if (error.networkResponse != null
                    && (HttpURLConnection.HTTP_MOVED_PERM == error.networkResponse.statusCode
                    || error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || error.networkResponse.statusCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                // Any exception while reading the header or sending the retry is caught and
                // printed, and no further request follows.
                String newUrl = error.networkResponse.headers.get("Location");
                AppLogs.e("Http Redirect Location: " + newUrl);
                MagicBoxApp.getAppInstance()
                        .getWebConstantInstance();
                // The same object listens again, so the redirected reply goes through onResponse
                // and another redirect re-enters this method.
                new AppHttpClient(MagicBoxApp.appContext)
                        .sendGSONRequest(Request.Method.GET, newUrl, null,
                                TenantConfigurationResponse.class,WebManager.getHeaders(), this,
                                this, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the persisted tenant configuration to TenantManager and sets up the WebConstant instance
     */
    private void setServerPath() {
        TenantManager tenantManager = TenantManager.getInstance();
        // Uses the same keys that TenantConfigurationXMLParser fills, so TenantManager receives a
        // map of the same shape either way.
        Map<String, Object> hashTenancyValues = new HashMap<>();

        // AppName is added only when a tenant name has been persisted, and it takes the app_name
        // string resource.
        if (null != PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName")) {
            hashTenancyValues.put("AppName",
                    MagicBoxApp.appContext.getResources()
                            .getString(R.string.app_name));
        }

        if (null != PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName")) {
            hashTenancyValues.put("Tenant",
                    PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName"));
        }

        // Always "android" here, whatever getDeviceType sent in the request.
        hashTenancyValues.put("DeviceType", "android");

        if (null != PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId")) {
            // The one persisted appId fills both the AppID and the AppIDPhone entries.
            hashTenancyValues.put("AppID",
                    PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"));
            hashTenancyValues.put("AppIDPhone",
                    PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"));
        }

        // tenantPrimaryDomain becomes ServerURLPath and homeWorkS3Path becomes
        // ContentServerInitial; a key missing from storage is left out of the map.
        if (null != PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain")) {
            hashTenancyValues.put("ServerURLPath",
                    PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"));
        }
        if (null != PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("homeWorkS3Path")) {
            hashTenancyValues.put("ContentServerInitial",
                    PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("homeWorkS3Path"));
        }

        tenantManager.setValues(hashTenancyValues);
        // setValues has already run, so the getContentServerPath call below reads the map just
        // built.
        WebConstant webConstantInstance = WebConstant.getInstance(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"));
        /*Here set the final content server path in webconstant so we can use it through out the application*/
        webConstantInstance.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
        // Installing the instance app-wide lets the getData calls of other services find a
        // non-null WebConstant.
        MagicBoxApp.getAppInstance().setWebConstantInstance(webConstantInstance);
    }
}
