/*
 * Gson serialises this into the activation body. The outer activation object is created with the
 * request, so callers only fill the Activation strings, and any they leave unset stay null.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the licence activation call (WS 6): {"activation":{"userName","deviceType","uuid",
 * "tenantName","appId","token","deviceName","osVersion","appVersion","version"}}.
 */
public class ActivateProductRequest {

	/**
	 * Initialised here so that fields such as activation.userName can be set right after
	 * construction without a null check.
	 */
	@SerializedName("activation")
	public Activation activation = new Activation();

	/**
	 * Static nested, so it needs no outer instance and Gson can create it on its own.
	 */
	public static class Activation {

		@SerializedName("userName")
		public String userName;

		@SerializedName("deviceType")
		public String deviceType;

		@SerializedName("uuid")
		public String uuid;

		@SerializedName("tenantName")
		public String tenantName;

		@SerializedName("appId")
		public String appId;

		@SerializedName("token")
		public String token;

		@SerializedName("deviceName")
		public String deviceName;

		@SerializedName("osVersion")
		public String osVersion;

		@SerializedName("appVersion")
		public String appVersion;

		@SerializedName("version")
		public String version;
	}
}
