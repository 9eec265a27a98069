/*
 * Stores and reads the app's session, tenant, reader and feature data in Android
 * SharedPreferences, through static methods that use either the shared `context` or a Context
 * passed in by the caller. Login responses, tenant configuration and the JSON device and reader
 * configurations each go into their own preference files. The device and reader JSON is also
 * parsed and loaded into TenantSettingsManager and TenantReaderManager, both when it arrives and
 * later from the stored copy. Reader configuration is matched against the tenant name that
 * persistTenantConfiguration stored, so tenant configuration must be saved before reader
 * configuration is persisted or reloaded. Every write goes through commit, so each call has
 * finished writing when it returns.
 */
package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettings;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.model.ReaderConfigurationResponse;
import com.telraria.magicbox.reader.utils.ReaderConfig;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bare `context` used by methods that take no Context parameter resolves through
 * PersistenceConstants, the only supertype here besides Object.
 */
public class PersistenceManager implements PersistenceConstants {

//save user details on successful login
	public static void persistLoginDetails(GetTokenResponse loginResponse) {

		// Copies the token and user profile from the login response into the auto-login file.
		// These values are only staged in this editor, and they reach storage at the final commit,
		// after the version name has been added.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("token", loginResponse.objectClass.token);
		editor.putString("firstName",
				loginResponse.objectClass.userDetail.firstName);
		editor.putString("lastName",
				loginResponse.objectClass.userDetail.lastName);
		// tenantId arrives as a string and is stored as an int. A non-numeric value makes parseInt
		// throw here, before the commit, so none of the staged values are saved.
		editor.putInt("tenantId",
				Integer.parseInt(loginResponse.objectClass.userDetail.tenantId));
		editor.putString("tenantName",
				loginResponse.objectClass.userDetail.tenantName);
		editor.putString("title", loginResponse.objectClass.userDetail.title);
		editor.putString("guid", loginResponse.objectClass.userDetail.guid);
		editor.putString("userName",
				loginResponse.objectClass.userDetail.userName);
		editor.putString("userStatus",
				loginResponse.objectClass.userDetail.userStatus);
		editor.putString("type",
				loginResponse.objectClass.userDetail.type);
		editor.putString("deviceViewName",
				loginResponse.objectClass.userDetail.userAttribute
						.deviceViewName);
		persistVersionName(context, editor);
		// The present flag is written through its own editor and committed at once, so it is on
		// disk before the profile values. This editor only puts keys, so its later commit leaves
		// the flag as it is.
		setLoginDetailsPresent(true);
		editor.commit();
	}

	// fetch user details
	public static Map<String, Object> getLoginDetails() {

		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);

		// Reads back what persistLoginDetails stored, into a LinkedHashMap so callers iterate in
		// this fixed order. A missing string comes back null and a missing tenantId comes back 0.
		// deviceViewName is the only entry that defaults to an empty string.
		Map<String, Object> mapDetails = new LinkedHashMap<>();
		mapDetails.put("token", sp.getString("token", null));
		mapDetails.put("firstName", sp.getString("firstName", null));
		mapDetails.put("lastName", sp.getString("lastName", null));
		mapDetails.put("tenantId", sp.getInt("tenantId", 0));
		mapDetails.put("tenantName", sp.getString("tenantName", null));
		mapDetails.put("title", sp.getString("title", null));
		mapDetails.put("type", sp.getString("type", null));
		mapDetails.put("userName", sp.getString("userName", null));
		mapDetails.put("userStatus", sp.getString("userStatus", null));
		mapDetails.put("guid", sp.getString("guid", null));
		mapDetails.put("deviceViewName", sp.getString("deviceViewName", ""));
		return mapDetails;

	}

	/**
	 * Adds the installed versionName to the caller's editor without committing it. If the package
	 * lookup fails, the key is simply not staged.
	 */
	private static void persistVersionName(Context context, Editor editor) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null)
			editor.putString("versionName",
					packageInfo.versionName);

	}

	/**
	 * The installed version is only a fallback. A versionName saved at the last login takes
	 * precedence, so after an upgrade this returns the stored value until persistLoginDetails runs
	 * again.
	 */
	public static String getPersistVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		versionName = sp.getString("versionName", versionName);
		return versionName;
	}

	public static void setLoginDetailsForSyncLogout(
			Map<String, String> loginDetailsMap, Context context) {

		// Saves the map's credentials into the sync file. A key absent from the map yields null,
		// and putting null removes that entry. The log line then reads the user name back through
		// getUserLoginSyncDetails.
		SharedPreferences.Editor editor = context
				.getSharedPreferences(
						context.getString(R.string.sp_auto_login_sync),
						Context.MODE_PRIVATE).edit();
		editor.putString("userName",
				loginDetailsMap.get("userName"));
		editor.putString("password",
				loginDetailsMap.get("password"));
		editor.commit();
		Log.v("saved values are ",
				getUserLoginSyncDetails(context, "userName"));
	}

	public static void persistTenantConfiguration(
			TenantConfigurationResponse configResponse) {
		// Joins the display names of enabled metadata filters with commas. With filters A
		// (enabled), B (disabled) and C (enabled), the loop builds "A,C," and the trailing comma
		// is then cut to give "A,C". A null or empty list, or one with nothing enabled, leaves an
		// empty string.
		String displayMetadata = "";
		if (configResponse.innerObjects.contentMetaFilterList != null
				&& configResponse.innerObjects.contentMetaFilterList.size() > 0) {
			for (int i = 0; i < configResponse.innerObjects.contentMetaFilterList
					.size(); i++) {
				if (configResponse.innerObjects.contentMetaFilterList.get(i).enabled) {
					displayMetadata = displayMetadata
							+ configResponse.innerObjects.contentMetaFilterList
							.get(i).displayName + ",";
				}
			}
			if (displayMetadata.endsWith(","))
				displayMetadata = displayMetadata.substring(0,
						displayMetadata.length() - 1);

		}
		AppLogs.e("display metadata " + displayMetadata);
		// Everything below goes to the tenant-config file. The tenantName written here is the
		// value that reader configuration matching later reads through getTenantDetails.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE).edit();
		editor.putString("appId", configResponse.innerObjects.appId);
		editor.putString("consumerKey",
				configResponse.innerObjects.consumerKey);
		editor.putString("homeWorkS3Path",
				configResponse.innerObjects.homeWorkS3Path);
		editor.putString("apiAccessToken",
				configResponse.innerObjects.apiAccessToken);
		editor.putString("apiHostName",
				configResponse.innerObjects.apiHostName);
		// httpsEnabled is kept as a boolean in this file, which is what getHttpsEnabled and
		// getAppTenantConfigVal expect when they call getBoolean.
		editor.putBoolean("httpsEnabled",
				configResponse.innerObjects.httpsEnabled);
		editor.putString("nucleiBucketData",
				configResponse.innerObjects.nucleiBucketData);
		editor.putString("nucleiDomain",
				configResponse.innerObjects.nucleiDomain);
		editor.putString("nucleiPass",
				configResponse.innerObjects.nucleiPassword);
		editor.putString("nucleiRealm",
				configResponse.innerObjects.nucleiRealm);
		editor.putString("tenantPrimaryDomain",
				configResponse.innerObjects.tenantPrimaryDomain);
		editor.putBoolean("studentPortalV2Enabled",
				configResponse.innerObjects.studentPortalV2Enabled);
		editor.putString("tenantName",
				configResponse.innerObjects.tenantName);
		editor.putString("metadata", displayMetadata);
		editor.commit();
		// After the commit, a WebConstant built from the primary domain is registered on the
		// application instance. Its assignment URL is then set from TenantManager's content server
		// path.
		TenantManager tenantManager = TenantManager.getInstance();
		WebConstant webConstantInstance = WebConstant
				.getInstance(configResponse.innerObjects.tenantPrimaryDomain);
		MagicBoxApp.getAppInstance().setWebConstantInstance(webConstantInstance);
		webConstantInstance.setURL_ASSIGNMENT(tenantManager
				.getContentServerPath());
	}

	public static void persistTenantModuleConfiguration(
			TenantModuleConfigurationResponse configResponse) {

		// The editor and the reader both point at the module-config file. The stored JSON is read
		// first so that an unchanged response can be skipped.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_module_config),
				Context.MODE_PRIVATE).edit();

		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_module_config),
				Context.MODE_PRIVATE);

		String tenantConfigJson = sp.getString("configDeviceJson", "");

		// Only a 200 code is acted on. Any other code leaves the stored settings and
		// TenantSettingsManager untouched.
		if (configResponse.innerObjects.code == 200) {
			String jsonResponse = configResponse.innerObjects.configDeviceJson;
			// A null, empty or identical JSON string returns early, so the same configuration is
			// never parsed or rewritten twice.
			if (jsonResponse == null || jsonResponse.equals(tenantConfigJson)
					|| jsonResponse.equals("")) {
				return;
			} else {
				// Wipes the whole module-config file before the new values are staged, so keys
				// from an earlier configuration do not linger.
				editor.clear().commit();
				try {
					// Only AppSettings.APP_OBJECT is turned into a map for TenantSettingsManager.
					// If either level is missing or the text is not JSON, the exception is printed
					// and the raw string is still stored below.
					JSONObject configObj = new JSONObject(jsonResponse);
					JSONObject settingsObj = configObj
							.getJSONObject("AppSettings");
					JSONObject appObj = settingsObj
							.getJSONObject("APP_OBJECT");
					Map<String, Object> map = TenantSettings
							.jsonToMap(appObj);
					TenantSettingsManager
							.getInstance().setValues(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				editor.putString("configDeviceJson",
						configResponse.innerObjects.configDeviceJson);
				// In this file, httpsEnabled and showExpiryNotification are kept as strings,
				// unlike the boolean httpsEnabled in the tenant-config file.
				editor.putString("httpsEnabled",
						configResponse.innerObjects.httpsEnabled);
				editor.putString("showExpiryNotification",
						configResponse.innerObjects.showExpiryNotification);
				editor.commit();
			}

		}
	}

	public static void setTenantModuleConfigurationDetails() {
		// Rebuilds TenantSettingsManager from the JSON stored by persistTenantModuleConfiguration,
		// following the same AppSettings.APP_OBJECT path. Nothing happens when no JSON is stored,
		// and parse errors are only printed.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_module_config),
				Context.MODE_PRIVATE);
		String jsonTenantConfiguration = sp.getString("configDeviceJson",
				"");
		if (jsonTenantConfiguration == null
				|| jsonTenantConfiguration.equals("")) {
			return;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonTenantConfiguration);
				JSONObject appSettings = jsonObj.getJSONObject("AppSettings");
				JSONObject appObj = appSettings.getJSONObject("APP_OBJECT");
				Map<String, Object> map = TenantSettings
						.jsonToMap(appObj);
				AppLogs.e(
						"on launch NucleiVisibility ",
						map.containsKey("NucleiVisibility") + ":"
								+ map.get("NucleiVisibility"));
				TenantSettingsManager.getInstance().setValues(
						map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateTenantModuleConfigurationDetails(boolean isNucleiVisible) {
		AppLogs.e("new value : " + isNucleiVisible);
		// Changes only the visibility flag inside the stored NucleiVisibility entry. It then
		// pushes the edited map to TenantSettingsManager and writes it back. With no stored JSON
		// it returns without changing anything.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_module_config),
				Context.MODE_PRIVATE).edit();
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_module_config),
				Context.MODE_PRIVATE);
		String jsonTenantConfiguration = sp.getString("configDeviceJson",
				"");
		if (jsonTenantConfiguration == null
				|| jsonTenantConfiguration.equals("")) {
			return;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(jsonTenantConfiguration);
				JSONObject appSettings = jsonObj.getJSONObject("AppSettings");
				JSONObject appObj = appSettings.getJSONObject("APP_OBJECT");
				Map<String, Object> map = TenantSettings
						.jsonToMap(appObj);
				AppLogs.e("tenantConfigJson size before ", map.size() + "");
				AppLogs.e(
						"NucleiVisibility ",
						map.containsKey("NucleiVisibility") + ":"
								+ map.get("NucleiVisibility"));
				// The old entry is parsed again only to keep its userType array. The new entry
				// holds that array plus the passed flag under the key "visibilty". For example,
				// true with userType ["a"] becomes {visibilty=true, userType=["a"]}.
				JSONObject jObj = new JSONObject(map.get("NucleiVisibility")
						.toString());
				JSONArray mArray = jObj.getJSONArray("userType");
				Map<String, Object> nucleiVisibility = new HashMap<>();
				nucleiVisibility.put("visibilty", isNucleiVisible);
				nucleiVisibility.put("userType", mArray);
				map.put("NucleiVisibility", nucleiVisibility);
				AppLogs.e("changed " + nucleiVisibility);
				AppLogs.e("tenantConfigJson size before ", map.size() + "");
				AppLogs.e(
						"NucleiVisibility ",
						map.containsKey("NucleiVisibility") + ":"
								+ map.get("NucleiVisibility"));
				TenantSettingsManager.getInstance().setValues(
						map);
				// The map is wrapped back into the AppSettings.APP_OBJECT nesting, so
				// setTenantModuleConfigurationDetails can read the result the same way as a fresh
				// response.
				JSONObject mainObj = new JSONObject(map);
				JSONObject newObj = new JSONObject();
				newObj.put("APP_OBJECT", mainObj);
				JSONObject objmain = new JSONObject();
				objmain.put("AppSettings", newObj);
				AppLogs.e("objmain " + objmain);
				// The clear is committed before the new JSON is put, so afterwards
				// configDeviceJson is the only key in the file. The httpsEnabled and
				// showExpiryNotification strings written by persistTenantModuleConfiguration are
				// no longer present.
				editor.clear().commit();
				editor.putString("configDeviceJson", objmain.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void persistReaderConfiguration(
			ReaderConfigurationResponse configResponse) {

		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_login_reader_config),
				Context.MODE_PRIVATE).edit();

		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_reader_config),
				Context.MODE_PRIVATE);

		String jsonTenantConfiguration = sp
				.getString("configReaderJson", "");

		// Same gate as the module configuration: only a 200 code is handled. A null, empty or
		// unchanged JSON string returns before anything is cleared.
		if (configResponse.innerObjects.code == 200) {
			String jsonResponse = configResponse.innerObjects.configReaderJson;
			AppLogs.e("persistReaderConfiguration :: " + jsonResponse);
			if (jsonResponse == null || jsonResponse.equals(jsonTenantConfiguration)
					|| jsonResponse.equals("")) {
				AppLogs.e("match ho gyi :: " + jsonTenantConfiguration);
				return;
			} else {
				// Clears the reader-config file, then scans the JSON array for an object that has
				// a key equal to the stored tenant name in lower case.
				editor.clear().commit();
				JSONObject jsonObject = null;

				JSONObject jsonObj = null;
				try {
					JSONArray jsonArray = new JSONArray(jsonResponse);
					// With tenant name "TenantA" and the array
					// [{"tenanta":{...}},{"other":{...}}], the first object matches. The break
					// only leaves the key loop, so the scan goes on and a later matching object
					// replaces an earlier one.
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						Iterator<String> keys = jsonObject.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// getTenantDetails reads the tenant-config file, so
							// persistTenantConfiguration must already have stored tenantName.
							// Otherwise this lookup returns an empty string.
							if (key.equals(PersistenceManager
									.getTenantDetails("tenantName")
									.toLowerCase())) {
								AppLogs.e("json :: " + jsonObject);
								jsonObj = jsonObject;
								break;
							}
						}
					}
					// The chosen object is converted by ReaderConfig and handed to
					// TenantReaderManager. When no object matched, the value passed is null.
					Map<String, Object> map = ReaderConfig
							.jsonToMap(jsonObj);
					TenantReaderManager.getInstance().setValues(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The raw response is stored even when parsing failed, so
				// setReaderConfigurationDetails works from the same text later.
				editor.putString("configReaderJson",
						configResponse.innerObjects.configReaderJson);
				editor.commit();
			}

		}
	}

	public static void setReaderConfigurationDetails() {
		// Repeats the tenant-name match of persistReaderConfiguration against the stored array and
		// loads the result into TenantReaderManager. It returns quietly when nothing is stored.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_reader_config),
				Context.MODE_PRIVATE);
		String jsonTenantConfiguration = sp
				.getString("configReaderJson", "");
		if (jsonTenantConfiguration == null
				|| jsonTenantConfiguration.equals("")) {
			return;
		} else {
			JSONObject json = null;
			JSONObject jsonObj = null;
			try {
				JSONArray arr = new JSONArray(jsonTenantConfiguration);
				for (int i = 0; i < arr.length(); i++) {
					json = arr.getJSONObject(i);
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if (key.equals(PersistenceManager
								.getTenantDetails("tenantName").toLowerCase())) {
							AppLogs.e("json :: " + json);
							jsonObj = json;
							break;
						}
					}
				}
				Map<String, Object> map = ReaderConfig
						.jsonToMap(jsonObj);
				TenantReaderManager.getInstance().setValues(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public static void removeLoginDetails(Context mContext) {
		// Putting null for a key removes it, so this drops the session and profile keys one by one
		// rather than clearing the file. versionName, password, deviceViewName, the other sign-in
		// keys, the book ids and the unread count all survive. tenantId goes to 0, the same
		// default getLoginDetails uses.
		Editor editor = mContext.getSharedPreferences(
				mContext.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("token", null);
		editor.putString("firstName", null);
		editor.putString("lastName", null);
		editor.putInt("tenantId", 0);
		editor.putString("tenantName", null);
		editor.putString("title", null);
		editor.putString("guid", null);
		editor.putString("userName", null);
		editor.putString("userStatus", null);
		editor.putString("type", null);
		editor.putString("CLEVER_LOGIN_KEY", null);
		editor.commit();
		// The flag is cleared after the commit, so it only reads false once the other keys are
		// gone.
		setLoginDetailsPresent(false);
	}

	public static void removeLoginData(Context mContext) {
		// Nulls the two credential keys in the file named AUTO_LOGIN_ON_SYNC, which is given here
		// as a literal rather than a string resource.
		Editor editor = mContext.getSharedPreferences("AUTO_LOGIN_ON_SYNC",
				Context.MODE_PRIVATE).edit();
		editor.putString("userName", null);
		editor.putString("password", null);
		editor.commit();
	}

	public static void resetAESEncryptionKey(Context context) {
		// Clears the whole PREFERENCES file, so scorm_launch and external_links are removed along
		// with publicKey.
		SharedPreferences pref = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static void resetCleverKey(Context context) {
		// Clears the entire auto-login file. The token, profile, login-present flag, every sign-in
		// key, the redirect values, login time, book ids and unread count all go together.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void saveNotificationsData(String notificationsData,
											 boolean isNetworkOrConnectionError) {
		// Skips the write only when the error flag is true and the data is exactly
		// CONNECTION_ERROR. An error flag with any other text is stored, and so is any data
		// without the flag.
		if (!isNetworkOrConnectionError
				|| !notificationsData.equals("CONNECTION_ERROR")) {

			Editor editor = context.getSharedPreferences("NOTIFICATIONS_DATA",
					Context.MODE_PRIVATE).edit();
			editor.putString("notif_data", notificationsData);
			editor.commit();
		}
	}

	public static String getNotificationsData() {
		SharedPreferences sp = context.getSharedPreferences("NOTIFICATIONS_DATA",
				Context.MODE_PRIVATE);
		return sp.getString("notif_data", null);
	}

	public static void resetNotificationsData(Context context) {
		Editor editor = context.getSharedPreferences("NOTIFICATIONS_DATA",
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void saveAssignmentsData(Context context,
										   String assignmentsData) {
		// An editor applies clear before its puts at commit time, so the file ends with
		// assign_data as its only entry.
		Editor editor = context.getSharedPreferences("ASSIGNMENTS_DATA",
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.putString("assign_data", assignmentsData);
		editor.commit();
	}

	public static void clearSalesForceData(Context context) {
		// Removes only KEY_FOR_SALESFORCE. SALESFORCE_LOGIN_KEY, written by setSalesForceKey, is a
		// separate entry and stays.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.remove("KEY_FOR_SALESFORCE");
		editor.commit();
	}

	public static void clearCleverData(Context context) {
		// Removes only KEY_FOR_CLEVER. CLEVER_LOGIN_KEY is a separate entry.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.remove("KEY_FOR_CLEVER");
		editor.commit();
	}

	public static String getAssignmentsData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ASSIGNMENTS_DATA",
				Context.MODE_PRIVATE);
		return sp.getString("assign_data", null);
	}

	public static void resetAssignmentsData(Context context) {
		Editor editor = context.getSharedPreferences("ASSIGNMENTS_DATA",
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void clearProfileImage(Context context) {
		Editor editor = context.getSharedPreferences("USER_IMAGE",
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static String encodeTobase64(Bitmap image) {
		// PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT output
		// contains line breaks.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public static void setUserLoginDetails(String userName, String password) {

		// Writes the same user name and password into three files: auto-login, tenant-config and
		// sync. Different readers below use different copies, so all three are written together.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("userName", userName);
		editor.putString("password", password);
		editor.commit();

		SharedPreferences.Editor ed = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE).edit();
		ed.putString("userName", userName);
		ed.putString("password", password);
		ed.commit();

		SharedPreferences.Editor editorSyncLogout = context
				.getSharedPreferences(
						context.getString(R.string.sp_auto_login_sync),
						Context.MODE_PRIVATE).edit();
		editorSyncLogout.putString("userName", userName);
		editorSyncLogout.putString("password", password);
		editorSyncLogout.commit();
	}

	public static String getUserLoginDetails(String key) {
		// Reads the tenant-config copy and returns an empty string for a missing key.
		// resetUserLoginDetails clears this copy together with the tenant settings.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static String getLoginDetails(String key) {
		// Unlike the map version, a missing key gives an empty string here. Because it calls
		// getString, asking for an int or boolean key such as tenantId throws ClassCastException.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static String getTenantDetails(String key) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static boolean getHttpsEnabled(String key) {
		// Reads a boolean from tenant-config, with false as the default. A key whose stored value
		// is not a boolean throws ClassCastException.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public static String getUserLoginSyncDetails(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login_sync),
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void resetUserLoginDetails(Context context) {
		// Clears the whole tenant-config file, including tenantName. Reader configuration matching
		// then finds no tenant until persistTenantConfiguration runs again.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void setAESEncryptionKey(String key) {
		// Stored as publicKey in PREFERENCES. resetAESEncryptionKey removes it along with every
		// other key in that file.
		SharedPreferences pref = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("publicKey", key).commit();
	}

	public static String getAESEncryptionKey() {
		SharedPreferences sp = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		return sp.getString("publicKey", "");
	}

	public static void setScormLaunchData(String scormLaunchData) {
		// Shares the PREFERENCES file with the encryption key and the external links, so
		// resetAESEncryptionKey also clears this value.
		SharedPreferences pref = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("scorm_launch", scormLaunchData).commit();
		AppLogs.e("scorm_launch :: ", scormLaunchData);

	}

	public static String getScormLaunchData() {
		SharedPreferences sp = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		return sp.getString("scorm_launch", "");
	}

	public static void setExternalLinks(String links) {
		SharedPreferences pref = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("external_links", links).commit();
		AppLogs.e("external_links :: ", links);

	}

	public static String getExternalLinks() {
		SharedPreferences sp = context.getSharedPreferences("PREFERENCES",
				Context.MODE_PRIVATE);
		return sp.getString("external_links", "");
	}

	public static void setAssessmentPlayerVersion(String version) {
		// Kept in its own ASSESSMENT_PREFERENCES file, which none of the clearing methods in this
		// class touch.
		SharedPreferences pref = context.getSharedPreferences(
				"ASSESSMENT_PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("assessmentPlayerVersion", version).commit();
		AppLogs.e("ASSESSMENT VERSION @ PREF :" + version);
	}

	public static String getAssessmentPlayerVersion() {
		SharedPreferences sp = context.getSharedPreferences(
				"ASSESSMENT_PREFERENCES", Context.MODE_PRIVATE);
		return sp.getString("assessmentPlayerVersion", "");
	}

	public static void setNucleiKey(Context context, String key) {

		// Kept in its own NUCLEI_KEY file and returned as an empty string when never set.
		SharedPreferences pref = context.getSharedPreferences("NUCLEI_KEY",
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("nucleiKey", key);
		editor.commit();
	}

	public static String getNucleiKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences("NUCLEI_KEY",
				Context.MODE_PRIVATE);
		return sp.getString("nucleiKey", "");
	}

	public static void resetPollData(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"POLL_PREF", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public static void savePollData(Context context, String pollData) {
		// Clear and put share one commit, so pollJSONResponse ends as the only entry. getPollsData
		// returns null once the file is cleared.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"POLL_PREF", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.putString("pollJSONResponse", pollData);
		editor.commit();
	}

	public static String getPollsData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("POLL_PREF",
				Context.MODE_PRIVATE);
		return sp.getString("pollJSONResponse", null);
	}

	public static String getUserTypeFromSharedPreference(Context context) {
		// Reads the same "type" key that persistLoginDetails writes. It returns null before any
		// login or after removeLoginDetails.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("type", null);
	}

	public static HashMap<String, String> getAppTenantConfigVal(Context context) {

		// Returns the tenant-config values as strings in a LinkedHashMap, so iteration follows
		// this order. Booleans become "true" or "false", and missing strings are null.
		// apiAccessToken, apiHostName and metadata are not included.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_tenant_config),
				Context.MODE_PRIVATE);
		HashMap<String, String> mapDetails = new LinkedHashMap<>();
		mapDetails.put("appId", sp.getString("appId", null));
		mapDetails.put("consumerKey", sp.getString("consumerKey", null));
		mapDetails.put("homeWorkS3Path",
				sp.getString("homeWorkS3Path", null));
		mapDetails.put("httpsEnabled",
				String.valueOf(sp.getBoolean("httpsEnabled", false)));
		mapDetails.put("nucleiBucketData",
				sp.getString("nucleiBucketData", null));
		mapDetails.put("nucleiDomain", sp.getString("nucleiDomain", null));
		mapDetails.put("nucleiPass", sp.getString("nucleiPass", null));
		mapDetails.put("nucleiRealm", sp.getString("nucleiRealm", null));
		mapDetails
				.put("tenantPrimaryDomain", sp.getString("tenantPrimaryDomain", null));
		mapDetails.put("studentPortalV2Enabled",
				String.valueOf(sp.getBoolean("studentPortalV2Enabled", false)));
		mapDetails.put("tenantName", sp.getString("tenantName", null));

		return mapDetails;

	}

	public static List<String> getAssignedBookIds() {

		// Callers must not modify the set returned by getStringSet, so it is copied into a new
		// list. The list order is whatever order the set iterates in.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);

		return new ArrayList<String>(sp.getStringSet(
				"assigned_book_ids", new HashSet<String>()));

	}

	public static void setAssignedBookIds(List<String> bookIds) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();

		// Replaces the stored ids. Converting to a HashSet collapses duplicates, so [a, a, b] is
		// stored as {a, b}.
		editor.putStringSet("assigned_book_ids",
				new HashSet<>(bookIds));

		editor.commit();

	}

	public static void addAssignedBookIds(List<String> bookIds) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();

		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		// Merges new ids into the stored ones. With stored {a, b} and input [b, c, c], b is
		// skipped, the first c is added and the second c is skipped, so {a, b, c} is committed. An
		// empty input commits the same set again.
		List<String> mapDetails = new ArrayList<String>(sp.getStringSet(
				"assigned_book_ids", new HashSet<String>()));
		for (int i = 0; i < bookIds.size(); i++) {
			if (!mapDetails.contains(bookIds.get(i))) {
				mapDetails.add(bookIds.get(i));
				Log.e("yes", "here");
			}
		}

		editor.putStringSet("assigned_book_ids",
				new HashSet<>(mapDetails));

		editor.commit();

	}

	public static boolean isLoginDetailsPresent(Context context) {
		// True only after persistLoginDetails has run. It reads false after removeLoginDetails, or
		// after resetCleverKey clears the whole file.
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		System.out.println("--------isLoginDetailsPresent----------"
				+ sp.getBoolean("login_details_present", false));
		return sp.getBoolean("login_details_present", false);
	}

	public static void setLoginDetailsPresent(boolean indicator) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("login_details_present", indicator);
		editor.commit();

	}

	public static String getNotificationCountData() {

		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		// The key name comes from a string resource, and the count is stored as text. The result
		// is null when no count is stored.
		return sp
				.getString(context.getString(R.string.unread_cound_key), null);

	}

	public static void setNotificationCountData(String count) {

		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString(context.getString(R.string.unread_cound_key), count);
		editor.commit();

	}

	public static void setCleverKey(Context context, String str) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		// Stores the raw redirect string, which getCleverJSON later splits into parameters.
		// removeLoginDetails also removes this key.
		editor.putString("CLEVER_LOGIN_KEY", str);
		editor.commit();
	}

	public static void setClassLinkKey(Context context, String str) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("CLASS_LOGIN_KEY", str);
		editor.commit();
	}

	public static void setSamlKey(Context context, String str) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("SAML_LOGIN_KEY", str);
		editor.commit();
	}

	public static String getClassLinkKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("CLASS_LOGIN_KEY", "");
	}

	public static String getSamlKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("SAML_LOGIN_KEY", "");
	}

	public static void setSsoKey(Context context, String str) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("SSO_LOGIN_KEY", str);
		editor.commit();
	}

	public static void setSalesForceKey(Context context, String str) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("SALESFORCE_LOGIN_KEY", str);
		editor.commit();
	}

	public static String getCleverKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("CLEVER_LOGIN_KEY", "");
	}

	public static String getSsoKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("SSO_LOGIN_KEY", "");
	}

	public static void clearSsoKey(Context context) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		// Removes only SSO_LOGIN_KEY and leaves the other sign-in keys as they are.
		editor.remove("SSO_LOGIN_KEY");
		editor.commit();
	}

	public static String getSalesForceKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("SALESFORCE_LOGIN_KEY", "");
	}

	public static JSONObject getCleverJSON(Context context) {

		try {
			// Turns the stored redirect string into a JSONObject of URL-decoded query parameters.
			// Any failure ends in the catch and returns null.
			JSONObject jsonObject = new JSONObject();
			String str = getCleverKey(context);
			// Starts as a one-element array holding an empty string. If no branch below replaces
			// it, parsing that element fails at substring(0, -1) and the method returns null.
			String[] pairs = "".split("&");
			if (!TenantManager.getInstance().getTenant()
					.equalsIgnoreCase("BigIdea")) {
				if (str.contains("access_token")) {
					String queryString = str.split("\\?")[1];
					pairs = queryString.split("&");
				} else if (str.contains("code")) {
					String queryString = str.split("\\?")[1];
					pairs = queryString.split("&");
				}
			} else {
				if (str.contains("access_token")) {

					String queryString = str.split("access_token")[1];
					pairs = queryString.split("&");
				} else if (str.contains("code")) {
					String queryString = str.split("\\?")[1];
					pairs = queryString.split("&");
				}
			}

			for (String pair : pairs) {
				// Each pair is split at its first '=', so a value may itself contain '='. A pair
				// with no '=' makes substring throw, and the whole result becomes null. URLDecoder
				// also turns '+' into a space.
				int idx = pair.indexOf("=");
				jsonObject.put(
						URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONObject getClassLinkJSON(Context context) {
		try {
			JSONObject jsonObject = new JSONObject();
			String str = getClassLinkKey(context);

			// Takes the text between the first and second '?'. A string with no '?' throws on the
			// index, and the method returns null.
			String queryString = str.split("\\?")[1];
			String[] pairs = queryString.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				jsonObject.put(
						URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONObject getSamlJSON(Context context) {
		try {
			JSONObject jsonObject = new JSONObject();
			String str = getSamlKey(context);

			// Uses the same parsing as the method above, applied to SAML_LOGIN_KEY.
			String queryString = str.split("\\?")[1];
			String[] pairs = queryString.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				jsonObject.put(
						URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}

			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSalesForce(Context context) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Returns the stored string as it is, or an empty string when none is stored; no
			// parsing happens.
			return getSalesForceKey(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setSSOLoginURI(String uri) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		// The URI and URL setters use different, case-sensitive keys, SSo_redirect_uri and
		// SSO_redirect_url. Each getter reads only its own spelling.
		editor.putString("SSo_redirect_uri", uri);
		editor.commit();
	}

	public static String getSSOLoginURI(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("SSo_redirect_uri", "");
	}

	public static void setSSOLoginURL(String uri) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		editor.putString("SSO_redirect_url", uri);
		editor.commit();
	}

	public static String getSSOLoginURL(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("SSO_redirect_url", "");
	}

	public static void setLoginTime(String loginTime) {
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE).edit();
		// Stores the login time exactly as passed. getLoginTime returns an empty string when none
		// is stored.
		editor.putString("LOGIN_TIME_KEY", loginTime);
		editor.commit();
	}

	public static String getLoginTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_auto_login),
				Context.MODE_PRIVATE);
		return sp.getString("LOGIN_TIME_KEY", "");
	}

	public static void setLoginWithCompanyName(boolean isLoginWithCompanyName) {
		// Kept in its own file, so clearing the auto-login file does not reset this choice. It
		// reads false when never set.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_login_with_company),
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("IS_LOGIN_WITH_COMPANY_KEY", isLoginWithCompanyName);
		editor.commit();
	}

	public static boolean getLoginWithCompanyName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_login_with_company),
				Context.MODE_PRIVATE);
		return sp.getBoolean("IS_LOGIN_WITH_COMPANY_KEY", false);
	}
	public static void setAssessmentTypeProductAvailable(boolean assessmentTypeProductAvailable) {
		// Also kept in its own file, and it reads false until it is first set.
		Editor editor = context.getSharedPreferences(
				context.getString(R.string.sp_assessment_type_product_available),
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE", assessmentTypeProductAvailable);
		editor.commit();
	}

	public static boolean getAssessmentTypeProductAvailable(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				context.getString(R.string.sp_assessment_type_product_available),
				Context.MODE_PRIVATE);
		return sp.getBoolean("IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE", false);
	}
}
