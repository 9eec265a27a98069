package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * SAML sign-in: POSTs a SamlLoginRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class SamlLoginService extends GetTokenService {

	public SamlLoginService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
