package com.telraria.magicbox.reader.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Annotations of one product (WS 23). annotations is handed as text to
 * ReadOfflineDatabaseHandler.insertAnnotations, so it is kept as the JSON object the server sent:
 * {"annotations":{"code":200,"object":[...annotation rows...]}}.
 */
public class GetAnnotationsResponse extends MasterResponse {

	@SerializedName("annotations")
	public JsonObject annotations;
}
