package com.telraria.magicbox.common.database;

import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;

import java.util.ArrayList;
import java.util.Date;

/**
 * One product of the shelf: a row of the Products table of launchpad.sqlite (column in brackets)
 * filled from the catalogue, the database and the download/launch steps.
 */
public class BookData {

	public String bookID;                  // ProductId
	public String productType;             // PRODUCT_TYPE, e.g. "LTI_TOOL", "EXT_RESOURCE"
	public String metaData;                // PRODUCT_RENDER_METADATA
	public String bookName;                // Title
	public String isbn10;
	public String isbn13;
	public String readingLevel;
	public String gridThumbnailPath;
	public String listThumbnailPath;
	public boolean isBookThumbnailDownload; // isThumbnailDownloaded
	public boolean isBookDownload;          // isProductDownloaded
	public String zipDownloadPath;          // ProductServerPath (download URL)
	public String productLocalPath;         // ProductPath; null = not downloaded
	public int progress;                    // Downloaded
	public int totalSize;
	public String authorName;               // Author
	public String UDID;
	public boolean isArchived;
	public int totalContent;
	public String supportedOrientations;
	public int tracker;
	public Date lastModified;               // ModifiedDate
	public String contentAesKey;            // ProductAuth: the product's content key
	public String SYSDate;
	public String SUBStartDate;
	public String SUBExpiryDate;
	public int productOrder;
	public String contentVersion;
	public String forceUpdate;
	public String newContentVersion;
	public String description;
	public String listTagName;              // Keywords
	/** The catalogue's tag names (set, never read). */
	public ArrayList<String> abc;
	public int readerThemeId;
	public int readerThemeVersion;
	public int theme;
	public int readerThemeNewVersion;
	public int isAvlToTeachers;             // AvlToTeachers: 0, 1 or 2
	public String ThumbnailVersion;
	public String launchToolId;
	public String launchToolType;
	public String folder;
	public String parent;
	public String isAssigned;
	public String isFavorite;
	public String favoriteModifiedTime;
	public String ageFrom;
	public String ageTo;
	public String bookType;
	public String publisherTitle;
	public String contentGroupName;
	public String earlyInterventionLevelTitle;
	public String draLevelDisplayName;
	public String gradeFromName;
	public String gradeToName;
	public String guidedReadingLevelTitle;
	public String languageTitle;
	public String themeDisplayName;
	public String genreNames;
	public String subject;
	public String subject2;
	/** Filters of the product (rows of ProductFilters). */
	public ArrayList<ProductCatalogueResponse.FilterList> filterArray;
	public ArrayList<MyResourcesCatalogueResponse.FilterList> filterArrayMyResources;

	private boolean productExtracted;       // isProductExtracted

	public boolean isProductExtracted() {
		return productExtracted;
	}

	/** "true"/"TRUE" (any case) marks the package as unzipped; anything else as not. */
	public void setProductExtracted(String extracted) {
		productExtracted = Boolean.parseBoolean(extracted);
	}

	@Override
	public String toString() {
		return "BookData{bookID=" + bookID + ", bookName=" + bookName + ", productType=" + productType + ", bookType=" + bookType
				+ ", productLocalPath=" + productLocalPath + ", isBookDownload=" + isBookDownload + ", contentVersion=" + contentVersion + "}";
	}
}
