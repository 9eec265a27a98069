/*
 * Gson request body shaped like GetTokenRequest, with an added nested "tallySO" object that
 * carries its own user name and password.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class SSOGetTokenRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();

	public class TallySO {
		@SerializedName("userName")
		public String email;

		@SerializedName("password")
		public String password;
	}

	public class InnerObjects {
		@SerializedName("userName")
		public String email;

		@SerializedName("password")
		public String password;

		@SerializedName("tenant")
		public String tenantID;

		@SerializedName("device")
		public String deviceType;

		@SerializedName("key")
		public String key;

		/**
		 * Created up front; Gson omits null fields by default, so if it is left unfilled it is
		 * sent as an empty object.
		 */
		@SerializedName("tallySO")
		public TallySO tallySO = new TallySO();
	}

}
