package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.sort.SortingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers used across the app: resources, device facts, files, dates and strings. Static, except
 * for the few per-activity members reached through getAppUtilInstance.
 */
public class AppUtil {

	private static AppUtil appUtil;
	private Activity activity;
	/** Set while a simulation product is being opened, so a second tap does not open it again. */
	public boolean simulationLaunched;

	private AppUtil() {
	}

	public static AppUtil getAppUtilInstance(Context context) {
		if (appUtil == null) {
			appUtil = new AppUtil();
		}
		if (context instanceof Activity) {
			appUtil.activity = (Activity) context;
		}
		return appUtil;
	}

	// ---------------------------------------------------------------- resources

	public static String getStringResourceByName(int resId) {
		return MagicBoxApp.appContext.getString(resId);
	}

	public static int getColor(int colorRes) {
		return ContextCompat.getColor(MagicBoxApp.appContext, colorRes);
	}

	/** The text of string "error_code_<code>", or the general error text when there is none. */
	public static String getErrorMessage(int code) {
		Context context = MagicBoxApp.appContext;
		int id = context.getResources().getIdentifier("error_code_" + code, "string", context.getPackageName());
		return context.getString(id != 0 ? id : R.string.error_tech);
	}

	// ---------------------------------------------------------------- checks

	public static boolean isObjectEmpty(Object object) {
		return object == null;
	}

	public static boolean isStringEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** text without the last occurrence of part; throws when part is not in text. */
	public static String removeLastOccurrence(String text, String part) {
		int index = text.lastIndexOf(part);
		return text.substring(0, index) + text.substring(index + part.length());
	}

	/** The value as text, encoded for an application/x-www-form-urlencoded body (UTF-8). */
	public static String encodeFormValue(Object value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static boolean isValid(String text) {
		return !isStringEmpty(text) && !text.equalsIgnoreCase("null");
	}

	public static boolean isEqual(String first, String second) {
		return first != null && first.equals(second);
	}

	public static boolean isEqual(int first, int second) {
		return first == second;
	}

	public static boolean isInternetAvailableOnDevice() {
		ConnectivityManager manager = (ConnectivityManager) MagicBoxApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True on a Chromebook (Android apps run there under ARC). */
	public static boolean isChromebookEnvironment() {
		return MagicBoxApp.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
	}

	/** External resources are launched by link, never downloaded. */
	public static boolean isExternalResourceProduct(BookData bookData) {
		return bookData != null && "EXT_RESOURCE".equals(bookData.productType);
	}

	/** True when the subscription expiry (DATE_FORMAT_9) is before the server's date; false when either is missing. */
	public static boolean isProductExpired(String serverDate, String expiryDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.US);
			return format.parse(expiryDate).before(format.parse(serverDate));
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean checkFreeMemoryAvailabilityOnDevice(long bytesNeeded) {
		File base = new File(AppConstants.basePackagePath);
		base.mkdirs();
		StatFs stat = new StatFs(base.exists() ? base.getAbsolutePath() : MagicBoxApp.appContext.getFilesDir().getAbsolutePath());
		return stat.getAvailableBytes() > bytesNeeded;
	}

	// ---------------------------------------------------------------- device facts

	public static String getDeviceUUID() {
		return Settings.Secure.getString(MagicBoxApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getAppVersionCode() {
		try {
			return MagicBoxApp.appContext.getPackageManager().getPackageInfo(MagicBoxApp.appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppVersionName() {
		try {
			String name = MagicBoxApp.appContext.getPackageManager().getPackageInfo(MagicBoxApp.appContext.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Screen density as a number: 1 ldpi, 2 mdpi, 3 hdpi (and tvdpi), 4 xhdpi, 5 xxhdpi, 6 xxxhdpi. */
	public static String getDeviceDensityId() {
		int dpi = MagicBoxApp.appContext.getResources().getDisplayMetrics().densityDpi;
		int id;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			id = 1;
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			id = 2;
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			id = 3;
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			id = 4;
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			id = 5;
		} else {
			id = 6;
		}
		return String.valueOf(id);
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** Keeps the user's font scale from going past the largest scale the layouts allow. */
	public static void adjustFontScale(Context context, Configuration configuration) {
		if (configuration.fontScale > 1.3f) {
			configuration.fontScale = 1.3f;
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			context.getResources().updateConfiguration(configuration, metrics);
		}
	}

	/** The device's Wi-Fi IPv4 address as text ("" without Wi-Fi). */
	public static String wifiIpAddress(Activity activity) {
		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
			return "";
		}
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return "";
		}
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	// ---------------------------------------------------------------- files

	/** Copies an asset into destDir (a folder path ending "/") unless a file of that name is already there. */
	public static void copyFile(String assetName, String destDir) {
		File dir = new File(destDir);
		dir.mkdirs();
		File out = new File(dir, assetName);
		if (out.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream os = null;
		try {
			in = MagicBoxApp.appContext.getAssets().open(assetName);
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			out.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(os);
		}
	}

	/** Copies the contents of sourceDir into destinationDir, folders included. */
	public static void copyFromDirectory(File sourceDir, File destinationDir) throws IOException {
		if (sourceDir.isDirectory()) {
			destinationDir.mkdirs();
			String[] children = sourceDir.list();
			if (children != null) {
				for (String child : children) {
					copyFromDirectory(new File(sourceDir, child), new File(destinationDir, child));
				}
			}
		} else {
			InputStream in = new FileInputStream(sourceDir);
			OutputStream out = null;
			try {
				out = new FileOutputStream(destinationDir);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}
	}

	/** Writes content (UTF-8) to the file at path, making its folder. */
	public static void createAndSaveFile(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/** Deletes a file, or a folder with everything in it (the archive passes product folders). */
	public static void deleteFile(String path) {
		if (path != null) {
			deleteDirectory(new File(path));
		}
	}

	public static void deleteDirectory(File directory) {
		if (directory == null || !directory.exists()) {
			return;
		}
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else {
					child.delete();
				}
			}
		}
		directory.delete();
	}

	/** The whole text (UTF-8) of a file; "" when it cannot be read. */
	public static String readFileData(String path) {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return text.toString();
	}

	public static String getStringFromSDCard(String path) {
		return readFileData(path);
	}

	public static String getBase64FromPath(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				byte[] data = new byte[(int) new File(path).length()];
				int offset = 0;
				int read;
				while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
					offset += read;
				}
				return Base64.encodeToString(data, Base64.NO_WRAP);
			} finally {
				closeQuietly(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	// ---------------------------------------------------------------- library filters

	/** The filters saved at AppConstants.PRODUCT_FILTER_DATA_PATH, or null when none are saved. */
	public static FilterResponse getDataFromJSON() {
		File file = new File(AppConstants.PRODUCT_FILTER_DATA_PATH);
		if (!file.exists()) {
			return null;
		}
		try {
			return new Gson().fromJson(readFileData(file.getAbsolutePath()), FilterResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Starts every saved filter unchecked: group index -> item index -> false. */
	public static void setFiltersData() {
		AppConstants.selectedFiltersList.clear();
		FilterResponse filterResponse = getDataFromJSON();
		if (filterResponse == null || filterResponse.innerObjects == null || filterResponse.innerObjects.contentFilterList == null) {
			return;
		}
		for (int i = 0; i < filterResponse.innerObjects.contentFilterList.size(); i++) {
			HashMap<Integer, Boolean> values = new HashMap<Integer, Boolean>();
			FilterResponse.InnerObjects.ContentFilterList group = filterResponse.innerObjects.contentFilterList.get(i);
			if (group.filterLists != null) {
				for (int j = 0; j < group.filterLists.size(); j++) {
					values.put(j, false);
				}
			}
			AppConstants.selectedFiltersList.put(i, values);
		}
	}

	/**
	 * The resource type (AvlToTeachers) the library starts with: the user's own resources (2) when the tenant
	 * shows My Resources, or shows Teacher Resources and hides the class resources; otherwise the class
	 * resources (0). A user whose licence is refused has only My Resources.
	 */
	public static int getDefaultResourcesOption() {
		TenantSettingsManager settings = TenantSettingsManager.getInstance();
		boolean own = settings.isMyResourcesVisible() || (settings.isTeacherResourcesVisible() && !settings.isClassResourcesVisible());
		return own ? 2 : 0;
	}

	/**
	 * Stores a fresh answer from the server for a product (SqliteHandler.updateProduct, which also replaces its
	 * entry), carrying the product's install state on this device (extracted, local path) over from its cached
	 * entry, as HomePresenter does for the catalogue. The carry-over and the write are one step under the database
	 * handler's lock, which the install's and the archive's writes take too, so that an install finished or archived
	 * since the answer came is what the entry keeps.
	 */
	public static void updateProductKeepingInstallState(BookData latest) {
		synchronized (DBConstants.dbHelper) {
			BookData cached = AppConstants.bookDataDictionary.get(latest.bookID);
			if (cached != null && cached.isProductExtracted()) {
				latest.setProductExtracted("true");
				latest.productLocalPath = cached.productLocalPath;
			}
			DBConstants.dbHelper.updateProduct(latest, true);
		}
	}

	/** Reloads the user's products from the database into bookDataDictionary and the library's sorted list (as HomePresenter.getAllBooks). */
	public static void getAllBooks() {
		ArrayList<BookData> books = DBConstants.dbHelper.getAllProductsForLoginedUser();
		if (books != null) {
			for (BookData bookData : books) {
				AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
			}
			AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
			SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
		}
	}

	// ---------------------------------------------------------------- strings and dates

	/** SQL-escapes a text for use inside a quoted literal (same as DBUtils). */
	public static String getDBOptimizedString(String text) {
		return DBUtils.getDBOptimizedString(text);
	}

	/** Replaces the XML entities of a text with the characters they stand for. */
	public static String getXMLUnescapedString(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The text with HTML entities (e.g. &amp;amp; or &amp;#39;) turned into their characters. */
	public static String printAllCharacters(String text) {
		if (text == null) {
			return "";
		}
		return android.text.Html.fromHtml(text).toString();
	}

	/** minutes as "HH:mm". */
	public static String fromMinutesToHHmm(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** An annotation date (DATE_FORMAT_2) as "dd-MMM-yyyy", as the notes lists compare it; the text itself when it cannot be read. */
	public static String getPresentableDateForReaderAnno(String date) {
		try {
			Date parsed = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault()).parse(date);
			return new SimpleDateFormat("dd-MMM-yyyy").format(parsed);
		} catch (Exception e) {
			return date;
		}
	}

	/** A collaboration's date (DATE_FORMAT_2 or milliseconds) as "dd-MMM-yyyy"; the text itself when it cannot be read. */
	public static String getPresentableDateForNuclei(String date) {
		try {
			return new SimpleDateFormat("dd-MMM-yyyy").format(new Date(Long.parseLong(date)));
		} catch (NumberFormatException e) {
			return getPresentableDateForReaderAnno(date);
		}
	}

	/** The value of parameter name in the query of url (the text after "?"), or "" when absent. */
	public static String getQueryParamter(String url, String name) {
		if (url == null || !url.contains("?")) {
			return "";
		}
		String query = url.substring(url.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			String key = equals >= 0 ? pair.substring(0, equals) : pair;
			if (key.equals(name)) {
				return equals >= 0 ? Uri.decode(pair.substring(equals + 1)) : "";
			}
		}
		return "";
	}

	/** A new, unique annotation transaction id of the user. */
	public static String getTransactionId(String guid) {
		return guid + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The part of a book path after its content folder ("OPS/" or "OEBPS/"); the path itself when it has none. */
	public static String getPathAfterOPS(boolean isOPSFolder, String path) {
		String folder = isOPSFolder ? "OPS/" : "OEBPS/";
		int index = path.indexOf(folder);
		return index >= 0 ? path.substring(index + folder.length()) : path;
	}

	/** The TinCan page (assets/tincan/index.html) with the product and device facts it reports. */
	public static String getTinCanHTMLURL(String type, String bookId, String bookName, String ipAddress) throws PackageManager.NameNotFoundException {
		Context context = MagicBoxApp.appContext;
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return "file:///android_asset/tincan/index.html" + "?productType=" + Uri.encode(type) + "&productId=" + Uri.encode(bookId)
				+ "&productName=" + Uri.encode(bookName) + "&ipAddress=" + (ipAddress != null ? ipAddress.replace(".", "DOT") : "")
				+ "&deviceID=" + getDeviceUUID() + "&deviceName=" + Uri.encode(AppConstants.DEVICE_NAME)
				+ "&OsVersion=" + Uri.encode(AppConstants.OS_VERSION) + "&appVersion=" + info.versionName
				+ "&userName=" + Uri.encode(PersistenceManager.getLoginDetails("userName")) + "&isNative=true";
	}

	// ---------------------------------------------------------------- views and intents

	public static void loadBitmapAsynchronously(ImageView imageView, Button button, String imagePath) {
		UIUtil.loadBitmapAsynchronously(imageView, button, imagePath);
	}

	/** Opens a document in another app; offers to get one when no app can open it. */
	public static void openDocWithIntentFilters(Activity activity, Uri uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			getAppUtilInstance(activity).askToDownloadApp(activity, "application/pdf".equals(mimeType));
		}
	}

	/** Tells the user no app can open the file, and offers to look for one in the store (a PDF reader when isPdf). */
	public void askToDownloadApp(final Activity activity, final boolean isPdf) {
		UIUtil.showAlertDialog(activity, -1, activity.getString(R.string.app_name), activity.getString(R.string.alert_no_app_to_open),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIUtil.dismissDialog();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://search?q=" + (isPdf ? "pdf reader" : "office documents"))));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}, activity.getString(R.string.text_ok), null, null, null, activity.getString(R.string.text_cancel), false);
	}

	public ProgressDialog showProgressDialog(String title, String message) {
		return UIUtil.showProgressDialog(activity, title, message, true, false);
	}
}
