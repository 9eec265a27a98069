/*
 * Keeps one shared handler whose calls each open NativeReader.db read-write, run one statement and
 * close it again, so no connection stays open between calls. The two setters build only the
 * columns they change and hand them to an update-or-insert step keyed on user name and product id.
 * The reader turns NULL columns into "". Every public method is synchronized on the single
 * instance, so these open-write-close runs do not interleave.
 */
package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.magicbox.common.constants.AppConstants;

/**
 * Stores the reader settings (colours, font size) per user and product in the UserSettings table
 * of NativeReader.db (in AppConstants.BOOK_SHELF_DATA_PATH, copied there by DBUtils).
 */
public class UserSettingDbHandler {

	public static UserSettingDbHandler userSettingDbHandler;

	private static final String TABLE = "UserSettings";
	private static final String WHERE = "UserName = ? AND ProductID = ?";

	private UserSettingDbHandler() {
	}

	public static synchronized UserSettingDbHandler getInstance(Context context) {
		if (userSettingDbHandler == null) {
			userSettingDbHandler = new UserSettingDbHandler();
		}
		return userSettingDbHandler;
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(AppConstants.BOOK_SHELF_DATA_PATH + "NativeReader.db", null, SQLiteDatabase.OPEN_READWRITE);
	}

	public synchronized void insertOrUpdateBgAndTextColor(String userName, String productId, String bgColor, String textColor) {
		ContentValues values = new ContentValues();
		values.put("BGColor", bgColor);
		values.put("TextColor", textColor);
		insertOrUpdate(userName, productId, values);
	}

	public synchronized void insertOrUpdatePageFontsize(String userName, String productId, String fontSize) {
		ContentValues values = new ContentValues();
		values.put("FontSize", fontSize);
		insertOrUpdate(userName, productId, values);
	}

	private void insertOrUpdate(String userName, String productId, ContentValues values) {
		SQLiteDatabase db = open();
		try {
			String[] args = new String[]{userName, productId};
			// Tries an update of the row for this user and product first; only when no row matched
			// are the key columns added and a new row inserted. A first font-size save for user u
			// and product p therefore inserts a row whose two colours stay NULL.
			if (db.update(TABLE, values, WHERE, args) == 0) {
				values.put("UserName", userName);
				values.put("ProductID", productId);
				db.insert(TABLE, null, values);
			}
		} finally {
			db.close();
		}
	}

	/** The user's settings for the product; every value "" when none are stored. */
	public synchronized UserSettingInfo getUserSettingInfo(String productId, String userName) {
		UserSettingInfo info = new UserSettingInfo();
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			// The arguments follow WHERE's order (user, then product), the reverse of this
			// method's parameters; with no row, the info keeps its "" defaults.
			cursor = db.query(TABLE, new String[]{"BGColor", "TextColor", "FontSize"}, WHERE, new String[]{userName, productId}, null, null, null);
			if (cursor.moveToFirst()) {
				info.setBGColor(cursor.isNull(0) ? "" : cursor.getString(0));
				info.setTextColor(cursor.isNull(1) ? "" : cursor.getString(1));
				info.setFontSize(cursor.isNull(2) ? "" : cursor.getString(2));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return info;
	}
}
