package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Clever sign-in with an authorisation code: POSTs a CleverLoginRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class CleverLoginService extends GetTokenService {

	public CleverLoginService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
