/*
 * Gson model for the tenant configuration reply: a status code, API and server host values, paths,
 * flags, a diagnostic message and a list of content filter settings, all under "object".
 * CompanyNameConfigurationService checks the code, persists the reply on 200 and builds its server
 * paths from the domain and path fields.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class TenantConfigurationResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public class InnerObjects {

		/**
		 * 200 means success; CompanyNameConfigurationService shows the diagnostic message for 3505
		 * and 3506 and a generic error for any other code.
		 */
		@SerializedName("code")
		public int code;

		@SerializedName("apiHostName")
		public String apiHostName;

		@SerializedName("apiAccessToken")
		public String apiAccessToken;

		@SerializedName("consumerKey")
		public String consumerKey;

		/**
		 * Bound to the key "tenatName" as written, not "tenantName".
		 */
		@SerializedName("tenatName")
		public String tenantName;

		@SerializedName("tenantPrimaryDomain")
		public String tenantPrimaryDomain;

		@SerializedName("httpsEnabled")
		public boolean httpsEnabled;

		@SerializedName("homeWorkS3Path")
		public String homeWorkS3Path;

		@SerializedName("nucleiDomain")
		public String nucleiDomain;

		@SerializedName("nucleiPass")
		public String nucleiPassword;

		@SerializedName("nucleiBucketData")
		public String nucleiBucketData;

		@SerializedName("nucleiRealm")
		public String nucleiRealm;

		@SerializedName("appId")
		public String appId;

		@SerializedName("diagMessage")
		public String message;

		@SerializedName("studentPortalV2Enabled")
		public boolean studentPortalV2Enabled;

		@SerializedName("contentMetaFilterList")
		public ArrayList<ContentMetaFilterList> contentMetaFilterList = new ArrayList<TenantConfigurationResponse.ContentMetaFilterList>();
	}

	/**
	 * These filter settings use boxed types, so a missing flag or number reads null instead of
	 * false or 0.
	 */
	public class ContentMetaFilterList {

		@SerializedName("id")
		public Integer id;

		@SerializedName("name")
		public String name;

		@SerializedName("displayName")
		public String displayName;

		@SerializedName("enabled")
		public Boolean enabled;

		@SerializedName("seq")
		public Integer seq;

		@SerializedName("libraryEnabled")
		public Boolean libraryEnabled;

		@SerializedName("storeTopEnabled")
		public Boolean storeTopEnabled;

		@SerializedName("storeFilterEnabled")
		public Boolean storeFilterEnabled;

		@SerializedName("adminFilterEnabled")
		public Boolean adminFilterEnabled;

		@SerializedName("studentLibraryFilterEnabled")
		public Boolean studentLibraryFilterEnabled;

	}
}
