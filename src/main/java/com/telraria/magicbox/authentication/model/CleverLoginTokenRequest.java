/*
 * Same shape as the Clever code sign-in body, but cleverSo carries an access token and scope
 * instead of an authorisation code. Both nested objects are built up front, so callers only set
 * strings.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the Clever sign-in with an access token (WS 42):
 * {"object":{"userName","password","tenant","cleverSo":{"accessToken","scope"}}}.
 */
public class CleverLoginTokenRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public static class InnerObjects {

		/**
		 * Field email is serialised as "userName" and tenantID as "tenant".
		 */
		@SerializedName("userName")
		public String email;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenantID;

		/**
		 * Created eagerly, so accessToken and scope can be assigned straight away.
		 */
		@SerializedName("cleverSo")
		public CleverSo cleverSo = new CleverSo();
	}

	public static class CleverSo {

		@SerializedName("accessToken")
		public String accessToken;

		@SerializedName("scope")
		public String scope;
	}
}
