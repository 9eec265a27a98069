package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * Google Classroom sign-in: POSTs a GoogleClassroomLoginRequest (params[0]) to the token endpoint and answers like a password sign-in
 * (GetTokenService).
 */
public class GoogleClassroomSsoService extends GetTokenService {

	public GoogleClassroomSsoService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}
}
