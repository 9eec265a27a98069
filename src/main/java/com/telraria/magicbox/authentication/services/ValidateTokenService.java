package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * Checks the stored login token (GET, token in the query). Callers read innerObjects.code
 * themselves (200 valid, else sign in again), so every non-empty answer is a success.
 */
public class ValidateTokenService extends PassOnService<ValidateTokenResponse> {

	public ValidateTokenService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ValidateTokenResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_VALIDATE_TOKEN + PersistenceManager.getLoginDetails("token");
	}
}
