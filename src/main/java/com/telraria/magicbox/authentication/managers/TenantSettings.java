package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.reader.utils.ReaderConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns the tenant module configuration (APP_OBJECT of configDeviceJson) into the map
 * TenantSettingsManager.setValues reads: nested objects become HashMaps, arrays ArrayLists,
 * the same conversion as the reader configuration (ReaderConfig).
 */
public class TenantSettings {

	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		return ReaderConfig.jsonToMap(json);
	}
}
