package com.telraria.magicbox.authentication.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * SCORM learning record store details (WS 37): {"object":{"code":200,...}}. The whole object is
 * kept as sent, because it is stored as Gson JSON (PersistenceManager.setScormLaunchData) and handed
 * verbatim to SCORM packages as window.scormData.
 */
public class ScormLaunchDataResponse extends MasterResponse {

	@SerializedName("object")
	public JsonObject innerObjects;
}
