package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * External links of the user type (WS 38), stored as Gson JSON (PersistenceManager.setExternalLinks)
 * and read back by the reader: {"userTypeUrlLinkSrvRes":{"code":200,"menuNameAndUrl":[{"menuName","menuLink"}]}}.
 */
public class ExternalLinksResponse extends MasterResponse {

	@SerializedName("userTypeUrlLinkSrvRes")
	public UserTypeUrlLinkSrvRes userTypeUrlLinkSrvRes;

	public static class UserTypeUrlLinkSrvRes {

		@SerializedName("code")
		public Integer code;

		@SerializedName("menuNameAndUrl")
		public ArrayList<MenuNameAndUrl> menuNameAndUrl;
	}

	public static class MenuNameAndUrl {

		@SerializedName("menuName")
		public String menuName;

		@SerializedName("menuLink")
		public String menuLink;
	}
}
