/*
 * Gson model for a product catalogue reply: a list of entries under "productdetail", each holding
 * titles, reading levels, subscription dates, download data, reader theme numbers and a list of
 * filters. ProductCatalogueService appends the entries of every chunked reply into one shared
 * instance of this class and saves it as JSON.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class ProductCatalogueResponse extends MasterResponse {

    /**
     * Starts as an empty list when this class is constructed directly; ProductCatalogueService
     * replaces it with a fresh list before each run and then adds to it.
     */
    @SerializedName("productdetail")
    public ArrayList<InnerObjects> productDetail = new ArrayList<InnerObjects>();

    public class InnerObjects extends MasterResponse {

        @SerializedName("productId")
        public String productId;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("publisherTitle")
        public String publisherTitle;

        @SerializedName("author")
        public String author;

        /**
         * Bound to the key "thumnailImage" exactly as written; the Java name differs, so only the
         * annotation string decides which JSON value lands here.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        /**
         * Primitive flags such as this one, forceUpdate and isAvlToTeachers read false when the
         * key is missing or its JSON value is null.
         */
        @SerializedName("folder")
        public boolean folder;

        /**
         * Typed as Object, so Gson fills it with a generic map, list, string, number or boolean
         * depending on the JSON, not with the Parent class below.
         */
        @SerializedName("parent")
        public Object parent;

        @SerializedName("cartImage")
        public String cartImage;

        @SerializedName("productType")
        public String productType;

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
         * Primitive int fields like this one, productOrder, theme and the reader theme numbers
         * read 0 when absent, so 0 cannot be told apart from a missing value.
         */
        @SerializedName("totalContent")
        public int totalContent;

        @SerializedName("forceUpdate")
        public boolean forceUpdate;

        @SerializedName("renderMetadata")
        public String renderMetadata;

        @SerializedName("thumbnailVersion")
        public String thumbnailVersion;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("genreNames")
        public ArrayList<String> genreNames = null;

        @SerializedName("subject")
        public String subject;

        @SerializedName("subject2")
        public String subject2;

        @SerializedName("gradeFromName")
        public String gradeFromName;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("isbn10")
        public String isbn10;

        /**
         * This is a boxed Integer, unlike the ints above, so a missing age reads null rather than
         * 0.
         */
        @SerializedName("ageFrom")
        public Integer ageFrom;

        @SerializedName("ageTo")
        public Integer ageTo;

        @SerializedName("gradeToName")
        public String gradeToName;

        /**
         * Carried as text, as isFavorite is, so callers compare strings instead of testing a
         * boolean.
         */
        @SerializedName("isAssigned")
        public String isAssigned;

        @SerializedName("languageTitle")
        public String languageTitle;

        @SerializedName("productOrder")
        public int productOrder;

        @SerializedName("contentGroupName")
        public String contentGroupName;

        @SerializedName("guidedReadingLevelTitle")
        public String guidedReadingLevelTitle;

        @SerializedName("isFavorite")
        public String isFavorite;

        @SerializedName("earlyInterventionLevelTitle")
        public String earlyInterventionLevelTitle;

        @SerializedName("draLevelDisplayName")
        public String draLevelDisplayName;

        @SerializedName("theme")
        public int theme;

        @SerializedName("bookType")
        public String bookType;

        @SerializedName("filterList")
        public ArrayList<FilterList> filterList;

        @SerializedName("themeDisplayName")
        public String themeDisplayName;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName("favoriteModifiedTime")
        public String favoriteModifiedTime;

        @SerializedName("languageId")
        public String languageId;

        @SerializedName("isAvlToTeachers")
        public boolean isAvlToTeachers;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName;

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

    /**
     * displayOrder arrives as text, so ordering by it needs parsing first: compared as strings,
     * "10" sorts before "9".
     */
    public class FilterList extends MasterResponse {

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;

        @SerializedName("displayOrder")
        public String displayOrder;

    }

    public class Parent extends MasterResponse {

        @SerializedName("parentId")
        public String parentId;

    }
}
