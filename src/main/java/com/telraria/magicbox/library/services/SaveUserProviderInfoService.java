package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.library.model.SaveUserProviderInfoRequest;

import java.net.HttpURLConnection;

/**
 * Saves the user's credentials for an external tool (POST of a SaveUserProviderInfoRequest,
 * which carries the token). The answer has the shape of GetUserProviderInfoResponse; code 200 is success.
 */
public class SaveUserProviderInfoService extends WebService {

	public SaveUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a SaveUserProviderInfoRequest.
		SaveUserProviderInfoRequest requestModel = (SaveUserProviderInfoRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
					webConstant.URL_SAVE_USER_PROVIDER_INFO,
					requestModel, GetUserProviderInfoResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		GetUserProviderInfoResponse apiResponse = (GetUserProviderInfoResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.externalToolValueServiceRes != null
				&& apiResponse.externalToolValueServiceRes.code == HttpURLConnection.HTTP_OK) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
