package com.telraria.magicbox.library.filters.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * Library filters (WS 11). Saved as Gson JSON to AppConstants.PRODUCT_FILTER_DATA_PATH and read
 * back with this class: {"object":{"code":200,"contentFilterList":[{"id","title",
 * "filterLists":[{"name","range"}]}]}}. id is the ProductFilters column; range a comma list.
 */
public class FilterResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		@SerializedName("code")
		public int code;

		@SerializedName("contentFilterList")
		public ArrayList<ContentFilterList> contentFilterList;

		public static class ContentFilterList {

			@SerializedName("id")
			public String id;

			@SerializedName("title")
			public String title;

			@SerializedName("filterLists")
			public ArrayList<FilterList> filterLists;

			public static class FilterList {

				@SerializedName("name")
				public String name;

				@SerializedName("range")
				public String range;
			}
		}
	}
}
