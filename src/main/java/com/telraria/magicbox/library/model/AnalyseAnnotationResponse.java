package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Annotation counts of one product for the user (WS 16), as the product description screen shows
 * them in its annotation bar.
 */
public class AnalyseAnnotationResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("bookmarkCount")
		public int bookmarkCount;

		@SerializedName("highlightCount")
		public int highlightCount;

		@SerializedName("noteCount")
		public int noteCount;
	}
}
