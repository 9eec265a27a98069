package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Password reset answer (WS 1): {"userAccSrvRes":{"code":n}}; 200 mail sent, 2020 unknown user,
 * 705 failed.
 */
public class ForgotPasswordResponse extends MasterResponse {

	@SerializedName("userAccSrvRes")
	public UserAccSrvRes userAccSrvRes;

	public static class UserAccSrvRes {

		@SerializedName("code")
		public int code;
	}
}
