package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The user's stored credentials for an external tool (WS 21). code 200: found; 304: none stored
 * yet; 503 and others: errors.
 */
public class GetUserProviderInfoResponse extends MasterResponse {

	@SerializedName("externalToolValueServiceRes")
	public ExternalToolValueServiceRes externalToolValueServiceRes;

	public static class ExternalToolValueServiceRes {

		@SerializedName("code")
		public int code;

		@SerializedName("thirdPartyUserInfoVO")
		public ThirdPartyUserInfoVO thirdPartyUserInfoVO;
	}

	public static class ThirdPartyUserInfoVO {

		/** "PSSX", "PSS", ... */
		@SerializedName("toolType")
		public String toolType;

		@SerializedName("providerUserName")
		public String providerUserName;

		@SerializedName("providerUserPassword")
		public String providerUserPassword;

		@SerializedName("toolName")
		public String toolName;
	}
}
