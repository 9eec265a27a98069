/*
 * Gson fills the nested classes field by field from the resources reply. products, filterList and
 * listTagName are null rather than empty when their keys are absent. Primitive ints and booleans
 * fall back to 0 or false when their key is missing, so a zero cannot be told apart from an absent
 * value. Dates, versions and keys are kept as sent, unparsed.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The user's own resources (WS 27): {"object":{"code":n,"products":[...]}}. Each product carries
 * the catalogue keys (ProductCatalogueResponse); productType also serves as the book type and
 * parent is a string or {"parentId":n}. code 780 or 333 with no products logs the user out.
 */
public class MyResourcesCatalogueResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public static class InnerObjects {

		/**
		 * A primitive, so a reply without "code" reads as 0.
		 */
		@SerializedName("code")
		public int code;

		/**
		 * May be null when the server sends no list; check before iterating.
		 */
		@SerializedName("products")
		public ArrayList<Products> products;
	}

	public static class Products {

		@SerializedName("productId")
		public String productId;

		@SerializedName("productType")
		public String productType;

		@SerializedName("title")
		public String title;

		@SerializedName("description")
		public String description;

		@SerializedName("author")
		public String author;

		/** The JSON key is spelled "thumnailImage", as in the catalogue. */
		@SerializedName("thumnailImage")
		public String thumbnailImage;

		@SerializedName("cartImage")
		public String cartImage;

		/**
		 * false is also what a missing key gives.
		 */
		@SerializedName("folder")
		public boolean folder;

		/** A string, or a JSON object (Gson map) holding parentId. */
		@SerializedName("parent")
		public Object parent;

		/**
		 * Kept as text, so comparing versions needs the caller's own parsing.
		 */
		@SerializedName("contentVersion")
		public String contentVersion;

		@SerializedName("subExpiryDate")
		public String subExpiryDate;

		@SerializedName("subStartDate")
		public String subStartDate;

		@SerializedName("downloadPath")
		public String downloadPath;

		@SerializedName("contentAesKey")
		public String contentAesKey;

		@SerializedName("readingLevel")
		public String readingLevel;

		/**
		 * 0 when the key is absent.
		 */
		@SerializedName("totalContent")
		public int totalContent;

		@SerializedName("forceUpdate")
		public boolean forceUpdate;

		@SerializedName("renderMetadata")
		public String renderMetadata;

		@SerializedName("thumbnailVersion")
		public String thumbnailVersion;

		@SerializedName("isbn13")
		public String isbn13;

		@SerializedName("isbn10")
		public String isbn10;

		@SerializedName("productOrder")
		public int productOrder;

		@SerializedName("theme")
		public int theme;

		/**
		 * May be null when the product has no filters.
		 */
		@SerializedName("filterList")
		public ArrayList<FilterList> filterList;

		@SerializedName("sysDate")
		public String sysDate;

		@SerializedName("isAvlToTeachers")
		public boolean isAvlToTeachers;

		/**
		 * May be null when the product has no tags.
		 */
		@SerializedName("listTagName")
		public ArrayList<String> listTagName;

		/**
		 * The reader theme ids and versions are ints, so each reads as 0 when the server omits it.
		 */
		@SerializedName("readerThemeV2Version")
		public int readerThemeV2Version;

		@SerializedName("readerThemeVersion")
		public int readerThemeVersion;

		@SerializedName("readerThemeIdV2")
		public int readerThemeIdV2;

		@SerializedName("readerThemeId")
		public int readerThemeId;

		@SerializedName("launchToolType")
		public String launchToolType;

		@SerializedName("launchToolId")
		public String launchToolId;
	}

	public static class FilterList {

		@SerializedName("name")
		public String name;

		/**
		 * range and displayOrder are strings, so sorting by displayOrder as text puts "10" before
		 * "9" unless it is parsed first.
		 */
		@SerializedName("range")
		public String range;

		@SerializedName("displayOrder")
		public String displayOrder;
	}
}
