package com.telraria.magicbox.common.constants;

import com.telraria.magicbox.common.database.SqliteHandler;

/**
 * Where the databases live and the open launchpad.sqlite handler (both set by
 * DBUtils.setUpInitialDatabasePaths).
 */
public class DBConstants {

	/** Same place as AppConstants.BOOK_SHELF_DATA_PATH, where the database handlers open the files. */
	public static String BOOK_SHELF_DATA_PATH = AppConstants.BOOK_SHELF_DATA_PATH;

	public static SqliteHandler dbHelper;
}
