/*
 * Gson model of the assessment player status reply: the nested object carries a status code, the
 * address of the player zip and a player version number.
 */
package com.telraria.magicbox.products.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Assessment player status (WS 29): {"object":{"code":200,"playerPath":"<zip url>","playerVersion":n}}.
 */
public class AssessmentDownloadResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("playerPath")
		public String playerPath;

		@SerializedName("playerVersion")
		public int playerVersion;
	}
}
