package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the SAML sign-in (WS 43):
 * {"object":{"userName","password","tenant","device","key","samlInstantLogin":{"code"}}};
 * here key is the AES key itself (EncryptPassword.SHA256 of the IV).
 */
public class SamlLoginRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public static class InnerObjects {

		@SerializedName("userName")
		public String email;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenantID;

		@SerializedName("device")
		public String device;

		@SerializedName("key")
		public String key;

		@SerializedName("samlInstantLogin")
		public InstantLogin samlInstantLogin = new InstantLogin();
	}

	public static class InstantLogin {

		@SerializedName("code")
		public String code;
	}
}
