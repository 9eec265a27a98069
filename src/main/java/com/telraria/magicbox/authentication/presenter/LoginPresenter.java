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
    private LoginContract.View view;
    private GetTokenRequest getTokenRequest;
    private SSOGetTokenRequest ssoGetTokenRequest;
    private static String TAG = "MAGICBOX_LOGINPRESENTER";
    private String tenant = "videeya";
    public boolean Show781ErrorAtHomePage = false;
    ArrayList<String> assignedArray;

    public LoginPresenter(LoginContract.View view) {
        this.view = view;
    }

    @Override
    public void login(String userName, String password) {
        if (AppUtil.isInternetAvailableOnDevice()) {
            AppConstants.LOGIN_PASSWORD = password;
            doLogin(userName, password);
        } else {
            view.showDialogMessage(1, 0);
        }
    }
    @Override
    public void googleClassroomLogin(String userName, String password, String accessToken) {
        GoogleClassroomLoginRequest callSerive = new GoogleClassroomLoginRequest();
        callSerive.object.userName = userName;
        callSerive.object.password = password;
        callSerive.object.tenant = tenant;
        callSerive.object.googleClassroomSO.accessToken = accessToken;
        callSerive.object.googleClassroomSO.isAccessToken = "true";
        encryptCredentials(callSerive);
        WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_GOOGLE_CLASSROOM_SSO, this).getData(callSerive);
    }

    private void doLogin(String userName, String password) {
        getTokenRequest = new GetTokenRequest();
        getTokenRequest.object.email = userName;
        getTokenRequest.object.password =  password;

        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_TENANT_CONFIGURATION, this).getData();
        }
    }

    @Override
    public void onServiceBegin(int serviceId) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse resp, int serviceId) {
        if (serviceId == 2) {
            hitNextWebService(resp, serviceId);

        } else if (serviceId == 3) {
            hitNextWebService(resp, serviceId);
            AppConstants.RESOURCE = AppUtil.getDefaultResourcesOption();

        } else if (serviceId == 4) {
            validateValidateTokenResponse(((ValidateTokenResponse) resp));

        } else if (serviceId == 5) {
            validateGetTokenResponse(((GetTokenResponse) resp));

        } else if (serviceId == 8) {
            validateAESKeyResponse(((GetAESKeyResponse) resp));

        } else if (serviceId == 6) {
            validateActivateProductResponse((ActivateProductResponse) resp);

        } else if (serviceId == 7) {
            validateNotificationResponse((NotificationResponse) resp);

        } else if (serviceId == 17) {
            validateNotificationCountDetailsResponse((NotificationCountResponse) resp);

        } else if (serviceId == 11) {
            validateFilterResponse((FilterResponse) resp);

        }  else if (serviceId == 25) {
            callSchoolConfigService();
        }
        else if (serviceId == 27) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) resp);

        }else if (serviceId == 33) {
            validateSchoolConfigResponse((SchoolConfigResponse) resp);
        }else if (serviceId == 35) {
            validateGetTokenResponse(((GetTokenResponse) resp));

        }  else if(serviceId == 28) {
            validateGetTokenResponseForSSOLogin(((GetTokenResponse) resp));
        }
        else if(serviceId == 44) {
            validateGetTokenResponseForSSOLogin(((GetTokenResponse) resp));
        }
    }

    @Override
    public void onServiceError(String errorMessage, int requestResponseIdentifier, int responseCode) {
        view.hideProgress();
        view.showError(errorMessage);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int requestResponseIdentifier) {
    }

    public void hitNextWebService(MasterResponse resp, int serviceId) {
        switch (serviceId) {
            case 2:
                WebManager.getService(StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION, this).getData();
                break;

            case 3:
                WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN, this).getData();
                break;

        }
    }

    private void validateAESKeyResponse(GetAESKeyResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.innerObjects.code, 200)) {
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = resp.innerObjects.publicKey;
                PersistenceManager.setAESEncryptionKey(resp.innerObjects.publicKey);
            }
        }
    }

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
        callNotificationCountService();
        callFilterService();
        callScormLaunchDataService();
        callExternalLinksService();
        callReaderConfigService();
    }
    private void callSchoolConfigService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_SCHOOL_CONFIG, this).getData();
        }
    }

    public void validateNotificationCountDetailsResponse(NotificationCountResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (resp.innerObjects.notificationcount >= 0) {
                Gson gson = new Gson();
                String jsonData = gson.toJson(resp);
                PersistenceManager.setNotificationCountData(jsonData);
            }
        }
    }

    public void validateSchoolConfigResponse(SchoolConfigResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.getObject().getCode().intValue(), 200)) {
                PersistenceManager.updateTenantModuleConfigurationDetails(resp.getObject().getNucleiVisibility().getVisibilty());
            }
        }
        view.onLoginSuccess();
        view.hideProgress();
    }

    public void validateValidateTokenResponse(ValidateTokenResponse resp) {
        if (!AppUtil.isObjectEmpty(resp)) {
            if (AppUtil.isEqual(resp.innerObjects.code, 200)) {
                callActivateProductService();
            } else {
                encryptCredentials(getTokenRequest);
                WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN, this).getData(getTokenRequest);
            }
        }
    }

    /*To get the Filter Details for Product*/
    private void callFilterService() {
        FilterRequest callSerive = new FilterRequest();
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_FILTER, this).getData(callSerive);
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

    private void callMyResourcesCatalogueWebService() {
        WebManager.getService(StaticWebConstants.WS_CODE_MY_RESOURCES, this).getData();
    }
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
                    if (AppUtil.isEqual(resp.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")
                            || AppUtil.isEqual(resp.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO") ) {
                        PersistenceManager.persistLoginDetails(resp);
                        AppConstants.LOGIN_PASSWORD = resp.objectClass.userDetail.id;
                        PersistenceManager.setUserLoginDetails(resp.objectClass.userDetail.userName, "");
                        setLoginInfo(resp);
                        setLoginTime();
                        view.setSSOuserName(PersistenceManager.getUserLoginDetails("userName"));
                        view.setSSOPassword(PersistenceManager.getUserLoginDetails("password"));
                        login(PersistenceManager.getUserLoginDetails("userName"),"");
                    } else {
                        view.setSSOuserName(PersistenceManager.getUserLoginDetails("userName"));

                    }
                    break;
                case 3001:
                    view.hideProgress();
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
                    PersistenceManager.setUserLoginDetails(resp.objectClass.userDetail.userName, AppConstants.LOGIN_PASSWORD);
                    setLoginInfo(resp);
                    setLoginTime();
                    AppLogs.e("before entering");
                    if (MagicBoxApp.loginDetails.getLoginType() == 1
                            || MagicBoxApp.loginDetails.getLoginType() == 2) {
                        callAESKeyCheck();
                        AppLogs.e("after entering");
                        callActivateProductService();
                    } else if (MagicBoxApp.loginDetails.getLoginType() == 4) {
                        view.hideProgress();
                        view.clearPassword();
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
        NotificationRequest callSerive = new NotificationRequest();
        callSerive.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION, this).getData(callSerive);
        }
    }

    private void callNotificationCountService() {
        NotificationRequest callSerive = new NotificationRequest();
        callSerive.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT, this).getData(callSerive);
        }
    }

    public void validateActivateProductResponse(ActivateProductResponse resp) {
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
            if (MagicBoxApp.loginDetails.getLoginType() == 2
                    || MagicBoxApp.loginDetails.getLoginType() == 1) {
                AppConstants.LICENSE_KEYCODE = resp.licensingSrvRes.code;
                switch (resp.licensingSrvRes.code) {
                    case 200:
                        if(resp.licensingSrvRes.productsIds.listProductId!=null) {
                            assignedArray = resp.licensingSrvRes.productsIds.listProductId;
                        }
                        break;
                    case 778:
                    case 780:
                    case 405:
                    case 500:
                        break;
                    case 779:
                        view.hideProgress();
                        view.showDialogMessage(7, resp.licensingSrvRes.code);
                        clearPreferencesData();
                        break;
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

    private void clearPreferencesData() {
        AppConstants.isLoginDetailsPresent = false;
        AppConstants.LICENSE_KEYCODE =0;
        PersistenceManager.removeLoginDetails(MagicBoxApp.appContext);
        PersistenceManager.resetAESEncryptionKey(MagicBoxApp.appContext);
    }

    private void callActivateProductService() {
        ActivateProductRequest callSerive = new ActivateProductRequest();
        TenantManager.getInstance();
        String deviceType =MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                ? "Android-phone" : "android";
        callSerive.activation.userName = PersistenceManager.getLoginDetails("userName");
        callSerive.activation.deviceType = deviceType;
        callSerive.activation.uuid = AppUtil.getDeviceUUID();

        callSerive.activation.tenantName = PersistenceManager.getLoginDetails("tenantName");
        callSerive.activation.appId =PersistenceManager.getTenantDetails("appId");
        callSerive.activation.token = PersistenceManager.getLoginDetails("token");

        callSerive.activation.deviceName =  AppUtil.getDeviceName();
        callSerive.activation.osVersion =  AppUtil.getOSVersion();
        callSerive.activation.appVersion =  ""+ AppUtil.getAppVersionCode();
        callSerive.activation.version = AppConstants.version;
        WebManager.getService(StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT, this).getData(callSerive);
    }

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

    public void setLoginTime() {
        Calendar c = Calendar.getInstance();
        AppLogs.e("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);
        PersistenceManager.setLoginTime(df.format(c.getTime()));
    }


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

    private GetTokenRequest encryptCredentials(GetTokenRequest callSerive) {
        if (AppUtil.isStringEmpty(callSerive.object.password))
            callSerive.object.password = PersistenceManager.getUserLoginDetails("password");
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            callSerive.object.email = encrypt.encrypt(callSerive.object.email, passWordKey, passWordIv);
            callSerive.object.password = encrypt.encrypt(callSerive.object.password, passWordKey, passWordIv);
            callSerive.object.deviceType = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";
            callSerive.object.tenantID = PersistenceManager.getUserLoginDetails("tenantName");
            callSerive.object.key = passWordIv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callSerive;
    }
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

    public void startLoginWithSso(String token) {
        PersistenceManager.setSsoKey((LoginActivity) view, token);
        String ssoUserName = PersistenceManager.getSsoKey((LoginActivity) view);
        String ssoPassword = PersistenceManager.getSsoKey((LoginActivity) view);
        SSOLoginRequest callSerive = new SSOLoginRequest();
        callSerive.object.userName = ssoUserName;
        callSerive.object.password = ssoPassword;
        callSerive.object.tenant = tenant;
        callSerive.object.campionSO.accessToken = token;
        callSerive.object.campionSO.isDeepLinking = true;
        encryptCredentials(callSerive);
        WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SSO, this).getData(callSerive);
    }
    public void startLoginWithLTI(String password, String userName) {
        PersistenceManager.setSsoKey((LoginActivity) view, password);
        LTILoginRequest callSerive = new LTILoginRequest();
        callSerive.object.userName = userName;
        callSerive.object.password = password;
        callSerive.object.tenant = tenant;
        callSerive.object.device = "android";
        callSerive.object.appLinkSO.accessToken = password;
        encryptCredentials(callSerive);
        WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_LTI, this).getData(callSerive);
    }


    private SSOLoginRequest encryptCredentials(SSOLoginRequest callSerive) {
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            callSerive.object.userName = encrypt.encrypt(callSerive.object.userName, passWordKey, passWordIv);
            callSerive.object.password = encrypt.encrypt(callSerive.object.password, passWordKey, passWordIv);
            callSerive.object.tenant = tenant;
            callSerive.object.key = passWordIv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callSerive;
    }
    private LTILoginRequest encryptCredentials(LTILoginRequest callSerive) {
        String passWordKey = "", passWordIv = "";
        try {
            EncryptPassword encrypt = new EncryptPassword();
            passWordIv = EncryptPassword.generateRandomIV(32);
            passWordKey = EncryptPassword.SHA256(passWordIv, 32);
            callSerive.object.userName = encrypt.encrypt(callSerive.object.userName, passWordKey, passWordIv);
            callSerive.object.password = encrypt.encrypt(callSerive.object.appLinkSO.accessToken, passWordKey, passWordIv);
            callSerive.object.tenant = tenant;
            callSerive.object.key = passWordIv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callSerive;
    }



}
