/*
 * Maps the reply to the download report; only the nested code is read, by
 * BookDownloadStatusService.isAnswer.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/** Answer to the download-completed report (WS 26): {"object":{"code":200}}. */
public class BookDownloadStatusResponse extends MasterResponse {

	/**
	 * Stays null when the reply has no "object" key; code reads 0 when its key is missing.
	 */
	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;
	}
}
