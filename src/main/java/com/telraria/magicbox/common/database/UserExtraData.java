package com.telraria.magicbox.common.database;

/**
 * A row of the UserExtraData table: what one user did with one product (assigned, favourite,
 * downloaded) and whether the server knows it yet.
 */
public class UserExtraData {
	public String userId;
	public String productId;
	public String isAssigned;
	public String isFavorite;
	public String favoriteModifiedTime;
	public String isDownloaded;
	public String isSynced;
}
