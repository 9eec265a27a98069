/*
 * Gson fills this from the configuration reply. configDeviceJson arrives as a string that holds
 * JSON, so it needs a second parse, unlike the rest of the body.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Tenant module configuration (WS 3): {"object":{"code":200,"configDeviceJson":"<text>",
 * "httpsEnabled":"true|false","showExpiryNotification":"..."}}. configDeviceJson is the text of
 * {"AppSettings":{"APP_OBJECT":{"<Flag>":{"visibilty":true},...}}} (PersistenceManager).
 */
public class TenantModuleConfigurationResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("configDeviceJson")
		public String configDeviceJson;

		/**
		 * The text "true" or "false" rather than a boolean, so callers compare strings; a missing
		 * key leaves it null.
		 */
		@SerializedName("httpsEnabled")
		public String httpsEnabled;

		@SerializedName("showExpiryNotification")
		public String showExpiryNotification;
	}
}
