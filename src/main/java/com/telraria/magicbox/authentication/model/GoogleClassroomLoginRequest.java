/*
 * Gson writes this as the Google Classroom body; object and googleClassroomSO are built with the
 * request, so only the leaf strings need setting.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the Google Classroom sign-in (WS 35):
 * {"object":{"userName","password","tenant","googleClassroomSO":{"accessToken","isAccessToken"}}};
 * userName and password are EncryptPassword text.
 */
public class GoogleClassroomLoginRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public static class InnerObjects {

		@SerializedName("userName")
		public String userName;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenant;

		@SerializedName("googleClassroomSO")
		public GoogleClassroomSO googleClassroomSO = new GoogleClassroomSO();
	}

	/**
	 * isAccessToken is a String, not a boolean, so Gson writes it quoted, as "true" rather than
	 * true.
	 */
	public static class GoogleClassroomSO {

		@SerializedName("accessToken")
		public String accessToken;

		/** "true" */
		@SerializedName("isAccessToken")
		public String isAccessToken;
	}
}
