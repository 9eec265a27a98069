/*
 * Gson fills this from the key reply; innerObjects is null when the reply has no "object", and
 * code stays 0 when "code" is missing.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Content database key (WS 8): {"object":{"code":200,"publicKey":"..."}}.
 */
public class GetAESKeyResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("publicKey")
		public String publicKey;
	}
}
