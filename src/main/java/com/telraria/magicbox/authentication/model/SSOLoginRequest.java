package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the partner SSO sign-in (WS 28):
 * {"object":{"userName","password","tenant","key","campionSO":{"accessToken","isDeepLinking"}}};
 * userName and password are EncryptPassword text, key the IV they were encrypted with.
 */
public class SSOLoginRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public static class InnerObjects {

		@SerializedName("userName")
		public String userName;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenant;

		@SerializedName("key")
		public String key;

		@SerializedName("campionSO")
		public CampionSO campionSO = new CampionSO();
	}

	public static class CampionSO {

		@SerializedName("accessToken")
		public String accessToken;

		@SerializedName("isDeepLinking")
		public boolean isDeepLinking;
	}
}
