package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Asks whether a partner SSO user exists (GET, user name in the query). Nothing in the app
 * requests it; every non-empty answer is passed on.
 */
public class SSOValidateUserService extends PassOnService<ValidateTokenResponse> {

	public SSOValidateUserService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ValidateTokenResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// params[0] is the user name.
		return webConstant.URL_SSO_VALIDATE_USER + params[0];
	}
}
