package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Asks for a password reset mail (GET, user name in the query). The caller reads userAccSrvRes.code
 * (200 sent, 2020 unknown user, 705 failed), so every non-empty answer is a success.
 */
public class ForgotPasswordService extends PassOnService<ForgotPasswordResponse> {

	public ForgotPasswordService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ForgotPasswordResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// params[0] is the user name.
		return webConstant.URL_FORGOT_PASSWORD + params[0];
	}
}
