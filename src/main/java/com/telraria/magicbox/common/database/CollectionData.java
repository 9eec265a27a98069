package com.telraria.magicbox.common.database;

import java.util.ArrayList;
import java.util.Date;

/**
 * A row of the Product_Collection table: a named set of product ids.
 */
public class CollectionData {
	public int collectionId;
	public String collectionName;
	public Date collectionDate;
	public ArrayList<String> collectionProductIds;
}
