package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Partner SSO sign-in: POSTs a SSOLoginRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class SSOLoginService extends GetTokenService {

	public SSOLoginService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
