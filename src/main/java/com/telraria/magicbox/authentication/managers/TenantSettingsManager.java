/*
 * Holds per-tenant app details and feature-visibility flags in one shared instance that is created
 * on first use. setAppDetails copies string details, such as the app ID and the tenant domain, out
 * of a preferences map. setValues turns a map of nested setting maps into boolean flags through
 * findValueForVisibility. The getters then return those stored values, though several return a
 * fixed true or false without reading any field. Until each setter has run, its fields keep Java
 * defaults, so string getters return null and flag getters that read fields return false.
 */
package com.telraria.magicbox.authentication.managers;

import java.util.HashMap;
import java.util.Map;

public class TenantSettingsManager {
    private String contentServerPath;
    private String serverPath;
    private boolean CollectionsVisibilty;
    private boolean LoginViewVisibilty;
    private boolean AccountOptionVisibilty;
    private boolean RecentSortVisibilty;
    private boolean CrashLoggerAvailabilty;
    private boolean AppUpgradeAvailability;
    private boolean AppReadOnlyMode;
    private boolean LexileSortVisibilty;
    private boolean HeaderUserProfileImageVisibilty;
    private boolean ReaderTextDefineSearchVisibility;
    private boolean PoweredByLinkVisibility;
    private boolean LoginUserNameEmailIdTitleVisibility;
    private boolean NameAndProfilePicVisibility;
    private boolean StudentSortByVisibility;
    private boolean TeacherSortByVisibility;
    private boolean NucleiVisibility;
    private boolean ContentUpdateNotificationVisibility;
    private boolean SalesForceSSOLogInVisibility;
    private boolean Mobihelp;
    private boolean SyncProductResources;
    private boolean RegisterUserVisibilty;
    private boolean ReaderDynamicConfiguration;
    private boolean StudentAnalyticsOptionVisibility;
    private boolean AnalyticsDataCapture;
    private boolean EnableTimerBasedSync;
    private boolean AllowDynamicReaderConfig;
    private String appName;
    /**
     * Filled from the "tenantName" preference key and returned by tenantName().
     */
    private String tenatName;
    private String tenant;
    private String appID;
    private String consumerKey;
    private String homeworkS3Path;
    private String nucleiLogin_DataBucketData;
    private String nucleiDomain;
    private String nucleiPass;
    private String nucleiRealm;
    private String tenantPrimaryDomain;

    private boolean AppLocalization;
    private Object value;
    /**
     * The single shared instance, built by the first getInstance call and returned to every caller
     * after that.
     */
    private static TenantSettingsManager instance;
    /**
     * Counts findValueForVisibility calls that got a non-null setting. It is only printed, and
     * nothing branches on it.
     */
    private int count = 0;
    private  String deviceType;

    /**
     * Holds the same map object last passed to setAppDetails, so later changes the caller makes to
     * that map show through here.
     */
    public HashMap<String, String> HashMapFromPreferences;
    /**
     * Public, like isSearchVisible, so other code can read or overwrite it directly. setValues
     * also assigns it.
     */
    public boolean isInkPadVisible;
    private boolean isSettingsVisible;
    private boolean isLogoutVisible;
    private boolean isAboutUsVisible;
    private boolean isMobihelpVisible;
    private boolean isPrivacyPolicyVisible;
    private boolean isAppSyncVisible;
    private boolean isGotoAdminVisible;
    private boolean isForgotPasswordVisible;
    private boolean isAssignmentViewVisible;
    private boolean isTeacherResourcesVisible;
    private boolean isMyResourcesVisible;


    private boolean isAssessmentVisible;
    private boolean isFiltersVisible;
    private boolean isReaderAudioRecorderVisible;
    private boolean isReaderAudioRecorderTeacherSubmissionVisible;
    private boolean isProfilePicVisible;
    private boolean isNameProfilePicVisible;
    private boolean isNotificationsVisible;
    private boolean isTeacherNotificationsVisible;
    private boolean isSalesForceVisible;
    public boolean isSearchVisible;
    private boolean isClassResourcesVisible;
    private boolean isTitleSortVisible;
    private boolean isRecentSortVisible;
    private boolean isLexileSortVisible;
    private boolean isStudentSortByVisibile;
    private boolean isTeacherSortByVisibile;
    private boolean isProductOrderSortVisible;

    private boolean isProductExpiryTextVisible;
    private boolean isLeftPanelVisible;
    private boolean isCollaborationVisible;
    private boolean isExploreViewVisible;
    private boolean isPollViewVisible;
    private boolean isStudentAnalyticsVisible;
    private boolean isMultiLanguageVisible;
    private boolean isCleverLogInVisible;
    private boolean isGoogleClassRoomLogInVisible;
    private boolean isClassLinkLogInVisible;
    private boolean isSamlLogInVisible;
    private boolean isCampionSsoVisible;
    private boolean isVoiceSearchEnable;

    private boolean isCustomLibraryBarEnable;
    private boolean isCustomFilterVisible;

    private boolean isTinCanEnable;
    private boolean isMReadOfflineEnable;

    /**
     * Private, so instances come only from getInstance.
     */
    private TenantSettingsManager()
    {

    }
    /**
     * Copies nine string details out of the preferences map. A missing key leaves its field null.
     * A later call replaces every field, writing null for any key that map lacks. A null map
     * throws NullPointerException at the first get, after the map reference has already been
     * stored.
     */
    public void setAppDetails(HashMap<String, String> hash) {
        HashMapFromPreferences = hash;
        appID = hash.get("appId");
        consumerKey = hash.get("consumerKey");
        homeworkS3Path = hash.get("homeWorkS3Path");
        nucleiLogin_DataBucketData = hash.get("nucleiBucketData");
        nucleiDomain = hash.get("nucleiDomain");
        nucleiPass = hash.get("nucleiPass");
        nucleiRealm = hash.get("nucleiRealm");
        tenantPrimaryDomain = hash.get("tenantPrimaryDomain");
        tenatName = hash.get("tenantName");
    }

    public String getAppID() {
        return appID;
    }
    /**
     * Like getAppID, these accessors return whatever setAppDetails last stored, or null before it
     * has run.
     */
    public String consumerKey() {
        return consumerKey;
    }
    public String homeworkS3Path() {
        return homeworkS3Path;
    }
    public String nucleiBucketData() {
        return nucleiLogin_DataBucketData;
    }
    public String nucleiDomain() {
        return nucleiDomain;
    }
    public String nucleiPass() {
        return nucleiPass;
    }
    public String nucleiRealm() {
        return nucleiRealm;
    }
    public String tenantPrimaryDomain() {
        return tenantPrimaryDomain;
    }
    public String tenantName() {
        return tenatName;
    }

    /**
     * Lazily creates the instance on the first call and returns the same object afterwards, so
     * flags loaded through one caller are seen by all.
     */
    public static TenantSettingsManager getInstance() {
        if (instance == null) {
            instance = new TenantSettingsManager();
        }
        return instance;
    }

    /**
     * Looks up each flag's setting by key and stores the result. An absent key yields null, which
     * findValueForVisibility turns into false. Every call rewrites all of these flags, so a key
     * left out of a later map resets its flag to false.
     */
    public void setValues(Map<String, Object> settings) {
        isProductOrderSortVisible=findValueForVisibility(settings.get("ProductOrderSortVisibilty"));

        isAboutUsVisible=findValueForVisibility(settings.get("AboutUsVisibilty"));
        isLogoutVisible=findValueForVisibility(settings.get("LogoutVisibility"));
        isForgotPasswordVisible=findValueForVisibility(settings.get("ForgotPasswordVisibilty"));
        isAssignmentViewVisible=findValueForVisibility(settings.get("AssignmentViewVisibilty"));
        isTeacherResourcesVisible=findValueForVisibility(settings.get("TeacherResourcesVisibility"));
        isGotoAdminVisible=findValueForVisibility(settings.get("GotoAdminVisibilty"));
        isAppSyncVisible=findValueForVisibility(settings.get("AppSyncVisibilty"));
        isSearchVisible=findValueForVisibility(settings.get("SearchVisibilty"));
        isNotificationsVisible=findValueForVisibility(settings.get("NotificationsVisibilty"));
        isFiltersVisible=findValueForVisibility(settings.get("FiltersVisibilty"));
        isSettingsVisible=findValueForVisibility(settings.get("SettingsVisibilty"));
        isInkPadVisible=findValueForVisibility(settings.get("InkPadVisibilty"));
        isTitleSortVisible=findValueForVisibility(settings.get("TitleSortVisibilty"));
        isLeftPanelVisible=findValueForVisibility(settings.get("LeftPanelVisibilty"));

        isPrivacyPolicyVisible=findValueForVisibility(settings.get("PrivacyPolicyVisibilty"));
        // The collaboration flag is read from the "NucleiVisibility" key.
        isCollaborationVisible=findValueForVisibility(settings.get("NucleiVisibility"));
        // The profile-picture flag is read from the "HeaderUserProfileImageVisibilty" key.
        isProfilePicVisible=findValueForVisibility(settings.get("HeaderUserProfileImageVisibilty"));
        isPollViewVisible=findValueForVisibility(settings.get("PollViewVisibilty"));
        isStudentAnalyticsVisible=findValueForVisibility(settings.get("StudentAnalyticsOptionVisibility"));
        isAssessmentVisible=findValueForVisibility(settings.get("AssessmentVisibilty"));
        isCleverLogInVisible=findValueForVisibility(settings.get("CleverLogInVisibility"));
        isClassResourcesVisible=findValueForVisibility(settings.get("ClassResourcesVisibility"));
        isLexileSortVisible=findValueForVisibility(settings.get("LexileSortVisibilty"));
        isRecentSortVisible=findValueForVisibility(settings.get("RecentSortVisibilty"));
        isStudentSortByVisibile=findValueForVisibility(settings.get("StudentSortByVisibility"));
        isTeacherSortByVisibile=findValueForVisibility(settings.get("TeacherSortByVisibility"));
        isSalesForceVisible=findValueForVisibility(settings.get("SalesForceSSOLogInVisibility"));
        isNameProfilePicVisible=findValueForVisibility(settings.get("NameAndProfilePicVisibility"));
        isMobihelpVisible=findValueForVisibility(settings.get("Mobihelp"));
        isMultiLanguageVisible=findValueForVisibility(settings.get("MultiLanguageVisibility"));
        isTeacherNotificationsVisible=findValueForVisibility(settings.get("TeacherNotificationsVisibilty"));
        isProductExpiryTextVisible=findValueForVisibility(settings.get("ProductExpiryTextVisibility"));
        isReaderAudioRecorderTeacherSubmissionVisible=findValueForVisibility(settings.get("ReaderAudioRecorderTeacherSubmissionVisibility"));
        isReaderAudioRecorderVisible=findValueForVisibility(settings.get("ReaderAudioRecorderVisibility"));
        // These keys carry an is prefix, unlike most above. Map lookup is exact, so spelling and
        // case must match what the settings source sends.
        isTinCanEnable=findValueForVisibility(settings.get("isTinCanEnable"));
        isMReadOfflineEnable=findValueForVisibility(settings.get("isMReadOfflineEnable"));

        isVoiceSearchEnable=findValueForVisibility(settings.get("isVoiceSearchEnable"));
        isCampionSsoVisible=findValueForVisibility(settings.get("CampionSsoVisibility"));
        isGoogleClassRoomLogInVisible=findValueForVisibility(settings.get("isGoogleClassRoomLogInVisible"));
        isClassLinkLogInVisible=findValueForVisibility(settings.get("isClassLinkLogInVisible"));
        isSamlLogInVisible=findValueForVisibility(settings.get("isSamlLogInVisible"));
        isMyResourcesVisible=findValueForVisibility(settings.get("MyResourcesVisibility"));
    }
    /**
     * Returns true only when obj is a map holding the key "visibilty" whose value prints as
     * "true". For example, {"visibilty": "true"} and {"visibilty": Boolean.TRUE} give true.
     * {"visibilty": "True"} gives false because equals is case-sensitive. A map that spells the
     * key "visibility" gives false because no entry matches. A null obj returns false without
     * touching count. A non-null obj that is not a HashMap fails the cast with ClassCastException.
     */
    public boolean findValueForVisibility(Object obj) {
        // Prints every call to standard output, together with the running count.
        System.out.println("value is" + obj+"count is "+count);
        boolean booleanValue = false;
        if (obj != null) {
            HashMap<String, Object> setting = (HashMap) obj;
            // Scans the entries instead of calling get. The first matching key decides the result
            // and the loop stops there. The matched value must be non-null, since toString is
            // called on it.
            for (Map.Entry<String, Object> entry : setting.entrySet()) {
                if (entry.getKey().equals("visibilty")) {
                    booleanValue = "true".equals(entry.getValue().toString()) ? true
                           : false;
                    break;
                }
            }
            // Incremented only on the non-null path, after the scan, whether or not the key was
            // found.
            count++;
            return booleanValue;

        }
        return booleanValue;
    }


 /**
  * Returns the flag taken from the header profile image setting.
  */
 public boolean  isProfilePicVisible()
 {
     return isProfilePicVisible;
 }

 public boolean isNameProfilePicVisible()
 {
     return isNameProfilePicVisible;
 }
 /**
  * Returns the flag setValues read from the "NucleiVisibility" setting.
  */
 public boolean isCollaborationVisible()
 {
     return isCollaborationVisible;
 }

    public boolean isMobihelpVisible()
    {
        return isMobihelpVisible;
    }


    /**
     * Both sort-by getters return flags that setValues fills from the TeacherSortByVisibility and
     * StudentSortByVisibility keys.
     */
    public boolean isTeacherSortByVisible()
    {
        return isTeacherSortByVisibile;
    }
    public boolean isStudentSortByVisible()
    {
        return isStudentSortByVisibile;
    }


    /**
     * Each sort-option getter returns the flag setValues derived from its matching key. All of
     * them are false until setValues runs.
     */
    public boolean isProductOrderSortVisible()
    {
        return isProductOrderSortVisible;
    }

    public boolean isTitleSortVisible()
    {
        return isTitleSortVisible;
    }

    public boolean isRecentSortVisible()
    {
        return isRecentSortVisible;
    }
    public boolean isLexileSortVisible()
    {
        return isLexileSortVisible;
    }


    public boolean isInkPadVisible()
    {
        return isInkPadVisible;
    }

    /**
     * Always true, whatever settings were loaded.
     */
    public boolean isExploreViewVisible()
    {
        return true;
    }

    public boolean isMultiLanguageVisible()
    {
        return isMultiLanguageVisible;
    }

    public boolean isReaderAudioRecorderTeacherSubmissionVisible()
    {
        return isReaderAudioRecorderTeacherSubmissionVisible;
    }

    /**
     * Returns the flag stored from the "isTinCanEnable" key. The offline flag below comes from
     * "isMReadOfflineEnable" the same way.
     */
    public boolean isTinCanEnable(){
        return isTinCanEnable;
    }

    public boolean isMReadOfflineEnable(){
        return isMReadOfflineEnable;
    }

    /**
     * Fixed false, as is isLocalCopyrightVisible below, with no backing field or setting.
     */
    public boolean isLocalhelpVisible(){
        return false;
    }

    public boolean isLocalCopyrightVisible(){
        return false;
    }

    /**
     * Stays false until setValues finds a "visibilty" entry of "true" under the
     * "ForgotPasswordVisibilty" key.
     */
    public boolean isForgotPasswordVisible()
    {
        return isForgotPasswordVisible;
    }

    /**
     * Always true. The isLogoutVisible field that setValues fills is not read here.
     */
    public boolean isLogoutVisible()
    {
        return true;
    }

    /**
     * Reads the public isSearchVisible field, so a direct write to that field changes this result.
     */
    public boolean isSearchVisible()
    {
        return isSearchVisible;
    }


    public boolean isFiltersVisible()
    {
        return isFiltersVisible;
    }
    public boolean isNotificationsVisible()
    {
        return isNotificationsVisible;
    }

    public boolean isTeacherNotificationsVisible()
    {
        return isTeacherNotificationsVisible;
    }

    public boolean isReaderAudioRecorderVisible()
    {
        return isReaderAudioRecorderVisible;
    }

    public boolean isSettingsVisible()
    {
        return isSettingsVisible;
    }
    public boolean  isLeftPanelVisible()
    {
        return isLeftPanelVisible;
    }
    public boolean  isPollViewVisible()
    {
        return isPollViewVisible;
    }

    /**
     * Like isAppSyncVisible and isAboutUsVisible below, this returns a fixed true and does not
     * read the flag setValues stored for it.
     */
    public boolean isPrivacyPolicyVisible()
    {
        return true;
    }
    public boolean isAppSyncVisible()
    {
        return true;
    }
    /**
     * Returns the flag read from the "AssignmentViewVisibilty" key.
     */
    public boolean isAssignmentViewVisible()
    {
        return isAssignmentViewVisible;
    }
    public boolean isTeacherResourcesVisible()
    {
        return isTeacherResourcesVisible;
    }

    public boolean isClassResourcesVisible()
    {
        return isClassResourcesVisible;
    }

    public boolean isMyResourcesVisible()
    {
        return isMyResourcesVisible;
    }

    public boolean isProductExpiryTextVisible()
    {
        return isProductExpiryTextVisible;
    }
    public boolean  isAboutUsVisible()
    {
        return true;
    }
    public boolean isGotoAdminVisible()
    {
        return isGotoAdminVisible;
    }

    public boolean isAssessmentVisible()
    {
        return isAssessmentVisible;
    }

    public boolean isStudentAnalyticsVisible()
    {
        return isStudentAnalyticsVisible;
    }

        /**
         * Fixed false regardless of the stored settings. The Campion, Google Classroom, ClassLink
         * and SAML login getters below do the same.
         */
        public boolean isCleverLogInVisible()
        {
            return false;
        }

    /**
     * Always true, even though setValues stores a voice-search flag from "isVoiceSearchEnable".
     */
    public boolean isVoiceSearchEnable()
    {
        return true;
    }

    public boolean isCampionSsoVisible()
    {
        return false;
    }

    /**
     * A constant true that is separate from isAboutUsVisible. isFavoriteVisible, on the next line,
     * is a constant false.
     */
    public boolean isAboutVisible(){return true;}

    public boolean isFavoriteVisible(){return false;}
    public boolean isGoogleClassRoomLogInVisible()
    {
        return false;
    }

    public boolean isClassLinkLogInVisible()
    {
        return false;
    }

    public boolean isSamlLogInVisible()
    {
        return false;
    }

    /**
     * Fixed false. The isCustomLibraryBarEnable field is not read.
     */
    public boolean isCustomLibraryBarEnable(){
        return false;
    }

    /**
     * Reads a field that setValues does not set, so it keeps its default of false.
     */
    public boolean isCustomFilterVisible(){
        return isCustomFilterVisible;
    }
}
