/*
 * Holds the download-completed report in the shape Gson writes it. The outer field becomes the
 * "object" wrapper and InnerObject supplies the seven string keys inside it, so serializing one
 * instance yields the body described above.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the download-completed report (WS 26), the same keys createPostDataForService builds:
 * {"object":{"downloadStatus","deviceType","appId","productId","token","uuid","tenantName"}}.
 */
public class BookDownloadStatusRequest {

	@SerializedName("object")
	public InnerObject object = new InnerObject();

	public static class InnerObject {

		@SerializedName("downloadStatus")
		public String downloadStatus;

		@SerializedName("deviceType")
		public String deviceType;

		@SerializedName("appId")
		public String appId;

		@SerializedName("productId")
		public String productId;

		@SerializedName("token")
		public String token;

		@SerializedName("uuid")
		public String uuid;

		@SerializedName("tenantName")
		public String tenantName;
	}
}
