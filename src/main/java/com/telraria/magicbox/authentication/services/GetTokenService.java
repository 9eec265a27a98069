package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Signs in (POST of a GetTokenRequest with EncryptPassword credentials). The sign-in services of
 * the providers extend it: they POST their own request to the same endpoint, which tells the
 * sign-in kinds apart by the block the body carries, and get the same answer. Callers read
 * objectClass.code themselves, so every non-empty answer is a success.
 */
public class GetTokenService extends PassOnService<GetTokenResponse> {

	public GetTokenService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.POST, GetTokenResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_GET_TOKEN;
	}

	/** params[0]: the request of the sign-in kind (GetTokenRequest here). */
	@Override
	protected Object body(Object... params) {
		return params[0];
	}
}
