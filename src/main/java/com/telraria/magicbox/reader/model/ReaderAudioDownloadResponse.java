package com.telraria.magicbox.reader.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Page audio recordings of a product (WS 32): {"object":{"code":200,...}}, kept as sent since
 * nothing in the app reads it yet.
 */
public class ReaderAudioDownloadResponse extends MasterResponse {

	@SerializedName("object")
	public JsonObject innerObjects;
}
