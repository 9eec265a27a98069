package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.library.model.SaveUserProviderInfoRequest;

import java.net.HttpURLConnection;

/**
 * Saves the user's credentials for an external tool (POST of a SaveUserProviderInfoRequest,
 * which carries the token). The answer has the shape of GetUserProviderInfoResponse; code 200 is success.
 */
public class SaveUserProviderInfoService extends PassOnService<GetUserProviderInfoResponse> {

	public SaveUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.POST, GetUserProviderInfoResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_SAVE_USER_PROVIDER_INFO;
	}

	@Override
	protected Object body(Object... params) {
		// params[0] must be a SaveUserProviderInfoRequest.
		return (SaveUserProviderInfoRequest) params[0];
	}

	@Override
	protected boolean isAnswer(GetUserProviderInfoResponse response) {
		return response.externalToolValueServiceRes != null
				&& response.externalToolValueServiceRes.code == HttpURLConnection.HTTP_OK;
	}
}
