/*
 * Runs a sync for the home screen as a chain of asynchronous web calls, each started from the
 * success callback of the one before. sync checks connectivity and starts tenant configuration.
 * Its success leads to module configuration, then token validation, an optional new token and
 * product activation. Activation leads to either the My Resources catalogue or notifications, and
 * notifications in turn start notification count, filters, SCORM data and external links.
 * onServiceSuccess is the single dispatcher that routes each response by service id, and the login
 * request, the isSync flag and the assigned product ids are kept in fields so later steps can read
 * what earlier steps set.
 */
package com.telraria.magicbox.home.presenter;

import android.view.View;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.ActivateProductResponse;
import com.telraria.magicbox.authentication.model.GetAESKeyResponse;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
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
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.library.filters.model.FilterRequest;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SyncPresenter extends HomePresenter implements HomeContract.SyncPresenter, WebServiceListener {

    /**
     * Screen callbacks for progress, dialogs and UI refresh; the same view is also passed to the
     * superclass constructor.
     */
    private HomeContract.View view;
    private HomePresenter hp;
    private static String TAG = "MAGICBOX_LOGINPRESENTER";
    /**
     * Built in doLogin and reused later: encryptCredentials rewrites it in place before the token
     * request, and setLoginInfo reads its password field.
     */
    private GetTokenRequest getTokenRequest;
    /**
     * Set to true by sync and passed to encryptCredentials, which only encrypts the email and
     * password when it is true.
     */
    public boolean isSync = false;

    /**
     * Product ids granted by activation; replaced with a new empty list at the start of every
     * activation response, then read again by the filter and My Resources handlers.
     */
    ArrayList<String> assignedArray;

    public SyncPresenter(HomeContract.View view) {
        super(view);
        this.view = view;
        hp = new HomePresenter(view);
    }

    /**
     * Stamps the login time before the connectivity check, so it is stored even when offline;
     * offline shows dialog type 1 with code 0 and starts no request.
     */
    @Override
    public void sync(String userName, String password) {
        isSync = true;
        setLoginTime();
        boolean isInternetAvailableOnDevice = AppUtil.isInternetAvailableOnDevice();

        if (isInternetAvailableOnDevice) {
            doLogin(userName, password);
        } else {
            view.showDialogMessage(1, 0, false);

        }

    }


    /**
     * Stores the credentials in the shared token request without sending them; only tenant
     * configuration is requested here. The credentials are sent later, only if token validation
     * does not return 200. Nothing is requested when the app has no web constants instance.
     */
    private void doLogin(String userName, String password) {

        getTokenRequest = new GetTokenRequest();
        getTokenRequest.object.email = userName;
        getTokenRequest.object.password = password;

          if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_TENANT_CONFIGURATION, this).getData();
        }
    }


    /**
     * Decides whether a request shows the progress overlay: the four ids listed below run
     * silently, and every other id shows progress with the library populate text, so a new service
     * id gets the overlay unless it is added to that list.
     */
    @Override
    public void onServiceBegin(int serviceId) {

        switch (serviceId) {
            case StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT:
            case StaticWebConstants.WS_CODE_GET_NOTIFICATION:
            case StaticWebConstants.WS_CODE_GET_FILTER:
            case StaticWebConstants.WS_CODE_READER_CONFIG:
                // these services run without the progress overlay
                break;
            default:
                view.showProgress();
                view.updateProgress(MagicBoxApp.getAppInstance().getResources().getString(R.string.text_library_populate));
                break;
        }
    }


    /**
     * Routes each successful response by service id, casting it to the response type of that
     * service. Ids with no branch here, such as SCORM data and external links, get no handling in
     * this class.
     */
    @Override
    public void onServiceSuccess(MasterResponse t, int serviceId) {

        if (serviceId == StaticWebConstants.WS_CODE_TENANT_CONFIGURATION) {
            hitNextWebService(t, serviceId);
        } else if (serviceId == StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION) {
            // Module configuration success first queues token validation, then resets the filter
            // list and checks the title button in the library fragment, coloured with the primary
            // colour.
            hitNextWebService(t, serviceId);
            HomeActivity.initializeFilterListData();
            LibraryFragment.mTitleButton.setChecked(true);
            LibraryFragment.mTitleButton.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimary));
        } else if (serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
            validateValidateTokenResponse((ValidateTokenResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_TOKEN) {
            validateGetTokenResponse((GetTokenResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_AES_KEY) {
            validateAESKeyResponse((GetAESKeyResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT) {
            validateActivateProductResponse((ActivateProductResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_NOTIFICATION) {
            validateNotificationResponse((NotificationResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT) {
            validateNotificationCountDetailsResponse((NotificationCountResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_FILTER) {
            validateFilterResponse((FilterResponse) t);
        } else if (serviceId == StaticWebConstants.WS_CODE_READER_CONFIG) {
            // Reader configuration only closes the overlay; its response is not parsed here.
            view.hideProgress();
        } else if (serviceId == StaticWebConstants.WS_CODE_MY_RESOURCES) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) t);
        }

    }

    @Override
    public void onServiceError(String message, int serviceId, int status) {
        // Any failing service, whatever its id or status, hides progress and shows dialog type 3
        // with code 503; no further request is started, so the chain stops at the failed step.
        view.hideProgress();
        view.showDialogMessage(3, 503, false);
    }

    @Override
    public void onValidationError(ValidationError[] errorMessageArray, int serviceId) {

    }


    /**
     * Advances the first two steps of the chain: tenant configuration leads to module
     * configuration, and module configuration refreshes both this view and the library view before
     * starting token validation. Other ids do nothing.
     */
    public void hitNextWebService(MasterResponse response, int serviceid) {
        switch (serviceid) {
            case StaticWebConstants.WS_CODE_TENANT_CONFIGURATION:
                WebManager.getService(StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION, this).getData();
                break;

            case StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION:
                view.refreshUIElements();
                LibraryPresenter.view.refreshUIElements();
                WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN, this).getData();
                break;
        }
    }

    /**
     * A 200 response stores the key both in memory and in persistence, so callAESKeyCheck can
     * reuse it on a later sync instead of fetching it again. Other codes change nothing.
     */
    private void validateAESKeyResponse(GetAESKeyResponse response) {
        if (!AppUtil.isObjectEmpty(response) && AppUtil.isEqual(response.innerObjects.code, 200)) {
            AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = response.innerObjects.publicKey;
            PersistenceManager.setAESEncryptionKey(response.innerObjects.publicKey);
        }
    }

    /**
     * On a 200 response, replaces the stored filter file with the whole response as JSON and, for
     * teachers and individual teachers, loads the filter data from it.
     */
    private void validateFilterResponse(FilterResponse filterResponse) {
        if (!AppUtil.isObjectEmpty(filterResponse) && AppUtil.isEqual(filterResponse.innerObjects.code, 200)) {
            AppLogs.d(TAG, "-------------Validate Filter Response.------------");
            Gson gson = new Gson();
            String filterJson = gson.toJson(filterResponse);
            // The old file is deleted only when serialization produced text; the new file is
            // written either way.
            if (filterJson != null) {
                AppUtil.deleteFile(AppConstants.PRODUCT_FILTER_DATA_PATH);
            }
            AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, filterJson);

            if (MagicBoxApp.loginDetails.isIndividualTeacher() || MagicBoxApp.loginDetails.isTeacher()) {
                AppUtil.setFiltersData();
            }
        }

        // Without a licence the library is the user's My Resources (HomePresenter fetches them).
        if (assignedArray.size()>0 || TenantSettingsManager.getInstance().isMyResourcesVisible()) {
            // Runs whatever the filter response code was: a non-empty assignment or a visible My
            // Resources setting loads the product catalogue through the home activity's presenter.
            HomeActivity.homePresenter.callProductCatalogueWebService();
        } else {
            // With no assigned ids and My Resources hidden, the library shows its no-data layout
            // and progress ends here.
            LibraryFragment.recyclerView.setVisibility(View.GONE);
            LibraryFragment.relativeLayout_noData.setVisibility(View.VISIBLE);
            view.hideProgress();
        }
    }

    /**
     * Same storage steps as validateFilterResponse, writing to the same filter data path, without
     * the catalogue step that follows there.
     */
    private void validateReaderConfigResponse(FilterResponse filterResponse) {
        if (!AppUtil.isObjectEmpty(filterResponse) && AppUtil.isEqual(filterResponse.innerObjects.code, 200)) {
            AppLogs.d(TAG, "-------------Validate Filter Response.------------");
            Gson gson = new Gson();
            String filterJson = gson.toJson(filterResponse);
            if (filterJson != null) {
                AppUtil.deleteFile(AppConstants.PRODUCT_FILTER_DATA_PATH);
            }
            AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, filterJson);
            if (MagicBoxApp.loginDetails.isIndividualTeacher() || MagicBoxApp.loginDetails.isTeacher()) {
                AppUtil.setFiltersData();
            }
        }
    }

    /**
     * Code 200 marks notifications available and saves them; 2019 clears the flag; any other code
     * leaves the flag as it was.
     */
    public void validateNotificationResponse(NotificationResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (response.innerObjects.code == 200) {
                AppConstants.isNotificationAvailable = true;
                PersistenceManager.saveNotificationsData(new Gson().toJson(response), false);
            } else if (response.innerObjects.code == 2019) {
                AppConstants.isNotificationAvailable = false;
            }
        }
        // These four requests start whatever the response was, even when it was empty, which is
        // how the chain reaches the filter step.
        callNotificationCountService();
        callFilterService();
        callScormLaunchDataService();
        callExternalLinksService();
    }

    /**
     * Code 780 stops the chain with dialog type 6 and code 781. With products present the assigned
     * ids are stored and notifications are requested; with an empty or missing list the ids are
     * stored, progress ends unless My Resources is visible, and a dialog is flagged to show after
     * the bar hides. Any exception, including one from a null response, is printed and swallowed.
     */
    @Override
    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse response){
        try {
            if (response.innerObjects.code == 780)
            {
                view.hideProgress();
                view.showDialogMessage(6, 781, true);
            } else if (response.innerObjects.products != null) {
                if (response.innerObjects.products.size() > 0) {
                    // When this reply follows validateActivateProductResponse, assignedArray is
                    // empty here, since every activation branch that requests My Resources leaves
                    // it empty.
                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);

                    PersistenceManager.setAssignedBookIds(assignedArray);
                    callNotificationService();
                } else {
                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);

                    PersistenceManager.setAssignedBookIds(assignedArray);
                    if (!TenantSettingsManager.getInstance().isMyResourcesVisible())
                        view.hideProgress();
                    AppConstants.isShowDialogAfterHideProgressBar = true;
                }

            } else {
                MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);

                PersistenceManager.setAssignedBookIds(assignedArray);
                if (!TenantSettingsManager.getInstance().isMyResourcesVisible())
                    view.hideProgress();
                AppConstants.isShowDialogAfterHideProgressBar = true;
            }
        }catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Persists the count only when it is zero or more; a negative count or an empty response
     * leaves the stored value untouched.
     */
    public void validateNotificationCountDetailsResponse(NotificationCountResponse response) {

        if (!AppUtil.isObjectEmpty(response)) {
            if (response.innerObjects.notificationcount >= 0) {
                PersistenceManager.setNotificationCountData(new Gson().toJson(response));
            }
        }

    }


    /**
     * A 200 keeps the current token and goes straight to activation. Any other code encrypts the
     * held credentials in place and requests a new token with them; an empty response starts
     * nothing further.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse response) {

        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                callActivateProductService();

            } else {
                encryptCredentials(getTokenRequest, isSync);

                WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN, this).getData(getTokenRequest);
            }
        }


    }

    /**
     * An empty response shows the offline dialog or dialog type 2 with 103, depending on
     * connectivity. Code 200 continues only for the two accepted device view names; any other view
     * name shows dialog type 4. Code 3001 shows dialog type 3 with the true flag, and any other
     * code shows it with false.
     */
    public void validateGetTokenResponse(GetTokenResponse response) {
        if (AppUtil.isObjectEmpty(response)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0, false);
            } else {
                view.showDialogMessage(2, 103, false);
            }
            view.hideProgress();
        } else {


            switch (response.objectClass.code) {

                case 200:
                    if (AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")
                            || AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO")) {
                        // Login details are persisted before role handling, because
                        // callActivateProductService reads the token, user name and tenant name
                        // back from persistence.
                        PersistenceManager.persistLoginDetails(response);
                        setLoginInfo(response);

                        if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_TEACHER || MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
                            // Both requests start at once; the key request is asynchronous, so
                            // activation does not wait for it.
                            callAESKeyCheck();
                            callActivateProductService();
                        } else if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_PUBLISHER) {
                            // Publishers only end progress; any other login type triggers no
                            // further call.
                            view.hideProgress();


                        }

                    } else {
                        view.showDialogMessage(4, 0, false);
                        view.hideProgress();
                    }
                    break;

                case 3001:
                    view.hideProgress();

                    view.showDialogMessage(3, response.objectClass.code, true);
                    break;

                default:
                    view.hideProgress();
                    view.showDialogMessage(3, response.objectClass.code, false);

                    break;

            }
        }
    }

    public void validateActivateProductResponse(ActivateProductResponse response) {

        // Reset first, so the routing at the end sees an empty list for every code that does not
        // supply product ids.
        assignedArray = new ArrayList<>();
        if (AppUtil.isObjectEmpty(response)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0, false);
            } else {
                view.showDialogMessage(2, 103, false);
            }
            view.hideProgress();
            // The early return keeps the routing below from reading a missing response.
            return;
        } else {
            boolean isStudent = MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT;
            boolean isTeacher = MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_TEACHER;

            if (isStudent || isTeacher) {

                AppConstants.LICENSE_KEYCODE = response.licensingSrvRes.code;
                // Example outcomes: 200 with a product list stores those ids; 781 and 783 only
                // log; 10000, 778, 779, 780 and 784 store the empty list, end progress unless My
                // Resources is visible and flag a dialog; 3005 does the same but always ends
                // progress; 503 ends progress and shows dialog type 3 with that code; 405, 500 and
                // unlisted codes do nothing.
                switch (response.licensingSrvRes.code) {
                    case 200:

                        if (response.licensingSrvRes.productsIds.listProductId != null) {
                            assignedArray = response.licensingSrvRes.productsIds.listProductId;
                            MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                            PersistenceManager.setAssignedBookIds(assignedArray);
                        }
                        break;

                    case 781:
                    case 783:
                        AppLogs.e("Content size : " + AppConstants.viewIds.size());
                        break;

                    case 10000:
                    case 778:
                    case 779:
                    case 780:
                    case 784:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        if (!TenantSettingsManager.getInstance().isMyResourcesVisible())
                            view.hideProgress();
                        AppConstants.isShowDialogAfterHideProgressBar = true;
                        break;
                    case 3005:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        view.hideProgress();
                        AppConstants.isShowDialogAfterHideProgressBar = true;
                        break;
                    case 503:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        view.hideProgress();
                        view.showDialogMessage(3, response.licensingSrvRes.code, false);
                        break;
                    case 405:
                    case 500:
                        break;
                }
            }
        }
        // Runs for every login type. Codes 781, 783, 779 or an empty assignment go to My
        // Resources, but only when that setting is visible, otherwise nothing more is requested.
        // Example: a student with code 200 and three product ids requests notifications, while a
        // 200 with a null list keeps the empty list and goes to My Resources.
        if (response.licensingSrvRes.code == 781 || response.licensingSrvRes.code == 783 || response.licensingSrvRes.code == 779 || assignedArray.size()== 0) {
            if (TenantSettingsManager.getInstance().isMyResourcesVisible())
                callMyResourcesCatalogueWebService();
        } else {
            callNotificationService();
        }
    }


    /**
     * Sends an empty filter request; its reply is handled by validateFilterResponse.
     */
    private void callFilterService() {
        FilterRequest filterRequest = new FilterRequest();
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_FILTER, this).getData(filterRequest);
        }
    }


    /**
     * Like the other request helpers here, sends nothing when the app has no web constants
     * instance.
     */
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

    private void callNotificationService() {
        NotificationRequest notificationRequest = new NotificationRequest();
        // Both notification requests carry the persisted user name, not the name passed to sync.
        notificationRequest.userName = PersistenceManager.getLoginDetails("userName");

        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION, this).getData(notificationRequest);
        }
    }

    /**
     * Requests the catalogue with no body; the reply goes to parseMyResourcesCatalogueResponse.
     */
    @Override
    public void callMyResourcesCatalogueWebService() {
        WebManager.getService(StaticWebConstants.WS_CODE_MY_RESOURCES, this).getData();
    }

    private void callNotificationCountService() {
        NotificationRequest notificationRequest = new NotificationRequest();
        notificationRequest.userName = PersistenceManager.getLoginDetails("userName");

        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT, this).getData(notificationRequest);
        }
    }

    /**
     * Builds the activation request from persisted login and tenant details plus device data, so
     * the token, user name and tenant name must already be stored.
     */
    private void callActivateProductService() {



                ActivateProductRequest activateProductRequest = new ActivateProductRequest();
        activateProductRequest.activation.userName = PersistenceManager.getLoginDetails("userName");

        // Devices whose resources mark them portrait only report as a phone and others as android;
        // encryptCredentials uses the same rule.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            activateProductRequest.activation.deviceType = "Android-phone";
        } else {
            activateProductRequest.activation.deviceType = "android";
        }

        activateProductRequest.activation.uuid = AppUtil.getDeviceUUID();
        activateProductRequest.activation.tenantName = PersistenceManager.getLoginDetails("tenantName");
        activateProductRequest.activation.appId = PersistenceManager.getTenantDetails("appId");
        activateProductRequest.activation.token = PersistenceManager.getLoginDetails("token");
        activateProductRequest.activation.deviceName = AppUtil.getDeviceName();
        activateProductRequest.activation.osVersion = AppUtil.getOSVersion();
        // Concatenation turns the numeric version code into a string.
        activateProductRequest.activation.appVersion = "" + AppUtil.getAppVersionCode();
        activateProductRequest.activation.version = AppConstants.version;

        WebManager.getService(StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT, this).getData(activateProductRequest);
    }


    /**
     * On the sync path the copied password is whatever encryptCredentials left in the request, the
     * encrypted form unless that step threw. One role flag is then set from the user type; an
     * unlisted type sets none, and no flag is cleared here.
     */
    public void setLoginInfo(GetTokenResponse response) {

        LoginDetailsManager.userPassword = getTokenRequest.object.password;

        // A null type throws here, since a switch on a String dereferences it.
        switch (response.objectClass.userDetail.type) {

            case "DISTRICT_ADMIN":
                LoginDetailsManager.setDistrictAdmin(true);
                break;
            case "IND_LEARNER":
                LoginDetailsManager.setIndividualLearner(true);
                break;
            case "ECOM_USER":
                LoginDetailsManager.setEcomUser(true);
                break;
            case "TEACHER":
                LoginDetailsManager.setTeacher(true);
                break;
            case "IND_TEACHER":
                LoginDetailsManager.setIndividualTeacher(true);
                break;
            case "IND_USER":
                LoginDetailsManager.setIndividualUser(true);
                break;
            case "LEARNER":
                LoginDetailsManager.setStudent(true);
                break;
            case "SCHOOL_ADMIN":
                LoginDetailsManager.setSchoolAdmin(true);
                break;
            default:
                break;

        }

        // The view name was already checked against the two accepted names before this call.
        LoginDetailsManager.setViewType(response.objectClass.userDetail.userAttribute.deviceViewName);
    }



    /**
     * Stores the current time, formatted with AppConstants.DATE_FORMAT_1 in the default locale, as
     * the login time.
     */
    public void setLoginTime() {
        Calendar calendar = Calendar.getInstance();
        AppLogs.e("Current time => " + calendar.getTime());

        SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);
        String formattedDate = df.format(calendar.getTime());

        PersistenceManager.setLoginTime(formattedDate);
    }

    /**
     * An empty stored key triggers a fetch whose reply goes to validateAESKeyResponse; any other
     * stored key is copied back into the in-memory constant. Exceptions, such as from a null key,
     * are printed and ignored.
     */
    private void callAESKeyCheck() {
        try {
            String AESKey = PersistenceManager.getAESEncryptionKey();
            if(AESKey.equals("")) {
                WebManager.getService(StaticWebConstants.WS_CODE_GET_AES_KEY, this).getData();
            } else {
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = AESKey;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mutates the given request in place; the caller ignores the return value and sends the same
     * object.
     */
    private GetTokenRequest encryptCredentials(GetTokenRequest tokenRequest, boolean isSync) {
        // fall back to the stored password when none was supplied
        if (AppUtil.isStringEmpty(tokenRequest.object.password)) {
            tokenRequest.object.password = PersistenceManager.getUserLoginDetails("password");
        }

        try {
            EncryptPassword ep = new EncryptPassword();
            // A fresh random string of length 32 serves as the key and is also put in the
            // request's key field; its SHA256 result is passed to encrypt along with it, so each
            // request uses new values.
            String key =  ep.generateRandomIV(32);
            String hashKey = ep.SHA256(key, 32);
            // Outside sync only device type, tenant and key are set, leaving email and password as
            // given.
            if(isSync) {
                tokenRequest.object.email = ep.encrypt(tokenRequest.object.email, hashKey, key);
                tokenRequest.object.password = ep.encrypt(tokenRequest.object.password, hashKey, key);
            }

            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                tokenRequest.object.deviceType = "Android-phone";
            } else {
                tokenRequest.object.deviceType = "android";
            }

            // The tenant id comes from the persisted user login details, not from the tenant
            // configuration response.
            tokenRequest.object.tenantID = PersistenceManager.getUserLoginDetails("tenantName");
            tokenRequest.object.key = key;
        } catch(Exception ex) {
            // On an exception the request is returned with whatever fields were set before the
            // failure.
            ex.printStackTrace();
        }

        return tokenRequest;
    }

}
