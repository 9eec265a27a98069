/*
 * Builds the mark-as-read body for Gson: the outer field makes the "object" wrapper and
 * InnerObject holds its three keys.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the mark-as-read call (WS 18): {"object":{"userName":..,"notificationId":..,"isRead":true}}.
 */
public class NotificationReadUnreadRequest {

	/**
	 * Created eagerly so callers can fill its fields directly.
	 */
	@SerializedName("object")
	public InnerObject object = new InnerObject();

	public static class InnerObject {

		@SerializedName("userName")
		public String userName;

		@SerializedName("notificationId")
		public int notificationId;

		/**
		 * Defaults to false unless the caller sets it.
		 */
		@SerializedName("isRead")
		public boolean isRead;
	}
}
