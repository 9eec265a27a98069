/*
 * Stores and queries per-user audio annotation records for products in one SQLite file with two
 * tables: AnnotationFilesData, whose rows are matched by product, object and user, and
 * AnnotationFilesDataTeacherSubmission, whose rows are matched by product, hotspot and user.
 * Callers share one instance from getInstance. Writers turn ContentAudioPageDataBean fields into
 * text columns, and readers rebuild beans, lists, sets or maps from rows, mostly filtered by the
 * logged-in user's name. Rows carry their state in text columns: actionType 'INSERT' or 'DELETE',
 * resourceStatus values such as 'PENDING' or 'SUBMIT', and isDirty 'true' or 'false'. Each data
 * method opens the database, works, closes it through DBUtils and prints any caught exception, so
 * failures show up as empty results, null results or unchanged rows rather than thrown errors.
 */
package com.telraria.magicbox.reader.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

/**
 * Extends SQLiteOpenHelper so the framework opens the file lazily on the first getWritableDatabase
 * or getReadableDatabase call, and calls onUpgrade when the version stored in the file is lower
 * than the one passed to the constructor.
 */
public class AudioAnnotationsDBHandler extends SQLiteOpenHelper{

	/**
	 * The shared instance handed out by getInstance. It is created on the first call and never
	 * reassigned afterwards.
	 */
	private static AudioAnnotationsDBHandler audioAnnotationsDBHandler;
	/**
	 * A fair semaphore with one permit. Only the five synchronized insert and update methods
	 * acquire it. The read methods take only the object lock. The clear and delete methods take
	 * neither this semaphore nor the object lock.
	 */
	private final Semaphore semaphore = new Semaphore(1,true);
	/**
	 * Handle shared by all methods. Each method assigns it from getWritableDatabase or
	 * getReadableDatabase before use and passes it to DBUtils.closeDatabase at the end, so no
	 * method reads a handle left over from an earlier call.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * The activity passed to the first getInstance call. The constructor reads the version
	 * resource through it.
	 */
	private Activity activity;
	private AudioAnnotationsDBHandler(Activity activity) {
		// The file name is appended to AppConstants.BOOK_SHELF_DATA_PATH. The schema version comes
		// from the DB_VERSION_ANNOTATIONS integer resource, so raising that resource makes the
		// next open call onUpgrade with the old and new numbers. A null cursor factory means the
		// framework's default cursors are used.
		super(activity, AppConstants.BOOK_SHELF_DATA_PATH+"AnnotationFilesData.db", null, activity.getResources().getInteger(R.integer.DB_VERSION_ANNOTATIONS));
		this.activity = activity;
	}

	/**
	 * Lazily builds the single instance. On later calls the activity argument is ignored, so the
	 * path and version are fixed by whichever activity arrived first.
	 */
	public static AudioAnnotationsDBHandler getInstance(Activity activity) {

		// The instance is built only while the field is still null. Every later call returns the
		// same object.
		if(audioAnnotationsDBHandler == null){
			audioAnnotationsDBHandler = new AudioAnnotationsDBHandler(activity);
		}
		return audioAnnotationsDBHandler;
	}

	/**
	 * Creates no tables. When the framework makes a fresh file it runs this empty method and then
	 * records the current version. The only table creation in this class is the teacher table in
	 * onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
			// Only an upward version step reaches the create below.
			if(newVersion > oldVersion){
				try{
					// The create runs in its own transaction. If execSQL throws, the SQLException
					// is printed and setTransactionSuccessful is skipped. Only a stored version of
					// exactly 1 gets the new table: an upgrade from 1 to 3 creates it, while one
					// from 2 to 3 runs an empty transaction. The new table's primary key (userID,
					// productID, hotSpotID) decides which row insert or replace overwrites in
					// insertTeacherAudioData.
					db.beginTransaction();
					// version 1 has no table for teacher submissions yet
					if (oldVersion==1)
						db.execSQL("CREATE TABLE 'AnnotationFilesDataTeacherSubmission'('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT, 'hotSpotID' TEXT NOT NULL, 'resourceTitle' TEXT, 'resourceDescription' TEXT, 'resourceDuration' TEXT, 'resourceStatus' TEXT, 'visibilityToTeacher' TEXT, 'pageTitle'\tTEXT NOT NULL, 'fileDownloadPath' TEXT, 'fileLocalPath'\tTEXT, 'fileChecksum' TEXT, 'actionType'\tTEXT, 'resourceRecordingDataType' TEXT, 'resourceRecordingType' TEXT, 'resourceType' TEXT, 'isDirty' TEXT NOT NULL DEFAULT false, PRIMARY KEY(userID,productID,hotSpotID))");
					// Reached only when the statement above did not throw.
					db.setTransactionSuccessful();
				}catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}finally{
			// Runs on every way out of the method, after the create has gone in or failed.
			DBUtils.endSqliteTransaction(db);
			System.out.println("|||--||| end on upgrade");
		}
	}

	/**
	 * Adds one AnnotationFilesData row per bean, all in one transaction. Locks are taken as the
	 * object monitor, then the semaphore permit, then the writable database. The finally undoes
	 * them in reverse: it ends the transaction, closes the database and releases the permit.
	 */
	public synchronized void insertAudioContentInfoData(ArrayList<ContentAudioPageDataBean> contentAudioInfoDataBeans){
		try {
			// Blocks until the single permit is free. An interrupt while waiting throws
			// InterruptedException, which the catch below prints.
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// An empty list runs no statements and commits an empty transaction. A null list
			// throws NullPointerException here, and the catch below prints it.
			for(int i=0; i< contentAudioInfoDataBeans.size(); i++){
						// This is a plain insert, not insert or replace, so a row the table
						// rejects throws out of the loop. setTransactionSuccessful is then never
						// reached for the batch. Every value goes through String.valueOf, so a
						// null getter result is stored as the four-letter text null rather than
						// SQL NULL.
						sqliteDatabase.execSQL("insert into AnnotationFilesData ('userID','productID','objectID','transactionID', 'pageTitle', 'fileDownloadPath', 'fileLocalPath', 'fileChecksum', 'actionType', 'resourceType', 'isDirty')"
								+" values (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{String.valueOf(contentAudioInfoDataBeans.get(i).getUserID()), String.valueOf(contentAudioInfoDataBeans.get(i).getProductID()), String.valueOf(contentAudioInfoDataBeans.get(i).getObjectID()), String.valueOf(contentAudioInfoDataBeans.get(i).getTransactionID()), String.valueOf(contentAudioInfoDataBeans.get(i).getPageTitle()), String.valueOf(contentAudioInfoDataBeans.get(i).getFileDownloadPath()), String.valueOf(contentAudioInfoDataBeans.get(i).getFileLocalPath()), String.valueOf(contentAudioInfoDataBeans.get(i).getFileChecksum()), String.valueOf(contentAudioInfoDataBeans.get(i).getActionType()), String.valueOf(contentAudioInfoDataBeans.get(i).getResourceType()), String.valueOf(contentAudioInfoDataBeans.get(i).getIsDirty())});
					}
					// Marks the batch successful only after every row in the list has been
					// inserted.
					sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Ends the transaction before closing the handle, and releases the permit last so the
			// next writer cannot start while this one still holds the database.
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


	/**
	 * Batch insert into the teacher table, one row per bean, all in one transaction. It follows
	 * the same lock order and error handling as insertAudioContentInfoData. Under the primary key
	 * created in onUpgrade, a bean whose (userID, productID, hotSpotID) already exists, or two
	 * beans that share that triple, make the insert throw and leave the batch unmarked.
	 */
	public synchronized void insertTeacherRecAudioContentInfoData(ArrayList<ContentAudioPageDataBean> contentAudioInfoDataBeans){
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			for(int i=0; i< contentAudioInfoDataBeans.size(); i++){
				// There are 19 columns but only 14 bound values. resourceTitle takes
				// getResourceName, resourceStatus takes getStatus, and resourceDescription,
				// resourceDuration, visibilityToTeacher, resourceRecordingDataType and
				// resourceRecordingType are written as literal empty strings. The object array
				// must stay in the same order as the question marks: userID, productID, objectID,
				// transactionID, hotSpotID, resourceTitle, resourceStatus, pageTitle,
				// fileDownloadPath, fileLocalPath, fileChecksum, actionType, resourceType,
				// isDirty.
				sqliteDatabase.execSQL("insert into AnnotationFilesDataTeacherSubmission ('userID','productID','objectID','transactionID', 'hotSpotID', 'resourceTitle', 'resourceDescription', 'resourceDuration', 'resourceStatus', 'visibilityToTeacher', 'pageTitle', 'fileDownloadPath', 'fileLocalPath', 'fileChecksum', 'actionType', 'resourceRecordingDataType', 'resourceRecordingType', 'resourceType', 'isDirty')"
						+" values (?,?,?,?,?,?,'','',?,'',?,?,?,?,?,'','',?,?)", new Object[]{String.valueOf(contentAudioInfoDataBeans.get(i).getUserID()), String.valueOf(contentAudioInfoDataBeans.get(i).getProductID()), String.valueOf(contentAudioInfoDataBeans.get(i).getObjectID()), String.valueOf(contentAudioInfoDataBeans.get(i).getTransactionID()), String.valueOf(contentAudioInfoDataBeans.get(i).getHotspotId()), String.valueOf(contentAudioInfoDataBeans.get(i).getResourceName()), String.valueOf(contentAudioInfoDataBeans.get(i).getStatus()), String.valueOf(contentAudioInfoDataBeans.get(i).getPageTitle()), String.valueOf(contentAudioInfoDataBeans.get(i).getFileDownloadPath()), String.valueOf(contentAudioInfoDataBeans.get(i).getFileLocalPath()), String.valueOf(contentAudioInfoDataBeans.get(i).getFileChecksum()), String.valueOf(contentAudioInfoDataBeans.get(i).getActionType()), String.valueOf(contentAudioInfoDataBeans.get(i).getResourceType()), String.valueOf(contentAudioInfoDataBeans.get(i).getIsDirty())});
			}
			// Marks the batch successful only when all rows went in.
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}

	/**
	 * Writes one bean into AnnotationFilesData with insert or replace. Whether an existing row is
	 * replaced or a new one is added depends on the unique constraints of AnnotationFilesData,
	 * which this class does not define. The 11 bound values follow the column list order.
	 */
	public synchronized void insertPageAudioData(ContentAudioPageDataBean contentAudioPageDataBean){
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("insert or replace into AnnotationFilesData ('userID','productID','objectID','transactionID', 'pageTitle', 'fileDownloadPath', 'fileLocalPath', 'fileChecksum', 'actionType', 'resourceType', 'isDirty')"
							+" values (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{String.valueOf(contentAudioPageDataBean.getUserID()), String.valueOf(contentAudioPageDataBean.getProductID()), String.valueOf(contentAudioPageDataBean.getObjectID()), String.valueOf(contentAudioPageDataBean.getTransactionID()), String.valueOf(contentAudioPageDataBean.getPageTitle()), String.valueOf(contentAudioPageDataBean.getFileDownloadPath()), String.valueOf(contentAudioPageDataBean.getFileLocalPath()), String.valueOf(contentAudioPageDataBean.getFileChecksum()), String.valueOf(contentAudioPageDataBean.getActionType()), String.valueOf(contentAudioPageDataBean.getResourceType()), String.valueOf(contentAudioPageDataBean.getIsDirty())});
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


	/**
	 * Writes one teacher row with insert or replace. Under the (userID, productID, hotSpotID) key,
	 * SQLite deletes any old row with that triple and inserts a new one. Columns not listed here
	 * (resourceTitle, resourceDescription, resourceDuration, visibilityToTeacher and the two
	 * recording columns) therefore come back as NULL rather than keeping their old values.
	 */
	public synchronized void insertTeacherAudioData(ContentAudioPageDataBean contentAudioPageDataBean){
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// hotSpotID is the ninth column and resourceStatus the tenth, fed by getHotspotId and
			// getStatus. The array order must match this column list, not the table order.
			sqliteDatabase.execSQL("insert or replace into AnnotationFilesDataTeacherSubmission ('userID','productID','objectID','transactionID', 'pageTitle', 'fileDownloadPath', 'fileLocalPath', 'fileChecksum', 'hotSpotID', 'resourceStatus', 'actionType', 'resourceType', 'isDirty')"
					+" values (?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{String.valueOf(contentAudioPageDataBean.getUserID()), String.valueOf(contentAudioPageDataBean.getProductID()), String.valueOf(contentAudioPageDataBean.getObjectID()), String.valueOf(contentAudioPageDataBean.getTransactionID()), String.valueOf(contentAudioPageDataBean.getPageTitle()), String.valueOf(contentAudioPageDataBean.getFileDownloadPath()), String.valueOf(contentAudioPageDataBean.getFileLocalPath()), String.valueOf(contentAudioPageDataBean.getFileChecksum()), String.valueOf(contentAudioPageDataBean.getHotspotId()), String.valueOf(contentAudioPageDataBean.getStatus()), String.valueOf(contentAudioPageDataBean.getActionType()), String.valueOf(contentAudioPageDataBean.getResourceType()), String.valueOf(contentAudioPageDataBean.getIsDirty())});
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


	/**
	 * The parameters arrive as status, hotSpotId, productId, transactionId, but they bind in SQL
	 * order: status, transactionId, productId, hotSpotId, then the logged-in user's name. The
	 * update also sets isDirty to 'false', which puts an 'INSERT' row back among those
	 * getTeacherRecordingAudioFilesDataToUpload returns. If no row matches, nothing changes and no
	 * error is raised.
	 */
	public synchronized void updateTeacherAudioSubmitData(String status, String hotSpotId, String productId, String transactionId){
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// MagicBoxApp.loginDetails is read inside the try, so a null login is caught and
			// printed, and no row is updated.
			sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET resourceStatus = ? , isDirty = 'false', transactionID = ?  where productID=? AND hotSpotID = ? AND userID = ?", new Object[]{String.valueOf(status), String.valueOf(transactionId), String.valueOf(productId), String.valueOf(hotSpotId), String.valueOf(MagicBoxApp.loginDetails.getUserName())});
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


	/**
	 * Returns the transaction IDs of the current user's teacher rows for one object and product
	 * that are live (actionType 'INSERT') and in status PENDING or SUBMIT. A row whose
	 * transactionID is SQL NULL adds a null element. The list is empty when nothing matches or the
	 * query fails.
	 */
	public synchronized ArrayList<String> getTransactionIdForObjectId(String objectId, String productId){
		String selectQuery = "SELECT transactionID from AnnotationFilesDataTeacherSubmission where userID = ? and productID = ? and objectID = ? and (resourceStatus = 'PENDING' or resourceStatus = 'SUBMIT') and actionType = 'INSERT'";
		// This line sits outside the try, so MagicBoxApp.loginDetails must be non-null before
		// calling. Otherwise a NullPointerException reaches the caller. The same holds for every
		// reader below except getAudioFilePathForPages.
		String[] selectionArgs = {String.valueOf(MagicBoxApp.loginDetails.getUserName()), String.valueOf(productId), String.valueOf(objectId)};
		ArrayList<String> transactionList = new ArrayList<String>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			// An empty result makes moveToFirst return false, so the list stays empty.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						// A failure reading one row is printed, and the loop still advances to the
						// next row.
						transactionList.add(cursor.getString(cursor.getColumnIndex("transactionID")));
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed before the database, on success and on caught failure alike.
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return transactionList;
	}

	/**
	 * Uses the same filter as getTransactionIdForObjectId but returns hotSpotID. The query has no
	 * ORDER BY, so the two lists come back in whatever order SQLite yields rows.
	 */
	public synchronized ArrayList<String> getHotspotIdForObjectId(String objectId, String productId){
		String selectQuery = "SELECT hotSpotID from AnnotationFilesDataTeacherSubmission where userID = ? and productID = ? and objectID = ? and (resourceStatus = 'PENDING' or resourceStatus = 'SUBMIT') and actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(MagicBoxApp.loginDetails.getUserName()), String.valueOf(productId), String.valueOf(objectId)};
		ArrayList<String> hotspotIdList = new ArrayList<String>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						hotspotIdList.add(cursor.getString(cursor.getColumnIndex("hotSpotID")));
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return hotspotIdList;
	}
	/**
	 * Returns the current user's AnnotationFilesData rows for a product where isDirty is 'false'
	 * and actionType is 'INSERT'. Each row becomes a bean with 11 fields set; hotspot and status
	 * are not set because this table's insert methods never write them.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getAudioFilesDataToUpload(String productId){
		String selectQuery = "select * from AnnotationFilesData where productID = ? AND isDirty = 'false' AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						// The bean joins the list only after every column was read. A row that
						// fails partway is left out entirely.
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}

	// Returns resource status and action type joined by "#####", or null when nothing is found
	public synchronized String getResourceStatus(String hotSpotId){
		// Matches on hotspot and user only, across all products. If several rows match, only the
		// first one the cursor returns is used. A SQL NULL in either column appears as the text
		// null in the joined string, for example PENDING#####null.
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission WHERE hotSpotID = ? And userID = ?";
		String[] selectionArgs = {String.valueOf(hotSpotId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String status = null;
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				// The columns are joined only when a row exists, so status stays null when nothing
				// matches or the read throws.
				status = cursor.getString(cursor.getColumnIndex("resourceStatus"))+"#####"+cursor.getString(cursor.getColumnIndex("actionType"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// This cleanup sits after the try and catch rather than in a finally. It still runs
		// whenever the try ends normally or with a caught Exception.
		if(cursor!=null){
			cursor.close();
		}
		if(sqliteDatabase!=null){
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return status;
	}
	/**
	 * Returns the teacher rows ready for upload: this product and user, isDirty 'false' and
	 * actionType 'INSERT'. Unlike getAudioFilesDataToUpload, it also fills status from
	 * resourceStatus and hotspotId from hotSpotID.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getTeacherRecordingAudioFilesDataToUpload(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND isDirty = 'false' AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						contentAudioPageDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}
	
	/**
	 * Selects rows by resourceStatus 'PENDING' and actionType 'INSERT' for this product and user,
	 * whatever their isDirty value. Rows moved to 'SUBMIT' by updateSubmitStatusForAudioFile no
	 * longer appear.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getTeacherRecordingAudioFilesForUpdateStatus(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND resourceStatus = 'PENDING' AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						contentAudioPageDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}
	
	/**
	 * Returns every live ('INSERT') teacher row for this product and user, keyed by hotSpotID.
	 * There is no resourceStatus filter, so PENDING, SUBMIT and any other status are all included.
	 */
	public synchronized HashMap<String, ContentAudioPageDataBean> getAllSubmitedTeacherAudioRecDataForUser(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		HashMap<String, ContentAudioPageDataBean> hotspotIdMap = new HashMap<String, ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						contentAudioPageDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						// If two rows share a hotSpotID, the later one overwrites the earlier one
						// in the map. Under the (userID, productID, hotSpotID) primary key that
						// cannot happen within one user and product. A NULL hotSpotID becomes a
						// null key, which HashMap accepts.
						hotspotIdMap.put(cursor.getString(cursor.getColumnIndex("hotSpotID")), contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return hotspotIdMap;
	}

	/**
	 * Returns every live ('INSERT') AnnotationFilesData row for this product and user, whatever
	 * isDirty holds. It maps the same 11 columns as getAudioFilesDataToUpload.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getAllAudioFilesData(String productId){
		String selectQuery = "select * from AnnotationFilesData where productID = ? AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}

	/**
	 * The teacher-table counterpart of getAllAudioFilesData. It also sets hotspotId and status,
	 * and takes no isDirty or status filter.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getAllTeacherRecordingAudioFilesData(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						contentAudioPageDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}

	/**
	 * Returns the rows that updateDeleteFileInfoFromTable marked with actionType 'DELETE' for this
	 * product and the logged-in user. The rows stay in the table until deleteFileDataFromTable or
	 * a clear method removes them.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getAllAudioFilesDataToDelete(String productId){
		String selectQuery = "select * from AnnotationFilesData where productID = ? AND userID = ? AND actionType = 'DELETE'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}

	/**
	 * Returns teacher rows marked 'DELETE' by updateDeleteTeacherAudioFileInfoFromTable, with
	 * hotspot and status filled. That update also set isDirty to 'false', so these rows survive
	 * clearTeacherSyncedDataForUser.
	 */
	public synchronized ArrayList<ContentAudioPageDataBean> getAllTeacherAudioFilesDataToDelete(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ? AND actionType = 'DELETE'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<ContentAudioPageDataBean> contentAudioPageDataBeans = new ArrayList<ContentAudioPageDataBean>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ContentAudioPageDataBean contentAudioPageDataBean = new ContentAudioPageDataBean();
					try{
						contentAudioPageDataBean.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						contentAudioPageDataBean.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						contentAudioPageDataBean.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						contentAudioPageDataBean.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						contentAudioPageDataBean.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						contentAudioPageDataBean.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						contentAudioPageDataBean.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						contentAudioPageDataBean.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						contentAudioPageDataBean.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						contentAudioPageDataBean.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						contentAudioPageDataBean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						contentAudioPageDataBean.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						contentAudioPageDataBean.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						contentAudioPageDataBeans.add(contentAudioPageDataBean);
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}
	
	/**
	 * Returns only the objectID of each live AnnotationFilesData row for this product and user.
	 * The list keeps duplicates and cursor order.
	 */
	public synchronized ArrayList<String> getAudioFilesDataForPages(String productId){
		String selectQuery = "select * from AnnotationFilesData where productID = ? AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<String> contentAudioPageDataBeans = new ArrayList<String>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						contentAudioPageDataBeans.add(cursor.getString(cursor.getColumnIndex("objectID")));
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}

	/**
	 * Collects the hotSpotIDs of live teacher rows into a HashSet. Repeated IDs collapse to one
	 * entry, and iteration order does not follow the cursor.
	 */
	public synchronized HashSet<String> getAudioFilesForTeacherRecording(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		HashSet<String> contentAudioPageDataBeans = new HashSet<String>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						contentAudioPageDataBeans.add(cursor.getString(cursor.getColumnIndex("hotSpotID")));
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}
	
	/**
	 * Returns the objectIDs of live teacher rows. Several hotspots on the same object give the
	 * same objectID more than once, because a list keeps duplicates.
	 */
	public synchronized ArrayList<String> getTeacherAudioFilesDataForPages(String productId){
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ArrayList<String> contentAudioPageDataBeans = new ArrayList<String>();
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						contentAudioPageDataBeans.add(cursor.getString(cursor.getColumnIndex("objectID")));
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return contentAudioPageDataBeans;
	}
	
	/**
	 * Returns the empty string when nobody is logged in and null when no row matches, so callers
	 * must handle both. There is no actionType filter, so a row already marked 'DELETE' still
	 * yields its path.
	 */
	public synchronized String getAudioFilePathForPages(String productId, String objectId){
		if(MagicBoxApp.loginDetails==null)
			return "";
		String selectQuery = "select * from AnnotationFilesData where productID = ? AND objectID = ? AND userID = ?";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(objectId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String filePath = null;
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						// Stops at the first row whose column reads cleanly. If the read throws,
						// the loop moves on and tries the next row.
						filePath = cursor.getString(cursor.getColumnIndex("fileLocalPath"));
						break;
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return filePath;
	}

	/**
	 * A reverse lookup from a stored local file path to its pageTitle for this product and user.
	 * The first matching row wins, and null means no match. There is no actionType filter.
	 */
	public synchronized String getAudioPageTitle(String productId, String localFilePath){
		String selectQuery = "select * from AnnotationFilesData where productID = ? AND fileLocalPath = ? AND userID = ?";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(localFilePath), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String pageTitle = null;
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						pageTitle = cursor.getString(cursor.getColumnIndex("pageTitle"));
						break;
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return pageTitle;
	}
	
	/**
	 * Fills fileLocalPath, objectID and pageTitle from the first teacher row matching the product,
	 * hotspot and current user. The map is empty when nothing matches. A key can hold null when
	 * its column is SQL NULL, and rows marked 'DELETE' are not excluded.
	 */
	public synchronized HashMap<String, String> getAudioInfoForHotSpot(String productId, String hotspotId){
		HashMap<String, String> hotspotInfoMap = new HashMap<String, String>();
		String selectQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ? AND hotSpotID = ? AND userID = ?";
		String[] selectionArgs = {String.valueOf(productId), String.valueOf(hotspotId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		Cursor cursor = null;
		try{
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try{
						// If the first row fails partway, the keys already put stay in the map,
						// and the loop retries on the next row, overwriting them.
						hotspotInfoMap.put("fileLocalPath", cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						hotspotInfoMap.put("objectID", cursor.getString(cursor.getColumnIndex("objectID")));
						hotspotInfoMap.put("pageTitle", cursor.getString(cursor.getColumnIndex("pageTitle")));
						break;
					}catch(Exception e){
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			if(sqliteDatabase!=null){
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return hotspotInfoMap;
	}
	
	/**
	 * Deletes every AnnotationFilesData row of the product for all users, not only the logged-in
	 * one.
	 */
	public void clearData(String productId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// The inner catch absorbs a failing delete, so setTransactionSuccessful still runs and
			// an empty change commits. The insert methods behave differently: a failure there
			// skips the success mark.
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=?", new Object[]{String.valueOf(productId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Removes every teacher row of the product, for all users, with the same inner-catch handling
	 * as clearData.
	 */
	public void clearTeacherAudioData(String productId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID=?", new Object[]{String.valueOf(productId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}
	
	/**
	 * Limited to one user's rows of the product, whatever their actionType or isDirty.
	 */
	public void clearDataForUser(String productId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=? AND userID = ?", new Object[]{String.valueOf(productId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Removes only this user's rows with isDirty 'true'. Rows with 'false', which the upload
	 * queries return, stay in place.
	 */
	public void clearSyncedDataForUser(String productId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=? AND userID = ? AND isDirty = 'true'", new Object[]{String.valueOf(productId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}
	
	/**
	 * The teacher counterpart of clearSyncedDataForUser. Rows with isDirty 'false', including
	 * those marked deleted by updateDeleteTeacherAudioFileInfoFromTable, are kept.
	 */
	public void clearTeacherSyncedDataForUser(String productId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID=? AND userID = ? AND isDirty = 'true'", new Object[]{String.valueOf(productId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Marks rows as deleted without removing them. Setting actionType to 'DELETE' drops the rows
	 * from every 'INSERT'-filtered reader and moves them into getAllAudioFilesDataToDelete, while
	 * isDirty keeps its value. The user is taken from the parameter, not from the login.
	 */
	public void updateDeleteFileInfoFromTable(String productId, String objectId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("update AnnotationFilesData SET actionType = 'DELETE' where productID=? AND objectID = ? AND userID = ?", new Object[]{String.valueOf(productId), String.valueOf(objectId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Sets resourceStatus to 'SUBMIT' only on live rows. A row already marked 'DELETE' keeps its
	 * old status, and isDirty is left alone. After this the row leaves
	 * getTeacherRecordingAudioFilesForUpdateStatus but still matches getTransactionIdForObjectId.
	 */
	public void updateSubmitStatusForAudioFile(String productId, String hotspotId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET resourceStatus = 'SUBMIT' where productID=? AND hotSpotID = ? AND userID = ? AND actionType = 'INSERT'", new Object[]{String.valueOf(productId), String.valueOf(hotspotId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Marks one hotspot's teacher row as deleted and sets isDirty to 'false'. The row then appears
	 * in getAllTeacherAudioFilesDataToDelete and is no longer removed by
	 * clearTeacherSyncedDataForUser.
	 */
	public void updateDeleteTeacherAudioFileInfoFromTable(String productId, String hotspotId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET actionType = 'DELETE', isDirty = 'false' where productID=? AND hotSpotID = ? AND userID = ?", new Object[]{String.valueOf(productId), String.valueOf(hotspotId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Permanently deletes this user's AnnotationFilesData rows for one object and product,
	 * whatever their actionType.
	 */
	public void deleteFileDataFromTable(String productId, String objectId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID=? AND objectID = ? AND userID = ?", new Object[]{String.valueOf(productId), String.valueOf(objectId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}
	/**
	 * Permanently deletes by product, hotspot and user. Under the table's primary key this removes
	 * at most one row.
	 */
	public void deleteTeacherFileDataFromTable(String productId, String hotspotId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID=? AND hotSpotID = ? AND userID = ?", new Object[]{String.valueOf(productId), String.valueOf(hotspotId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Deletes by objectID instead of hotspot, so every hotspot row this user has on that object
	 * and product goes at once.
	 */
	public void deleteTeacherFileDataFromTableForObjectId(String productId, String objectId, String userId){
		try{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try{
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID=? AND objectID = ? AND userID = ?", new Object[]{String.valueOf(productId), String.valueOf(objectId), String.valueOf(userId)});
			}catch(Exception e){
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

}
