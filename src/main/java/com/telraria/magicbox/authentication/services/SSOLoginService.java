package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.SSOLoginRequest;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Partner SSO sign-in: POSTs the request to the token endpoint, which tells the sign-in kinds apart by
 * the block the body carries, and answers like a password sign-in (GetTokenResponse). Callers read
 * objectClass.code themselves, so every non-empty answer is a success.
 */
public class SSOLoginService extends WebService {

	public SSOLoginService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a SSOLoginRequest.
		SSOLoginRequest requestModel = (SSOLoginRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
					webConstant.URL_GET_TOKEN,
					requestModel, GetTokenResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		GetTokenResponse apiResponse = (GetTokenResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse)) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
