/*
 * Maps an integer task code from StaticWebConstants to a newly constructed WebService subclass,
 * and cancels requests by that same code. A caller asks getService for a code and gets back a new
 * WebService whose constructor has already called the listener's onServiceBegin. getData is the
 * abstract entry point each returned subclass implements, and replies come back through that
 * object's Volley callbacks. The task code is the one shared key: it picks the class, is stored in
 * the service along with its string tag, and is turned into the same string again by
 * cancelService. No state is kept between calls, and every call builds new objects.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.services.ActivateProductService;
import com.telraria.magicbox.authentication.services.ClassLinkLoginService;
import com.telraria.magicbox.authentication.services.CleverLoginService;
import com.telraria.magicbox.authentication.services.CleverLoginTokenService;
import com.telraria.magicbox.authentication.services.CompanyNameConfigurationService;
import com.telraria.magicbox.authentication.services.ExternalLinksService;
import com.telraria.magicbox.authentication.services.ForgotPasswordService;
import com.telraria.magicbox.authentication.services.GetAESKeyService;
import com.telraria.magicbox.authentication.services.GetTokenService;
import com.telraria.magicbox.authentication.services.GoogleClassroomSsoService;
import com.telraria.magicbox.authentication.services.LTILoginService;
import com.telraria.magicbox.authentication.services.MyResourcesCatalogueService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.authentication.services.SSOLoginService;
import com.telraria.magicbox.authentication.services.SSOValidateUserService;
import com.telraria.magicbox.authentication.services.SamlLoginService;
import com.telraria.magicbox.authentication.services.SchoolConfigService;
import com.telraria.magicbox.authentication.services.ScormLaunchDataService;
import com.telraria.magicbox.authentication.services.TenantConfigurationService;
import com.telraria.magicbox.authentication.services.TenantModuleConfigurationService;
import com.telraria.magicbox.authentication.services.ValidateTokenService;
import com.telraria.magicbox.home.service.AssessmentDownloadService;
import com.telraria.magicbox.home.service.CollaborationDownloadService;
import com.telraria.magicbox.library.filters.services.FilterService;
import com.telraria.magicbox.library.services.AnalyseAnnotationService;
import com.telraria.magicbox.library.services.AnalyseBookCompletionService;
import com.telraria.magicbox.library.services.BookDownloadStatusService;
import com.telraria.magicbox.library.services.GetUserProviderInfoService;
import com.telraria.magicbox.library.services.ProductThumbnailDownloadService;
import com.telraria.magicbox.library.services.SaveUserProviderInfoService;
import com.telraria.magicbox.notification.services.NotificationCountService;
import com.telraria.magicbox.notification.services.NotificationReadUnreadService;
import com.telraria.magicbox.notification.services.NotificationSelectAllService;
import com.telraria.magicbox.notification.services.NotificationService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadQuestionsService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadService;
import com.telraria.magicbox.products.services.ProductMetaDataUpdateService;
import com.telraria.magicbox.reader.services.GetAnnotationsService;
import com.telraria.magicbox.reader.services.ReaderAudioDownloadService;
import com.telraria.magicbox.reader.services.ReaderConfigService;
import com.telraria.magicbox.tincan.service.TincanService;

import java.util.HashMap;
import java.util.Map;

/**
 * This class creates requested service instance and returns it.
 */

public class WebManager {

    /**
     * Builds a new service for taskCode on each call and caches nothing, so two calls with the
     * same code give two independent objects, and each one fires onServiceBegin on the listener
     * once. The listener may be null, because the WebService constructor checks it before calling
     * it. A code with no matching case returns null without any listener callback, so callers must
     * null-check the result before using it.
     */
    public static WebService getService(int taskCode, WebServiceListener serviceListener) {

        // Stays null unless a case below matches, and this null is what an unknown code gets back.
        WebService webService = null;
        // Case labels must be distinct compile-time constants, so two StaticWebConstants entries
        // with the same value would stop this from compiling. Adding a service means adding a
        // constant, an import and a case here. Each case passes taskCode itself to the
        // constructor, so the created object's tag equals String.valueOf of the code that chose
        // it.
        switch (taskCode) {
            case StaticWebConstants.WS_CODE_FORGOT_PASSWORD:
                webService = new ForgotPasswordService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_TENANT_CONFIGURATION:
                webService = new TenantConfigurationService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_TENANT_MODULE_CONFIGURATION:
                webService = new TenantModuleConfigurationService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_VALIDATE_TOKEN:
                webService = new ValidateTokenService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_TOKEN:
                webService = new GetTokenService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_ACTIVATE_PRODUCT:
                webService = new ActivateProductService(taskCode, serviceListener);
                break;
            // Notification work is split across four codes and four classes: this one,
            // NotificationCountService, NotificationReadUnreadService and
            // NotificationSelectAllService further down. Each is chosen only by its own code.
            case StaticWebConstants.WS_CODE_GET_NOTIFICATION:
                webService = new NotificationService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_AES_KEY:
                webService = new GetAESKeyService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE:
                webService = new ProductCatalogueService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_PRODUCT_THUMBNAIL_DOWNLOAD:
                webService = new ProductThumbnailDownloadService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_FILTER:
                webService = new FilterService(taskCode, serviceListener);
                break;
            // Two hotspot codes select different classes: this one and
            // WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS at the end of the switch.
            case StaticWebConstants.WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD:
                webService = new AssessmentHotspotDownloadService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE:
                webService = new ProductMetaDataUpdateService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_ANALYSE_BOOK_COMPLETION:
                webService = new AnalyseBookCompletionService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_ANALYSE_ANNOTATION:
                webService = new AnalyseAnnotationService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT:
                webService = new NotificationCountService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_NOTIFICATION_READ_UNREAD:
                webService = new NotificationReadUnreadService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_TINCAN_SERVICE:
                webService = new TincanService(taskCode, serviceListener);
                break;
            // Each token-obtaining login path has its own code and class. Besides this one, these
            // are WS_CODE_GET_TOKEN above and WS_CODE_GET_TOKEN_VIA_SSO plus the other
            // WS_CODE_GET_TOKEN_VIA_ codes below, so a new login path needs its own case.
            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER:
                webService = new CleverLoginService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO:
                webService = new GetUserProviderInfoService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_SAVE_USER_PROVIDER_INFO:
                webService = new SaveUserProviderInfoService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_ANNOTATIONS:
                webService = new GetAnnotationsService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_READER_CONFIG:
                webService = new ReaderConfigService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_BOOK_DOWNLOAD_STATUS:
                webService = new BookDownloadStatusService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_MY_RESOURCES:
                webService = new MyResourcesCatalogueService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SSO:
                webService = new SSOLoginService(taskCode, serviceListener);
                break;
            // Uses AssessmentDownloadService from the home package, a class separate from the
            // products-package hotspot services above.
            case StaticWebConstants.WS_CODE_GET_ASSESSMENT_DOWNLOAD:
                webService = new AssessmentDownloadService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_COLLABORATION_RELEASE:
                webService = new CollaborationDownloadService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_SSO_USER_VALIDATE:
                webService = new SSOValidateUserService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_DOWNLOAD_AUDIO_FILE:
                webService = new ReaderAudioDownloadService(taskCode, serviceListener);
                break;

            case StaticWebConstants.WS_CODE_SCHOOL_CONFIG:
                webService = new SchoolConfigService(taskCode, serviceListener);
                break;

            case StaticWebConstants.WS_CODE_TENANT_COMPANY_NAME_CONFIGURATION:
                webService = new CompanyNameConfigurationService(taskCode, serviceListener);
                break;

            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_GOOGLE_CLASSROOM_SSO:
                webService = new GoogleClassroomSsoService(taskCode,serviceListener);
                break;
            case StaticWebConstants.WS_CODE_SELECT_ALL_NOTIFICATION_READ:
                webService = new NotificationSelectAllService(taskCode,serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_SCORM_DATA:
                webService = new ScormLaunchDataService(taskCode,serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_EXTERNAL_LINKS:
                webService = new ExternalLinksService(taskCode,serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLASS_LINK:
                webService = new ClassLinkLoginService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER_TOKEN:
                webService = new CleverLoginTokenService(taskCode, serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SAML:
                webService = new SamlLoginService(taskCode,serviceListener);
                break;
            case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_LTI:
                webService = new LTILoginService(taskCode,serviceListener);
                break;
            // Last case; its break keeps the behaviour unchanged if another case is appended after
            // it.
            case StaticWebConstants.WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS:
                webService = new AssessmentHotspotDownloadQuestionsService(taskCode, serviceListener);
            break;
        }
        // Returns either the new service or null, and throws nothing for an unknown code.
        return webService;
    }

    /**
     * Returns a new, empty, mutable HashMap on every call, so a caller may add entries without
     * affecting any other caller. No header is put in here.
     */
    public static Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Cancels by tag. String.valueOf(taskCode) gives the same string the WebService constructor
     * stores as tag: code 7, for example, becomes "7". cancelRequests receives only that string,
     * not a WebService instance, so it cannot tell apart two services created with the same code.
     */
    public static void cancelService(int taskCode) {
        // A fresh AppHttpClient is built from the application context on every call rather than
        // kept in a field.
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        appHttpClient.cancelRequests(String.valueOf(taskCode));
    }
}
