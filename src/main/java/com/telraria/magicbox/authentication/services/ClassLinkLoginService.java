package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * ClassLink sign-in: POSTs a ClassLinkLoginRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class ClassLinkLoginService extends GetTokenService {

	public ClassLinkLoginService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
