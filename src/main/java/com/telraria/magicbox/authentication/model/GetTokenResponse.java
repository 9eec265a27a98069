/*
 * Gson model for the token reply. The top-level "object" carries a token, a numeric code and the
 * user's details, and those details nest a user attribute holding a device view name. The wrapper
 * and each nested level extend MasterResponse.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class GetTokenResponse extends MasterResponse{

	/**
	 * Stays null when the reply has no "object" key, so the token and user details can be read
	 * only after checking it.
	 */
	@SerializedName("object")
	public ObjectClass objectClass;


	public class ObjectClass extends MasterResponse {

		@SerializedName("token")
		public String token;

		/**
		 * A missing code reads as 0.
		 */
		@SerializedName("code")
		public int code;

		@SerializedName("userdetail")
		public UserDetail userDetail;

	}

	public class UserDetail extends MasterResponse {

		@SerializedName("guid")
		public String guid;

		@SerializedName("tenantName")
		public String tenantName;

		@SerializedName("gender")
		public String gender;

		@SerializedName("userName")
		public String userName;

		@SerializedName("tenantId")
		public String tenantId;

		@SerializedName("firstName")
		public String firstName;

		@SerializedName("className")
		public String className;

		@SerializedName("userAttribute")
		public UserAttribute userAttribute;

		@SerializedName("title")
		public String title;

		@SerializedName("lastName")
		public String lastName;

		@SerializedName("type")
		public String type;

		@SerializedName("userStatus")
		public String userStatus;

		@SerializedName("id")
		public String id;

	}

	public class UserAttribute extends MasterResponse {

		@SerializedName("deviceViewName")
		public String deviceViewName;

	}

}
