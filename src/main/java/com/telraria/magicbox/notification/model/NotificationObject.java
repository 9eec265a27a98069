/*
 * Holds one notification row with its values fixed at construction, except the read flag, which
 * setRead can change afterwards. Only some of the stored fields have getters.
 */
package com.telraria.magicbox.notification.model;

/**
 * One row of the notification list as the screen shows it, built from
 * NotificationResponse.InnerObjects.NotificationList.
 */
public class NotificationObject {

	private String createdOn;
	private String creatorUserName;
	private String description;
	private String learnerUserName;
	private String message;
	private int notificationId;
	private String notificationType;
	private String notificationCategory;
	private String notificationGroup;
	private String title;
	/**
	 * time is stored apart from createdOn, which holds the date heading and may be "".
	 */
	private String time;
	/**
	 * The only field with a setter, so a row can be marked read in place without building a new
	 * object.
	 */
	private boolean read;
	private String entityAuthor;
	/**
	 * 0 when the notification names no product, following NotificationResponse's EntityDetails.
	 */
	private int entityId;
	private String entityTitle;
	private String imgURL;
	/**
	 * A separate int from entityId and object_id; each is passed in its own constructor argument.
	 */
	private int entitiyDetailsId;
	private int object_id;

	/**
	 * @param createdOn the date heading of the row ("" under a row of the same day)
	 * @param unused1 unused2 unused3 always null at the call sites
	 */
	public NotificationObject(String createdOn, String creatorUserName, String description, String learnerUserName,
							  String message, int notificationId, String notificationType, String notificationCategory,
							  String notificationGroup, String title, String unused1, String unused2, String unused3,
							  String time, boolean isRead, String entityAuthor, int entityId, String entityTitle,
							  String imgURL, int entitiyDetailsId, int object_id) {
		// Each kept argument is copied into its field one to one; isRead becomes the read field.
		this.createdOn = createdOn;
		this.creatorUserName = creatorUserName;
		this.description = description;
		this.learnerUserName = learnerUserName;
		this.message = message;
		this.notificationId = notificationId;
		this.notificationType = notificationType;
		this.notificationCategory = notificationCategory;
		this.notificationGroup = notificationGroup;
		this.title = title;
		this.time = time;
		this.read = isRead;
		this.entityAuthor = entityAuthor;
		this.entityId = entityId;
		this.entityTitle = entityTitle;
		this.imgURL = imgURL;
		this.entitiyDetailsId = entitiyDetailsId;
		this.object_id = object_id;
	}

	/**
	 * Returns "" for a row that follows another of the same day, so a caller checking for a
	 * heading must treat "" as "no heading".
	 */
	public String getCreatedOn() {
		return createdOn;
	}

	public String getTitle() {
		return title;
	}

	public String getNotificationCategory() {
		return notificationCategory;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public int getEntityId() {
		return entityId;
	}

	public String getEntityTitle() {
		return entityTitle;
	}

	public String getEntityAuthor() {
		return entityAuthor;
	}

	public String getImgURL() {
		return imgURL;
	}

	/**
	 * Reflects setRead after construction, not only the value passed in.
	 */
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public int getEntitiyDetailsId() {
		return entitiyDetailsId;
	}

	public int getObject_id() {
		return object_id;
	}
}
