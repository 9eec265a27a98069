package com.telraria.magicbox.tincan.service;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.tincan.model.TincanResponse;

import java.net.HttpURLConnection;

/**
 * Uploads the stored usage (xAPI) statements (POST of the JSON array, params[0]). Only code 200
 * is a success, because the caller then deletes the statements it sent.
 */
public class TincanService extends WebService {

	public TincanService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] is the org.json array of statements; it is sent as that JSON text.
		JsonElement statements = JsonParser.parseString(params[0].toString());
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
					webConstant.URL_TIN_CAN_WEB_SERVICE,
					statements, TincanResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		TincanResponse apiResponse = (TincanResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.innerObjects != null && apiResponse.innerObjects.code == HttpURLConnection.HTTP_OK) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
