/*
 * Drives the login screen's chain of web service calls, from credential or SSO submission through
 * token, licence activation, notifications and school settings, until the view is told login
 * succeeded. Every request registers this presenter as its WebServiceListener, and
 * onServiceSuccess dispatches each reply by service id to a handler that stores results through
 * PersistenceManager, AppConstants and LoginDetailsManager and then starts the next request. The
 * password path runs tenant configuration, tenant module configuration and token validation in
 * that order, requesting a new token when validation does not return code 200. SSO and LTI logins
 * obtain a token first and, on success, re-enter the password path through login. State shared
 * between steps lives in the getTokenRequest and assignedArray fields and in static application
 * globals.
 */
package com.telraria.magicbox.authentication.presenter;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.contract.LoginContract;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.ActivateProductResponse;
import com.telraria.magicbox.authentication.model.GetAESKeyResponse;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.GoogleClassroomLoginRequest;
import com.telraria.magicbox.authentication.model.LTILoginRequest;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.SSOGetTokenRequest;
import com.telraria.magicbox.authentication.model.SSOLoginRequest;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.filters.model.FilterRequest;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.model.SchoolConfigResponse;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LoginPresenter implements LoginContract.Presenter, WebServiceListener {
    /**
     * Screen callbacks; several handlers also cast this to LoginActivity, so the view must be that
     * activity for those paths to work.
     */
    private LoginContract.View view;
    /**
     * Built by doLogin and kept until token validation decides whether to send it;
     * encryptCredentials rewrites its email and password in place, so after that step it no longer
     * holds the typed text.
     */
    private GetTokenRequest getTokenRequest;
    private SSOGetTokenRequest ssoGetTokenRequest;
    private static String TAG = "MAGICBOX_LOGINPRESENTER";
    /**
     * Fixed tenant name written into every Google Classroom, SSO and LTI request.
     */
    private String tenant = "videeya";
    /**
     * Set to true only when product activation returns licence code 781; nothing in this class
     * resets it.
     */
    public boolean Show781ErrorAtHomePage = false;
    /**
     * Product ids from the last activation reply; replaced by a new empty list at the start of
     * validateActivateProductResponse and read again by parseMyResourcesCatalogueResponse when the
     * catalogue has products.
     */
    ArrayList<String> assignedArray;

    public LoginPresenter(LoginContract.View view) {
        this.view = view;
    }

    /**
     * Entry point for password login. The raw password is kept in AppConstants.LOGIN_PASSWORD
     * because validateGetTokenResponse later persists it with the user name; with no connection
     * only dialog 1 is shown and no request starts. The SSO handler also calls this with an empty
     * password after a successful token.
     */
    @Override
    public void login(String userName, String password) {
        if (AppUtil.isInternetAvailableOnDevice()) {
            AppConstants.LOGIN_PASSWORD = password;
            doLogin(userName, password);
        } else {
            view.showDialogMessage(1, 0);
        }
    }
    /**
     * Sends Google Classroom credentials and access token straight to the token service, skipping
     * the tenant and token-validation steps; the reply is handled by validateGetTokenResponse like
     * a password login. No connectivity check is made here.
     */
    @Override
    public void googleClassroomLogin(String userName, String password, String accessToken) {
        GoogleClassroomLoginRequest request = new GoogleClassroomLoginRequest();
        request.object.userName = userName;
        request.object.password = password;
        request.object.tenant = tenant;
        request.object.googleClassroomSO.accessToken = accessToken;
        // The service flag is sent as the string "true", not as a boolean.
        request.object.googleClassroomSO.isAccessToken = "true";
        encryptCredentials(request);
        WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_GOOGLE_CLASSROOM_SSO, this).getData(request);
    }

    /**
     * Keeps the plain credentials in getTokenRequest for later, then starts the chain with tenant
     * configuration. When the application has no web constants instance nothing is sent, so the
     * view gets no reply and no progress change.
     */
    private void doLogin(String userName, String password) {
        getTokenRequest = new GetTokenRequest();
        getTokenRequest.object.email = userName;
        getTokenRequest.object.password =  password;

        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_TENANT_CONFIGURATION, this).getData();
        }
    }

    /**
     * Called as each request starts, so the progress indicator is shown again for every step of
     * the chain.
     */
    @Override
    public void onServiceBegin(int serviceId) {
        view.showProgress();
    }

    /**
     * Routes every successful reply by service id. Each cast assumes WebManager builds the
     * matching response type for that id; ids not listed, such as the SCORM and external-links
     * services, get no handling here. Google Classroom shares the password token handler, while
     * SSO and LTI share the SSO handler.
     */
    @Override
    public void onServiceSuccess(MasterResponse resp, int serviceId) {
        if (serviceId == StaticWebConstants.WS_CODE_TENANT_CONFIGURATION) {
            hitNextWebService(resp, serviceId);

        } else if (serviceId == StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION) {
            hitNextWebService(resp, serviceId);
            // Set after the token-validation request has been issued; it does not wait for that
            // reply.
            AppConstants.RESOURCE = AppUtil.getDefaultResourcesOption();

        } else if (serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
            validateValidateTokenResponse(((ValidateTokenResponse) resp));

        } else if (serviceId == StaticWebConstants.WS_CODE_GET_TOKEN) {
            validateGetTokenResponse(((GetTokenResponse) resp));

        } else if (serviceId == StaticWebConstants.WS_CODE_GET_AES_KEY) {
            validateAESKeyResponse(((GetAESKeyResponse) resp));

        } else if (serviceId == StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT) {
            validateActivateProductResponse((ActivateProductResponse) resp);

        } else if (serviceId == StaticWebConstants.WS_CODE_GET_NOTIFICATION) {
            validateNotificationResponse((NotificationResponse) resp);

        } else if (serviceId == StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT) {
            validateNotificationCountDetailsResponse((NotificationCountResponse) resp);

        } else if (serviceId == StaticWebConstants.WS_CODE_GET_FILTER) {
            validateFilterResponse((FilterResponse) resp);

        }  else if (serviceId == StaticWebConstants.WS_CODE_READER_CONFIG) {
            // The reader configuration content is not examined; its arrival only triggers the
            // school configuration request, the final step before success is reported.
            callSchoolConfigService();
        }
        else if (serviceId == StaticWebConstants.WS_CODE_MY_RESOURCES) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) resp);

        }else if (serviceId == StaticWebConstants.WS_CODE_SCHOOL_CONFIG) {
            validateSchoolConfigResponse((SchoolConfigResponse) resp);
        }else if (serviceId == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_GOOGLE_CLASSROOM_SSO) {
            validateGetTokenResponse(((GetTokenResponse) resp));

        }  else if(serviceId == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SSO) {
            validateGetTokenResponseForSSOLogin(((GetTokenResponse) resp));
        }
        else if(serviceId == StaticWebConstants.WS_CODE_GET_TOKEN_VIA_LTI) {
            validateGetTokenResponseForSSOLogin(((GetTokenResponse) resp));
        }
    }

    /**
     * A failing request at any step ends the chain: progress is hidden and the message shown, with
     * no retry.
     */
    @Override
    public void onServiceError(String errorMessage, int requestResponseIdentifier, int responseCode) {
        view.hideProgress();
        view.showError(errorMessage);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int requestResponseIdentifier) {
    }

    /**
     * Advances the fixed configuration steps: tenant configuration leads to module configuration,
     * which leads to token validation. Other ids do nothing, and resp is not read.
     */
    public void hitNextWebService(MasterResponse resp, int serviceId) {
        switch (serviceId) {
            case StaticWebConstants.WS_CODE_TENANT_CONFIGURATION:
                WebManager.getService(StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION, this).getData();
                break;

            case StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION:
                WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN, this).getData();
                break;

        }
    }

    /**
     * Stores the AES key both in the global used by the current session and in persistence, so
     * callAESKeyCheck can reuse it on later logins; replies without code 200 leave both unchanged.
     */
    private void validateAESKeyResponse(GetAESKeyResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.innerObjects.code, 200)) {
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = resp.innerObjects.publicKey;
                PersistenceManager.setAESEncryptionKey(resp.innerObjects.publicKey);
            }
        }
    }

    /**
     * Saves the whole filter reply as JSON at PRODUCT_FILTER_DATA_PATH; teacher and
     * individual-teacher logins also load it into AppUtil's filter data before HomeActivity
     * rebuilds its static list. Replies without code 200 change nothing.
     */
    private void validateFilterResponse(FilterResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.innerObjects.code, 200)) {
                AppLogs.d(TAG, "-------------Validate Filter Response.------------");
                Gson gson = new Gson();
                String jsonData = gson.toJson(resp);
                AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, jsonData);
                if (MagicBoxApp.loginDetails.isIndividualTeacher() || MagicBoxApp.loginDetails.isTeacher())
                    AppUtil.setFiltersData();
                HomeActivity.initializeFilterListData();
            }
        }
    }
    /**
     * Continues after the My Resources catalogue when activation gave no usable product ids. A
     * non-null, non-empty product list stores assignedArray (the ids kept from activation, not the
     * catalogue's products) and fetches notifications. A null list with code 780 or 333 logs the
     * user out locally and shows dialog 6 with code 781. A non-null empty list, or any other code,
     * ends the chain here; exceptions such as a null innerObjects are only printed.
     */
    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse resp) {
        try{
            if(resp.innerObjects.products!=null){
                if (resp.innerObjects.products.size() > 0) {
                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                    PersistenceManager.setAssignedBookIds(assignedArray);
                    callNotificationService();
                }
            }else if (resp.innerObjects.code == 780 || resp.innerObjects.code == 333) {
                {
                    view.hideProgress();
                    clearPreferencesData();
                    view.showDialogMessage(6, 781);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Performs the same saving as validateFilterResponse without refreshing HomeActivity, then
     * reports login success to the view whatever the reply held.
     */
    private void validateReaderConfigResponse(FilterResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.innerObjects.code, 200)) {
                AppLogs.d(TAG, "-------------Validate Filter Response.------------");
                Gson gson = new Gson();
                String jsonData = gson.toJson(resp);
                AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, jsonData);
                if (MagicBoxApp.loginDetails.isIndividualTeacher() || MagicBoxApp.loginDetails.isTeacher())
                    AppUtil.setFiltersData();
            }
        }
        view.onLoginSuccess();
        view.hideProgress();
    }

    /**
     * Records whether notifications exist: code 200 sets the flag and saves the JSON, 2019 clears
     * it, and other codes keep its previous value. Whatever the reply, even an empty one, it then
     * issues five follow-up requests one after another.
     */
    public void validateNotificationResponse(NotificationResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (resp.innerObjects.code == 200) {
                AppConstants.isNotificationAvailable = true;
                Gson gson = new Gson();
                String jsonData = gson.toJson(resp);
                PersistenceManager.saveNotificationsData(jsonData, false);
            } else if (resp.innerObjects.code == 2019)
                AppConstants.isNotificationAvailable = false;
        }
        // Only the reader configuration request leads on to login success; the other four replies
        // are stored by their own handlers or not handled at all, and nothing waits for them.
        callNotificationCountService();
        callFilterService();
        callScormLaunchDataService();
        callExternalLinksService();
        callReaderConfigService();
    }
    /**
     * Skipped when no web constants instance exists, in which case onLoginSuccess is never
     * reached.
     */
    private void callSchoolConfigService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_SCHOOL_CONFIG, this).getData();
        }
    }

    /**
     * Persists the count reply as JSON when the count is zero or more; a negative count leaves the
     * saved data as it was.
     */
    public void validateNotificationCountDetailsResponse(NotificationCountResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (resp.innerObjects.notificationcount >= 0) {
                Gson gson = new Gson();
                String jsonData = gson.toJson(resp);
                PersistenceManager.setNotificationCountData(jsonData);
            }
        }
    }

    /**
     * Last step of every successful chain. With code 200 the school's nuclei visibility is written
     * into the tenant module configuration; otherwise nothing is stored, but login success is
     * reported either way.
     */
    public void validateSchoolConfigResponse(SchoolConfigResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.getObject().getCode().intValue(), 200)) {
                PersistenceManager.updateTenantModuleConfigurationDetails(resp.getObject().getNucleiVisibility().getVisibilty());
            }
        }
        view.onLoginSuccess();
        view.hideProgress();
    }

    /**
     * Code 200 means the stored token is accepted, so the token request is skipped and product
     * activation runs from persisted details. Any other code encrypts the pending credentials and
     * requests a new token.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.innerObjects.code, 200)) {
                callActivateProductService();
            } else {
                // Must run before sending: it swaps email and password for their encrypted forms
                // in place and adds device type, tenant id and the IV.
                encryptCredentials(getTokenRequest);
                WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN, this).getData(getTokenRequest);
            }
        }
    }

    /*To get the Filter Details for Product*/
    private void callFilterService() {
        // A new FilterRequest is sent without any fields set here.
        FilterRequest request = new FilterRequest();
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_FILTER, this).getData(request);
        }
    }
    private void callScormLaunchDataService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_SCORM_DATA, this).getData();
        }
    }
    private void callExternalLinksService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_EXTERNAL_LINKS, this).getData();
        }
    }
    private void callReaderConfigService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_READER_CONFIG, this).getData();
        }
    }

    /**
     * Unlike the other request helpers, this one does not check for a web constants instance.
     */
    private void callMyResourcesCatalogueWebService() {
        WebManager.getService(StaticWebConstants.WS_CODE_MY_RESOURCES, this).getData();
    }
    /**
     * Handles the token reply for SSO and LTI logins. An empty reply shows dialog 1 when offline
     * or dialog 2 with code 103. Code 200 for a SCREEN_ONE or SCREEN_TWO user persists the
     * session, fills the view's SSO fields and restarts the normal chain through login. Codes
     * 3001, 10000 and 11001 show an alert with AppUtil's message for that code; any other code
     * only hides progress.
     */
    public void validateGetTokenResponseForSSOLogin(GetTokenResponse resp) {
            if (AppUtil.isObjectEmpty(resp)) {
                if (!AppUtil.isInternetAvailableOnDevice())
                    view.showDialogMessage(1, 0);
                else
                    view.showDialogMessage(2, 103);
                view.hideProgress();
                return;
            }
            switch (resp.objectClass.code) {
                case 200:
                    AppLogs.e("Partner SSO Successfully login. and verified token");
                    // Only SCREEN_ONE and SCREEN_TWO users continue, the same rule as in
                    // validateGetTokenResponse.
                    if (AppUtil.isEqual(resp.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")
                            || AppUtil.isEqual(resp.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO") ) {
                        PersistenceManager.persistLoginDetails(resp);
                        // The session password global is set to the user id rather than a typed
                        // password.
                        AppConstants.LOGIN_PASSWORD = resp.objectClass.userDetail.id;
                        // The persisted password is empty, so the login call below passes an empty
                        // password, which encryptCredentials then replaces with this same
                        // persisted value.
                        PersistenceManager.setUserLoginDetails(resp.objectClass.userDetail.userName, "");
                        setLoginInfo(resp);
                        setLoginTime();
                        view.setSSOuserName(PersistenceManager.getUserLoginDetails("userName"));
                        view.setSSOPassword(PersistenceManager.getUserLoginDetails("password"));
                        login(PersistenceManager.getUserLoginDetails("userName"),"");
                    } else {
                        // Users of other view types only get the stored user name filled in; no
                        // login request is made.
                        view.setSSOuserName(PersistenceManager.getUserLoginDetails("userName"));

                    }
                    break;
                case 3001:
                    view.hideProgress();
                    // The view is cast to LoginActivity for the dialog's context and strings, so
                    // this branch requires the view to be that activity.
                    UIUtil.showAlertDialog((LoginActivity) view, -1, ((LoginActivity) view).getString(R.string.app_name), AppUtil.getErrorMessage(3001), null, null, null, null, null, ((LoginActivity) view).getString(R.string.text_ok), false);
                    view.hideProgress();
                    break;
                case 10000:
                    view.hideProgress();
                    UIUtil.showAlertDialog((LoginActivity) view, -1, ((LoginActivity) view).getString(R.string.app_name), AppUtil.getErrorMessage(10000), null, null, null, null, null, ((LoginActivity) view).getString(R.string.text_ok), false);
                    view.hideProgress();
                    break;
                case 11001:
                    view.hideProgress();
                    UIUtil.showAlertDialog((LoginActivity) view, -1, ((LoginActivity) view).getString(R.string.app_name), AppUtil.getErrorMessage(11001), null, null, null, null, null, ((LoginActivity) view).getString(R.string.text_ok), false);
                    view.hideProgress();
                    break;
                default:
                    view.hideProgress();
                    break;
            }
        }
    /**
     * Handles the token reply for password and Google Classroom logins. An empty reply shows
     * dialog 1 when offline or dialog 2 with code 103, then clears the fields. Code 200 for a
     * SCREEN_ONE or SCREEN_TWO user persists the session and branches on login type: teachers and
     * students go on to the AES key and product activation, publishers open the publisher view.
     * Other view types get dialog 4; any code other than 200 shows dialog 3 with that code and
     * clears only the password.
     */
    public void validateGetTokenResponse(GetTokenResponse resp) {
        if (AppUtil.isObjectEmpty(resp)) {
            if (!AppUtil.isInternetAvailableOnDevice())
                view.showDialogMessage(1, 0);
            else
                view.showDialogMessage(2, 103);
            view.clearFields();
            view.hideProgress();
            return;
        }
        switch (resp.objectClass.code) {
            case 200:
                /* Only the SCREEN_ONE and SCREEN_TWO views are allowed to log in */
                if(AppUtil.isEqual(resp.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")
                        || AppUtil.isEqual(resp.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO") ) {
                    PersistenceManager.persistLoginDetails(resp);
                    // Pairs the user name with the raw password kept by login, so later steps and
                    // logins can read it from persistence.
                    PersistenceManager.setUserLoginDetails(resp.objectClass.userDetail.userName, AppConstants.LOGIN_PASSWORD);
                    setLoginInfo(resp);
                    setLoginTime();
                    AppLogs.e("before entering");
                    // Login types other than teacher, student or publisher get no further request
                    // or view call.
                    if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_TEACHER
                            || MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
                        // Issued right before activation without waiting for it; if the key must
                        // be fetched, it arrives separately through validateAESKeyResponse.
                        callAESKeyCheck();
                        AppLogs.e("after entering");
                        callActivateProductService();
                    } else if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_PUBLISHER) {
                        view.hideProgress();
                        view.clearPassword();
                        // Publishers skip the AES key, activation and notifications and go
                        // straight to their own view.
                        view.startPublisherView(true);
                    }
                } else {
                    view.showDialogMessage(4, 0);
                    view.hideProgress();
                    view.clearFields();
                }
                break;
            default:
                view.hideProgress();
                view.showDialogMessage(3, resp.objectClass.code);
                view.clearPassword();
                break;
        }
    }
    /* Call for get All Notifications*/

    private void callNotificationService() {
        // The user name comes from the persisted login details saved with the token, not from the
        // typed name.
        NotificationRequest request = new NotificationRequest();
        request.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION, this).getData(request);
        }
    }

    private void callNotificationCountService() {
        NotificationRequest request = new NotificationRequest();
        request.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT, this).getData(request);
        }
    }

    /**
     * Decides, from the licence reply, whether the user's product ids are known or must be looked
     * up through My Resources. An empty reply shows dialog 1 or dialog 2 with code 103 and clears
     * the fields.
     */
    public void validateActivateProductResponse(ActivateProductResponse resp) {
        // Reset first so each activation starts with no ids; for login types other than student or
        // teacher it stays empty and the My Resources branch below is taken.
        assignedArray = new ArrayList<String>();
        if (AppUtil.isObjectEmpty(resp)) {
            if (!AppUtil.isInternetAvailableOnDevice())
                view.showDialogMessage(1, 0);
            else
                view.showDialogMessage(2, 103);
            view.clearFields();
            view.hideProgress();
            return;
        }
        try {
            if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT
                    || MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_TEACHER) {
                AppConstants.LICENSE_KEYCODE = resp.licensingSrvRes.code;
                switch (resp.licensingSrvRes.code) {
                    case 200:
                        // A null list leaves assignedArray empty, so code 200 without products
                        // still goes to My Resources.
                        if(resp.licensingSrvRes.productsIds.listProductId!=null) {
                            assignedArray = resp.licensingSrvRes.productsIds.listProductId;
                        }
                        break;
                    case 778:
                    case 780:
                    case 405:
                    case 500:
                        break;
                    // Code 779 hides progress, shows dialog 7 and clears the saved login and AES
                    // key, yet the check below still sends it on to My Resources when that is
                    // visible.
                    case 779:
                        view.hideProgress();
                        view.showDialogMessage(7, resp.licensingSrvRes.code);
                        clearPreferencesData();
                        break;
                    // Code 781 sets Show781ErrorAtHomePage instead of showing a dialog here, and
                    // the flow continues.
                    case 781:
                        view.hideProgress();
                        Show781ErrorAtHomePage = true;
                        break;
                    case 3005:
                        view.showDialogMessage(5, 3005);
                        break;
                    case 10000:
                        break;
                    default:
                        break;
                }
            }

            // Example: code 200 with ids ["a", "b"] has size 2 and is none of 781, 783 or 779, so
            // the ids are stored and notifications fetched; code 200 with no ids, or 781 with ids,
            // goes to My Resources. When the tenant hides My Resources, that branch sends nothing
            // more.
            if (0 == assignedArray.size() || resp.licensingSrvRes.code == 781 || resp.licensingSrvRes.code == 783
                    || resp.licensingSrvRes.code == 779) {
                if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                    callMyResourcesCatalogueWebService();
                }
            } else {
                MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                PersistenceManager.setAssignedBookIds(assignedArray);
                callNotificationService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out locally: clears the login-present flag and licence code, and removes the persisted
     * login details and AES key.
     */
    private void clearPreferencesData() {
        AppConstants.isLoginDetailsPresent = false;
        AppConstants.LICENSE_KEYCODE =0;
        PersistenceManager.removeLoginDetails(MagicBoxApp.appContext);
        PersistenceManager.resetAESEncryptionKey(MagicBoxApp.appContext);
    }

    /**
     * Builds the activation request entirely from persisted login and tenant details, so it relies
     * on persistLoginDetails having run, or on details from an earlier session when token
     * validation succeeds. The device type follows the portrait_only resource: "Android-phone"
     * when it is true, "android" otherwise.
     */
    private void callActivateProductService() {
        ActivateProductRequest request = new ActivateProductRequest();
        TenantManager.getInstance();
        String deviceType =MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                ? "Android-phone" : "android";
        request.activation.userName = PersistenceManager.getLoginDetails("userName");
        request.activation.deviceType = deviceType;
        request.activation.uuid = AppUtil.getDeviceUUID();

        request.activation.tenantName = PersistenceManager.getLoginDetails("tenantName");
        request.activation.appId =PersistenceManager.getTenantDetails("appId");
        request.activation.token = PersistenceManager.getLoginDetails("token");

        request.activation.deviceName =  AppUtil.getDeviceName();
        request.activation.osVersion =  AppUtil.getOSVersion();
        // The version code is concatenated with an empty string to turn it into text.
        request.activation.appVersion =  ""+ AppUtil.getAppVersionCode();
        request.activation.version = AppConstants.version;
        WebManager.getService(StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT, this).getData(request);
    }

    /**
     * Copies the request password into LoginDetailsManager; after a password login this is the
     * encrypted form written by encryptCredentials. Then sets one role flag from the user type: an
     * unknown type sets none, and flags are only set to true here, never cleared. The device view
     * name is stored for every type.
     */
    public void setLoginInfo(GetTokenResponse response) {
        if (getTokenRequest != null)
            LoginDetailsManager.userPassword = getTokenRequest.object.password;
        switch (response.objectClass.userDetail.type) {
            case "SCHOOL_ADMIN":
                LoginDetailsManager.setSchoolAdmin(true);
                break;
            case "LEARNER":
                LoginDetailsManager.setStudent(true);
                break;
            case "IND_USER":
                LoginDetailsManager.setIndividualUser(true);
                break;
            case "IND_TEACHER":
                LoginDetailsManager.setIndividualTeacher(true);
                break;
            case "TEACHER":
                LoginDetailsManager.setTeacher(true);
                break;
            case "ECOM_USER":
                LoginDetailsManager.setEcomUser(true);
                break;
            case "IND_LEARNER":
                LoginDetailsManager.setIndividualLearner(true);
                break;
            case "DISTRICT_ADMIN":
                LoginDetailsManager.setDistrictAdmin(true);
                break;
        }
        LoginDetailsManager.setViewType(response.objectClass.userDetail.userAttribute.deviceViewName);
    }

    /**
     * Stores the current local time, formatted with DATE_FORMAT_1, as the login time.
     */
    public void setLoginTime() {
        Calendar c = Calendar.getInstance();
        AppLogs.e("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);
        PersistenceManager.setLoginTime(df.format(c.getTime()));
    }


    /**
     * Reuses a persisted AES key when one is stored; otherwise requests it, and
     * validateAESKeyResponse fills both the global and persistence. A null value from persistence
     * throws inside the try, is printed, and leaves the key unset.
     */
    public void callAESKeyCheck() {
        try {
            String key = PersistenceManager.getAESEncryptionKey();
            if (key.equals("")) {
                WebManager.getService(StaticWebConstants.WS_CODE_GET_AES_KEY, this).getData();
            } else {
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts email and password with a fresh IV from generateRandomIV(32) and a key hashed from
     * that IV, then adds device type, the persisted tenant name and the IV as key. An empty
     * password is first replaced by the persisted one, which is how the SSO empty-password login
     * gets a value. The request is changed in place and also returned; if anything throws, the
     * exception is printed and fields already rewritten stay rewritten.
     */
    private GetTokenRequest encryptCredentials(GetTokenRequest request) {
        if (AppUtil.isStringEmpty(request.object.password))
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            request.object.email = encrypt.encrypt(request.object.email, passWordKey, passWordIv);
            request.object.password = encrypt.encrypt(request.object.password, passWordKey, passWordIv);
            request.object.deviceType = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";
            request.object.tenantID = PersistenceManager.getUserLoginDetails("tenantName");
            request.object.key = passWordIv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
    /**
     * Uses the same scheme for Google Classroom, but only user name and password are encrypted,
     * the IV is not attached to the request, and the tenant is reset to the fixed field.
     */
    private GoogleClassroomLoginRequest encryptCredentials(GoogleClassroomLoginRequest googleClassroomLoginRequest) {
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            googleClassroomLoginRequest.object.userName = encrypt.encrypt(googleClassroomLoginRequest.object.userName, passWordKey, passWordIv);
            googleClassroomLoginRequest.object.password = encrypt.encrypt(googleClassroomLoginRequest.object.password, passWordKey, passWordIv);
            googleClassroomLoginRequest.object.tenant = tenant;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return googleClassroomLoginRequest;
    }

    /**
     * Saves the SSO access token, reads it back and uses it as both user name and password, then
     * sends an SSO token request with deep linking on. The view must be a LoginActivity, which
     * serves as the context for the stored key.
     */
    public void startLoginWithSso(String token) {
        PersistenceManager.setSsoKey((LoginActivity) view, token);
        String ssoUserName = PersistenceManager.getSsoKey((LoginActivity) view);
        String ssoPassword = PersistenceManager.getSsoKey((LoginActivity) view);
        SSOLoginRequest request = new SSOLoginRequest();
        request.object.userName = ssoUserName;
        request.object.password = ssoPassword;
        request.object.tenant = tenant;
        request.object.campionSO.accessToken = token;
        request.object.campionSO.isDeepLinking = true;
        encryptCredentials(request);
        WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SSO, this).getData(request);
    }
    /**
     * The first argument is the LTI access token; it is saved as the SSO key and sent both as
     * password and as the appLinkSO token. The reply goes through the SSO handler.
     */
    public void startLoginWithLTI(String password, String userName) {
        PersistenceManager.setSsoKey((LoginActivity) view, password);
        LTILoginRequest request = new LTILoginRequest();
        request.object.userName = userName;
        request.object.password = password;
        request.object.tenant = tenant;
        request.object.device = "android";
        request.object.appLinkSO.accessToken = password;
        encryptCredentials(request);
        WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_LTI, this).getData(request);
    }


    /**
     * Encrypts user name and password with a fresh IV and IV-derived key, and stores the IV in key
     * next to the fixed tenant.
     */
    private SSOLoginRequest encryptCredentials(SSOLoginRequest request) {
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            request.object.userName = encrypt.encrypt(request.object.userName, passWordKey, passWordIv);
            request.object.password = encrypt.encrypt(request.object.password, passWordKey, passWordIv);
            request.object.tenant = tenant;
            request.object.key = passWordIv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
    /**
     * Works like the SSO version, but the password field is overwritten with the encrypted access
     * token rather than the current password; startLoginWithLTI sets both to the same value.
     */
    private LTILoginRequest encryptCredentials(LTILoginRequest request) {
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            request.object.userName = encrypt.encrypt(request.object.userName, passWordKey, passWordIv);
            request.object.password = encrypt.encrypt(request.object.appLinkSO.accessToken, passWordKey, passWordIv);
            request.object.tenant = tenant;
            request.object.key = passWordIv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }



}
