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
     * Maps a task code to a new service instance. Every call builds a fresh object, so instances
     * are never shared between requests. Codes with no case return null, so callers must check the
     * result before use. These include 14, 24, 40, 41, zero, negatives and anything above 45.
     * Building a service already has an effect: the WebService constructor calls onServiceBegin on
     * a non-null listener, even if getData is never called afterwards.
     */
    public static WebService getService(int taskCode, WebServiceListener serviceListener) {

        // Stays null when no case matches, because the switch has no default branch.
        WebService webService = null;
        // The code is more than a switch key. WebService keeps String.valueOf(taskCode) as its
        // tag, listeners receive it in every callback, and cancelService cancels by the same
        // string. A new service therefore needs a number not used by any other; a repeated case
        // label would not compile.
        switch (taskCode) {
            case 1:
                webService = new ForgotPasswordService(taskCode, serviceListener);
                break;
            case 2:
                webService = new TenantConfigurationService(taskCode, serviceListener);
                break;
            case 3:
                webService = new TenantModuleConfigurationService(taskCode, serviceListener);
                break;
            case 4:
                webService = new ValidateTokenService(taskCode, serviceListener);
                break;
            case 5:
                webService = new GetTokenService(taskCode, serviceListener);
                break;
            case 6:
                webService = new ActivateProductService(taskCode, serviceListener);
                break;
            case 7:
                webService = new NotificationService(taskCode, serviceListener);
                break;
            case 8:
                webService = new GetAESKeyService(taskCode, serviceListener);
                break;
            case 9:
                webService = new ProductCatalogueService(taskCode, serviceListener);
                break;
            case 10:
                webService = new ProductThumbnailDownloadService(taskCode, serviceListener);
                break;
            case 11:
                webService = new FilterService(taskCode, serviceListener);
                break;
            case 12:
                webService = new AssessmentHotspotDownloadService(taskCode, serviceListener);
                break;
            case 13:
                webService = new ProductMetaDataUpdateService(taskCode, serviceListener);
                break;
            case 15:
                webService = new AnalyseBookCompletionService(taskCode, serviceListener);
                break;
            case 16:
                webService = new AnalyseAnnotationService(taskCode, serviceListener);
                break;
            case 17:
                webService = new NotificationCountService(taskCode, serviceListener);
                break;
            case 18:
                webService = new NotificationReadUnreadService(taskCode, serviceListener);
                break;
            case 19:
                webService = new TincanService(taskCode, serviceListener);
                break;
            case 20:
                webService = new CleverLoginService(taskCode, serviceListener);
                break;
            case 21:
                webService = new GetUserProviderInfoService(taskCode, serviceListener);
                break;
            case 22:
                webService = new SaveUserProviderInfoService(taskCode, serviceListener);
                break;
            case 23:
                webService = new GetAnnotationsService(taskCode, serviceListener);
                break;
            case 25:
                webService = new ReaderConfigService(taskCode, serviceListener);
                break;
            case 26:
                webService = new BookDownloadStatusService(taskCode, serviceListener);
                break;
            case 27:
                webService = new MyResourcesCatalogueService(taskCode, serviceListener);
                break;
            case 28:
                webService = new SSOLoginService(taskCode, serviceListener);
                break;
            case 29:
                webService = new AssessmentDownloadService(taskCode, serviceListener);
                break;
            case 30:
                webService = new CollaborationDownloadService(taskCode, serviceListener);
                break;
            case 31:
                webService = new SSOValidateUserService(taskCode, serviceListener);
                break;
            case 32:
                webService = new ReaderAudioDownloadService(taskCode, serviceListener);
                break;

            case 33:
                webService = new SchoolConfigService(taskCode, serviceListener);
                break;

            case 34:
                webService = new CompanyNameConfigurationService(taskCode, serviceListener);
                break;

            case 35:
                webService = new GoogleClassroomSsoService(taskCode,serviceListener);
                break;
            case 36:
                webService = new NotificationSelectAllService(taskCode,serviceListener);
                break;
            case 37:
                webService = new ScormLaunchDataService(taskCode,serviceListener);
                break;
            case 38:
                webService = new ExternalLinksService(taskCode,serviceListener);
                break;
            case 39:
                webService = new ClassLinkLoginService(taskCode, serviceListener);
                break;
            case 42:
                webService = new CleverLoginTokenService(taskCode, serviceListener);
                break;
            case 43:
                webService = new SamlLoginService(taskCode,serviceListener);
                break;
            case 44:
                webService = new LTILoginService(taskCode,serviceListener);
                break;
            case 45:
                webService = new AssessmentHotspotDownloadQuestionsService(taskCode, serviceListener);
            break;
        }
        return webService;
    }

    /**
     * Returns a new, empty, mutable map on every call, so a caller can add entries without
     * affecting any other caller. No header is added here.
     */
    public static Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Cancels by the string form of the code, the same form WebService keeps in its tag; for
     * example, task code 7 becomes "7". A new AppHttpClient is built with the application context
     * on every call.
     */
    public static void cancelService(int taskCode) {
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        appHttpClient.cancelRequests(String.valueOf(taskCode));
    }
}
