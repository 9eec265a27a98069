package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.GetAESKeyResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Fetches the key of the encrypted content databases (GET). Callers read innerObjects.code
 * and publicKey, so every non-empty answer is a success.
 */
public class GetAESKeyService extends PassOnService<GetAESKeyResponse> {

	public GetAESKeyService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, GetAESKeyResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_AES_KEY;
	}
}
