package com.telraria.magicbox.library.services;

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
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;

/**
 * Fetches the user's stored credentials for an external tool (GET; tool, product and token in
 * the query). Callers read externalToolValueServiceRes.code (200, 304, 503), so every non-empty answer
 * is a success.
 */
public class GetUserProviderInfoService extends WebService {

	public GetUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a GetUserProviderInfoRequest.
		GetUserProviderInfoRequest requestModel = (GetUserProviderInfoRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
					webConstant.URL_GET_USER_PROVIDER_INFO + "?toolID=" + requestModel.toolID + "&bookID=" + requestModel.bookID
						+ "&token=" + PersistenceManager.getLoginDetails("token"),
					null, GetUserProviderInfoResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		GetUserProviderInfoResponse apiResponse = (GetUserProviderInfoResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.externalToolValueServiceRes != null) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
