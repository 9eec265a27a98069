package com.telraria.magicbox.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.R;
import com.telraria.magicbox.assessment.constants.AssignmentsConstants;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.assessment.utils.AssignmentsDAO;
import com.telraria.magicbox.assessment.utils.Attachment;
import com.telraria.magicbox.assessment.utils.AttachmentDetailsDAO;
import com.telraria.magicbox.assessment.utils.TeacherResponseDAO;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper implements
		ResponseCodes {
	
	/**
	 * One permit with fair ordering: at most one guarded method works on the database at a time,
	 * and waiting threads get it in arrival order. A Semaphore is not reentrant, so a method that
	 * already holds the permit must not acquire it again; this is why
	 * deleteMultipleHighlightForProductAndUser, which the insert methods call while holding it,
	 * does not take it.
	 */
	private final Semaphore SEMAPHORE = new Semaphore(1, true);
	/**
	 * Created lazily by getInstance; the Context passed on that first call is the one this
	 * instance keeps.
	 */
	private static ReadOfflineDatabaseHandler mreadOfflineDBHandler = null;
	/**
	 * Shared handle that every opening method reassigns and then reads again in its own finally
	 * block. A method therefore relies on no other method replacing it in between, which the
	 * semaphore provides among the methods that take it.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * Used for the version resource in onUpgrade and as the owner of the alert dialogs shown on
	 * errors.
	 */
	private Context context;

	/**
	 * Results of getRequiredDbAction, switched on in insertUserAssignments: insert a new
	 * AssignmentDetails row, rewrite the existing one, or leave it as it is.
	 */
	private final int DB_INSERT_REQUIRED = 0;
	private final int DB_UPDATE_REQUIRED = 1;
	private final int DB_NOACTION_REQUIRED = 2;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private ReadOfflineDatabaseHandler(Context context) {
		
		// Opens annotations.sqlite under BOOK_SHELF_DATA_PATH with the default cursor factory. The
		// version is the DB_VERSION_OFFLINE integer resource, so raising that resource is what
		// makes SQLiteOpenHelper call onUpgrade on an existing file.
		super(context,  AppConstants.BOOK_SHELF_DATA_PATH + "annotations.sqlite",
				null, context.getResources().getInteger(R.integer.DB_VERSION_OFFLINE));
		
		this.context = context;
	}

	/**
	 * Returns the one shared instance and builds it on the first call; the context argument of any
	 * later call is ignored.
	 */
	public static ReadOfflineDatabaseHandler getInstance(Context context) {
		if (mreadOfflineDBHandler == null) {
			mreadOfflineDBHandler = new ReadOfflineDatabaseHandler(context);

		}
		return mreadOfflineDBHandler;
	}

	/**
	 * Creates no tables, so ProductInformation, AssessmentHotspotInfo, AssignmentDetails and every
	 * other table the queries use must already exist in the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Turns on write-ahead logging while the connection is being configured, before any statement
	 * runs on it, and then lets the base class finish configuring.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		db.enableWriteAheadLogging();
		super.onConfigure(db);
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below the one given to the
	 * constructor. That value is DB_VERSION_OFFLINE, so newVersion always equals it here, the
	 * guard below always passes, and the switch on oldVersion alone decides which steps run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLogs.e("doing it  " + oldVersion);
		AppLogs.e("db annotations oldVersion ============  " + oldVersion);
		AppLogs.e("db annotations newVersion ============  " + newVersion);

		if (newVersion > oldVersion
				|| newVersion == context.getResources().getInteger(
						R.integer.DB_VERSION_OFFLINE)) {
			AppLogs.e("db oldVersion ============  " + oldVersion);
			AppLogs.e("db newVersion ============  " + newVersion);
			try {
				db.beginTransaction();
				// Steps chain from the stored version: a version 2 file first gets the
				// AssignmentDetails columns of the V3 step and then the hotspot column of the V4
				// step, while a version 3 file gets only the V4 step. A version with no case gets
				// no change.
				switch (oldVersion) {
				case 2:
					upgradeDataBaseSupportForV3(db);
					upgradeDataBaseSupportForV4(db);
					break;
				case 3:
					upgradeDataBaseSupportForV4(db);
					break;
				case 4:
					upgradeDataBaseSupportForV4(db);
					break;
				default:
					break;
				}
				// Reached only when every step ran without throwing. An exception skips it and is
				// swallowed after logging, so SQLiteOpenHelper sees no failure from this method.
				db.setTransactionSuccessful();
				AppLogs.e("<<<--->>> setTransactionSuccessful()");
			} catch (Exception e) {
				AppLogs.e("|||--||| SqliteHandler exception");
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(db);
				AppLogs.e("<<<--->>> endSqliteTransaction");
			}
		}
	}

	/**
	 * Adds the five teacher and due-status columns to AssignmentDetails inside its own
	 * transaction, which nests within the transaction onUpgrade has already opened on the same
	 * database.
	 */
	private void upgradeDataBaseSupportForV3(SQLiteDatabase db) {

		try {
			db.beginTransaction();
			addColumn(db, "TeacherProfileImageAdded");
			addColumn(db, "TeacherProfileImagePath");
			addColumn(db, "TeacherFirstName");
			addColumn(db, "TeacherUserName");
			addColumn(db, "DueStatus");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("|||--||| ReadOfflineDatabaseHandler exception");
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(db);
		}
	}

	/**
	 * Adds the questionId column to AssessmentHotspotInfo. getAllAssessmentsHotspotData2 and
	 * getAssessmentHotspotData select that column, and insertAssessmentsHotSpotInfo writes a
	 * seventh value for it.
	 */
	private void upgradeDataBaseSupportForV4(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE AssessmentHotspotInfo ADD COLUMN 'questionId' TEXT");
	}

	/**
	 * Every added column is TEXT, and its name is wrapped in single quotes. If the column already
	 * exists, execSQL throws, and the caller's catch absorbs the exception.
	 */
	private void addColumn(SQLiteDatabase db, String newColumn) {
		db.execSQL("Alter table AssignmentDetails add column " + "'"
				+ newColumn + "'" + " TEXT");
	}

	/**
	 * fetches the product data of all annotations with isDirty = 'false'
	 * 
	 * @return JSONArray;
	 */
	public JSONArray getAnnotationsData() {
		// Starts empty so that every exit path, including the early return and the catch, hands
		// back a non-null array.
		JSONArray jsonArray;
		jsonArray = new JSONArray();
		try {
			// The permit is released in the finally below, after the database has been passed to
			// closeDatabase.
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			// Filters on isDirty alone, across all users and products. Rows written locally by the
			// insert, update and soft-delete methods, all of which set 'false', come back here,
			// soft-deleted ones included.
			String query = "select Product_Data from ProductInformation where isDirty='false'";
			Cursor c = sqliteDatabase.rawQuery(query, null);
			// A null cursor or an empty result returns the empty array; the finally still runs,
			// closing the database and releasing the permit.
			if (c == null || !c.moveToFirst()) {
				if (c != null) {
					c.close();
				}
				return jsonArray;
			}
			while (!c.isAfterLast()) {

				// A row whose Product_Data is not valid JSON is skipped after the alert, and
				// reading continues with the next row.
				try {
					jsonArray.put(new JSONObject(c.getString(0)));
				} catch (JSONException e) {
					UIUtil.showAlertDialog(context, 0,
							AppUtil.getStringResourceByName(R.string.app_name),
							AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
							null, null, null, null, null, null, true);
					e.printStackTrace();
				}
				c.moveToNext();
			}
			c.close();
			return jsonArray;
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
			return jsonArray;
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
	}

	/**
	 * fetches the auto bookmark of a product for a user
	 * 
	 * @return JSONObject;
	 */
	public JSONObject getAutoBookMarkForProductAndUser(String Product_ID,
			String Login_ID) {

		// Product_ID goes into the statement unquoted, so it must be a numeric string. Login_ID is
		// lower-cased to match the lower-cased user names the insert methods store. Type '8' is
		// the value insertAutoBookMarkForProductAndUser writes.
		JSONObject jsonObject = null;
		String query = "select Product_Data from ProductInformation where ProductID = "
				+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
				+ "' AND Product_Data_Type = '8'";

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			// Each matching row overwrites jsonObject, so the result is the last row read. It is
			// null when nothing matches or when every row fails to parse.
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					try {
						jsonObject = new JSONObject(c.getString(0));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(
								context,
								0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}
			return jsonObject;
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
			return jsonObject;
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
	}

	/**
	 * Rewrites the row whose Transaction_ID equals the JSON's transactionId. Page_Num is set to
	 * object_id, the whole JSON becomes Product_Data, and isDirty goes back to 'false', so
	 * getAnnotationsData returns the row again. A null argument does nothing.
	 */
	public void updateAutoBookMarkForProductAndUser(JSONObject data) {
		if (data != null) {
			// optString gives an empty string for a missing key. A missing object_id therefore
			// leaves "Page_Num=," in the SET clause, and execSQL throws into the catch below.
			String query = "UPDATE ProductInformation SET Page_Num="
					+ data.optString("object_id") + ", Product_Data = '"
					+ data.toString()
					+ "', Action='update', isDirty='false',LastModified='"
					+ data.optString("modifyDate") + "'"
					+ " WHERE Transaction_ID = '"
					+ data.optString("transactionId") + "'";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				// The transaction is ended in finally whether or not it was marked successful;
				// then the database is closed and the permit released, in that order.
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Adds a bookmark row from ten positional values: transaction id, lower-cased user name,
	 * content_id, object_id, type, the full JSON, creation date, modify date, the Action 'insert'
	 * and the isDirty value 'false'. A null argument does nothing.
	 */
	public void insertBookMarkForProductAndUser(JSONObject data) {
		if (data != null) {
			String query;
			// The reader's isReflowable flag picks the type: '18' when it is set, '1' otherwise.
			// getBookMarksDataForProduct chooses its type by the same flag, so the two choices
			// must stay in step.
			if(ReaderLaunchActivity.readerLaunchActivity.isReflowable)
			 query = "INSERT INTO ProductInformation VALUES ('"
							+ data.optString("transactionId") + "','"
							+ data.optString("userName").toLowerCase() + "',"
							+ data.optString("content_id") + ","
							+ data.optString("object_id") + ",'18','"
							+ data.toString() + "'," + "'"
							+ data.optString("creationDate") + "'," + "'"
							+ data.optString("modifyDate") + "'," + "'"
							+ "insert','false')";
			else
				  query = "INSERT INTO ProductInformation VALUES ('"
						+ data.optString("transactionId") + "','"
						+ data.optString("userName").toLowerCase() + "',"
						+ data.optString("content_id") + ","
						+ data.optString("object_id") + ",'1','"
						+ data.toString() + "'," + "'"
						+ data.optString("creationDate") + "'," + "'"
						+ data.optString("modifyDate") + "'," + "'"
						+ "insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Uses the same row layout as insertBookMarkForProductAndUser, with type '8', the value
	 * getAutoBookMarkForProductAndUser filters on. Nothing here removes an earlier type '8' row,
	 * and when there are several, that reader returns the last one it reads.
	 */
	public void insertAutoBookMarkForProductAndUser(JSONObject data) {
		if (data != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('" + data.optString("transactionId") + "','"
					+ data.optString("userName").toLowerCase() + "',"
					+ data.optString("content_id") + "," + data.optString("object_id")
					+ ",'8','"
					+ data.toString() + "'," + "'"
					+ data.optString("creationDate") + "'," + "'"
					+ data.optString("modifyDate") + "'," + "'"
					+ "insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Uses getString rather than optString, so a missing key throws JSONException to the caller
	 * before the permit is taken or the database opened. Type '15' is the value
	 * getDrawingsDataForProduct reads back.
	 */
	public void insertDrawingsForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('" + data.getString("transactionId") + "','"
					+ data.getString("userName").toLowerCase() + "',"
					+ data.getString("content_id") + ","
					+ data.getString("object_id") + ",'15','" + data.toString()
					+ "'," + "'" + data.getString("creationDate") + "',"
					+ "'" + data.getString("modifyDate") + "'," + "'"
					+ "insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Inserts the new highlight with type '2', the type the highlight readers filter on. It then
	 * soft-deletes every object in jsonArray through deleteMultipleHighlightForProductAndUser.
	 * Missing keys throw JSONException before any database work.
	 */
	public void insertHighlightForProductAndUser(JSONObject data,
			JSONArray jsonArray) throws JSONException {
		if (data != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('" + data.getString("transactionId") + "','"
					+ data.getString("userName").toLowerCase() + "',"
					+ data.getString("content_id") + ","
					+ data.getString("object_id") + ",'2','" + data.toString()
					+ "'," + "'" + data.getString("creationDate") + "'," + "'"
					+ data.getString("modifyDate") + "'," + "'"
					+ "insert','false')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				// Runs in finally, so the objects in jsonArray are soft-deleted even when the
				// insert failed. It runs after closeDatabase and reopens the database itself, and
				// before the release, so it works under this method's permit, which it does not
				// try to take again.
				deleteMultipleHighlightForProductAndUser(jsonArray);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * The text fields go in as bind arguments, so quotes in the JSON or the user name need no
	 * escaping; content_id, object_id and noteType are written into the statement directly.
	 * noteType becomes the row type, and the note readers look for '3' and '12'.
	 */
	public void insertNoteForProductAndUser(JSONObject data,
			JSONArray jsonArray, String noteType) throws JSONException {
		if (data != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES (?,?,"
					+ data.getString("content_id") + ","
					+ data.getString("object_id") + ",'" + noteType + "',"
					+ "?,?,?,"
					+ "'insert','false')";
			// The order matches the five ? placeholders: transaction id, lower-cased user name,
			// the JSON, creation date and modify date.
			Object[] bindArgs = new Object[] {
					data.getString("transactionId"),
					data.getString("userName").toLowerCase(),
					data.toString(),
					data.getString("creationDate"),
					data.getString("modifyDate") };
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query, bindArgs);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				// As in insertHighlightForProductAndUser, the objects in jsonArray are
				// soft-deleted after the insert, whatever its outcome, while this method still
				// holds the permit.
				deleteMultipleHighlightForProductAndUser(jsonArray);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Rewrites Product_Data (as a bound argument), Action (the JSON's action, empty if absent) and
	 * LastModified for the row with this transactionId, and sets isDirty back to 'false'.
	 * modifyDate and transactionId are required: getString throws before any database work if
	 * either is missing.
	 */
	public void updateNoteForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "UPDATE ProductInformation SET "
					+ "Product_Data=?"
					+ ",Action='"
					+ data.optString("action") + "',"
					+ "isDirty='false'"
					+ ",LastModified='"
					+ data.getString("modifyDate") + "'"
					+ " WHERE Transaction_ID='"
					+ data.getString("transactionId") + "'";

			System.out.println("----updateNoteForProductAndUser QUERY---" + query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query, new Object[] {data.toString()});
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Same update as updateNoteForProductAndUser, except that the JSON is written into the
	 * statement text instead of being bound.
	 */
	public void updateHighlightForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "UPDATE ProductInformation SET "
					+ "Product_Data='" + data.toString()
					+ "',Action='"
					+ data.optString("action") + "',"
					+ "isDirty='false'"
					+ ",LastModified='"
					+ data.getString("modifyDate") + "'"
					+ " WHERE Transaction_ID='"
					+ data.getString("transactionId") + "'";

			System.out.println("----updateNoteForProductAndUser QUERY---" + query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Runs the same statement as updateHighlightForProductAndUser. The row is matched by
	 * transactionId alone, so its type is not checked.
	 */
	public void updateDrawingForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "UPDATE ProductInformation SET "
					+ "Product_Data='" + data.toString()
					+ "',Action='"
					+ data.optString("action") + "',"
					+ "isDirty='false'"
					+ ",LastModified='"
					+ data.getString("modifyDate") + "'"
					+ " WHERE Transaction_ID='"
					+ data.getString("transactionId") + "'";

			System.out.println("----updateNoteForProductAndUser QUERY---" + query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Soft delete: the row stays, with Action 'delete', the caller's JSON as Product_Data and
	 * isDirty 'false', so getAnnotationsData still returns it, while readers that filter on Action
	 * != 'delete' stop showing it. With optString, a missing transactionId becomes an empty string
	 * and matches only a row whose Transaction_ID is empty.
	 */
	public void deleteBookmarkForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "UPDATE ProductInformation SET "
					+ "Product_Data='" + data.toString()
					+ "',Action='delete',isDirty='false'"
					+ ",LastModified='" + data.optString("modifyDate") + "'"
					+ " WHERE Transaction_ID='"
					+ data.optString("transactionId")
					+ "'";

			System.out.println("----deleteBookmarkForProductAndUser QUERY---"
					+ query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Same soft delete as deleteBookmarkForProductAndUser; once Action is 'delete',
	 * getDrawingsDataForProduct no longer returns the row.
	 */
	public void deleteDrawingForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "UPDATE ProductInformation SET "
					+ "Product_Data='" + data.toString()
					+ "',Action='delete',isDirty='false'"
					+ ",LastModified='" + data.optString("modifyDate") + "'"
					+ " WHERE Transaction_ID='"
					+ data.optString("transactionId")
					+ "'";

			System.out.println("----updateNoteForProductAndUser QUERY---" + query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Same soft delete again; getHighlightsDataForProductAndPageIndex still returns the row when
	 * called with deletedVal true.
	 */
	public void deleteHighlightForProductAndUser(JSONObject data)
			throws JSONException {
		if (data != null) {
			String query = "UPDATE ProductInformation SET "
					+ "Product_Data='" + data.toString()
					+ "',Action='delete',isDirty='false'"
					+ ",LastModified='" + data.optString("modifyDate") + "'"
					+ " WHERE Transaction_ID='"
					+ data.optString("transactionId")
					+ "'";

			System.out.println("----updateNoteForProductAndUser QUERY---" + query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Soft-deletes every highlight in jsonArray in one transaction; null or empty input returns at
	 * once without opening the database. It takes no permit of its own and relies on the insert
	 * methods that call it from their finally blocks while they hold one.
	 */
	public void deleteMultipleHighlightForProductAndUser(JSONArray jsonArray)
			throws JSONException {
		if (jsonArray == null || !(jsonArray.length() > 0)) {
			return;
		}
		try {
			sqliteDatabase = getWritableDatabase();

			sqliteDatabase.beginTransaction();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// The caller's objects are changed in place: action becomes 'delete' and
				// modifyDate becomes the current time in AppConstants.DATE_FORMAT_2. Those values
				// go both into the stored Product_Data and into LastModified.
				jsonObject.put("action", "delete");
				jsonObject
						.putOpt("modifyDate",
								new SimpleDateFormat(AppConstants.DATE_FORMAT_2)
										.format(new Date()));

				String query = "UPDATE ProductInformation"
						+ " SET Product_Data='"
						+ jsonObject.toString() + "',"
						+ "Action='delete',isDirty='false',"
						+ "LastModified='"
						+ jsonObject.optString("modifyDate")
						+ "'" + " WHERE "
						+ "Transaction_ID=" + "'"
						+ jsonObject.optString("transactionId") + "'";

				System.out.println("----deleteMultipleHighlightForProductAndUser QUERY---"
								+ query);
				sqliteDatabase.execSQL(query);
			}
			// Reached only after the loop has finished. An exception on any entry, such as an
			// array element that is not an object, skips this line for the whole batch.
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Inserts one AssessmentHotspotInfo row per item in a single transaction. It is synchronized
	 * on the instance as well as taking the semaphore. The login name comes from
	 * PersistenceManager, not from the items. A null list throws inside the try, is printed, and
	 * nothing is written.
	 */
	public  synchronized void insertAssessmentsHotSpotInfo(
			ArrayList<AssessmentVO> assessmentVOArrayList) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			for (int i = 0; i < assessmentVOArrayList.size(); i++) {
				// The seven values are positional, so their order must match the table's columns;
				// the seventh, questionId, needs the column that upgradeDataBaseSupportForV4 adds.
				String query = "INSERT INTO AssessmentHotspotInfo VALUES ('"
						+ assessmentVOArrayList.get(i).getAssignmentId() + "','"
						+ assessmentVOArrayList.get(i).getAssessmentId() + "','"
						+ PersistenceManager
								.getLoginDetails("userName") + "','"
						+ assessmentVOArrayList.get(i).getContentId() + "','"
						+ assessmentVOArrayList.get(i).getObject_id() + "','"
						+ assessmentVOArrayList.get(i).getObjectJSON() + "','"
						+ assessmentVOArrayList.get(i).getQuestionId() + "')";
				sqliteDatabase.execSQL(query);
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Builds a map from AssignmentID to an AssessmentVO holding the assignment id, the assessment
	 * id and the raw hotspot JSON, for one content, the logged-in user and one page. When two rows
	 * share an AssignmentID, the one read later replaces the earlier. pageNum is compared as a
	 * quoted string.
	 */
	public HashMap<String, AssessmentVO> getAssessmentsHotspotPageData(
			String pageNum, String contentId) {
		String query = "select AssignmentID, AssessmentID, HotspotData from AssessmentHotspotInfo where ContentID = '"
				+ contentId
				+ "' AND LoginID = '"
				+ PersistenceManager.getLoginDetails("userName")
				+ "' AND PageNum = '" + pageNum + "'";

		HashMap<String, AssessmentVO> map = new HashMap<String, AssessmentVO>();
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);

			// The do-while starts only after moveToFirst succeeds, so the first row is read before
			// moveToNext. A row that throws is skipped without ending the loop.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						AssessmentVO assessmentVO = new AssessmentVO();
						assessmentVO
								.setAssignmentId(cursor.getString(cursor
										.getColumnIndex("AssignmentID")));
						assessmentVO
								.setAssessmentId(cursor.getString(cursor
										.getColumnIndex("AssessmentID")));
						assessmentVO.setObjectJSON(cursor.getString(cursor
								.getColumnIndex("HotspotData")));
						map.put(cursor
								.getString(cursor
										.getColumnIndex("AssignmentID")),
								assessmentVO);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The cursor is closed before the database, and both steps run even after an
			// exception; the map gathered so far is then returned.
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return map;
	}

	/**
	 * Collects the parsed HotspotData of every row for the content, across all pages and all
	 * users, because the query filters on ContentID only. Rows that fail to parse are left out.
	 */
	public JSONArray getAllAssessmentsHotspotData(String contentId,
			String pageNum) {
		String query = "select HotspotData from AssessmentHotspotInfo where ContentID = '"
				+ contentId + "'";
		JSONArray array = new JSONArray();
		Cursor cursor = null;

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						JSONObject obj = new JSONObject(cursor.getString(cursor
								.getColumnIndex("HotspotData")));
						array.put(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return array;
	}

	/**
	 * Limited to one content and one page, with no LoginID filter, and returned as a map from
	 * AssignmentID to the parsed HotspotData. A later row with the same AssignmentID replaces the
	 * earlier one.
	 */
	public HashMap<String, JSONObject> getAllAssessmentsHotspotData2(
			String contentId, String pageNum) {
		String query = "select AssignmentID, HotspotData, questionId from AssessmentHotspotInfo where ContentID = '"
				+ contentId + "' AND PageNum = '" + pageNum + "'";
		HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();

		Cursor cursor = null;

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						String assignmentID = cursor.getString(cursor
								.getColumnIndex("AssignmentID"));
						JSONObject obj = new JSONObject(cursor.getString(cursor
								.getColumnIndex("HotspotData")));
						map.put(assignmentID, obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return map;
	}
	/**
	 * Returns every hotspot of the content, keyed by AssignmentID, with each parsed JSON extended
	 * by pageNum, questionId and assessmentId; assessmentId holds the AssignmentID value. Example:
	 * a row with AssignmentID A, PageNum 4 and questionId Q gives the entry A → its JSON plus
	 * pageNum "4", questionId "Q" and assessmentId "A".
	 */
	public HashMap<String, JSONObject> getAssessmentHotspotData(
			String contentId) {
		String query = "select PageNum , HotspotData ,AssignmentID, questionId from AssessmentHotspotInfo where ContentID ='"
				+ contentId + "'";
		HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();

		Cursor cursor = null;

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						String assignmentID = cursor.getString(cursor
								.getColumnIndex("AssignmentID"));
						JSONObject obj = new JSONObject(cursor.getString(cursor
								.getColumnIndex("HotspotData")));
						obj.put("pageNum",
								cursor.getString(cursor
										.getColumnIndex("PageNum")));
						// A NULL questionId column gives null here, and JSONObject.put with a null
						// value removes the key instead of storing it.
						obj.put("questionId",
								cursor.getString(cursor
										.getColumnIndex("questionId")));
						obj.put("assessmentId", assignmentID);
						map.put(assignmentID, obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return map;
	}

	/**
	 * Removes every hotspot row of the content, for all users, in one transaction.
	 */
	public void deleteAssessmentsData(String contentID) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase
					.execSQL("delete from AssessmentHotspotInfo where ContentID = '"
							+ contentID + "'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Builds a fresh AssessmentVO for each matching row, holding the assignment id and hotspot
	 * JSON, so the result is the last row read. It is null when no row matches.
	 */
	public AssessmentVO getAssessmentsHotspotData(String transactionID,
			String contentID) {
		String query = "select AssignmentID, HotspotData from AssessmentHotspotInfo where ContentID = '"
				+ contentID
				+ "' AND LoginID = '"
				+ PersistenceManager.getLoginDetails("userName")
				+ "' AND TransactionID = '" + transactionID + "'";
		AssessmentVO assessmentVO = null;
		Cursor cursor = null;

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						assessmentVO = new AssessmentVO();
						assessmentVO
								.setAssignmentId(cursor.getString(cursor
										.getColumnIndex("AssignmentID")));
						assessmentVO.setObjectJSON(cursor.getString(cursor
								.getColumnIndex("HotspotData")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return assessmentVO;
	}

	/**
	 * fetches the highlights of a page, deleted ones included when
	 * deletedVal is true
	 * 
	 * @return JSONArray;
	 */
	public JSONArray getHighlightsDataForProductAndPageIndex(
			String Product_ID, String Login_ID, int pageIndex,
			Boolean deletedVal) {
		String query;
		// pageIndex is zero-based and Page_Num one-based, so pageIndex 0 looks up Page_Num 1.
		// deletedVal is a Boolean and is unboxed here, so null throws NullPointerException before
		// the try.
		if (deletedVal) {
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '2' AND Page_Num = "
					+ (pageIndex + 1);
		} else {
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '2' AND Page_Num = "
					+ (pageIndex + 1) + " AND Action != 'delete'";
		}
		JSONArray jsonArray = new JSONArray();

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {

					try {
						jsonArray.put(new JSONObject(c.getString(0)));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(context, 0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * fetches the highlights of a product in the given sort order
	 * 
	 * @return JSONArray;
	 */
	public JSONArray getHighlightsDataForProduct(String Product_ID,
			String Login_ID, int sortOrder) {
		// The default query, used for any sortOrder outside 1 to 4, lists the most recently
		// modified first and applies no Page_Num filter.
		String query = "select Product_Data from ProductInformation where ProductID = "
				+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
				+ "' AND Product_Data_Type = '2' AND Action != 'delete' ORDER BY LastModified desc";

		// 1 gives newest modified first, 2 oldest first, 3 ascending Page_Num and 4 descending
		// Page_Num. Unlike the default, all four drop rows whose Page_Num is an empty string.
		switch (sortOrder) {
		case 1:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY LastModified desc";
			break;
		case 2:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY LastModified ";
			break;
		case 3:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY Page_Num ";
			break;
		case 4:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '2' AND Action != 'delete' AND Page_Num != '' ORDER BY Page_Num desc";
			break;
		default:
			break;
		}
		JSONArray jsonArray = new JSONArray();

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {

					try {
						jsonArray.put(new JSONObject(c.getString(0)));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(context, 0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * fetches Drawings
	 * 
	 * @return JSONObject;
	 */
	public JSONObject getDrawingsDataForProduct(String Product_ID,
			String Login_ID, int pageIndex) {
		// Returns the last non-deleted type '15' row for the page, with pageIndex 2 meaning
		// Page_Num 3, or null when there is none.
		String query = "select Product_Data from ProductInformation where ProductID = "
				+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
				+ "' AND Product_Data_Type = '15' AND Action != 'delete' AND Page_Num = "
				+ (pageIndex + 1);

		JSONObject jsonObject = null;

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {

					try {
						jsonObject = new JSONObject(cursor.getString(0));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(
								context,
								0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName( R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonObject;
	}

	/**
	 * fetches THe notes DATA
	 * 
	 * @return JSONArray;
	 */
	public JSONArray getNotesDataForProduct(String Product_ID,
			String Login_ID, int sortOrder) {
		// Notes are stored under two types, '3' and '12', and both are returned together. The
		// default and case 1 run the same query, newest modified first; 2 gives oldest first, 3
		// ascending Page_Num and 4 descending Page_Num.
		String query = "select Product_Data from ProductInformation where ProductID = "
				+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
				+ "' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY LastModified desc";

		switch (sortOrder) {
		case 1:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY LastModified desc";
			break;
		case 2:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY LastModified ";
			break;
		case 3:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY Page_Num ";
			break;
		case 4:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND (Product_Data_Type = '3' OR Product_Data_Type = '12') AND Action != 'delete' ORDER BY Page_Num desc";
			break;
		default:
			break;
		}

		JSONArray jsonArray = new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					try {
						jsonArray.put(new JSONObject(c.getString(0)));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(context, 0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * fetches the notes of a page, deleted ones included when
	 * deletedValue is true
	 * 
	 * @return JSONArray;
	 */
	public JSONArray getNotesDataForProductAndPageIndex(String Product_ID,
			String Login_ID, int pageIndex, Boolean deletedValue) {
		// Returns type '3' notes only; type '12' notes for a page come from
		// getNotesDataForOnTapNotes. pageIndex + 1 maps the zero-based index to the stored page
		// number, and a null deletedValue throws when it is unboxed.
		String query;

		if (deletedValue) {
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '3' AND Page_Num = "
					+ (pageIndex + 1);
		} else {
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '3' AND Page_Num = "
					+ (pageIndex + 1) + " AND Action != 'delete'";
		}
		JSONArray jsonArray = new JSONArray();

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {

					try {
						jsonArray.put(new JSONObject(c.getString(0)));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(context, 0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * fetches the bookmarks of a product, keyed by object_id
	 * 
	 * @return HashMap;
	 */
	public HashMap<Integer, JSONObject> getBookMarksDataForProduct(
			String Product_ID, String Login_ID, int sortOrder) {

		// Must agree with insertBookMarkForProductAndUser: '18' when the reader's isReflowable
		// flag is set, '1' otherwise.
		String dataType = "1";
		
		if(ReaderLaunchActivity.readerLaunchActivity.isReflowable){

			dataType = "18";
		}

		String query = "select Product_Data from ProductInformation where ProductID = "
				+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
				+ "' AND Product_Data_Type = '" + dataType
				+ "' AND Action != 'delete' ORDER BY LastModified desc";
		
		// 0, like any value outside 0 to 3, gives newest modified first; 1 gives oldest first; 2
		// and 3 give ascending Page_Num.
		switch (sortOrder) {
		
		case 0:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type ='" + dataType
					+ "' AND Action != 'delete' ORDER BY LastModified desc";
			break;
		case 1:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type ='" + dataType
					+ "' AND Action != 'delete' ORDER BY LastModified";
			break;
		case 2:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type ='" + dataType
					+ "' AND Action != 'delete' ORDER BY Page_Num";
			break;
		case 3:
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type ='" + dataType
					+ "' AND Action != 'delete' ORDER BY Page_Num";
			break;
		default:
			break;
		}
		
		HashMap<Integer, JSONObject> mBookMarkMap = new HashMap<Integer, JSONObject>();

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {
					try {
						JSONObject data = new JSONObject(c.getString(0));
						// The key is optInt of object_id, which is 0 when the value is missing or
						// not numeric; a later row with the same key replaces the earlier one.
						mBookMarkMap.put(data.optInt("object_id"), data);
						
					} catch (JSONException e) {
						UIUtil.showAlertDialog(context, 0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return mBookMarkMap;
	}

	/**
	 * Reads a server response whose "object" array holds one result per item, and rewrites isDirty
	 * only for items with code 200: 'true' where the item's dirty flag is true, 'false' otherwise.
	 * Rows for items with other codes are left unchanged, and a null argument does nothing.
	 */
	public void updateDirtyStatus(String data) {
		if (data == null) {
			return;
		}

		ArrayList<String> dBCleanUpIsDirtyArrayList = new ArrayList<String>();
		ArrayList<String> dBCleanUpNotDirtyArrayList = new ArrayList<String>();

		// All parsing happens before any database work. If parsing fails partway, the ids
		// collected up to that point are still written below.
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = jsonObject.getJSONArray("object");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objectJsonObject = jsonArray.getJSONObject(i);
				int code = objectJsonObject.optInt("code");

				if (code == 200) {
					String transactionID = objectJsonObject
							.getString("transactionId");

					if (objectJsonObject.optBoolean("dirty")) {
						dBCleanUpIsDirtyArrayList.add(transactionID);
					} else {
						dBCleanUpNotDirtyArrayList.add(transactionID);
					}
				}
			}
		} catch (JSONException e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		}

		// Each list gets its own permit and its own transaction, so the first update stands even
		// if the second one fails.
		if (dBCleanUpIsDirtyArrayList.size() > 0) {
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				String placeholders = "";
				// Builds one ? per id, separated by commas: three ids give "?,?,?", matched one to
				// one by the array from toArray() in execSQL.
				for (int k = 0; k < dBCleanUpIsDirtyArrayList.size(); k++) {
					placeholders += "?"
							+ ((k == (dBCleanUpIsDirtyArrayList.size() - 1)) ? ""
									: ",");
				}

				String query = "update ProductInformation"
						+ " set isDirty"
						+ "=\"true\" where Transaction_ID IN ("
						+ placeholders + ")";

				System.out.println("---------query" + query);
				sqliteDatabase.execSQL(query, dBCleanUpIsDirtyArrayList.toArray());
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}

		if (dBCleanUpNotDirtyArrayList.size() > 0) {
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				String placeholders = "";
				for (int j = 0; j < dBCleanUpNotDirtyArrayList.size(); j++) {
					placeholders += "?"
							+ ((j == (dBCleanUpNotDirtyArrayList.size() - 1)) ? ""
									: ",");
				}

				String query = "update ProductInformation"
						+ " set isDirty"
						+ "=\"false\" where Transaction_ID IN ("
						+ placeholders + ")";

				sqliteDatabase.execSQL(query, dBCleanUpNotDirtyArrayList.toArray());
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Hard-deletes the user's rows for one product whose isDirty is 'true', such as rows stored by
	 * insertAnnotations; rows still at 'false' remain. productID is written unquoted and must be
	 * numeric.
	 */
	public void deleteAnnotations(String userName, String productID) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			String query = "delete from ProductInformation"
					+ " where isDirty='true'"
					+ " AND Login_ID='"
					+ userName.toLowerCase() + "'" + " AND "
					+ "ProductID=" + productID;
			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Stores a server annotation response. The top-level code must be 200, and "object" may be a
	 * single annotation or an array of them. Every stored row gets isDirty 'true', and each
	 * annotation is inserted in its own transaction, so one failing item does not undo the others.
	 */
	public void insertAnnotations(String data) {
		if (data == null) {
			return;
		}
		try {
			System.out.println("-------------INSERT ANNOTATION-------------"
					+ data);
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			JSONObject response = new JSONObject(data);
			int responseCode = response.optInt("code");

			// Returning here still runs the outer finally, which closes the database and releases
			// the permit.
			if (responseCode != 200) {
				System.err
						.println("-----insertAnnotations CODE IS NOT 200 "
								+ responseCode);
				return;
			}
			JSONArray array;

			Object object = response.get("object");

			if (object instanceof JSONObject) {
				array = new JSONArray();
				array.put(object);
			} else if (object instanceof JSONArray) {
				array = (JSONArray) object;
			} else {
				// An "object" that is neither a JSONObject nor a JSONArray ends the method with
				// nothing written.
				DBUtils.closeDatabase(sqliteDatabase);
				return;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject annotation = array.getJSONObject(i);

				// Items that lack transactionId, userName or content_id, or hold JSON null in any
				// of them, are skipped.
				if (annotation.isNull("transactionId")
						|| annotation.isNull("userName")
						|| annotation.isNull("content_id")) {
					continue;
				}

				// These three are rewritten as strings, so the stored JSON always holds them as
				// text: content_id 42 becomes "42".
				annotation
						.put("transactionId",
								annotation.optString("transactionId", ""))
						.put("object_id",
								annotation.optString("object_id", ""))
						.put("content_id",
								annotation.optString("content_id", ""));

				// The dates are taken out so that the JSON can be rebuilt with them last, and the
				// same values fill the separate date columns. A missing date comes back as null
				// and is written as the text null.
				String crDate = (String) annotation.remove("creationDate");
				String mDate = (String) annotation.remove("modifyDate");

				// type_id is turned into a string, an empty one when it is absent; optInt then
				// parses it back, so a missing or non-numeric type gives 0.
				annotation.putOpt("type_id",
						annotation.optString("type_id"));
				int annotationType = annotation.optInt("type_id", 0);

				// The body text of types 2, 3 and 18 passes through DBUtils.getDBOptimizedString
				// before it is stored; other types keep it as received.
				if (annotationType == 2
						|| annotationType == 3
						|| annotationType == 18) {
					annotation
							.put("body_text",
									DBUtils.getDBOptimizedString(annotation
											.optString("body_text", "")));
				}

				// Drops the final closing brace so that the two date fields can follow. The object
				// always holds at least transactionId, so the cut text never ends in an opening
				// brace and the added comma stays valid: {"transactionId":"t1"} becomes
				// {"transactionId":"t1","creationDate":"c","modifyDate":"m"}.
				String annotationJson = annotation.toString();
				String annotationJsonWithoutBrace = annotationJson.substring(0,
						annotationJson.length() - 1);

				// Dates are appended after the other fields of the stored JSON
				StringBuilder sb = new StringBuilder(
						annotationJsonWithoutBrace
								+ ",\"creationDate\":\""
								+ crDate
								+ "\",\"modifyDate\":\""
								+ mDate + "\"}");

				// insert or ignore: an item that conflicts with an existing row under the table's
				// constraints is skipped instead of raising, and the stored copy stays as it was.
				String query = "insert or ignore into ProductInformation values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, 'true')";
				// content_id and object_id go through optInt and back to text, so "42" is stored
				// as "42" and a non-numeric value as "0". Action defaults to an empty string.
				Object[] bindArgs = new Object[] {
						annotation.getString("transactionId"),
						annotation.getString("userName").toLowerCase(),
						String.valueOf(annotation.optInt("content_id", 0)),
						String.valueOf(annotation.optInt("object_id", 0)),
						annotation.optString("type_id", ""),
						sb.toString(),
						crDate,
						mDate,
						annotation.optString("action", "") };

				try {
					sqliteDatabase.beginTransaction();
					sqliteDatabase.execSQL(query, bindArgs);
					sqliteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					UIUtil.showAlertDialog(context, 0,
							AppUtil.getStringResourceByName(R.string.app_name),
							AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
							null, null, null, null, null, null, true);
					e.printStackTrace();
				} finally {
					DBUtils.endSqliteTransaction(sqliteDatabase);
				}
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * The code checked here is the one inside the "object" member, not the top-level one used by
	 * insertAnnotations. A missing "object" or "assessments" member throws into the catch, which
	 * shows the alert.
	 */
	public void insertAssessments(String data) {
		if (data == null) {
			return;
		}
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			JSONObject obj = new JSONObject(data);
			JSONObject jsonObject = obj.getJSONObject("object");

			int responseCode = jsonObject.optInt("code");

			if (responseCode != 200) {
				System.err
						.println("-----insertAnnotations CODE IS NOT 200 "
								+ responseCode);
				return;
			}

			jsonObject.get("object");
			JSONArray responseArr = jsonObject
					.getJSONArray("assessments");
			for (int i = 0; i < responseArr.length(); i++) {
				JSONObject jsonObject2 = responseArr.getJSONObject(i);
				System.out.println(jsonObject2);
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * fetches the stored TinCan objects
	 * 
	 * @return JSONArray;
	 */
	public JSONArray getTinCanData() {
		// Checks that the database file exists before opening the helper, so a missing file gives
		// an empty array.
		JSONArray jsonArray = new JSONArray();
		String dbPath = AppConstants.BOOK_SHELF_DATA_PATH
				+ "annotations.sqlite";
		File file = new File(dbPath);
		if (file.exists()) {
			Cursor c = null;
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getReadableDatabase();
				String query = "select TinCanObject from ProductTinCanInformation";
				c = sqliteDatabase.rawQuery(query, null);
				if (c != null && c.moveToFirst()) {
					do {
						try {
							String tinCanData = c.getString(0);
							// The regex \\\\ matches a single backslash, and every one is removed
							// before parsing: {\"a\":1} becomes {"a":1}. A row that still fails to
							// parse is skipped.
							tinCanData = tinCanData.replaceAll("\\\\", "");
							JSONObject json = new JSONObject(tinCanData);
							
							jsonArray.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		return jsonArray;
	}
	
	/**
	 * Returns one object per AssessmentInfo row, holding only its assignmentID and modifiedDate,
	 * or an empty array when the database file is absent.
	 */
	public JSONArray getAssessmentsData() {
		JSONArray jsonArray = new JSONArray();
		String dbPath = AppConstants.BOOK_SHELF_DATA_PATH
				+ "annotations.sqlite";
		File file = new File(dbPath);
		if (file.exists()) {
			Cursor c = null;
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getReadableDatabase();
				String query = "select assignmentID,modifiedDate from AssessmentInfo";
				c = sqliteDatabase.rawQuery(query, null);
				if (c != null && c.moveToFirst()) {
					do {
						try {
							JSONObject assessmentJson = new JSONObject();
							assessmentJson.put("assignmentID", c.getString(0));
							assessmentJson.put("modifiedDate", c.getString(1));
							jsonArray.put(assessmentJson);
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									0,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName( R.string.alert_action_not_completed),
									null, null, null, null, null, null, true);
							e.printStackTrace();
						}
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				UIUtil.showAlertDialog(context, 0,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName( R.string.alert_action_not_completed),
						null, null, null, null, null, null, true);
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		return jsonArray;
	}

	/**
	 * Hard-deletes the queued ProductTinCanInformation row with this Transaction_ID, in one
	 * guarded transaction.
	 */
	public void deleteTinCanData(String id) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			String query = "delete from ProductTinCanInformation"
					+ " where Transaction_ID='"
					+ id + "'";
			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns true when ProductTinCanInformation holds no rows. An error also ends in true,
	 * through the return after the finally.
	 */
	public boolean isTinCanSynced() {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			String query = "select count(*) from ProductTinCanInformation";
			Cursor c = sqliteDatabase.rawQuery(query, null);

			int totalCount = 0;
			if (c.moveToFirst()) {
				totalCount = c.getInt(0);
			}
			if (totalCount == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return true;
	}

	/**
	 * Replaces the URL of the row that still has previousAttachmentUrl for this assignment and
	 * learner, and flips its isDirty to 'true'. That takes the row out of getAttachmentToSync and
	 * out of the counts of 'false' rows.
	 */
	public void setAttachmentDownloadUrl(String attachmentUrl,
			String assignmentID, String learnerID, String previousAttachmentUrl) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			String query = "update AttachmentDetails" + " set "
					+ "AttachmentURL = '" + attachmentUrl + "' " + ", "
					+ "isDirty = 'true' " + "where AssignmentID = '"
					+ assignmentID + "' AND " + "LoginID = '" + learnerID
					+ "' AND " + "AttachmentURL = '" + previousAttachmentUrl
					+ "'";
			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns true only when the assignment and learner have no AttachmentDetails row left with
	 * isDirty 'false'; any error returns false.
	 */
	public boolean isAllAttachmentsUploaded(String assignmentID,
			String learnerID) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			String query = "select count(*) " + "from AttachmentDetails "
					+ "where AssignmentID = '" + assignmentID + "' AND "
					+ "LoginID = '" + learnerID + "' AND " + "isDirty = 'false'";
			Cursor c = sqliteDatabase.rawQuery(query, null);

			if (c.moveToFirst()) {
				int totalCount = c.getInt(0);

				if (totalCount == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return false;
	}

	/**
	 * Moves an assignment's pending TinCanObject into ProductTinCanInformation. It first reads the
	 * object with its TransactionID, then, in one transaction, queues it with TinCanType
	 * 'assignments' and clears the AssignmentDetails copy. The permit is held across both phases
	 * and released at the end.
	 */
	public void moveAssignmentTinCanData(String assignmentID, String learnerID) {
		System.out
				.println("uploading result--------------------IN moveAssignmentTinCanData");
		String transactionID = null;
		String tinCanObject = null;

		try {
			SEMAPHORE.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			sqliteDatabase = getReadableDatabase();
			String query = "select TransactionID , TinCanObject " + "from "
					+ "AssignmentDetails "
					+ "where AssignmentId = '" + assignmentID + "' AND "
					+ "LoginID = '" + learnerID + "'";
			Cursor c = sqliteDatabase.rawQuery(query, null);

			// Only the first matching row is used.
			if (c.moveToFirst()) {
				transactionID = c.getString(0);
				tinCanObject = c.getString(1);
			}
			System.out.println("----------------transactionID" + transactionID);
			System.out.println("----------------tincanObject" + tinCanObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		// A real NULL and the text "null", in any letter case, both count as absent; in that case
		// nothing is moved.
		if (transactionID != null && tinCanObject != null
				&& !transactionID.equalsIgnoreCase("null")
				&& !tinCanObject.equalsIgnoreCase("null")) {
			try {
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				// insert or ignore leaves an already queued row in place. isAssignmentTinCan
				// recognises these rows by the 'assignments' type.
				String query = "insert or ignore into ProductTinCanInformation"
						+ " " + "('TinCanType'," + "'Transaction_ID',"
						+ "'TinCanObject')" + " values " + "('"
						+ "assignments','"
						+ transactionID + "','" + tinCanObject + "')";
				sqliteDatabase.execSQL(query);

				// Runs after the insert, inside the same transaction, and is skipped if the insert
				// throws.
				query = "update AssignmentDetails " + "set "
						+ "TincanObject = NULL " + "where AssignmentID = '"
						+ assignmentID + "' AND " + "LoginID = '" + learnerID
						+ "'";
				sqliteDatabase.execSQL(query);

				sqliteDatabase.setTransactionSuccessful();
				System.out
						.println("------------------sqliteDatabase.setTransactionSuccessful();");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		SEMAPHORE.release();
		System.out
				.println("--------------------SUCESSFULLY MOVED");
	}

	/**
	 * Returns every AttachmentDetails row with isDirty 'false', for all users, as Attachment
	 * objects built from the first three columns in the order insertAttachment writes them:
	 * assignment id, learner id, URL. It returns null, not an empty list, when there are no rows
	 * or an error occurs, and it takes no permit.
	 */
	public List<Attachment> getAttachmentToSync() {
		List<Attachment> attachmentList = null;

		try {
			sqliteDatabase = getReadableDatabase();
			String query = "SELECT * FROM AttachmentDetails" + " where "
					+ "isDirty = 'false'";
			Cursor c = sqliteDatabase.rawQuery(query, null);

			if (c.moveToFirst()) {
				attachmentList = new ArrayList<Attachment>();
				do {
					Attachment attachment = new Attachment(c.getString(0),
							c.getString(1), c.getString(2));
					attachmentList.add(attachment);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}

		return attachmentList;
	}

	/**
	 * Counts the logged-in user's attachments of this assignment that are still at isDirty
	 * 'false'; it returns 0 when there are none or on error. The return inside the try still runs
	 * the finally.
	 */
	public int getUnsyncedAttachments(String assignmentID) {
		Cursor cursor = null;
		try {
			sqliteDatabase = getReadableDatabase();
			String query = "select count(*) "
					+ "from AttachmentDetails where AssignmentID = '"
					+ assignmentID
					+ "' AND LoginID = '"
					+ PersistenceManager
							.getLoginDetails("userName")
					+ "' AND isDirty = 'false'";

			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
		}

		return 0;
	}

	/**
	 * Runs one SQL statement built by the caller in a single guarded transaction. Errors are only
	 * printed, so the caller cannot tell whether it ran.
	 */
	public void insertInTincan(String query) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Same as insertInTincan, but it reports the outcome: false when the statement threw, true
	 * otherwise. The return in the catch still passes through the finally, which ends the
	 * transaction and releases the permit.
	 */
	public boolean upDateAssignmentDetails(String query) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return true;
	}

	/**
	 * Returns the Status of the last AssignmentDetails row with this AssignmentID, for any login,
	 * or null when there is none; it takes no permit.
	 */
	public String fetchupdatedData(String assignmentID) {
		String status = null;
		try {
			sqliteDatabase = getReadableDatabase();
			String query = "SELECT Status FROM AssignmentDetails"
					+ " WHERE AssignmentID = '" + assignmentID + "'";
			Cursor c = sqliteDatabase.rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					status = c.getString(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return status;
	}
	
	/**
	 * Returns column 0, in the table's own column order, of the last row with this AssignmentID,
	 * or null when no row matches.
	 */
	public String fetchupdatedDataandUpdate(String assignmentID) {
		String timeStampData = null;
		try {
			sqliteDatabase = getReadableDatabase();
			String query = "SELECT * FROM AssignmentDetails"
					+ " WHERE AssignmentID = '" + assignmentID + "'";
			Cursor c = sqliteDatabase.rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					timeStampData = c.getString(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return timeStampData;
	}

	/**
	 * Adds a local attachment with isDirty 'false', so it shows in getAttachmentToSync and in the
	 * unsynced counts until setAttachmentDownloadUrl flips the flag. This is a plain insert: a
	 * constraint conflict throws into the catch and shows the alert.
	 */
	public void insertAttachment(String assignmentID, String learnerID,
			String attachmentUrl) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			String query = "insert into AttachmentDetails values "
					+ "('" + assignmentID + "','" + learnerID + "','"
					+ attachmentUrl + "','false')";
			sqliteDatabase.execSQL(query);

			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns the SyncStatus of the logged-in user's first matching row, or null when there is no
	 * row or an error occurs.
	 */
	public String getSyncStatusOfAssignment(String assignmentId) {
		Cursor cursor = null;
		try {
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase
					.rawQuery(
							"select SyncStatus from AssignmentDetails where AssignmentId = '"
									+ assignmentId
									+ "' AND LoginID = '"
									+ PersistenceManager
											.getLoginDetails("userName")
									+ "'", null);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return null;
	}

	/**
	 * Clears SyncStatus for the transaction, then reads back that row's AssignmentID,
	 * SubmittedDate and Status as a three-element array in that order. It returns null when no row
	 * matches or an error occurs.
	 */
	public String[] setSyncStatusNull(String transactionID) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			String query = "update AssignmentDetails set "
					+ "SyncStatus = NULL where "
					+ "TransactionID = '" + transactionID + "'";

			// The update's transaction is ended before the read, so the read runs outside it on
			// the same open database.
			try {
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
			}

			query = "select AssignmentID , "
					+ "SubmittedDate,Status from AssignmentDetails where "
					+ "transactionID = '" + transactionID + "'";
			Cursor cursor = sqliteDatabase.rawQuery(query, null);
			try {
				if (cursor.moveToFirst()) {
					return new String[]{cursor.getString(cursor.getColumnIndex("AssignmentID")), cursor.getString(cursor.getColumnIndex("SubmittedDate")), cursor.getString(cursor.getColumnIndex("Status"))};
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return null;
	}

	/**
	 * Replaces the logged-in user's attachment rows marked 'true' and all of their teacher
	 * responses with what AssignmentsConstants.assignmentsDAOArrayList now holds, all in one
	 * transaction. Local attachments still at 'false' are not touched by the delete.
	 */
	public void insertAttachmentAndTeacherResponse() {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			String query = "delete from AttachmentDetails where isDirty = 'true'" +
                    " AND LoginID = '" + PersistenceManager.getLoginDetails("userName") + "'";
			sqliteDatabase.execSQL(query);

			query = "delete from TeacherResponseDetails" +
                    " where LoginID = '" + PersistenceManager.getLoginDetails("userName") + "'";
			sqliteDatabase.execSQL(query);

			for (AssignmentsDAO assignmentsDAO : AssignmentsConstants.assignmentsDAOArrayList) {
				ArrayList<AttachmentDetailsDAO> dAOArrayList = assignmentsDAO.getAttachmentDetailsDAOArrayList();
				ArrayList<TeacherResponseDAO> teacherResponseDAOArrayList = assignmentsDAO.getTeacherResponseDAOArrayList();
				String score = assignmentsDAO.getScore();
				assignmentsDAO.getMaxAssignmentScore();

				if (dAOArrayList != null) {
					for (AttachmentDetailsDAO attachmentDetailsDAO :
							dAOArrayList) {

						// Attachments from the list are stored as 'true', so they never count as
						// pending uploads.
						query = "insert or ignore into AttachmentDetails values ('"
								+ assignmentsDAO.getAssignmentId() + "','"
								+ PersistenceManager
								.getLoginDetails("userName")
								+ "','"
								+ attachmentDetailsDAO.getFileUrl() + "','true')";

						sqliteDatabase.execSQL(query);
					}
				}

                // An assignment with a score but no response list gets one row with empty response
                // text. With a list, each response gets a row that repeats the assignment's score,
                // maximum score and grade. With neither, no row is written.
                if (teacherResponseDAOArrayList == null && score != null) {
                    query = "insert or ignore into TeacherResponseDetails values ('"
                            + assignmentsDAO.getAssignmentId() + "','"
                            + PersistenceManager
                            .getLoginDetails("userName")
                            + "','','" +
                            assignmentsDAO.getScore() + "','" + assignmentsDAO.getAssignmentTimeStampData() + "','" +
                            assignmentsDAO.getMaxAssignmentScore() + "','" +
                            assignmentsDAO.getGrade() + "')";
                    sqliteDatabase.execSQL(query);
                } else if (teacherResponseDAOArrayList != null) {
                    for (TeacherResponseDAO teacherResponseDAO :
                            teacherResponseDAOArrayList) {

                        query = "insert or ignore into TeacherResponseDetails values ('"
                                + assignmentsDAO.getAssignmentId() + "','"
                                + PersistenceManager
                                .getLoginDetails("userName")
                                + "','"
                                + DBUtils.getDBOptimizedString(teacherResponseDAO.getResponseText()) + "','" +
                                assignmentsDAO.getScore() + "','" + teacherResponseDAO.getTimeStampData() + "','" +
                                assignmentsDAO.getMaxAssignmentScore() + "','" +
                                assignmentsDAO.getGrade() + "')";

                        sqliteDatabase.execSQL(query);
                    }
                }

			}

			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Sets Score, HighScore and Grade to the text 'null', not SQL NULL, for the assignment and
	 * learner; errors are ignored.
	 */
	public void updateTeacherResponseDetails(String assignmentID,
			String learnerID) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			String query = "update TeacherResponseDetails set Score = 'null', "
					+ "HighScore = 'null', Grade = 'null' where "
					+ "AssignmentID = '" + assignmentID + "' AND LoginID = '" +
					learnerID + "'";

			sqliteDatabase.execSQL(query);

			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Syncs the learner's AssignmentDetails with AssignmentsConstants.assignmentsDAOArrayList. It
	 * first drops the learner's rows whose TinCanObject is the text 'null', then handles each
	 * assignment in its own transaction, asking getRequiredDbAction whether to insert, update or
	 * skip it.
	 */
	public void insertUserAssignments(String learnerID) {
		System.out
				.println("----------uploading result START INSERTING USER ASSIGNMENTS DATA--------------");
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();

			// IS compares with the string 'null', so rows whose TinCanObject is SQL NULL, such as
			// those cleared by moveAssignmentTinCanData, are kept.
			String query = "delete from AssignmentDetails where "
					+ "TinCanObject IS 'null'" + " AND LoginID = '" + learnerID + "'";
			sqliteDatabase.execSQL(query);
			String dueDate;

			for (AssignmentsDAO assignmentsDAO : AssignmentsConstants.assignmentsDAOArrayList) {
				sqliteDatabase.beginTransaction();

				dueDate = null;

				// due date arrives as MM-dd-yyyy and is stored as yyyy-MM-dd
				if (assignmentsDAO.getDueDateString() != null) {
					// Example: the parts a, b and c of "a-b-c" become "c-a-b". A value with fewer
					// than two dashes throws, the outer catch takes the exception, and the
					// remaining assignments are not processed.
					String[] dueDateArray = assignmentsDAO.getDueDateString()
							.split("-");
					dueDate = dueDateArray[2] + "-" + dueDateArray[0] + "-"
							+ dueDateArray[1];
				}

                String learnerResponseText = DBUtils.getDBOptimizedString(assignmentsDAO.getResponseText());

                // A null text, or the word null in any letter case and with surrounding spaces, is
                // stored as an empty string.
                if (learnerResponseText == null || learnerResponseText.trim().equalsIgnoreCase("null")) {
                    learnerResponseText = "";
                }

                System.out.println("learnerResponseText ======== " + learnerResponseText);

				// A null dueDate, like any other null value here, is written as the text 'null'.
				query = "insert or ignore into AssignmentDetails"
						+ " (AssignmentID, LoginID, ProductID, Title, Description, "
						+ "DueDate, SubmittedDate, Status, LearnerResponseText, CreatedDate, ModifiedDate, hasAttachment,"
						+ " TransactionID, TinCanObject, TeacherUserName, TeacherFirstName,"
						+ " TeacherProfileImagePath, TeacherProfileImageAdded, DueStatus) values " + "('"
						+ assignmentsDAO.getAssignmentId() + "','"
						+ learnerID + "','"
						+ assignmentsDAO.getProductID() + "','"
						+ DBUtils.getDBOptimizedString(assignmentsDAO.getTitle()) + "','"
						+ DBUtils.getDBOptimizedString(assignmentsDAO.getDescription()) + "','"
						+ dueDate + "','"
						+ assignmentsDAO.getSubmittedDate() + "','"
						+ assignmentsDAO.getAssignmentStatus() + "','"
						+ learnerResponseText + "','"
						+ assignmentsDAO.getAssignmentStoredOn() + "','"
						+ assignmentsDAO.getAssignmentTimeStampData() + "','"
						+ assignmentsDAO.getHasAttachment() + "','"
						+ assignmentsDAO.getTransactionID() + "','"
						+ DBUtils.getDBOptimizedString(assignmentsDAO.getTincanObject()) + "','"
                        + assignmentsDAO.getTeacherUserName() + "','"
                        + assignmentsDAO.getTeacherFirstName() + "','"
                        + assignmentsDAO.getTeacherProfileImagePath() + "','"
                        +assignmentsDAO.getTeacherProfileImageAdded() + "','"
                        + assignmentsDAO.getDueStatus()
						+ "')";
				System.out.println("<<-->> assignment" + assignmentsDAO.getTitle());
				try {
					// Passes the assignment's stored-on value as the server date, together with
					// its TinCan object; getRequiredDbAction reads this on the open database
					// within the current transaction.
					int requiredAction = getRequiredDbAction(sqliteDatabase, assignmentsDAO.getAssignmentId(), learnerID, assignmentsDAO.getAssignmentStoredOn(), assignmentsDAO.getTincanObject());
					switch (requiredAction) {
						case DB_INSERT_REQUIRED:
							System.out
									.println("<<-->>isToInsert DB_INSERT_REQUIRED");
							sqliteDatabase.execSQL(query);
							break;
						case DB_UPDATE_REQUIRED:
							System.out
									.println("<<-->>isToInsert DB_UPDATE_REQUIRED");

                            // Rewrites every column, AssignmentID and LoginID included, and
                            // matches the row by assignment id and the user name from
                            // PersistenceManager.
                            query = "update AssignmentDetails set "
                                    + "AssignmentID = '" + assignmentsDAO.getAssignmentId() + "'" +
                                    ", LoginID = '" + learnerID + "'" +
                                    ", ProductID='"
                                    + assignmentsDAO.getProductID()
                                    + "',Title='"
                                    + DBUtils.getDBOptimizedString(assignmentsDAO.getTitle())
                                    + "',Description='"
                                    + DBUtils.getDBOptimizedString(assignmentsDAO.getDescription())
                                    + "',DueDate='"
                                    + dueDate
                                    + "',SubmittedDate='"
                                    + assignmentsDAO.getSubmittedDate()
                                    + "',Status='"
                                    + assignmentsDAO.getAssignmentStatus()
                                    + "',LearnerResponseText='"
                                    + learnerResponseText
                                    + "',CreatedDate='"
                                    + assignmentsDAO.getAssignmentStoredOn()
                                    + "',ModifiedDate='"
                                    + assignmentsDAO.getAssignmentTimeStampData()
                                    + "',hasAttachment='"
                                    + assignmentsDAO.getHasAttachment()
                                    + "',TransactionID='"
                                    + assignmentsDAO.getTransactionID()
                                    + "',TinCanObject='"
                                    + DBUtils.getDBOptimizedString(assignmentsDAO.getTincanObject())
                                    + "',TeacherUserName='"
                                    + assignmentsDAO.getTeacherUserName()
                                    + "',TeacherFirstName='"
                                    + assignmentsDAO.getTeacherFirstName()
                                    + "',TeacherProfileImagePath='"
                                    + assignmentsDAO.getTeacherProfileImagePath()
                                    + "',TeacherProfileImageAdded='"
                                    + assignmentsDAO.getTeacherProfileImageAdded()
                                    + "',DueStatus='"
                                    + assignmentsDAO.getDueStatus()
                                    + "'" + " where "
                                    + "AssignmentID = '" + assignmentsDAO.getAssignmentId()
                                    + "' AND LoginID = '"
                                    + PersistenceManager.getLoginDetails("userName")
                                    + "' ";
                            sqliteDatabase.execSQL(query);
                            break;
                        default:
                            System.out
                                    .println("<<-->>isToInsert default");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sqliteDatabase.setTransactionSuccessful();
                    DBUtils.endSqliteTransaction(sqliteDatabase);
                }
			}
		} catch (Exception e) {
			System.out
			.println("<<-->>isToInsert exception in updation");
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	/**
	 * Looks up the local ModifiedDate for the assignment and learner; no row gives
	 * DB_INSERT_REQUIRED. With a row, a null tinCan or a local date that is null or "null" gives
	 * DB_UPDATE_REQUIRED. Otherwise a server date that is null or "null" gives
	 * DB_NOACTION_REQUIRED, and any other pair gives DB_UPDATE_REQUIRED, without comparing the two
	 * dates. Example: row present, tinCan set, local date present, server date null → no action.
	 */
	private int getRequiredDbAction(SQLiteDatabase db, String assignmentId, String learnerId, String modifiedDateServer, String tinCan) {
		System.out.println("<<-->>isToInsert assignmentId " + assignmentId);
		String query = "select ModifiedDate from AssignmentDetails where AssignmentID = '" + assignmentId + "' AND LoginID='" + learnerId + "'";
		Cursor cursor = db.rawQuery(query, null);
		try {

		if (cursor.moveToFirst()) {
			if (tinCan == null) {
				System.out
						.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
				return DB_UPDATE_REQUIRED;
			}
			String modifiedDateLocal = cursor.getString(0);
			System.out.println("<<-->>isToInsert modifiedDateLocal" + modifiedDateLocal);
			if (modifiedDateLocal == null || "null".equals(modifiedDateLocal)) {
				System.out
						.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
				return DB_UPDATE_REQUIRED;
			}
			System.out.println("<<-->>isToInsert modifiedDateServer" + modifiedDateServer);
			if (modifiedDateServer == null || "null".equals(modifiedDateServer)) {
				System.out.println("<<-->>isToInsert DB_NOACTION_REQUIRED");
				return DB_NOACTION_REQUIRED;
			}
			return DB_UPDATE_REQUIRED;
		} else {
			System.out
					.println("<<-->>isToInsert DB_INSERT_REQUIRED");
			return DB_INSERT_REQUIRED;
		}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns true only when the queued row exists and its TinCanType is exactly 'assignments',
	 * the type moveAssignmentTinCanData writes; otherwise false.
	 */
	public boolean isAssignmentTinCan(String transactionID) {
		Cursor cursor = null;
		try {
			System.out
					.println("------------isAssignmentTinCan");
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();

			String query = "select TinCanType from ProductTinCanInformation"
					+ " where Transaction_ID = '" + transactionID + "'";
			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
			    System.out.println("------is TIN can synced is of assignment type---------"+cursor.getString(0));
				return "assignments".equals(cursor
						.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return false;
	}

	/**
	 * Returns true only when the AssessmentInfo row's isDirty is exactly "true"; a missing row or
	 * an error gives false.
	 */
	public boolean isAssessmentSynced(String assessmentID) {
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			String query = "select isDirty from AssessmentInfo where assignmentID = '"
					+ assessmentID + "'";
			cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				return "true".equals(cursor
						.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return false;
	}
	/**
	 * Same page lookup as getNotesDataForProductAndPageIndex, but for type '12' notes; a null
	 * deletedValue throws when it is unboxed.
	 */
	public JSONArray getNotesDataForOnTapNotes(String Product_ID,
			String Login_ID, int pageIndex, Boolean deletedValue) {
		String query;

		if (deletedValue) {
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '12' AND Page_Num = "
					+ (pageIndex + 1);
		} else {
			query = "select Product_Data from ProductInformation where ProductID = "
					+ Product_ID + " AND Login_ID = '" + Login_ID.toLowerCase()
					+ "' AND Product_Data_Type = '12' AND Page_Num = "
					+ (pageIndex + 1) + " AND Action != 'delete'";
		}
		JSONArray jsonArray = new JSONArray();

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor c = sqliteDatabase.rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				while (!c.isAfterLast()) {

					try {
						jsonArray.put(new JSONObject(c.getString(0)));
					} catch (JSONException e) {
						UIUtil.showAlertDialog(context, 0,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null, null, true);
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
			if (c != null) {
				c.close();
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(context, 0,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null, null, true);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * Returns the rows of one of three tables for the assignment and learner as JSON, with the
	 * first object's TeacherProfileImagePath replaced by a local image path. Any other tableName
	 * leaves the array null; the path step then throws into the catch, and an empty array is
	 * returned.
	 */
	public JSONArray getAssignmentData(String learnerID,
            String assignmentID, String tableName) {
        JSONArray jsonArray = null;
        try {
            SEMAPHORE.acquire();
            if (tableName.equals("AssignmentDetails")) {
                jsonArray = getJSONFromCursor("SELECT * FROM AssignmentDetails"
                        + " WHERE AssignmentID = '"
                        + assignmentID
                        + "' AND LoginID"
                        + " = '" + learnerID + "'" + ";", "AssignmentDetails");
            } else if (tableName.equals("AttachmentDetails")) {
                jsonArray = getJSONFromCursor("SELECT * FROM AttachmentDetails"
                        + " WHERE AssignmentID = '"
                        + assignmentID
                        + "' AND LoginID"
                        + " = '" + learnerID + "'" + ";", "AttachmentDetails");
            } else if (tableName.equals("TeacherResponseDetails")) {
                jsonArray = getJSONFromCursor("SELECT * FROM TeacherResponseDetails"
                        + " WHERE AssignmentID = '"
                        + assignmentID
                        + "' AND LoginID"
                        + " = '" + learnerID + "'" + ";", "TeacherResponseDetails");
            }
            
            // For a table without TeacherProfileImagePath the path is null, and putting null
            // removes that key from the first object. An empty result throws at getJSONObject(0),
            // and the empty array is returned unchanged.
            String profileImagePath = changeToLocalProfilePath(jsonArray);
            
            jsonArray.getJSONObject(0).put("TeacherProfileImagePath", profileImagePath);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SEMAPHORE.release();
    
        }
        if (jsonArray == null) {
            return new JSONArray();
        }
        return jsonArray;
    }
	
	/**
	 * Same as getAssignmentData, statement for statement.
	 */
	public JSONArray getAssignmentDataAfterSubmit(String learnerID,
            String assignmentID, String tableName) {
        JSONArray jsonArray = null;
        try {
            SEMAPHORE.acquire();
            if (tableName.equals("AssignmentDetails")) {
                jsonArray = getJSONFromCursor("SELECT * FROM AssignmentDetails"
                        + " WHERE AssignmentID = '"
                        + assignmentID
                        + "' AND LoginID"
                        + " = '" + learnerID + "'" + ";", "AssignmentDetails");
            } else if (tableName.equals("AttachmentDetails")) {
                jsonArray = getJSONFromCursor("SELECT * FROM AttachmentDetails"
                        + " WHERE AssignmentID = '"
                        + assignmentID
                        + "' AND LoginID"
                        + " = '" + learnerID + "'" + ";", "AttachmentDetails");
            } else if (tableName.equals("TeacherResponseDetails")) {
                jsonArray = getJSONFromCursor("SELECT * FROM TeacherResponseDetails"
                        + " WHERE AssignmentID = '"
                        + assignmentID
                        + "' AND LoginID"
                        + " = '" + learnerID + "'" + ";", "TeacherResponseDetails");
            }
            
            String profileImagePath = changeToLocalProfilePath(jsonArray);
            
            jsonArray.getJSONObject(0).put("TeacherProfileImagePath", profileImagePath);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SEMAPHORE.release();
    
        }
        if (jsonArray == null) {
            return new JSONArray();
        }
        return jsonArray;
    }
	
	/**
	 * Keeps only the file name after the last '/' and prefixes it with
	 * AppConstants.teacherImagePath: "x/y/pic.png" becomes teacherImagePath + "pic.png", and a
	 * path with no '/' is used whole. It returns null when the array is null or empty or the first
	 * object lacks the key.
	 */
	public String changeToLocalProfilePath(JSONArray jsonArray){
    	
    	String url = null;
		try {
			String imagePath = jsonArray.getJSONObject(0).getString("TeacherProfileImagePath");
		
      	String imageFileName = imagePath.substring(imagePath.lastIndexOf('/')+1);
      	
      	url=AppConstants.teacherImagePath;
      	url=url+imageFileName;
      	System.out.println("path"+imageFileName);
      	
		} catch (Exception e) {
			e.printStackTrace();
		}

      	return url;     	
      }

	/**
	 * Turns each row into an object keyed by column name, turning \_ into _ in the values, so a\_b
	 * becomes a_b. It opens the database itself and closes it in finally but takes no permit;
	 * getAssignmentData and getAssignmentDataAfterSubmit call it while they hold one.
	 */
	private JSONArray getJSONFromCursor(String query, String tableName) {
		sqliteDatabase = getReadableDatabase();
		JSONArray jsonArray = new JSONArray();
		try {
			Cursor cursor = sqliteDatabase.rawQuery(query, null);
			// No rows returns the empty array; the finally still passes the database to
			// closeDatabase.
			if (cursor == null || !cursor.moveToFirst()) {
				return jsonArray;
			}
			do {
				JSONObject rowJson = new JSONObject();
				int totalColumn = cursor.getColumnCount();
				for (int i = 0; i < totalColumn; i++) {
					try {
						if (cursor.getString(i) != null) {
							rowJson.put(cursor.getColumnName(i), cursor.getString(i).replace("\\_", "_"));
						} else {
							// A NULL column value removes the key, as JSONObject.put does with
							// null, so an absent key stands for SQL NULL.
							rowJson.put(cursor.getColumnName(i),
									cursor.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				jsonArray.put(rowJson);
			} while (cursor.moveToNext());
			cursor.close();

			
			// After the rows, an AssignmentDetails result gets one extra object holding only the
			// device language code, so not every entry is a row. Callers that read
			// getJSONObject(0) still get the first row.
			if (tableName.equalsIgnoreCase("AssignmentDetails")){
				JSONObject obj = new JSONObject();
				obj.put("language", AppConstants.deviceLanguageCode);
				jsonArray.put(obj);
			}
		} catch (Exception e) {
			System.out.println("<<--exception-->>");
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return jsonArray;
	}
}
