package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Reading progress of one product for the user (WS 15): how much of it was read (percent) and the
 * minutes spent in it, as the product description screen shows them.
 */
public class AnalyseBookCompletionResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("completionLevel")
		public double completionLevel;

		@SerializedName("timeSpent")
		public int timeSpent;
	}
}
