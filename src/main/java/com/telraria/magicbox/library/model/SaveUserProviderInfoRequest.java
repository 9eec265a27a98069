/*
 * Models the credential-save body: the outer field becomes the "data" wrapper and Data carries the
 * four keys Gson writes inside it.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the external tool credential save (WS 22):
 * {"data":{"providerUserName","providerUserPassword","toolID","token"}}.
 */
public class SaveUserProviderInfoRequest {

	/**
	 * Created eagerly so callers can fill data.toolID and the other keys without constructing
	 * Data.
	 */
	@SerializedName("data")
	public Data data = new Data();

	public static class Data {

		@SerializedName("providerUserName")
		public String providerUserName;

		@SerializedName("providerUserPassword")
		public String providerUserPassword;

		@SerializedName("toolID")
		public String toolID;

		@SerializedName("token")
		public String token;
	}
}
