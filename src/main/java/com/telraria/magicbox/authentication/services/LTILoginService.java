package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * LTI deep-link sign-in: POSTs a LTILoginRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class LTILoginService extends GetTokenService {

	public LTILoginService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
