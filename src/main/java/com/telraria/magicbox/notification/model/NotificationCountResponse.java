package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Unread notification count (WS 17). Stored as Gson JSON and read back with this class.
 */
public class NotificationCountResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("notificationcount")
		public int notificationcount;
	}
}
