/*
 * Sets up the on-device database files and offers small SQLite helpers: cleanup calls that
 * tolerate null handles and failures, and a quote-escaping routine for building SQL text.
 */
package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.SqliteHandler;

public class DBUtils {

    public static void setUpInitialDatabasePaths(boolean isFromLogout,Activity activity){
        // After a logout the paths and helper keep their current values.
        if(isFromLogout){
            return;
        }
        DBConstants.BOOK_SHELF_DATA_PATH = AppConstants.BOOK_SHELF_DATA_PATH = AppConstants.basePackagePath + "/";
        AppUtil.copyFile("launchpad.sqlite", DBConstants.BOOK_SHELF_DATA_PATH);
        AppUtil.copyFile("annotations.sqlite", DBConstants.BOOK_SHELF_DATA_PATH);
        AppUtil.copyFile("NativeReader.db",DBConstants.BOOK_SHELF_DATA_PATH);
        AppUtil.copyFile("AnnotationFilesData.db",DBConstants.BOOK_SHELF_DATA_PATH);
        DBConstants.dbHelper = SqliteHandler.getInstance(MagicBoxApp.appContext);

    }
    /**
     * Helper method for ending transactions
     */
    public static void endSqliteTransaction(SQLiteDatabase db){
        // Exceptions are printed and swallowed, so this can run in a finally block without
        // replacing an error already thrown.
        if(db != null){
            try {
                db.endTransaction();
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static void closeDatabase(SQLiteDatabase db){

        if(db != null && db.isOpen()){
            try {
                db.close();
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static String getDBOptimizedString(String dbString){
        String out = dbString;
        if(dbString != null && !dbString.isEmpty()){
            out = DatabaseUtils.sqlEscapeString(dbString);
            // sqlEscapeString doubles inner single quotes and wraps the text in quotes;
            // out.length() is read before replaceFirst, so both wrappers are removed. Example:
            // O'Neil becomes 'O''Neil' (9 chars), then O''Neil' (8), then substring 0 to 7 gives
            // O''Neil.
            out = out.replaceFirst("'","").substring(0,out.length()-2);

        }
        return  out;
    }
}
