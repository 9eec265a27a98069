/*
 * Keeps tenant configuration in one lazily created instance. setValues reads the app name, tenant,
 * device type, app id and server paths from a map, and the getters return them, giving null until
 * setValues has run. The app id key depends on a portrait-only resource flag and a company-name
 * login flag. Alongside these, a long set of private boolean feature and visibility flags is
 * exposed through getters that return the stored field value.
 */
package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.Map;

public class TenantManager {

	/**
	 * Null until getInstance first runs; afterwards it holds the one instance every caller shares.
	 */
	private static TenantManager tenancyManager;

	private String appName;
	private String tenant;
	private String deviceType;
	private String appID;
	private String serverPath;
	private String contentServerPath;

	/**
	 * Declared without initialisers, so each flag holds false, the boolean default, until code
	 * inside this class assigns it; setValues does not touch any of them.
	 */
	private boolean isFiltersVisible;
	private boolean isGradeFiltersVisible;
	private boolean isSubjectFiltersVisible;
	private boolean isProductTypeFiltersVisible;
	private boolean isDownloadFiltersVisible;
	private boolean isLeftViewVisible;
	private boolean isPollViewVisible;
	private boolean isProfilePicVisible;
	private boolean isSortingsVisible;
	private boolean isNotificationsVisible;
	private boolean isGotoAdminVisible;
	private boolean isSearchVisible;
	private boolean isSettingsVisible;
	private boolean isInkPadVisible;
	private boolean isToDoLogin;
	private boolean isRecentSortingVisible;
	private boolean isTitleSortingVisible;
	private boolean isHomeWorkListVisible;
	private boolean isLexileSortingVisible;
	private boolean isMReadOfflineEnable;
	private boolean isTinCanEnable;
	private boolean isProductOrderSortAvailable;
	private boolean isDrawingAvailable;
	private boolean isForgotPasswordAvailable;
	private boolean isRegisterLinkAvailable;
	private boolean isAudioRecordingAvailable;
	private boolean isReaderThumbnailVisible;
	private boolean isAssessmentsVisible;
	private boolean isClassOption;
	private boolean isCleverButtonVisible;
	private boolean isProfilePicMenuVisibility;
	private boolean isTeacherRecordingAvailable;
	private boolean isSelectedTextSearchVisible;
	private boolean isSelectedTextSpeakVisible;
	private boolean isSelectedTextDefineVisible;
	private String httpsEnabled;
	private boolean isCollaborationMenuVisible;
	private boolean isStudentAnalyticsOption;
	private boolean isPageLevelTTs;
	private boolean isTeacherResourcesOption;
	private boolean isTeacherOption;
	private boolean isSortingVisibleStudent;
	private boolean isPageLoaderVisible;

	public boolean isTeacherNotificationsVisible() {
		return isTeacherNotificationsVisible;
	}

	private boolean isTeacherNotificationsVisible;

	private  boolean isProductExpiryTextVisible;

	private boolean isSalesForceVisible;

	public boolean isProductExpiryTextVisible(){
		return isProductExpiryTextVisible;
	}

	public boolean isSalesForceVisible() {
		return isSalesForceVisible;
	}

	public boolean isPageLoaderVisible() {
		return isPageLoaderVisible;
	}

	public boolean isSortingVisibleStudent() {
		return isSortingVisibleStudent;
	}

	public boolean isPrivacyPolicyVisible() {
		return isPrivacyPolicyVisible;
	}

	private boolean isPrivacyPolicyVisible;

	/**
	 * Reads the isClassOption field.
	 */
	public boolean isClassOptionOption() {
		return isClassOption;
	}

	public boolean isTeacherOption() {
		return isTeacherOption;
	}

	public boolean isTeacherResourcesOption() {
		return isTeacherResourcesOption;
	}

	public boolean isPageLevelTTs() {
		return isPageLevelTTs;
	}

	public boolean isStudentAnalyticsOption() {
		return isStudentAnalyticsOption;
	}

	public boolean isCollaborationMenuVisible() {
		return isCollaborationMenuVisible;
	}
	public boolean isSelectedTextSearchVisible() {
		return isSelectedTextSearchVisible;
	}
	public boolean isSelectedTextDefineVisible() {
		return isSelectedTextDefineVisible;
	}
	public boolean isSelectedTextSpeakVisible() {
		return isSelectedTextSpeakVisible;
	}
	public boolean isProfilePicMenuVisibility() {
		return isProfilePicMenuVisibility;
	}
	public boolean isCleverButtonVisible(){
		return isCleverButtonVisible;
	}
	/**
	 * Private, so instances come only from getInstance.
	 */
	private TenantManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * values stored by setValues are seen by all callers.
	 */
	public static TenantManager getInstance() {
		if (tenancyManager == null) {
			tenancyManager = new TenantManager();
		}
		return tenancyManager;
	}

	@SuppressWarnings("deprecation")
	public void setValues(Map<String, Object> tenancyValues) {

		// Each value must be a non-null String: a missing key makes trim throw a
		// NullPointerException, and another type throws a ClassCastException. Fields are assigned
		// one by one, so a failure leaves the earlier ones already replaced.
		appName = ((String) tenancyValues.get("AppName")).trim();
		tenant = ((String) tenancyValues.get("Tenant")).trim();
		deviceType = ((String) tenancyValues.get("DeviceType")).trim();

		// MagicBoxApp.appContext must be set before this runs. Without portrait_only the AppID key
		// is used. With it, AppID is used only when iSLoginWithCompanyName is true, so a
		// portrait-only build logging in without a company name reads AppIDPhone.
		if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
			appID = ((String) tenancyValues.get("AppID")).trim();
		}else{
			if(AppConstants.iSLoginWithCompanyName)
				appID = ((String) tenancyValues.get("AppID")).trim();
			else
				appID = ((String) tenancyValues.get("AppIDPhone")).trim();
		}

		AppLogs.e("Setting appId as "+appID);
		serverPath = ((String) tenancyValues.get("ServerURLPath")).trim();
		contentServerPath = ((String) tenancyValues.get("ContentServerInitial")).trim();
	}

	public String getAppName() {
		return appName;
	}

	public String getTenant() {
		return tenant;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getAppID() {
		return appID;
	}

	public String getServerPath() {
		return serverPath;
	}

	public String getContentServerPath() {
		return contentServerPath;
	}

	/**
	 * These getters only read their flag, so their results do not depend on whether setValues has
	 * run.
	 */
	public boolean isFiltersVisible() {
		return isFiltersVisible;
	}

	public boolean isGradeFiltersVisible() {
		return isGradeFiltersVisible;
	}

	public boolean isSubjectFiltersVisible() {
		return isSubjectFiltersVisible;
	}

	public boolean isProductTypeFiltersVisible() {
		return isProductTypeFiltersVisible;
	}

	public boolean isDownloadFiltersVisible() {
		return isDownloadFiltersVisible;
	}

	public boolean isLeftViewVisible() {
		return isLeftViewVisible;
	}

	public boolean isPollViewVisible() {
		return isPollViewVisible;
	}

	public boolean isProfilePicVisible() {
		return isProfilePicVisible;
	}

	public boolean isSortingsVisible() {
		return isSortingsVisible;
	}

	public boolean isNotificationsVisible() {
		return isNotificationsVisible;
	}

	public boolean isGotoAdminVisible() {
		return isGotoAdminVisible;
	}

	public boolean isSearchVisible() {
		return isSearchVisible;
	}

	public boolean isSettingsVisible() {
		return isSettingsVisible;
	}

	public boolean isInkPadVisible() {
		return isInkPadVisible;
	}

	public boolean isToDoLogin() {
		return isToDoLogin;
	}

	public boolean isRecentSortingVisible() {
		return isRecentSortingVisible;
	}

	public boolean isTitleSortingVisible() {
		return isTitleSortingVisible;
	}

	public boolean isHomeWorkListVisible() {
		return isHomeWorkListVisible;
	}

	public boolean isLexileSortingVisible() {
		return isLexileSortingVisible;
	}

	public boolean isTinCanEnable() {
		return isTinCanEnable;
	}

	public boolean isMReadOfflineEnable() {
		return isMReadOfflineEnable;
	}

	/**
	 * Reads isProductOrderSortAvailable.
	 */
	public boolean isproductOrderSortVisible() {
		return isProductOrderSortAvailable;
	}

	/**
	 * Reads isDrawingAvailable.
	 */
	public boolean isDrawingToolAvaliable() {
		return isDrawingAvailable;
	}

	public boolean isForgotPasswordAvailable() {
		return isForgotPasswordAvailable;
	}

	public boolean isRegisterLinkAvailable() {
		return isRegisterLinkAvailable;
	}
	/**
	 * Reads isAudioRecordingAvailable; the teacher variant below reads
	 * isTeacherRecordingAvailable.
	 */
	public boolean isAudioRecordingFeatureAvailable(){
		return isAudioRecordingAvailable;
	}
	public boolean isTeacherAudioRecordingFeatureAvailable(){
		return isTeacherRecordingAvailable;
	}
	public boolean isReaderThumbnailVisible() {
		return isReaderThumbnailVisible;
	}

	public boolean isAssessmentsVisible() {
		return isAssessmentsVisible;
	}

}
