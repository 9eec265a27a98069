package com.telraria.magicbox.library.model;

/** One thumbnail to fetch: the product, the remote image and the local file it is saved to. */
public class ProductThumbnailDownloadRequest {

	public String bookID;
	public String gridThumbnailPath;
	public String localUrl;
}
