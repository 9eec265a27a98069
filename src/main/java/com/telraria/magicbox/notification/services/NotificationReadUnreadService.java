/*
 * Builds the mark-as-read call: the constructor fixes POST and the response type for
 * PassOnService, url appends the stored login token to the read/unread endpoint, and body hands
 * the caller's request object through as the payload.
 */
package com.telraria.magicbox.notification.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;

/**
 * Marks one notification read (POST of a NotificationReadUnreadRequest, token in the query).
 */
public class NotificationReadUnreadService extends PassOnService<NotificationReadUnreadResponse> {

	public NotificationReadUnreadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.POST, NotificationReadUnreadResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// The token is read from the stored login details each time a URL is built, not when the
		// service is constructed.
		return webConstant.URL_GET_NOTIFICATION_READ_UNREAD + PersistenceManager.getLoginDetails("token");
	}

	/** params[0] must be a NotificationReadUnreadRequest. */
	@Override
	protected Object body(Object... params) {
		// Returned as passed, with no cast or check, so the caller's object itself becomes the
		// request body.
		return params[0];
	}
}
