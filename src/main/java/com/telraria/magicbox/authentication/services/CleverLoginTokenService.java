package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Clever sign-in with an access token: POSTs a CleverLoginTokenRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class CleverLoginTokenService extends GetTokenService {

	public CleverLoginTokenService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
