package com.telraria.magicbox.notification.model;

/**
 * Argument of the notification list (WS 7) and notification count (WS 17) services: whose
 * notifications are asked for.
 */
public class NotificationRequest {

	public String userName;
}
