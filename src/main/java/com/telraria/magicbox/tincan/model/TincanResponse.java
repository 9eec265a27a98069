package com.telraria.magicbox.tincan.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/** Answer to the usage statement upload (WS 19): {"object":{"code":200}} when they were stored. */
public class TincanResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;
	}
}
