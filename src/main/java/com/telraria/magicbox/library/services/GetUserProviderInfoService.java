package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;

/**
 * Fetches the user's stored credentials for an external tool (GET; tool, product and token in
 * the query). Callers read externalToolValueServiceRes.code (200, 304, 503), so every answer that
 * carries it is a success.
 */
public class GetUserProviderInfoService extends PassOnService<GetUserProviderInfoResponse> {

	public GetUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, GetUserProviderInfoResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// params[0] must be a GetUserProviderInfoRequest.
		GetUserProviderInfoRequest requestModel = (GetUserProviderInfoRequest) params[0];
		return webConstant.URL_GET_USER_PROVIDER_INFO + "?toolID=" + requestModel.toolID + "&bookID=" + requestModel.bookID
				+ "&token=" + PersistenceManager.getLoginDetails("token");
	}

	@Override
	protected boolean isAnswer(GetUserProviderInfoResponse response) {
		return response.externalToolValueServiceRes != null;
	}
}
