package com.telraria.magicbox.notification.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationRequest;

/**
 * Fetches the unread notification count (GET, token and user name in the query). Callers
 * read innerObjects.notificationcount, so every non-empty answer is a success.
 */
public class NotificationCountService extends PassOnService<NotificationCountResponse> {

	public NotificationCountService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, NotificationCountResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// params[0] must be a NotificationRequest.
		NotificationRequest requestModel = (NotificationRequest) params[0];
		return webConstant.URL_GET_NOTIFICATION_COUNT + PersistenceManager.getLoginDetails("token") + "&userName=" + Uri.encode(requestModel.userName);
	}
}
