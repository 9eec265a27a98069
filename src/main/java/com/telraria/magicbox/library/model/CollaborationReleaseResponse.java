package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Current release of the collaboration modules (WS 30): {"module":[{"name","version","path"}]},
 * name "nucleiclient", "native" or "ncWidgets"; path is the zip under the collaboration host.
 */
public class CollaborationReleaseResponse extends MasterResponse {

	@SerializedName("module")
	public ArrayList<Module> module;

	public static class Module {

		@SerializedName("name")
		public String name;

		@SerializedName("version")
		public String version;

		@SerializedName("path")
		public String path;
	}
}
