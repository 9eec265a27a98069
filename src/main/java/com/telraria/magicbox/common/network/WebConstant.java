/*
 * Builds the full set of server endpoint URLs for one server path and keeps the most recently
 * built set in a static field. The constructor picks http or https from a persisted flag and forms
 * BASE_URL from it. Most endpoints append a fixed path to BASE_URL, and several of them end in a
 * query parameter that the caller fills in. Some endpoints also read the app id, tenant domain or
 * tenant name from persisted settings or TenantManager during construction, so they reflect those
 * values only as of the last getInstance call.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * This class keeps all the URLs which are required for communicating
 * with server.
 *
 */
public class WebConstant implements StaticWebConstants {

	 /**
	  * Scheme plus server path, with no trailing slash; the endpoints below append paths that
	  * begin with a slash.
	  */
	 public String BASE_URL;
	 public String URL_LOGIN;
	/**
	 * The constructor leaves this null; it gets a value only through setURL_ASSIGNMENT or direct
	 * assignment.
	 */
	public String URL_ASSIGNMENT;
	 /**
	  * Starts as http for the first BASE_URL assignment; the constructor's branch then resets it
	  * to match the chosen scheme.
	  */
	 public String PROTOCOL = "http";
	 public String URL_FORGOT_PASSWORD,URL_TENANT_CONFIGURATION,URL_COMPANY_NAME_CONFIGURATION,URL_TENANT_MODULE_CONFIGURATION,URL_VALIDATE_TOKEN,
			    URL_GET_TOKEN,URL_ACTIVATE_PRODUCT,URL_AES_KEY,URL_PUBLISHER_VIEW,URL_PRODUCT_CATALOGUE,URL_GET_NOTIFICATION,URL_GET_NOTIFICATION_COUNT,
				 URL_GET_NOTIFICATION_READ_UNREAD,URL_GET_FILTER, URL_ASSESSMENT_HOTSPOT_DOWNLOAD,URL_ASSESSMENT,URL_READER_THEME_DOWNLOAD,
	 URL_MY_RESOURCES,URL_ANALYSE_BOOK_COMPLETION,URL_ANALYSE_ANNOTATION,URL_TIN_CAN_WEB_SERVICE,URL_PROFILE_IMAGE_UPLOAD_PATH,URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH,URL_ADMIN,EXT_RESOURCE_LAUNCH_PATH,
	 			URL_POWERED_BY,URL_GOTO_ADMIN,URL_GET_USER_PROVIDER_INFO,URL_SAVE_USER_PROVIDER_INFO,URL_GET_ANNOTATIONS,URL_SYNC_ANNOTATIONS,
				URL_READER_CONFIG,URL_BOOK_DOWNLOAD_STATUS, URL_LTI_TOOL_LAUNCH,URL_ASSESSMENT_DOWNLOAD,URL_COLLABORATION_RELEASE_CHECK,URL_ASSIGNMENT_LAUNCH,
				URL_ASSESSMENT_IMAGE_UPLOAD_PATH,URL_GET_NUCLEI_LISTING,URL_SSO_VALIDATE_USER,URL_CAMPION_ASSESSMENT_LAUNCH,URL_DELETE_AUDIO_FILE,URL_UPLOAD_AUDIO_FILE,
				URL_DOWNLOAD_AUDIO_FILE,URL_DOWNLOAD_AUDIO_FILE_TEACHER, URL_SCHOOL_CONFIG,URL_SELECT_ALL_NOTIFICATION_READ,URL_SCORM_LAUNCH_DATA, URL_EXTERNAL_LINKS,
				URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS,URL_UPLOAD_ASSESSMENT_AUDIO_FILE;


	/**
	 * Holds the instance built by the latest getInstance call.
	 */
	static WebConstant webConstant;

	private WebConstant(String serverPath) {
		BASE_URL = PROTOCOL + "://" + serverPath;
		if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
			BASE_URL = "https://" + serverPath;
			PROTOCOL = "https";
		} else {
			BASE_URL = "http://" + serverPath;
			PROTOCOL = "http";
		}
		URL_LOGIN = "" + BASE_URL;
		URL_FORGOT_PASSWORD = BASE_URL+"/services/user/account/forgetpassword.json?username=";
		// The app id comes from the persisted tenant config when it is present, otherwise from
		// TenantManager; the config lookup runs twice, once for the null test and once for the
		// value.
		URL_TENANT_CONFIGURATION = BASE_URL+"/services/configuration/getDeviceConfigInfo.json?appId="+(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId")!=null?PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"):TenantManager.getInstance().getAppID());
		URL_COMPANY_NAME_CONFIGURATION=BASE_URL+"/services/configuration/getDeviceConfigInfo.json?deviceType=";
		URL_TENANT_MODULE_CONFIGURATION=BASE_URL+"/services/configuration/getDeviceConfigAppInfo.json?appId="+(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId")!=null?PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"):TenantManager.getInstance().getAppID());
		URL_VALIDATE_TOKEN = BASE_URL+"/services/secure/authenticate/validateToken.json?token=";
		URL_GET_TOKEN = BASE_URL+"/services/authenticate/getToken.json?version=1";
		URL_ACTIVATE_PRODUCT = BASE_URL+"/services/secure/licensing/accesscode/activation.json";
		URL_AES_KEY = BASE_URL+"/services/encryption/content/database/activate.json";
		// Unlike the other endpoints, the host here is TenantManager's server path, falling back
		// to the persisted tenantPrimaryDomain, rather than serverPath; only the scheme is shared
		// with BASE_URL, and the tenant name is read from the saved login details.
		URL_PUBLISHER_VIEW = PROTOCOL + "://"+(TenantManager.getInstance().getServerPath()!=null ? TenantManager.getInstance().getServerPath() :  PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"))+"/login.htm?tenant="+PersistenceManager.getUserLoginDetails("tenantName");
		URL_PRODUCT_CATALOGUE = BASE_URL+"/services/catalog/productdetaillist.json";
		// Paging is fixed to the first 15 notifications; the caller appends the user name.
		URL_GET_NOTIFICATION = BASE_URL+"/services/secure/notification/getusernotifications.json?start=1&pageLength=15&userName=";
		URL_GET_NOTIFICATION_COUNT = BASE_URL+"/services/secure/notification/getNotificationCountDetails.json?token=";
		URL_GET_NOTIFICATION_READ_UNREAD = BASE_URL+"/services/secure/notification/readunreadnotification?token=";
		URL_GET_FILTER = BASE_URL+"/services/common/getFiltersUsingToken?token=";
		URL_ASSESSMENT_HOTSPOT_DOWNLOAD = BASE_URL+"/services/assessment/offline/getBookAssignment.json?content_id=";
		// Built from the raw serverPath with no scheme; the scheme travels instead as the
		// domainprotocol parameter, and the tenant is appended last.
		URL_ASSESSMENT = serverPath+"&domainprotocol="+PROTOCOL+"&tenant=";
		URL_READER_THEME_DOWNLOAD = BASE_URL+"/product/downloadReaderThemejsonAndAssets.htm?readerThemeId=";
		URL_MY_RESOURCES = BASE_URL+ "/services/catalog/getMyResources.json";
		URL_ANALYSE_BOOK_COMPLETION = BASE_URL + "/services/analytic/v1.0/book-completion/user/";
		URL_ANALYSE_ANNOTATION = BASE_URL + "/services/analytic/v1.0/annotation/user/";
		URL_TIN_CAN_WEB_SERVICE = BASE_URL+"/services/tincanreceiver/insertstatement.json";
		URL_PROFILE_IMAGE_UPLOAD_PATH=BASE_URL+"/upload/uploadprofileimage.htm?tenant=";
		URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH=BASE_URL+"/upload/getprofileimage.htm?tenant=";
		// Also uses the raw serverPath without a scheme, whereas URL_ASSIGNMENT_LAUNCH puts the
		// same path under BASE_URL.
		URL_ADMIN = serverPath+"/j_spring_security_check?tenant=";
		EXT_RESOURCE_LAUNCH_PATH = BASE_URL + "/product/launchProduct.htm";
		// A fixed external address that does not depend on serverPath or the https flag.
		URL_POWERED_BY = "https://www.vendor.example/";
		URL_GOTO_ADMIN = BASE_URL+"/login.htm?tenant=";
		URL_GET_USER_PROVIDER_INFO=BASE_URL+"/services/epl/getUserProviderInfo.json";
		URL_SAVE_USER_PROVIDER_INFO=BASE_URL+"/services/epl/saveUserProviderInfo.json";
		URL_GET_ANNOTATIONS = BASE_URL + "/services/mread/annotation/getannotation";
		URL_SYNC_ANNOTATIONS = BASE_URL + "/services/mread/annotation/syncannotation";
		URL_READER_CONFIG=BASE_URL + "/services/secure/configuration/reader.json?token=";
		URL_BOOK_DOWNLOAD_STATUS=BASE_URL+"/services/catalog/downloadContentStatus.json";
		URL_LTI_TOOL_LAUNCH=BASE_URL+"/ltiConsumerLauncher/ltiLauncher.htm?productid=";
		// The device type is fixed to android; only the token is left for the caller.
		URL_ASSESSMENT_DOWNLOAD=BASE_URL+"/services/secure/assessment/rendering/get-player-status.json?deviceType=android&token=";
		// A relative path only; it does not include BASE_URL.
		URL_COLLABORATION_RELEASE_CHECK="/api/Releases/current";
		URL_ASSIGNMENT_LAUNCH=""+BASE_URL+"/j_spring_security_check?tenant=";
		URL_ASSESSMENT_IMAGE_UPLOAD_PATH=BASE_URL+"/services/assessment/rendering/save-attachment.json?assignmentId=";
		URL_GET_NUCLEI_LISTING = BASE_URL + "/api/Nucleus/getNucleusWithFilter?access_token=";
		URL_SSO_VALIDATE_USER =  BASE_URL + "/api/campionsso/security/usercheck.json?username=";
		URL_CAMPION_ASSESSMENT_LAUNCH= BASE_URL + "/security/user/userlogin.htm?username=";
		URL_DELETE_AUDIO_FILE=BASE_URL+"/services/secure/reader/resource/delete-page-audio.json?product_id=";
		URL_UPLOAD_AUDIO_FILE=BASE_URL+"/services/secure/reader/resource/save-page-audio.json?product_id=";
		URL_UPLOAD_ASSESSMENT_AUDIO_FILE=BASE_URL+"/services/assessment/rendering/save-attachment.json?assignmentId=";
		URL_DOWNLOAD_AUDIO_FILE=BASE_URL+"/services/secure/reader/resource/get-page-audio.json?product_id=";
		URL_DOWNLOAD_AUDIO_FILE_TEACHER=BASE_URL+"/services/secure/reader/resource/get-page-hotspot.json?product_id=";
		URL_SCHOOL_CONFIG = BASE_URL+"/services/configuration/getSchoolConfig.json?userName=";
		URL_SELECT_ALL_NOTIFICATION_READ =BASE_URL+"/services/social/notification/readAllUnreadNotifications?userName=";
		URL_SCORM_LAUNCH_DATA=BASE_URL+"/api/admin/scrom/getLRSDetails.json?userToken=";
		URL_EXTERNAL_LINKS =BASE_URL+"/services/common/getMacDesktopURLUsingToken.json?token=";
		URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS =BASE_URL+"/services/assessment/delivery/getBookAssignmentQuestion.json?content_id=";
	}

	/**
	 * Each call builds a new instance from serverPath and the current persisted settings and
	 * replaces the shared one, whether or not one already exists; synchronized keeps concurrent
	 * calls from interleaving that assignment.
	 */
	public static synchronized WebConstant getInstance(String serverPath) {

		if (webConstant == null) {

			return webConstant = new WebConstant(serverPath);
		} else {

			return webConstant = new WebConstant(serverPath);

		}

	}

	public String getBASE_URL() {
		return BASE_URL;
	}

	/**
	 * Changing BASE_URL here does not rebuild the endpoints the constructor already derived from
	 * it.
	 */
	public void setBASE_URL(String BASE_URL) {
		this.BASE_URL = BASE_URL;
	}

	public String getURL_LOGIN() {
		return URL_LOGIN;
	}

	/**
	 * Likewise replaces only this field; the other URLs keep their values.
	 */
	public void setURL_LOGIN(String URL_LOGIN) {
		this.URL_LOGIN = URL_LOGIN;
	}

	public String getURL_ASSIGNMENT(){
		return URL_ASSIGNMENT;
	}

	public void setURL_ASSIGNMENT(String URL_ASSIGNMENT){
		this.URL_ASSIGNMENT = URL_ASSIGNMENT;
	}
}
