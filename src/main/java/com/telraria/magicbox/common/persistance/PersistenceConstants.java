/*
 * Holds string keys and a few run-time values shared across the app. Because this is an interface,
 * every field is implicitly public static final and can be read directly or through implementing
 * classes. Most entries are literals, which Java inlines into the classes that use them. context,
 * OS_VERSION and DEVICE_NAME are instead computed once, when the interface is first initialized.
 * Several names share one value, so those keys are interchangeable wherever they are looked up.
 */
package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.os.Build;

import com.telraria.magicbox.application.MagicBoxApp;

public interface PersistenceConstants {

    /**
     * Captures MagicBoxApp.appContext once, when the interface initializes, which happens on the
     * first access of a non-literal field here. It never follows later changes, so it stays null
     * if the app context was not yet set at that moment.
     */
    Context context = MagicBoxApp.appContext;
    String KEY_SYSDATE = "sysDate";
    String KEY_USERNAME = "userName";
    String KEY_TENANTID = "tenantId";
    String KEY_USERDETAIL = "userdetail";
    String KEY_CONTENT_ID = "content_id";
    String KEY_OBJECT_ID = "object_id";
    String SKIP = "skip";
    /**
     * "code" is also the value of three other *_CODE constants further down, so all four refer to
     * the same entry in any map or payload.
     */
    String KEY_CODE = "code";
    String KEY_TYPE = "type";
    String KEY_APP_ID = "appId";
    String KEY_DEVICE = "device";
    String KEY_OBJECT = "object";
    String KEY_AUTHOR = "author";
    String KEY_SUBJECT = "subject";
    String KEY_PRODUCT_ID = "productId";
    String KEY_BOOK_ID = "bookID";
    String KEY_LISTPRODUCTID = "listProductId";
    String KEY_PRODUCTSIDS = "productsIds";
    String KEY_TYPE_ID = "type_id";
    String KEY_PATH = "path";
    String KEY_RENDER_METADATA = "renderMetadata";
    String KEY_THUMBNAIL_IMAGE_WIDTH = "thumbnailImgWdt";
    String KEY_THUMBNAIL_IMAGE_HEIGHT = "thumbnailImgHgt";
    String KEY_DISPLAY = "Display";
    String KEY_READING_LEVEL = "readingLevel";
    String KEY_FILTER_LIST = "filterList";
    String KEY_GRADE_FROM = "gradeFrom";
    String KEY_GRADE_TO = "gradeTo";
    String KEY_AGE_FROM = "ageFrom";
    String KEY_AGE_TO = "ageTo";
    String KEY_PRICE = "price";
    /**
     * "title" is shared with KEY_PRODUCT_TITLE and KEY_NOTIFICATION_TITLE, so these name one
     * entry.
     */
    String KEY_TITLE = "title";
    String KEY_TOTAL_CONTENT = "totalContent";
    String SSO_REDIRECT_URI = "SSo_redirect_uri";
    String SSO_REDIRECT_URL = "SSO_redirect_url";
    /* Login Parameters */
    String KEY_PASSWORD = "password";
    /**
     * Differs from KEY_PASSWORD only in the case of one letter. String lookups are case-sensitive,
     * so the two name separate entries.
     */
    String KEY_PASSWORD_FINAL = "passWord";
    String KEY_TENANT = "tenant";
    /**
     * The value is the device-type text itself; KEY_DEVICE_TYPE_PHONE below works the same way.
     */
    String KEY_DEVICE_TYPE = "android";
    String KEY_DEVICE_TYPE_PHONE = "Android-phone";
    /* Constants related to login */
    String KEY_USERSTATUS = "userStatus";
    String KEY_FIRSTNAME = "firstName";
    String KEY_LASTNAME = "lastName";
    String KEY_TOKEN = "token";
    String KEY_LICENSINGSRVRES = "licensingSrvRes";
    String KEY_API_ACCESS_TOKEN = "apiAccessToken";
    String KEY_CONSUMER_KEY = "consumerKey";
    String KEY_API_HOST_NAME = "apiHostName";
    /**
     * This value contains a space and mixed case, and is matched exactly as written.
     */
    String KEY_RESOURCES = "Resource Type";
    String KEY_CONTENT_AES_KEY = "contentAesKey";
    String KEY_TRANSACTIONID = "transactionId";
    String KEY_TENANT_NAME = "tenantName";
    String KEY_TENANT_PRIMARY_DOMAIN = "tenantPrimaryDomain";

    /* Keys Related To Reader Configuration */
    String KEY_CONFIG_READER_JSON = "configReaderJson";
    String KEY_CONFIG_DEVICE_JSON = "configDeviceJson";

    /* Keys Related To resource server details */
    String KEY_NUCLEI_REALM = "nucleiRealm";
    String KEY_NUCLEI_DOMAIN = "nucleiDomain";
    String KEY_HTTPS_ENABLED = "httpsEnabled";
    String KEY_NUCLEI_PASSWORD = "nucleiPass";
    String KEY_NUCLEI_BUCKET_DATA = "nucleiBucketData";

    String KEY_LAUNCH_TOOL_TYPE = "launchToolType";
    String KEY_LAUNCH_TOOL_ID = "launchToolId";
    String KEY_HOMEWORK_S3_PATH = "homeWorkS3Path";
    String KEY_MODIFYDATE = "modifyDate";
    String KEY_SUB_START_DATE = "subStartDate";
    String KEY_SUB_EXPIRY_DATE = "subExpiryDate";
    String KEY_GUID = "guid";

    String KEY_STUDENT_PORTAL_V2_ENABLE = "studentPortalV2Enabled";
    String KEY_SHOW_EXPIRY_NOTIFICATION = "showExpiryNotification";

    String KEY_ISBN10 = "isbn10";
    String KEY_ISBN13 = "isbn13";
    String KEY_CART_IMAGE = "cartImage";
    String KEY_DOWNLOAD_PATH = "downloadPath";
    /**
     * Data written under any of these strings can only be read back with the identical string.
     * This value is spelled "thumnailImage", unlike the constant's name, so renaming the constant
     * is harmless but editing the value is not.
     */
    String KEY_THUMBNAIL_IMAGE = "thumnailImage";
    String KEY_DESCRIPTION = "description";
    String KEY_CREATIONDATE = "creationDate";
    String KEY_READER_THEME_VERSION = "readerThemeVersion";
    String KEY_READER_THEME_ID = "readerThemeId";
    String KEY_THUMBNAIL_VERSION = "thumbnailVersion";
    String KEY_SUBJECT2 = "subject2";
    String KEY_CONTENT_VERSION = "contentVersion";
    /**
     * The value is "metadata", which does not follow the constant name's wording.
     */
    String KEY_DISPLAY_METADATA = "metadata";
    String KEY_DIRTY = "dirty";
    String KEY_PRODUCT_TITLE = "title";
    /**
     * Built at run time from the device's release string; a release of "13", for example, gives
     * "Android 13". Neither this nor DEVICE_NAME is a compile-time constant, so both are read when
     * the interface initializes.
     */
    String OS_VERSION = "Android " + Build.VERSION.RELEASE;
    String KEY_ACTION = "action";
    String KEY_ANNOTATIONS = "annotations";
    String DEVICE_NAME = Build.MODEL;
    String KEY_PRODUCT_TYPE = "productType";


    String KEY_FILTER_NAME = "filter_key_item";
    String ASSIGNED_BOOK_IDS = "assigned_book_ids";
    String KEY_LIST_TAG_NAME = "listTagName";
    String KEY_CLEVERSO = "cleverSo";

    /* Notification Constants */
    String KEY_JSON_NOTIFICATION = "notificationList";

    String KEY_NOTIFICATION_ID = "notificationId";
    String KEY_NOTIFICATION_TYPE = "notificationType";
    /**
     * All lowercase, unlike the camelCase values around it, and must be matched as is.
     */
    String KEY_NOTIFICATION_IS_READ = "isread";
    String KEY_NOTIFICATION_CREATOR_USER_NAME = "creatorUserName";
    String KEY_NOTIFICATION_LEARNER_USER_NAME = "learnerUserName";
    String KEY_NOTIFICATION_CREATED_ON = "createdOn";
    String KEY_NOTIFICATION_MESSAGE = "message";
    String KEY_NOTIFICATION_TITLE = "title";
    String KEY_NOTIFICATION_IMAGE_URL = "imgURL";

    /**
     * The value ends in COMPANY_KEY while the name ends in COMPANYNAME, so a key typed by hand
     * from the name would not match.
     */
    String IS_LOGIN_WITH_COMPANYNAME = "IS_LOGIN_WITH_COMPANY_KEY";
    String IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE = "IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE";

    String KEY_PROVIDER_USERNAME = "providerUserName";
    String KEY_PROVIDER_USER_PASSWORD = "providerUserPassword";

    String KEY_VERSION_NAME = "versionName";
    String KEY_VIEW_TYPE = "deviceViewName";
    /**
     * "access_token", "scope" and "code" here are also the values of SAML_TOKEN, SAML_SCOPE and
     * SAML_CODE below.
     */
    String CLEVER_TOKEN = "access_token";
    String CLEVER_TOKEN_TYPE = "token_type";
    String CLEVER_SCOPE = "scope";
    String CLEVER_STATE = "state";
    String CLEVER_CODE = "code";
    String CLASS_LINK_CODE = "code";

    String LOGIN_TIME = "LOGIN_TIME_KEY";
    String LOGIN_DETAILS_PRESENT = "login_details_present";
    String KEY_FOR_CLEVER = "CLEVER_LOGIN_KEY";
    String KEY_FOR_SSO = "SSO_LOGIN_KEY";
    String KEY_FOR_SALESFORCE = "SALESFORCE_LOGIN_KEY";
    String KEY_FOR_CLASS_LINK = "CLASS_LOGIN_KEY";// ClassLink Sso key
    String KEY_TOOL_TYPE = "toolType";
    String KEY_TOOL_ID = "toolId";
    String KEY_PRODUCT_ORDER = "productOrder";
    String KEY_TOOL_NAME = "toolName";
    /**
     * Some visibility values are spelled "Visibilty" and others "Visibility", and each must be
     * matched exactly as written here.
     */
    String KEY_VISIBILITY_NOTIFICATIONS = "NotificationsVisibilty";
    String KEY_VISIBILITY_SEARCH = "SearchVisibilty";
    String KEY_VISIBILITY_MULTI_LANGUAGE = "MultiLanguageVisibility";
    String KEY_VISIBILITY_RECENT_SORT = "RecentSortVisibilty";
    String KEY_VISIBILITY_TENANT_TITLE_SORT = "TitleSortVisibilty";
    String KEY_VISIBILITY_STUDENT_SORT = "StudentSortByVisibility";
    String KEY_VISIBILITY_TEACHER_SORT = "TeacherSortByVisibility";
    String KEY_VISIBILITY_STUDENT_ANALYTICS_OPTION = "StudentAnalyticsOptionVisibility";
    String KEY_VISIBILITY_SALES_FORCE_SSO_LOGIN = "SalesForceSSOLogInVisibility";
    String KEY_VISIBILITY_HEADER_USER_PROFILE_IMAGE = "HeaderUserProfileImageVisibilty";
    String KEY_VISIBILITY_MOBI_HELP = "Mobihelp";
    String KEY_VISIBILITY_SETTINGS = "SettingsVisibilty";
    String KEY_VISIBILITY_PRIVACY_POLICY = "PrivacyPolicyVisibilty";
    String KEY_VISIBILITY_INK_PAD = "InkPadVisibilty";
    String KEY_VISIBILITY_ASSESSMENT = "AssessmentVisibilty";
    String KEY_VISIBILITY_TEACHER_RESOURCES = "TeacherResourcesVisibility";
    String KEY_VISIBILITY_POLL_VIEW = "PollViewVisibilty";
    String KEY_VISIBILITY_NAME_PROFILE_PIC = "NameAndProfilePicVisibility";
    String KEY_VISIBILITY_LEFT_PANEL = "LeftPanelVisibilty";
    String KEY_VISIBILITY_CLEVER_LOGIN = "CleverLogInVisibility";
    String KEY_VISIBILITY_NUCLEI = "NucleiVisibility";
    String KEY_VISIBILITY_GO_TO_ADMIN = "GotoAdminVisibilty";
    String KEY_VISIBILITY_FILTERS = "FiltersVisibilty";
    String KEY_VISIBILITY_ASSIGNMENT_VIEW = "AssignmentViewVisibilty";
    String KEY_VISIBILITY_TEACHER_NOTIFICATION = "TeacherNotificationsVisibility";
    String KEY_VISIBILITY_PRODUCT_ORDER_SORT="ProductOrderSortVisibilty";
    String KEY_VISIBILITY_LEXILE_SORT="LexileSortVisibilty";
    String KEY_VISIBILITY_FORGOT_PASSWORD="ForgotPasswordVisibilty";
    String KEY_VISIBILITY_PRODUCT_EXPIRY_DATE="ProductExpiryTextVisibility";
    String KEY_VISIBILITY_CLASS_RESOURCES="ClassResourcesVisibility";
    String KEY_FOR_SAML= "SAML_LOGIN_KEY";
    String SAML_CODE = "code";
    String SAML_SCOPE = "scope";
    /**
     * "username" is lowercase, so it does not match KEY_USERNAME's "userName"; it is the only one
     * of these four SAML values not shared with another constant here.
     */
    String SAML_USER_NAME = "username";
    String SAML_TOKEN = "access_token";
}
