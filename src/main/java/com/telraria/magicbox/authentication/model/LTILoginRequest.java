package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the LTI deep-link sign-in (WS 44):
 * {"object":{"userName","password","tenant","device","key","appLinkSO":{"accessToken"}}};
 * userName and password are EncryptPassword text, key the IV they were encrypted with.
 */
public class LTILoginRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public static class InnerObjects {

		@SerializedName("userName")
		public String userName;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenant;

		@SerializedName("device")
		public String device;

		@SerializedName("key")
		public String key;

		@SerializedName("appLinkSO")
		public AppLinkSO appLinkSO = new AppLinkSO();
	}

	public static class AppLinkSO {

		@SerializedName("accessToken")
		public String accessToken;
	}
}
