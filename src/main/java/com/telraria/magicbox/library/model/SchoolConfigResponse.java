/*
 * Maps the school configuration reply through read-only getters. Each level can be absent, so
 * callers need null checks on getObject() and getNucleiVisibility() before reading deeper.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * School configuration (WS 33): {"object":{"code":200,"nucleiVisibility":{"visibilty":true}}}.
 */
public class SchoolConfigResponse extends MasterResponse {

	@SerializedName("object")
	private InnerObject object;

	public InnerObject getObject() {
		return object;
	}

	public static class InnerObject {

		/**
		 * An Integer rather than an int, so a reply without "code" gives null instead of 0.
		 */
		@SerializedName("code")
		private Integer code;

		@SerializedName("nucleiVisibility")
		private NucleiVisibility nucleiVisibility;

		public Integer getCode() {
			return code;
		}

		public NucleiVisibility getNucleiVisibility() {
			return nucleiVisibility;
		}
	}

	public static class NucleiVisibility {

		/**
		 * The key string must match the server's "visibilty" exactly; when it is absent the flag
		 * reads false.
		 */
		@SerializedName("visibilty")
		private boolean visibilty;

		public boolean getVisibilty() {
			return visibilty;
		}
	}
}
