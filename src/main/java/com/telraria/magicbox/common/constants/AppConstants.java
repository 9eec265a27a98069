package com.telraria.magicbox.common.constants;

import android.os.Build;
import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.downloader.FolderProductDownloadThread;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * App-wide constants and the shared state of the app (library lists, download pools, flags).
 * The storage paths all sit in the app's folder on external storage
 * (<external storage>/Android/data/<package>, as ReaderConstants.basePackagePath), so
 * MagicBoxApp.appContext must be set before this class is first used.
 */
public class AppConstants {

	// ---------------------------------------------------------------- storage paths

	/** The app's folder on external storage (no trailing "/"). */
	public static String basePackagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Android/data/" + MagicBoxApp.appContext.getPackageName();
	/** Where DBUtils copies the databases and where the handlers open them (DBConstants names the same place). */
	public static String BOOK_SHELF_DATA_PATH = basePackagePath + "/";
	/** Download and unzip root of product packages. */
	public static String ProductLocation = basePackagePath + "/content/en/";
	public static String productThumbnailLibraryFolder = basePackagePath + "/Thumbnails/Library";
	public static String productThumbnailLibraryPath = productThumbnailLibraryFolder + "/";
	public static String productThumbnailAssignmentPath = basePackagePath + "/Thumbnails/Assignment/";
	public static final String pngExtension = ".png";
	/** The library filters (WS 11) as JSON. */
	public static String PRODUCT_FILTER_DATA_PATH = basePackagePath + "/Filters/filters.json";
	/** Reader themes: downloaded into themeDownloadFolderPath + id + "_temp", kept in themeZipPath + id. */
	public static String themeZipPath = basePackagePath + "/Themes/";
	public static String themeDownloadFolderPath = themeZipPath;
	public static String teacherImagePath = basePackagePath + "/TeacherImages/";
	/** The assessment player: the zip (bundled asset or download) is kept in TEMP_PATH and unzipped into UNZIP_FILE_PATH (holding ARS/index.html). */
	public static String ASSESSMENT_PLAYER_TEMP_PATH = basePackagePath + "/assessment_player_temp";
	public static final String ASSESSMENT_PLAYER_TEMP_FILE_NAME = "assessment_player.zip";
	public static String ASSESSMENT_PLAYER_UNZIP_FILE_PATH = basePackagePath + "/assessment_player";
	public static final String ASSESSMENT_PLAYER_FILE_NAME = "assessment_player";
	/** Version of the bundled assessment player. */
	public static final String ASSESSMENT_VERSION = "1";

	// ---------------------------------------------------------------- formats and texts

	/** SQLite datetime() text; also the login time. */
	public static final String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
	/** Annotation creationDate / modifyDate. */
	public static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
	/** The catalogue's sysDate, subStartDate and subExpiryDate. */
	public static final String DATE_FORMAT_9 = "yyyy-MM-dd HH:mm:ss";

	/** downloadStatus reported once a package is downloaded (the downloads send START and INPROGRESS). */
	public static final String DOWNLOAD_COMPLETED = "COMPLETED";
	/** version of the licence activation request. */
	public static final String version = "1";
	/** Longest audio recording, in minutes. */
	public static final String defaultMaxAudioLimit = "5";
	public static String CUSTOMER_NAME = "MagicBox";
	public static String DEVICE_NAME = Build.MODEL;
	public static String OS_VERSION = "Android " + Build.VERSION.RELEASE;
	public static String deviceLanguageCode = Locale.getDefault().getLanguage();

	public static String aboutUsLink = "http://127.0.0.1:8089/pages/about-us.html";
	public static String copyrightLink = "http://127.0.0.1:8089/pages/copyright.html";
	public static String privacyPolicyLink = "http://127.0.0.1:8089/pages/privacy-policy.html";

	/** Shown for a product whose tool signs in with a saved password (PSS) or a set-up one (PSSX). */
	public static final String pss = "<html><body><p>Enter the user name and password you use for toolName. They are saved for your next visit.</p></body></html>";
	public static final String pssx = "<html><body><p>Set up the user name and password for toolName. They are saved for your next visit.</p></body></html>";

	// ---------------------------------------------------------------- session values

	/** The app-wide key of the content database fields (GetAESKey service). */
	public static String AES_ENCRYPTION_DECRYPTION_KEY;
	public static String LOGIN_PASSWORD;
	public static int LICENSE_KEYCODE;
	public static String launchPath;
	public static String pageIndex;
	public static String previousMessage = "";
	public static String readerSearchString = "";
	public static String searchText = "";

	/** Resource type filter: 0, 1 or 2. */
	public static int RESOURCE;
	/** Sort mode of SortingUtils. */
	public static int SORTING;
	public static long totalDownloadingContentDataSize;

	public static boolean SwitchStateDisable;
	public static boolean showTitle;
	public static boolean defaultTitle;
	public static boolean isResetClicked;
	public static boolean isProductLinking;
	public static boolean isAppInForeGround;
	public static boolean isUserExit;
	public static boolean isAppUpgrade;
	public static boolean iSLoginWithCompanyName;
	public static boolean isLaunchCleverWithDeepLinking;
	public static boolean isLaunchClassLinkWithDeepLinking;
	public static boolean isLaunchSamlWithDeepLinking;
	public static boolean isInteractivityLink;
	public static boolean isLoginDetailsPresent;
	public static boolean isNotificationAvailable;
	public static boolean isCampionSSOUser;
	public static boolean isSelectionMode;
	public static boolean accessibilityFlag;
	public static boolean isUriConsumed;
	public static boolean isShowDialogAfterHideProgressBar;
	public static boolean resourcesTab;

	// ---------------------------------------------------------------- shared collections

	/** product id -> the product (from the database and the catalogue). */
	public static HashMap<String, BookData> bookDataDictionary = new HashMap<String, BookData>();
	public static BookData bookDataLaunched;
	/** Product ids shown in the library, in display order. */
	public static ArrayList<String> viewIds = new ArrayList<String>();
	public static ArrayList<String> productDownloads = new ArrayList<String>();
	public static ArrayList<String> bookIDGridItemDisable = new ArrayList<String>();
	public static LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<String>();
	public static HashMap<String, ProductDownloadThread> connectionPool = new HashMap<String, ProductDownloadThread>();
	public static HashMap<String, FolderProductDownloadThread> connectionPool1 = new HashMap<String, FolderProductDownloadThread>();
	/** 0 = Downloaded, 1 = Pending download, 2 = show title. */
	public static HashMap<Integer, Boolean> displayMainDataMap = new HashMap<Integer, Boolean>();
	/** filter group index -> item index -> checked. */
	public static HashMap<Integer, HashMap<Integer, Boolean>> selectedFiltersList = new HashMap<Integer, HashMap<Integer, Boolean>>();
	public static LibraryRecyclerViewAdapter libraryRecyclerViewAdapter;
	public static ProductLaunchActivity productLaunchActivity;
}
