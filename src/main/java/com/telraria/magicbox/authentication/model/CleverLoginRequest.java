/*
 * Gson writes this as the Clever sign-in body for an authorisation code. The object and
 * cleverInstantLogin parts are created with the request, so callers only set the leaf fields.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the Clever sign-in with an authorisation code (WS 20):
 * {"object":{"userName","password","tenant","cleverInstantLogin":{"code","scope","isDeepLinking"}}}.
 */
public class CleverLoginRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public static class InnerObjects {

		/**
		 * The Java field is called email, but Gson writes it under "userName", as tenantID goes
		 * under "tenant".
		 */
		@SerializedName("userName")
		public String email;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenantID;

		@SerializedName("cleverInstantLogin")
		public CleverInstantLogin cleverInstantLogin = new CleverInstantLogin();
	}

	public static class CleverInstantLogin {

		@SerializedName("code")
		public String code;

		@SerializedName("scope")
		public String scope;

		/**
		 * A primitive boolean, so it is written as false when never set.
		 */
		@SerializedName("isDeepLinking")
		public boolean isDeepLinking;
	}
}
