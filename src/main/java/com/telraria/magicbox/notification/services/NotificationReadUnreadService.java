package com.telraria.magicbox.notification.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.notification.model.NotificationReadUnreadRequest;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;

/**
 * Marks one notification read (POST of a NotificationReadUnreadRequest, token in the query).
 */
public class NotificationReadUnreadService extends WebService {

	public NotificationReadUnreadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a NotificationReadUnreadRequest.
		NotificationReadUnreadRequest requestModel = (NotificationReadUnreadRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
					webConstant.URL_GET_NOTIFICATION_READ_UNREAD + PersistenceManager.getLoginDetails("token"),
					requestModel, NotificationReadUnreadResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		NotificationReadUnreadResponse apiResponse = (NotificationReadUnreadResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse)) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
