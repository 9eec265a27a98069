/*
 * Maps the stored or fetched notification list. InnerObjects carries the status code, the list and
 * a count. Each NotificationList entry carries one notification's text and metadata, and
 * EntityDetails describes the product it refers to.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Notification list (WS 7). The app stores it as Gson JSON and reads it back with this class.
 * code 200: notificationList holds the notifications; 2019: the user has none.
 */
public class NotificationResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		/**
		 * Gson leaves this null when the key is absent, for example with code 2019, so callers
		 * must check it before iterating.
		 */
		@SerializedName("notificationList")
		public ArrayList<NotificationList> notificationList;

		@SerializedName("readUnreadCount")
		public int readUnreadCount;

		public static class NotificationList {

			@SerializedName("creatorUserName")
			public String creatorUserName;

			@SerializedName("description")
			public String description;

			@SerializedName("learnerUserName")
			public String learnerUserName;

			@SerializedName("message")
			public String message;

			/**
			 * Like the other int fields, this reads 0 when its key is missing.
			 */
			@SerializedName("notificationId")
			public int notificationId;

			@SerializedName("notificationType")
			public String notificationType;

			@SerializedName("notificationCategory")
			public String notificationCategory;

			@SerializedName("notificationGroup")
			public String notificationGroup;

			@SerializedName("title")
			public String title;

			/** yyyy-MM-dd'T'HH:mm:ssZ */
			@SerializedName("createdOn")
			public String createdOn;

			/**
			 * The JSON key is the lowercase "isread"; the flag reads false when the key is absent.
			 */
			@SerializedName("isread")
			public boolean isread;

			/**
			 * Null when the entry has no "entityDetail" object, so its fields need a null check
			 * first.
			 */
			@SerializedName("entityDetail")
			public EntityDetails entityDetail;

			public static class EntityDetails {

				@SerializedName("entityAuthor")
				public String entityAuthor;

				/** 0 when the notification names no product. */
				@SerializedName("entityId")
				public int entityId;

				@SerializedName("entityTitle")
				public String entityTitle;

				@SerializedName("imgURL")
				public String imgURL;

				/**
				 * id and object_id are distinct keys, and each reads 0 when absent.
				 */
				@SerializedName("id")
				public int id;

				@SerializedName("object_id")
				public int object_id;
			}
		}
	}
}
