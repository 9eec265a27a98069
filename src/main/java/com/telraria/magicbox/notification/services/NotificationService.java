package com.telraria.magicbox.notification.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

/**
 * Fetches the first page of the user's notifications (GET, user name in the query). Callers read
 * innerObjects.code (200 list, 2019 none), so every non-empty answer is a success.
 */
public class NotificationService extends PassOnService<NotificationResponse> {

	public NotificationService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, NotificationResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// params[0] must be a NotificationRequest.
		NotificationRequest requestModel = (NotificationRequest) params[0];
		return webConstant.URL_GET_NOTIFICATION + Uri.encode(requestModel.userName);
	}
}
