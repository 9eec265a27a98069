package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Fetches the user's own resources (GET; tenant, user and app version in the query like the
 * product catalogue). Callers read innerObjects.code and products, so every non-empty answer is a success.
 */
public class MyResourcesCatalogueService extends WebService {

	public MyResourcesCatalogueService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
					webConstant.URL_MY_RESOURCES + "?tenant=" + PersistenceManager.getLoginDetails("tenantName")
						+ "&username=" + PersistenceManager.getLoginDetails("userName") + "&version=" + AppUtil.getAppVersionCode(),
					null, MyResourcesCatalogueResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		MyResourcesCatalogueResponse apiResponse = (MyResourcesCatalogueResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse)) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
