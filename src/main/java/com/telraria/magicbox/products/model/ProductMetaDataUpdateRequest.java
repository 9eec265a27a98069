package com.telraria.magicbox.products.model;

/** Argument of the product metadata refresh (WS 13). */
public class ProductMetaDataUpdateRequest {

	public String productId;
}
