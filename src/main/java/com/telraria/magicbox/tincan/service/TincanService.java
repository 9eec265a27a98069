package com.telraria.magicbox.tincan.service;

import com.android.volley.Request;
import com.google.gson.JsonParser;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.tincan.model.TincanResponse;

import java.net.HttpURLConnection;

/**
 * Uploads the stored usage (xAPI) statements (POST of the JSON array, params[0]). Only code 200
 * is a success, because the caller then deletes the statements it sent.
 */
public class TincanService extends PassOnService<TincanResponse> {

	public TincanService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.POST, TincanResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_TIN_CAN_WEB_SERVICE;
	}

	@Override
	protected Object body(Object... params) {
		// params[0] is the org.json array of statements; it is sent as that JSON text.
		return JsonParser.parseString(params[0].toString());
	}

	@Override
	protected boolean isAnswer(TincanResponse response) {
		return response.innerObjects != null && response.innerObjects.code == HttpURLConnection.HTTP_OK;
	}
}
