package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Reader feature configuration (WS 25): {"object":{"code":200,"configReaderJson":"<text>"}}, where
 * the text is a JSON array of objects keyed by lower-case tenant name
 * (PersistenceManager.persistReaderConfiguration).
 */
public class ReaderConfigurationResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("configReaderJson")
		public String configReaderJson;
	}
}
