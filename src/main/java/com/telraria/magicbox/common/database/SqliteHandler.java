/*
 * Keeps the app's local SQLite store of products, per-user favourite and download flags, product
 * filter values, collections and annotation JSON, and builds the SQL used for search and filter
 * screens. getInstance hands out one shared helper. Most public methods follow the same sequence:
 * take the one-permit fair semaphore, open the database through SQLiteOpenHelper, run their
 * statements (writes inside a transaction), then in finally close the database and release the
 * permit. The sqliteDatabase field is reassigned on each open, and the two filter-writing helpers
 * work on whatever handle and transaction their caller left there. EncrData and DecrData encrypt
 * and decrypt selected text columns, the readers turn the literal text "null" back into a Java
 * null, and onUpgrade adds columns and tables through a fall-through chain of per-version steps.
 */
package com.telraria.magicbox.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.filters.model.FilterResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the first getWritableDatabase or getReadableDatabase call opens the
 * file and, as the stored schema version requires, runs onConfigure followed by onCreate or
 * onUpgrade.
 */
public class SqliteHandler extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and returned unchanged by every later one, so the
     * Context kept is the one from the first caller.
     */
    public static SqliteHandler sqliteHandler;
/**
 * Case-insensitive title order used to sort nested My Resources products. Both names are
 * lower-cased and compared with String.compareTo, so "apple" against "Banana" compares "apple"
 * with "banana" and gives a negative result.
 */
private static final Comparator<BookData> COMPARATOR_TITLE = new Comparator<BookData>() {
    @Override
    public int compare(BookData o1, BookData o2) {
        String names1 = o1.bookName;
        String names2 = o2.bookName;

        if (names1!=null && names2!=null) try {
            return names1.toLowerCase().compareTo(names2.toLowerCase());
        } catch (NullPointerException e) {
            return 0;
        } else {
            // Reached only when at least one name is null: two nulls compare equal, a null first
            // name gives -1 and a null second name gives 1, which puts untitled books ahead of
            // every titled one.
            return names1 == null ? (names2 == null ? 0 : -1) : 1;

        }
    }
};
    /**
     * Handle from the most recent getWritableDatabase or getReadableDatabase call. It is shared
     * between methods, so it must only be touched while the semaphore is held.
     * insertProductFilterMetaData and insertProductFilterMetaData1 read it without opening
     * anything themselves.
     */
    private SQLiteDatabase sqliteDatabase;
    /**
     * One permit with fair ordering, so only one caller at a time runs database work and waiting
     * threads get the permit in arrival order. The permit is not re-entrant. A method that calls
     * another permit-taking method, as updateProduct and updateThumbnailVersion do with
     * getNewBookVersion, must make that call before its own acquire, or the thread would wait on
     * itself.
     */
    private final Semaphore SEMAPHORE = new Semaphore(1, true);
    /**
     * Used only as the parent for the alert dialogs that getAnnotationsData and convertToDate show
     * when reading fails.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance. The database file is launchpad.sqlite
     * under AppConstants.basePackagePath. The schema version is the DB_VERSION_APP integer
     * resource, and raising that resource is what makes SQLiteOpenHelper call onUpgrade on the
     * next open.
     */
    private SqliteHandler(Context context)
    {
        super(context, AppConstants.basePackagePath+File.separator+"launchpad.sqlite",null,context.getResources().getInteger(R.integer.DB_VERSION_APP));
        AppLogs.e(
                "--------- !!!!! -----" +AppConstants.basePackagePath + File.separator +"launchpad.sqlite");
        this.context=context;
    }

    /**
     * Called on every open, before onCreate or onUpgrade. Write-ahead logging lets SQLite readers
     * work alongside a writer on the same file. The semaphore still serialises all access made
     * through this helper.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.enableWriteAheadLogging();
        super.onConfigure(db);
    }

    /**
     * Lazy creation: the constructor runs only while the static field is null, and the context
     * argument of every later call is ignored.
     */
    public static SqliteHandler getInstance(Context context){
        if (sqliteHandler==null){
            sqliteHandler = new SqliteHandler(context);
        }
        return sqliteHandler;
    }



    /**
     * Creates no tables and only logs the version. Every table this helper reads or writes
     * (Products, PurchasedProducts, ProductInformation, Product_Collection and the rest) therefore
     * has to be present in the file before these methods run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogs.e("db version ============  "+db.getVersion());


    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DB_VERSION_APP. The guard
     * skips all work when the versions are equal or reversed. Every step that runs shares a single
     * transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            AppLogs.e("db oldVersion ============  "+oldVersion);
            AppLogs.e("db newVersion ============  "+newVersion);
            try {
                // If a step throws out of the switch, the catch logs it and
                // setTransactionSuccessful is skipped, so DBUtils.endSqliteTransaction in finally
                // runs without the success mark and the open continues instead of failing.
                db.beginTransaction();

                // Each case falls through so that every later upgrade step is applied as well
                switch (oldVersion) {

                    // Versions 1 and 2 have no step of their own and fall into the version 3 step.
                    // For example, oldVersion 4 runs the V4 through V11 steps in that order, and
                    // oldVersion 11 runs only V11.
                    case 1:

                    case 2:

                    case 3:
                        upgradeDataBaseSupportForV3(db);

                    case 4:
                        upgradeDataBaseSupportForV4(db);

                    case 5:
                        upgradeDataBaseSupportForV5(db);

                    case 6:
                        upgradeDataBaseSupportForV6(db);

                    case 7:
                        upgradeDataBaseSupportForV7(db);

                    case 8:
                        upgradeDataBaseSupportForV8(db);

                    case 9:
                        upgradeDataBaseSupportForV9(db);

                    case 10:
                        upgradeDataBaseSupportForV10(db);

                    case 11:
                        upgradeDataBaseSupportForV11(db);
                        break;

                    // An oldVersion outside 1 to 11 matches no case, so no schema change is made,
                    // yet the empty transaction is still marked successful.
                    default:
                        break;
                }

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
 * Adds AvlToTeachers with default 0, so rows already present read as 0. This step has its own
 * try/catch, so a failure such as an existing column is printed and the remaining upgrade steps
 * still run.
 */
private void upgradeDataBaseSupportForV7(SQLiteDatabase db) {
    try{
        db.execSQL("ALTER TABLE Products ADD COLUMN 'AvlToTeachers' INTEGER NOT NULL DEFAULT 0");
    }catch (Exception e){
        e.printStackTrace();
    }
}

/**
 * Adds ThumbnailVersion with no default, so rows that existed before the upgrade hold SQL NULL
 * there until an insert or update writes a value.
 */
private void upgradeDataBaseSupportForV8(SQLiteDatabase db) {
    try {
        db.execSQL("alter table Products add column 'ThumbnailVersion' TEXT ");
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * All four ALTERs share one try. If the first one throws, the other three are skipped while V10
 * and V11 still run. The two ProductFilters columns let filter values for language and publisher
 * be stored per product.
 */
private void upgradeDataBaseSupportForV9(SQLiteDatabase db) {
    try {
        db.execSQL("ALTER TABLE Products ADD COLUMN 'launchToolId' TEXT");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'launchToolType' TEXT");
        db.execSQL("ALTER TABLE ProductFilters ADD COLUMN 'productmetalanguage' TEXT");
        db.execSQL("ALTER TABLE ProductFilters ADD COLUMN 'productmetapublisher' TEXT");
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Folder and Parent start as SQL NULL on existing rows. NULL matches neither Parent='' nor
 * Parent='null', so such rows are left out of the top-level checks in getSearchQueryString until
 * an update rewrites them.
 */
private void upgradeDataBaseSupportForV10(SQLiteDatabase db) {
    try {
        db.execSQL("ALTER TABLE Products ADD COLUMN 'Folder' TEXT");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'Parent' TEXT");
    } catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * Adds the per-product display columns that the readers fetch by name, two more ProductFilters
     * columns, and the UserFilters and UserExtraData tables. Everything sits in one try, so if one
     * statement throws, the statements after it are skipped.
     */
    private void upgradeDataBaseSupportForV11(SQLiteDatabase db) {
        try
        {
            db.execSQL("ALTER TABLE Products ADD COLUMN 'isAssigned' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'isFavorite' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'favoriteModifiedTime' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'ageFrom' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'ageTo' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'bookType' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'publisherTitle' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'contentGroupName' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'earlyInterventionLevelTitle' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'draLevelDisplayName' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'gradeFromName' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'gradeToName' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'guidedReadingLevelTitle' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'languageTitle' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'themeDisplayName' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'genreNames' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'subject' TEXT");
            db.execSQL("ALTER TABLE Products ADD COLUMN 'subject2' TEXT");
            db.execSQL("ALTER TABLE ProductFilters ADD COLUMN 'genre' TEXT");
            db.execSQL("ALTER TABLE ProductFilters ADD COLUMN 'booktype' TEXT");
            db.execSQL("CREATE TABLE UserFilters ('userId' TEXT, 'userFilters' TEXT)");
            // UserExtraData has no key or uniqueness constraint. For that reason insertFavorites
            // and insertProductUserExtraData look for an existing (productId, userId) row before
            // choosing between update and insert.
            db.execSQL("CREATE TABLE UserExtraData ('userId' TEXT, 'productId' TEXT, 'isAssigned' TEXT, 'isFavorite' TEXT, 'favoriteModifiedTime' TEXT, 'isDownloaded' TEXT, 'isSynced' TEXT)");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


/**
 * Unlike V7 onward, this step has no local try. An error here propagates to onUpgrade's catch,
 * which leaves the switch, so V7 through V11 are not applied in that upgrade.
 */
private void upgradeDataBaseSupportForV6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Products ADD COLUMN 'ReaderThemeId' INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'ReaderThemeVersion' INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'Theme' INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'ReaderThemeNewVersion' INTEGER NOT NULL DEFAULT 0");



    }

    /**
     * Creates ProductFilters with one text column per filter group. insertProductFilterMetaData
     * fills it, and getFilterQueryString queries it by column name. This step also has no local
     * try.
     */
    private void upgradeDataBaseSupportForV5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Products ADD COLUMN 'Description' text");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'Keywords' text");
        db.execSQL("CREATE TABLE ProductFilters ('ProductID' TEXT, 'grade' TEXT, 'subjects' TEXT, 'readinglevel' TEXT, 'theme' TEXT, 'dralevel' TEXT, 'readingearly' TEXT, 'readingguided' TEXT, 'contentgroup' TEXT, 'popularcat' TEXT)");
    }

    /**
     * NewContentVersion gets an empty-string default. getNewBookVersion therefore returns "" for
     * rows that never had a pending version written.
     */
    private void upgradeDataBaseSupportForV4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Products ADD COLUMN 'ContentVersion' text");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'ForceUpdate' text");
        db.execSQL("ALTER TABLE Products ADD COLUMN 'NewContentVersion' text  NOT NULL DEFAULT ''");
    }

    /**
     * ProductOrder defaults to 0 on existing rows. Inserts and updates write it as a bare number
     * taken from BookData.productOrder.
     */
    private void upgradeDataBaseSupportForV3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Products ADD COLUMN 'ProductOrder' INTEGER NOT NULL DEFAULT 0");
    }

    /**
     * Writes each id into PurchasedProducts inside one transaction, and countFromAllProducts
     * counts that table. Null or empty input returns before the permit is taken. OR IGNORE skips
     * an id that clashes with an existing row's constraint instead of failing the batch.
     */
    public synchronized void insertPurchasedProduct(ArrayList<String> PurchasedProducts)
    {
        if (PurchasedProducts == null || PurchasedProducts.size() == 0)return;
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query;
            for (String productID : PurchasedProducts)
            {
                // The id is placed without quotes, so an all-digit id is stored as a numeric
                // literal. A statement that throws ends the loop, and the catch then skips
                // setTransactionSuccessful for the whole batch.
                query = "Insert OR IGNORE into PurchasedProducts values ("+productID+")";
                sqliteDatabase.execSQL(query);
            }
            sqliteDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and on failure alike. The transaction ends and only commits if
            // setTransactionSuccessful was reached, then the handle is closed and the permit
            // released. Every writer in this class ends with this same three-step order.
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Replaces the whole Products table with the map's values inside one transaction, so a failing
     * insert rolls back and the previous rows are kept. Returns true after a commit. It returns
     * false for null or empty input, and false when any statement throws; the finally block still
     * runs before that return. Map keys are used only to look up values.
     */
    public synchronized boolean updateAlldata(HashMap<String, BookData> bookdata)
    {

        if (bookdata!=null && bookdata.size()!=0) {
            try
            {
                SEMAPHORE.acquire();
                sqliteDatabase = getWritableDatabase();
                sqliteDatabase.beginTransaction();
                // Deleting first makes the load a full replacement: products missing from the map
                // disappear, and OR IGNORE can then only skip duplicates inside the batch itself.
                String query = "delete from Products";
                sqliteDatabase.execSQL(query);
                for (String productId : bookdata.keySet()) {
                    // Values are positional, so their order must follow the Products column order
                    // built by the schema and upgrade steps: base columns up to SUBExpiryDate and
                    // isProductExtracted, then ProductOrder, ContentVersion, ForceUpdate, an empty
                    // NewContentVersion, Description, Keywords, the four theme columns,
                    // AvlToTeachers, ThumbnailVersion, the launch tool pair, Folder, Parent and
                    // the V11 columns ending with subject2. A column added in onUpgrade needs its
                    // value inserted here at the same position. The ModifiedDate slot uses
                    // SQLite's datetime().
                    query = "Insert or Ignore into Products values ('" +
                            bookdata.get(productId).bookID + "','" +
                            bookdata.get(productId).productType + "','" +
                            EncrData(bookdata.get(productId).metaData) + "','" +
                            bookdata.get(productId).bookName.replace("'", "''") + "','" +
                            bookdata.get(productId).isbn10 + "','" +
                            bookdata.get(productId).isbn13 + "','" +
                            EncrData(bookdata.get(productId).readingLevel) + "','" +
                            EncrData(bookdata.get(productId).gridThumbnailPath) + "','" +
                            EncrData(bookdata.get(productId).listThumbnailPath) + "','" +
                            EncrData(bookdata.get(productId).isBookThumbnailDownload + "") + "','" +//isThumbnailDownloaded
                            bookdata.get(productId).isBookDownload + "','" +//isProductDownloaded
                            EncrData(bookdata.get(productId).zipDownloadPath) + "','" +//ProductServerPath
                            bookdata.get(productId).productLocalPath + "','" +//ProductPath
                            bookdata.get(productId).progress + "','" + //Downloaded-
                            bookdata.get(productId).totalSize + "','" +//TotalSize-
                            bookdata.get(productId).authorName.replace("'", "''") + "','" +//Authorname-
                            bookdata.get(productId).UDID + "','" +//UDID-
                            bookdata.get(productId).isArchived + "','" +//isArchived-
                            EncrData(bookdata.get(productId).totalContent + "") + "','" +//TotalContent
                            bookdata.get(productId).supportedOrientations + "','" +//SupportedOrientations-
                            EncrData(bookdata.get(productId).tracker + "") + "'," +//Tracker
                            "datetime(),'" +//ModifiedDate
                            bookdata.get(productId).contentAesKey + "','" +//ProductAuth
                            EncrData(bookdata.get(productId).SYSDate) + "','" +//SYSDate
                            EncrData(bookdata.get(productId).SUBStartDate) + "','" +//SUBStartDate
                            EncrData(bookdata.get(productId).SUBExpiryDate) + "','" +//SUBExpiryDate
                            String.valueOf(bookdata.get(productId).isProductExtracted()) + "','" +//isProductExtracted
                            bookdata.get(productId).productOrder + "','" +//ProductOrder
                            bookdata.get(productId).contentVersion + "','" +//ContentVersion
                            bookdata.get(productId).forceUpdate + "','" +//ForceUpdate
                            "'," +
                            "'" + DBUtils.getDBOptimizedString(bookdata.get(productId).description) + "','" +//Description
                            DBUtils.getDBOptimizedString(bookdata.get(productId).listTagName) + "','" +//Keywords
                            bookdata.get(productId).readerThemeId + "','" +//READER_THEME_ID
                            bookdata.get(productId).readerThemeVersion + "','" +//READER_THEME_VERSION
                            bookdata.get(productId).theme + "','" +//THEME
                            0 + "','" +// READER_THEME_NEW_VERSION = 0
                            bookdata.get(productId).isAvlToTeachers + "','" +//AvlToTeachers-
                            bookdata.get(productId).ThumbnailVersion + "','" + //ThumbnailVersion
                            bookdata.get(productId).launchToolId + "','" + //launchToolId
                            bookdata.get(productId).launchToolType + "','" + //launchToolType
                            bookdata.get(productId).folder + "','" + //Folder
                            bookdata.get(productId).parent + "','" + //Parent
                            bookdata.get(productId).isAssigned + "','" + //isAssigned
                            bookdata.get(productId).isFavorite + "','" + //isFavorite
                            bookdata.get(productId).favoriteModifiedTime + "','" + //favoriteModifiedTime
                            bookdata.get(productId).ageFrom + "','" + bookdata.get(productId).ageTo + "','" + bookdata.get(productId).bookType + "','" +
                            bookdata.get(productId).publisherTitle + "','" + bookdata.get(productId).contentGroupName + "','" +
                            bookdata.get(productId).earlyInterventionLevelTitle + "','" + bookdata.get(productId).draLevelDisplayName + "','" +
                            bookdata.get(productId).gradeFromName + "','" + bookdata.get(productId).gradeToName + "','" +
                            bookdata.get(productId).guidedReadingLevelTitle + "','" + bookdata.get(productId).languageTitle + "','" +
                            bookdata.get(productId).themeDisplayName + "','" +
                            DBUtils.getDBOptimizedString(bookdata.get(productId).genreNames != null ? bookdata.get(productId).genreNames : "") + "','" +
                            bookdata.get(productId).subject + "','" + bookdata.get(productId).subject2 + "')";

                    sqliteDatabase.execSQL(query);
                }
                sqliteDatabase.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            finally
            {
                DBUtils.endSqliteTransaction(sqliteDatabase);
                DBUtils.closeDatabase(sqliteDatabase);
                SEMAPHORE.release();
            }
            return true;
        }
        return false;
    }


/**
 * Inserts one product row, which OR IGNORE skips when it clashes with an existing row, then
 * rewrites the product's filter rows, all in one transaction. Exceptions are printed and
 * swallowed, so the caller gets no sign of failure. A null obj throws at the log call before the
 * permit is taken, and the finally block still runs.
 */
public synchronized void insertProduct(BookData obj)
{
    try
    {
        AppLogs.e("Insert product" + obj.bookID);
        SEMAPHORE.acquire();
        sqliteDatabase = getWritableDatabase();
        sqliteDatabase.beginTransaction();
        String query = null;
        // The choice between encrypted and plain values depends on
        // AppConstants.AES_ENCRYPTION_DECRYPTION_KEY. EncrData makes its own check against
        // PersistenceManager.getAESEncryptionKey() and returns the text unchanged when that key is
        // absent.
        if (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY != null && !AppConstants.AES_ENCRYPTION_DECRYPTION_KEY.equals(""))
        {
            // Uses the same column order as updateAlldata. Here ProductAuth also goes through
            // EncrData, and the four theme columns are written as unquoted numbers. sqlText
            // doubles single quotes in the V11 text columns, and a null there is stored as the
            // text null.
            query = "Insert or Ignore into Products values ('" + obj.bookID + "'," + "'" + obj.productType + "','" + EncrData(obj.metaData) + "','" + DBUtils.getDBOptimizedString(obj.bookName) + "','" + obj.isbn10 + "','" + obj.isbn13 + "','" + EncrData(obj.readingLevel) + "','" + EncrData(obj.gridThumbnailPath) + "','" + EncrData(obj.listThumbnailPath) + "','" + EncrData("" + obj.isBookThumbnailDownload) + "','" + obj.isBookDownload + "','" + EncrData(obj.zipDownloadPath) + "','" + obj.productLocalPath + "','" + obj.progress + "','" + obj.totalSize + "','" + DBUtils.getDBOptimizedString(obj.authorName) + "','" + obj.UDID + "','" + obj.isArchived + "','" + EncrData("" + obj.totalContent) + "','" + obj.supportedOrientations + "','" + EncrData("" + obj.tracker) + "',datetime(),'" + EncrData(obj.contentAesKey) + "','" + EncrData(obj.SYSDate) + "','" + EncrData(obj.SUBStartDate) + "','" + EncrData(obj.SUBExpiryDate) + "','" + String.valueOf(obj.isProductExtracted()) + "','" + obj.productOrder + "','" + obj.contentVersion + "','" + obj.forceUpdate + "', '', '" + DBUtils.getDBOptimizedString(obj.description) + "','" + DBUtils.getDBOptimizedString(obj.listTagName) + "'," + obj.readerThemeId + "," + obj.readerThemeVersion + "," + obj.theme + "," + 0 + ",'" + obj.isAvlToTeachers + "','" + obj.ThumbnailVersion + "', '" + obj.launchToolId + "' , '" + obj.launchToolType + "','" + obj.folder + "','" + obj.parent + "','" + obj.isAssigned + "','" + obj.isFavorite + "','" + obj.favoriteModifiedTime + "','" + obj.ageFrom + "','" + obj.ageTo + "','" + sqlText(obj.bookType) + "','" + sqlText(obj.publisherTitle) + "','" + sqlText(obj.contentGroupName) + "','" + sqlText(obj.earlyInterventionLevelTitle) + "','" + sqlText(obj.draLevelDisplayName) + "','" + sqlText(obj.gradeFromName) + "','" + sqlText(obj.gradeToName) + "','" + sqlText(obj.guidedReadingLevelTitle) + "','" + sqlText(obj.languageTitle) + "','" + sqlText(obj.themeDisplayName) + "','" + DBUtils.getDBOptimizedString(obj.genreNames != null ? obj.genreNames : "") + "','" + sqlText(obj.subject) + "','" + sqlText(obj.subject2) + "')";
            sqliteDatabase.execSQL(query);
        } else
            {
            // The plain branch writes every value as given. getAllProducts and the other readers
            // still pass these columns through DecrData, which returns the stored text unchanged
            // whenever decryption throws.
            query = "Insert or Ignore into Products values ('" + obj.bookID + "'," + "'" + obj.productType + "','" + obj.metaData + "','" + DBUtils.getDBOptimizedString(obj.bookName) + "','" + obj.isbn10 + "','" + obj.isbn13 + "','" + obj.readingLevel + "','" + obj.gridThumbnailPath + "','" + obj.listThumbnailPath + "','" + obj.isBookThumbnailDownload + "','" + obj.isBookDownload + "','" + obj.zipDownloadPath + "','" + obj.productLocalPath + "','" + obj.progress + "','" + obj.totalSize + "','" + DBUtils.getDBOptimizedString(obj.authorName) + "','" + obj.UDID + "','" + obj.isArchived + "','" + obj.totalContent + "','" + obj.supportedOrientations + "','" + obj.tracker + "',datetime(),'" + obj.contentAesKey + "','" + obj.SYSDate + "','" + obj.SUBStartDate + "','" + obj.SUBExpiryDate + "','" + String.valueOf(obj.isProductExtracted()) + "','" + obj.productOrder + "','" + obj.contentVersion + "','" + obj.forceUpdate + "', '', '" + DBUtils.getDBOptimizedString(obj.description) + "','" + DBUtils.getDBOptimizedString(obj.listTagName) + "'," + obj.readerThemeId + "," + obj.readerThemeVersion + "," + obj.theme + "," + 0 + ",'" + obj.isAvlToTeachers + "','" + obj.ThumbnailVersion + "','" + obj.launchToolId + "', '" + obj.launchToolType + "','" + obj.folder + "','" + obj.parent + "','" + obj.isAssigned + "','" + obj.isFavorite + "','" + obj.favoriteModifiedTime + "','" + obj.ageFrom + "','" + obj.ageTo + "','" + sqlText(obj.bookType) + "','" + sqlText(obj.publisherTitle) + "','" + sqlText(obj.contentGroupName) + "','" + sqlText(obj.earlyInterventionLevelTitle) + "','" + sqlText(obj.draLevelDisplayName) + "','" + sqlText(obj.gradeFromName) + "','" + sqlText(obj.gradeToName) + "','" + sqlText(obj.guidedReadingLevelTitle) + "','" + sqlText(obj.languageTitle) + "','" + sqlText(obj.themeDisplayName) + "','" + DBUtils.getDBOptimizedString(obj.genreNames != null ? obj.genreNames : "") + "','" + sqlText(obj.subject) + "','" + sqlText(obj.subject2) + "')";
            sqliteDatabase.execSQL(query);
        }
        // Both helpers use this method's handle and transaction, so their rows commit or roll back
        // together with the product row. Each helper starts by deleting the product's
        // ProductFilters rows, so when both lists are set, the second call removes the rows the
        // first one just wrote.
        if (obj.filterArray != null) {
            insertProductFilterMetaData(obj.bookID, obj.filterArray);
        }
        if (obj.filterArrayMyResources != null) {
            insertProductFilterMetaData1(obj.bookID, obj.filterArrayMyResources);
        }

        sqliteDatabase.setTransactionSuccessful();
    } catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        DBUtils.endSqliteTransaction(sqliteDatabase);
        DBUtils.closeDatabase(sqliteDatabase);
        SEMAPHORE.release();
    }
}

    /**
     * Collects the JSON held in Product_Data for every ProductInformation row whose isDirty is the
     * text 'false'. A row that is not valid JSON triggers an alert and is skipped, and the loop
     * goes on. Any other failure shows one alert and returns the entries gathered so far. The
     * method is not synchronized, so only the semaphore orders it against the other methods.
     */
    public JSONArray getAnnotationsData() {
        JSONArray annotArray = new JSONArray();
        try {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String query = "select Product_Data from ProductInformation where isDirty='false'";
            Cursor dataCursor = sqliteDatabase.rawQuery(query, null);
            // moveToFirst returns false on an empty result, so the method returns an empty array.
            // Otherwise the loop walks every row until isAfterLast.
            if(dataCursor !=null && dataCursor.moveToFirst()){
               while(!dataCursor.isAfterLast()){
                   try {
                       annotArray.put(new JSONObject(dataCursor.getString(0)));
                   } catch (JSONException e) {
                       UIUtil.showAlertDialog(context, 0, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
                               null, null, null, null, null, null,
                               true);
                       e.printStackTrace();
                   }
                   dataCursor.moveToNext();
               }
            }
        } catch (Exception e) {
            UIUtil.showAlertDialog(context, 0, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
                    null, null, null, null, null, null,
                    true);
            e.printStackTrace();
        }
        finally {
            if(sqliteDatabase!=null) {
                DBUtils.closeDatabase(sqliteDatabase);
            }
            SEMAPHORE.release();
        }
        return annotArray;
    }

    /**
     * Removes this user's UserExtraData rows that are synced and not downloaded. Rows with
     * isDownloaded 'true' stay even after sync. All flags in this table are compared as the texts
     * 'true' and 'false', not as SQL booleans.
     */
    public synchronized void deleteFavoritesAfterSync(String userid)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "Delete from UserExtraData where isSynced='true' and userId ='" + userid + "' and isDownloaded='false'";
            sqliteDatabase.execSQL(query);
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Deletes the Products row matching the quoted bookID; deleteProductFromProductsTable does the
     * same from a plain id string. The product's ProductFilters and UserExtraData rows are not
     * touched here.
     */
    public synchronized void deleteProduct(BookData obj)
{
    try
    {
        SEMAPHORE.acquire();
        sqliteDatabase = getWritableDatabase();
        sqliteDatabase.beginTransaction();
        String query = "Delete from Products where ProductId ='" + obj.bookID + "'";
        sqliteDatabase.execSQL(query);
        sqliteDatabase.setTransactionSuccessful();
    } catch (Exception e)
    {
        e.printStackTrace();
    }
    finally
    {
        DBUtils.endSqliteTransaction(sqliteDatabase);
        DBUtils.closeDatabase(sqliteDatabase);
        SEMAPHORE.release();
    }
}

    /**
     * Sets isFavorite and marks the row unsynced, so getFavoritesToSync returns it on the next
     * sync. The statement only updates, so nothing happens when the user has no row for this
     * product. insertFavorites is the variant that creates the row.
     */
    public synchronized void updateFavorites(BookData obj, String userId)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "Update UserExtraData set isSynced = 'false', isFavorite ='" + obj.isFavorite + "' where ProductId = '" + obj.bookID + "' and userId='" + userId + "'";
            sqliteDatabase.execSQL(query);
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Upsert on the (productId, userId) pair. It counts matching rows through a read handle, then
     * opens a writable handle and either updates them or inserts a new row. Both paths leave
     * isSynced 'false' so the change is picked up for sync.
     */
    public synchronized void insertFavorites(BookData obj, String userId)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            String selectquery = "Select * from UserExtraData where productId = '" + obj.bookID + "' and userId='" + userId + "'";
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            // Any count above zero takes the update path, so when several rows share the pair, all
            // of them are rewritten together. The update does not change isDownloaded.
            if (cursor.getCount() > 0)
            {
                sqliteDatabase = getWritableDatabase();
                sqliteDatabase.beginTransaction();
                String query = "Update UserExtraData set userId ='" + userId + "', productId='" + obj.bookID + "', isAssigned='" + obj.isAssigned + "',isFavorite ='" + obj.isFavorite + "', favoriteModifiedTime='" + obj.favoriteModifiedTime + "', isSynced='false' where ProductId = '" + obj.bookID + "' and userId='" + userId + "'";
                sqliteDatabase.execSQL(query);
                sqliteDatabase.setTransactionSuccessful();
                AppLogs.e("Update Favorites " + obj.bookID);
            }
            else
                {
                sqliteDatabase = getWritableDatabase();
                sqliteDatabase.beginTransaction();
                // A new row takes isDownloaded from obj.isBookDownload, written as the text of the
                // boolean, which matches the 'true'/'false' texts compared elsewhere.
                String query = "insert into UserExtraData ('userId','productId','isAssigned','isFavorite', 'favoriteModifiedTime', 'isDownloaded', 'isSynced') values ('" + userId + "','" + obj.bookID + "','" + obj.isAssigned + "','" + obj.isFavorite + "','" + obj.favoriteModifiedTime + "','" + obj.isBookDownload + "', 'false')";
                sqliteDatabase.execSQL(query);
                sqliteDatabase.setTransactionSuccessful();
                AppLogs.e("Insert Favorites " + obj.bookID);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Builds one UserExtraData for each unsynced row of this user, reading columns by name so
     * their order in the table does not matter. Returns an empty list when nothing matches or the
     * query throws. The method is not synchronized and relies on the semaphore alone.
     */
    public ArrayList<UserExtraData> getFavoritesToSync(String userId)
    {
        ArrayList<UserExtraData> array = new ArrayList<UserExtraData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectQuery = "Select * from UserExtraData where isSynced = 'false' and userId='" + userId + "'";
            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            // The do/while only runs after moveToFirst has succeeded, so every pass reads a real
            // row.
            if (cursor.moveToFirst())
            {
                do
                {
                    UserExtraData obj = new UserExtraData();
                    obj.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    obj.productId = cursor.getString(cursor.getColumnIndex("productId"));
                    obj.isDownloaded = cursor.getString(cursor.getColumnIndex("isDownloaded"));
                    obj.isSynced = cursor.getString(cursor.getColumnIndex("isSynced"));
                    obj.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    array.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return array;
    }

    /**
     * Same upsert as insertFavorites, but records a download. Both paths force isDownloaded to
     * 'true'. The update path leaves isSynced as it was, while a new row starts with isSynced
     * 'false'.
     */
    public synchronized void insertProductUserExtraData(BookData obj, String userId)
    {
        ArrayList<UserExtraData> array = new ArrayList<UserExtraData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectquery = "Select * from UserExtraData where productId = '" + obj.bookID + "' and userId='" + userId + "'";
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.getCount() > 0)
            {
                sqliteDatabase = getWritableDatabase();
                sqliteDatabase.beginTransaction();
                // The row's assignment and favourite fields are overwritten from obj at the same
                // time, so obj must carry their current values and not defaults.
                String query = "Update UserExtraData set userId ='" + userId + "', productId='" + obj.bookID + "', isAssigned='" + obj.isAssigned + "',isFavorite ='" + obj.isFavorite + "', favoriteModifiedTime='" + obj.favoriteModifiedTime + "', isDownloaded='true' where ProductId = '" + obj.bookID + "' and userId='" + userId + "'";
                sqliteDatabase.execSQL(query);
                sqliteDatabase.setTransactionSuccessful();
                AppLogs.e("Update Product if downloaded insertProductUserExtraData" + obj.bookID);
            }
            else
                {
                sqliteDatabase = getWritableDatabase();
                sqliteDatabase.beginTransaction();
                String query = "insert into UserExtraData ('userId','productId','isAssigned','isFavorite', 'favoriteModifiedTime', 'isDownloaded', 'isSynced') values ('" + userId + "','" + obj.bookID + "','" + obj.isAssigned + "','" + obj.isFavorite + "','" + obj.favoriteModifiedTime + "','true', 'false')";
                sqliteDatabase.execSQL(query);
                sqliteDatabase.setTransactionSuccessful();
                AppLogs.e("Insert Product if downloaded insertProductUserExtraData" + obj.bookID);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Only sets isSynced to 'true' for the pair. It checks for a matching row first, and when
     * there is none, no write handle or transaction is opened.
     */
    public synchronized void setSyncedUserExtraData(UserExtraData obj, String userId)
    {
        ArrayList<UserExtraData> array = new ArrayList<UserExtraData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =getReadableDatabase();
            String selectquery = "Select * from UserExtraData where productId = '" + obj.productId + "' and userId='" + userId + "'";
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.getCount() > 0)
            {
                sqliteDatabase =getWritableDatabase();
                sqliteDatabase.beginTransaction();
                String query = "Update UserExtraData set isSynced='true' where ProductId = '" + obj.productId + "' and userId='" + userId + "'";
                sqliteDatabase.execSQL(query);
                sqliteDatabase.setTransactionSuccessful();
                AppLogs.e("setting isSynced " + obj.productId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Overwrites the pair's row with the given assignment and favourite fields and sets both
     * isDownloaded and isSynced to 'true'. With no matching row, the UPDATE changes nothing. The
     * read handle opened first is replaced at once by the writable one.
     */
    public synchronized void updateProductUserExtraData(UserExtraData obj, String userId)
    {
        ArrayList<UserExtraData> array = new ArrayList<UserExtraData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =getReadableDatabase();
            sqliteDatabase =getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "Update UserExtraData set userId ='" + userId + "', productId='" + obj.productId + "', isAssigned='" + obj.isAssigned + "',isFavorite ='" + obj.isFavorite + "', favoriteModifiedTime='" + obj.favoriteModifiedTime + "', isDownloaded='true', isSynced='true' where ProductId = '" + obj.productId + "' and userId='" + userId + "'";
            sqliteDatabase.execSQL(query);
            sqliteDatabase.setTransactionSuccessful();
            AppLogs.e("Update Product if downloaded updateProductUserExtraData" + obj.productId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Returns every UserExtraData row of the user, synced or not, in cursor order. Despite the
     * method name, no isAssigned condition is applied.
     */
    public ArrayList<UserExtraData> getAssignedIdsUserExtraData(String userId)
    {
        ArrayList<UserExtraData> array = new ArrayList<UserExtraData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =getReadableDatabase();
            String selectQuery = "Select * from UserExtraData where userId='" + userId + "'";
            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    UserExtraData obj = new UserExtraData();
                    obj.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    obj.productId = cursor.getString(cursor.getColumnIndex("productId"));
                    obj.isDownloaded = cursor.getString(cursor.getColumnIndex("isDownloaded"));
                    obj.isSynced = cursor.getString(cursor.getColumnIndex("isSynced"));
                    obj.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    array.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return array;
    }

    /**
     * Returns a list because UserExtraData has no key on (productId, userId) and can hold more
     * than one row for a pair. The list is empty when no row matches or the query fails.
     */
    public ArrayList<UserExtraData> getProductUserExtraData(BookData obj, String userId)
    {
        ArrayList<UserExtraData> array = new ArrayList<UserExtraData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectQuery = "Select * from UserExtraData where productId='" + obj.bookID + "' and userId='" + userId + "'";
            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    UserExtraData obj1 = new UserExtraData();
                    obj1.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    obj1.productId = cursor.getString(cursor.getColumnIndex("productId"));
                    obj1.isDownloaded = cursor.getString(cursor.getColumnIndex("isDownloaded"));
                    obj1.isSynced = cursor.getString(cursor.getColumnIndex("isSynced"));
                    obj1.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj1.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj1.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    array.add(obj1);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return array;
    }

    /**
     * Rewrites the Products columns of the row with obj.bookID, resets NewContentVersion to '' and
     * ReaderThemeNewVersion to 0, and then rewrites the filter rows, all in one transaction.
     * ModifiedDate is never changed here. With no matching row the UPDATE changes nothing, but the
     * filter rows are still written.
     */
    public synchronized void updateProductMetaData(BookData obj){
        Log.e("Updating DB", "");
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = null;
            if (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY != null && !AppConstants.AES_ENCRYPTION_DECRYPTION_KEY.equals(""))
            {
                // Encrypted branch: the metadata, reading level, paths, thumbnail flag,
                // TotalContent, Tracker, the three dates and ProductAuth go through EncrData.
                // ProductOrder and the theme columns are written as bare numbers.
                query = "Update Products set " +
                        "PRODUCT_TYPE='" + obj.productType +
                        "', PRODUCT_RENDER_METADATA='" + EncrData(obj.metaData) +
                        "', Title='" + DBUtils.getDBOptimizedString(obj.bookName) +
                        "', ISBN10='" + obj.isbn10 + "', ISBN13='" + obj.isbn13 +
                        "', ReadingLevel='" + EncrData(obj.readingLevel) +
                        "', GridThumbnailPath='" + EncrData(obj.gridThumbnailPath) +
                        "', ListThumbnailPath='" + EncrData(obj.listThumbnailPath) +
                        "', isThumbnailDownloaded='" + EncrData(obj.isBookThumbnailDownload + "") +
                        "', isProductDownloaded='" + obj.isBookDownload +
                        "', ProductServerPath='" + EncrData(obj.zipDownloadPath) +
                        "', ProductPath='" + obj.productLocalPath +
                        "', Downloaded='" + obj.progress + "', TotalSize='" + obj.totalSize +
                        "', Author='" + DBUtils.getDBOptimizedString(obj.authorName) + "', UDID='" + obj.UDID +
                        "', isArchived='" + obj.isArchived +
                        "', TotalContent='" + EncrData("" + obj.totalContent) +
                        "', SupportedOrientations='" + obj.supportedOrientations +
                        "', Tracker='" + EncrData("" + obj.tracker) + "', SYSDate='" + EncrData(obj.SYSDate) +
                        "', SUBStartDate='" + EncrData(obj.SUBStartDate) + "', SUBExpiryDate='" + EncrData(obj.SUBExpiryDate) +
                        "', isProductExtracted='" + String.valueOf(obj.isProductExtracted()) + "',ProductOrder=" + obj.productOrder +
                        ", ContentVersion='" + obj.contentVersion + "', ForceUpdate='" + obj.forceUpdate + "', NewContentVersion= '', ProductAuth ='" + EncrData(obj.contentAesKey) + "'," +
                        " Description='" + DBUtils.getDBOptimizedString(obj.description) + "', Keywords='" + DBUtils.getDBOptimizedString(obj.listTagName) + "', ReaderThemeId = " + obj.readerThemeId + ", ReaderThemeVersion = " + obj.readerThemeVersion + ", Theme = " + obj.theme + ", ReaderThemeNewVersion = 0, AvlToTeachers='" + obj.isAvlToTeachers +
                        "' ,ThumbnailVersion ='" + obj.ThumbnailVersion + "',launchToolId = '" + obj.launchToolId + "',launchToolType = '" + obj.launchToolType + "',Folder='" + obj.folder +
                        "',Parent='" + obj.parent + "', isAssigned='" + obj.isAssigned + "',isFavorite='" + obj.isFavorite + "',favoriteModifiedTime='" +
                        obj.favoriteModifiedTime + "',ageFrom='" + obj.ageFrom + "',ageTo='" + obj.ageTo + "',bookType='" +
                        sqlText(obj.bookType) + "',publisherTitle='" + sqlText(obj.publisherTitle) + "',contentGroupName='" + sqlText(obj.contentGroupName) + "',earlyInterventionLevelTitle='" +
                        sqlText(obj.earlyInterventionLevelTitle) + "',draLevelDisplayName='" + sqlText(obj.draLevelDisplayName) + "',gradeFromName='" + sqlText(obj.gradeFromName) + "',gradeToName='" +
                        sqlText(obj.gradeToName) + "',guidedReadingLevelTitle='" + sqlText(obj.guidedReadingLevelTitle) + "',languageTitle='" + sqlText(obj.languageTitle) + "',themeDisplayName='" +
                        sqlText(obj.themeDisplayName) + "',genreNames='" + sqlText(obj.genreNames) + "',subject='" + sqlText(obj.subject) + "',subject2='" + sqlText(obj.subject2) +"' where ProductId = '" + obj.bookID + "'";
                sqliteDatabase.execSQL(query);
            } else
            {
                // The plain branch writes raw values. Unlike the encrypted branch, its SET list
                // has no ProductAuth, so that column keeps its stored value.
                query = "Update Products set " +
                        "PRODUCT_TYPE='" + obj.productType +
                        "', PRODUCT_RENDER_METADATA='" + obj.metaData +
                        "', Title='" + DBUtils.getDBOptimizedString(obj.bookName) +
                        "', ISBN10='" + obj.isbn10 + "', ISBN13='" + obj.isbn13 +
                        "', ReadingLevel='" + obj.readingLevel +
                        "', GridThumbnailPath='" + obj.gridThumbnailPath +
                        "', ListThumbnailPath='" + obj.listThumbnailPath +
                        "', isThumbnailDownloaded='" + obj.isBookThumbnailDownload +
                        "', isProductDownloaded='" + obj.isBookDownload +
                        "', ProductServerPath='" + obj.zipDownloadPath +
                        "', ProductPath='" + obj.productLocalPath +
                        "', Downloaded='" + obj.progress + "', TotalSize='" + obj.totalSize +
                        "', Author='" + DBUtils.getDBOptimizedString(obj.authorName) + "', UDID='" + obj.UDID +
                        "', isArchived='" + obj.isArchived +
                        "', TotalContent='" + obj.totalContent +
                        "', SupportedOrientations='" + obj.supportedOrientations +
                        "', Tracker='" + obj.tracker + "', SYSDate='" + obj.SYSDate +
                        "', SUBStartDate='" + obj.SUBStartDate + "', SUBExpiryDate='" + obj.SUBExpiryDate +
                        "', isProductExtracted='" + String.valueOf(obj.isProductExtracted()) + "',ProductOrder=" + obj.productOrder +
                        ", ContentVersion='" + obj.contentVersion + "', ForceUpdate='" + obj.forceUpdate + "', NewContentVersion= '', Description='" +
                        DBUtils.getDBOptimizedString(obj.description) + "', Keywords='" + DBUtils.getDBOptimizedString(obj.listTagName) +
                        "', ReaderThemeId = " + obj.readerThemeId + ", ReaderThemeVersion = " + obj.readerThemeVersion +
                        ", Theme = " + obj.theme + ", ReaderThemeNewVersion = 0 , AvlToTeachers= '" + obj.isAvlToTeachers +
                        "' ,ThumbnailVersion ='" + obj.ThumbnailVersion + "',launchToolId = '" + obj.launchToolId + "',launchToolType = '" +
                        obj.launchToolType + "',Folder='" + obj.folder +
                        "',Parent='" + obj.parent + "', isAssigned='" + obj.isAssigned + "',isFavorite='" + obj.isFavorite + "',favoriteModifiedTime='" +
                        obj.favoriteModifiedTime + "',ageFrom='" + obj.ageFrom + "',ageTo='" + obj.ageTo + "',bookType='" +
                        sqlText(obj.bookType) + "',publisherTitle='" + sqlText(obj.publisherTitle) + "',contentGroupName='" + sqlText(obj.contentGroupName) + "',earlyInterventionLevelTitle='" +
                        sqlText(obj.earlyInterventionLevelTitle) + "',draLevelDisplayName='" + sqlText(obj.draLevelDisplayName) + "',gradeFromName='" + sqlText(obj.gradeFromName) + "',gradeToName='" +
                        sqlText(obj.gradeToName) + "',guidedReadingLevelTitle='" + sqlText(obj.guidedReadingLevelTitle) + "',languageTitle='" + sqlText(obj.languageTitle) + "',themeDisplayName='" +
                        sqlText(obj.themeDisplayName) + "',genreNames='" + sqlText(obj.genreNames) + "',subject='" + sqlText(obj.subject) + "',subject2='" + sqlText(obj.subject2) + "' where ProductId = '" + obj.bookID + "'";
                sqliteDatabase.execSQL(query);
            }
            if (obj.filterArray != null) {
                insertProductFilterMetaData(obj.bookID, obj.filterArray);
            }
            if (obj.filterArrayMyResources != null) {
                insertProductFilterMetaData1(obj.bookID, obj.filterArrayMyResources);
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Must run while the caller holds the permit and has an open transaction on sqliteDatabase,
     * because it neither acquires nor opens anything. For each filter, each comma-separated value
     * becomes one row, stored in the column named by filterList.name while the other columns stay
     * null. For example, name grade with range K,1 writes the rows (id, K) and (id, 1).
     */
    public synchronized void insertProductFilterMetaData(String bookId, ArrayList<ProductCatalogueResponse.FilterList> filterArray)
    {
        // This delete is outside the try, so its failure propagates to the caller. The caller's
        // catch then skips setTransactionSuccessful and the whole write rolls back.
        sqliteDatabase.execSQL("Delete from ProductFilters where ProductID = " + bookId);
        try
        {
            for (int i = 0; i < filterArray.size(); i++)
            {
                ProductCatalogueResponse.FilterList filterList = filterArray.get(i);
                if(filterList !=null)
                {
                    String range = filterList.range;
                    // A blank range writes nothing. A null range throws NullPointerException,
                    // which the catch below handles by abandoning the remaining filters.
                    if (!range.trim().equalsIgnoreCase(""))
                    {
                        // Parts are not trimmed, so K, 1 yields K and " 1" (with a leading space),
                        // and getFilterQueryString's quoted IN values must match that spacing
                        // exactly.
                        String[] filterRange = range.split(",");

                        for (int j = 0; j < filterRange.length; j++)
                        {
                            // The column name is used exactly as the response gives it. A name
                            // with no matching ProductFilters column makes execSQL throw, which
                            // ends the loop through the catch.
                            String query = "INSERT or IGNORE INTO ProductFilters(ProductID, " + filterList.name + ") values ('" + bookId + "','" + filterRange[j] + "')";
                            sqliteDatabase.execSQL(query);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as insertProductFilterMetaData for the My Resources response type, including the
     * opening delete, and with the same need for a caller-held permit and transaction.
     */
    public synchronized void insertProductFilterMetaData1(String bookId, ArrayList<MyResourcesCatalogueResponse.FilterList> filterArray)
    {
        sqliteDatabase.execSQL("Delete from ProductFilters where ProductID = " + bookId);
        try
        {
            for (int i = 0; i < filterArray.size(); i++)
            {
                MyResourcesCatalogueResponse.FilterList filterList = filterArray.get(i);
                if(filterList !=null)
                {
                    String range = filterList.range;
                    if (!range.trim().equalsIgnoreCase(""))
                    {
                        String[] filterRange = range.split(",");

                        for (int j = 0; j < filterRange.length; j++)
                        {
                            String query = "INSERT or IGNORE INTO ProductFilters(ProductID, " + filterList.name + ") values ('" + bookId + "','" + filterRange[j] + "')";
                            sqliteDatabase.execSQL(query);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Returns the input unchanged when it is null or blank, when no key is stored, or when
     * encryption throws. Android P and later use AESCrypt and older releases use
     * SqliteEncryDecryHandler. DecrData makes the same SDK test, so a value is read back by the
     * same class that wrote it on that device.
     */
    private String EncrData(String data)
    {
        try
        {
            if (data != null && !data.trim().equals("") && PersistenceManager.getAESEncryptionKey() != null && PersistenceManager.getAESEncryptionKey() != "")
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    data = AESCrypt.encrypt(PersistenceManager.getAESEncryptionKey(), data);
                else
                    data = SqliteEncryDecryHandler.encrypt(PersistenceManager.getAESEncryptionKey(), data);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Skips null, blank and the literal text null. On any decryption error it returns the stored
     * text as it was. The readers call it twice per column, once to test for null and once to
     * assign, so each value is decrypted twice.
     */
    private String DecrData(String data)
    {
        try
        {
            if (PersistenceManager.getAESEncryptionKey() != null && data != null && !data.trim().equals("") && !data.trim().equals("null"))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    data = AESCrypt.decrypt(PersistenceManager.getAESEncryptionKey(), data);
                else
                    data = SqliteEncryDecryHandler.decrypt(PersistenceManager.getAESEncryptionKey(), data);
            }
        } catch (Exception e)
        {
        }
        return data;
    }

    /**
     * Converts any value to text and doubles its single quotes for a SQL string literal, so O'Neil
     * becomes O''Neil. A null becomes the text null, and the readers do not turn that back into a
     * Java null for the columns written this way.
     */
    private String sqlText(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Writes only ThumbnailVersion for the row. The getNewBookVersion call takes and releases the
     * permit on its own, so it has to come before this method's acquire; its result is not used.
     */
    public synchronized void updateThumbnailVersion(BookData obj){
        try {
            getNewBookVersion(obj.bookID);
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "Update Products set ThumbnailVersion ='" + obj.ThumbnailVersion + "'" +
                    "where ProductId = '" + obj.bookID + "'";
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

    // With isProductMenuSelected the thumbnail and download columns are left untouched
    public synchronized void updateProduct(BookData obj, boolean isProductMenuSelected)
    {
        // Set only once this call holds the permit, so the finally block releases just the permit
        // taken here. The version lookups above acquire and release their own permits before that
        // point.
        boolean acquired = false;
        try
        {
            AppLogs.e("obj.contentVersion ============== " + obj.contentVersion);
            // bookVersion is the value written into NewContentVersion, and it starts as the row's
            // current NewContentVersion. For an extracted product whose incoming contentVersion is
            // non-empty and differs from the stored ContentVersion, it becomes the stored
            // ContentVersion instead. For example, stored 3 and incoming 4 give NewContentVersion
            // 3 while ContentVersion becomes 4.
            String bookVersion = getNewBookVersion(obj.bookID);
            if (obj.isProductExtracted()) {
                String bookPrevVersion = getBookVersion(obj.bookID);
                if (obj.contentVersion.equals("")==false && !bookPrevVersion.equals(obj.contentVersion)) {
                    System.out.println("extracted and update "+obj.bookID);
                    bookVersion = bookPrevVersion;
                }
            }

            SEMAPHORE.acquire();
            acquired = true;
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            AppLogs.e("bookVersion ===========  "+bookVersion);

            String query;
            // In the menu branch, the grid and list thumbnail paths, isThumbnailDownloaded,
            // isProductDownloaded, ProductPath, Downloaded, TotalSize, isArchived and TotalContent
            // keep their stored values. In the other branch all of them are overwritten from obj.
            // In all four queries the columns after favoriteModifiedTime, from ageFrom to
            // subject2, keep their stored values.
            if (isProductMenuSelected) {
                    if (obj.isProductExtracted()) {
                        // The extracted and not-extracted queries of each branch set the same
                        // columns. Title and Author use replace for quote doubling, so a null
                        // bookName or authorName throws here and the catch skips the whole update.
                        query = "Update Products set " +
                                "PRODUCT_TYPE='" + obj.productType +
                                "', PRODUCT_RENDER_METADATA='" + EncrData(obj.metaData) +
                                "', Title='" + obj.bookName.replace("'", "''") +
                                "', ISBN10='" + obj.isbn10 + "', ISBN13='" + obj.isbn13 +
                                "', ReadingLevel='" +  EncrData(obj.readingLevel) +
                                "',ProductServerPath='" +  EncrData(obj.zipDownloadPath) +
                                "', Author='" + obj.authorName.replace("'", "''") + "', UDID='" + obj.UDID +
                                "',SupportedOrientations='" + obj.supportedOrientations +
                                "', Tracker='" +  EncrData("" + obj.tracker) + "', SYSDate='" +  EncrData(obj.SYSDate) +
                                "', SUBStartDate='" +  EncrData(obj.SUBStartDate) + "', SUBExpiryDate='" +  EncrData(obj.SUBExpiryDate) +
                                "', isProductExtracted='" + String.valueOf(obj.isProductExtracted()) + "',ProductOrder=" + obj.productOrder +
                                ", ContentVersion='" + obj.contentVersion + "', ForceUpdate='" + obj.forceUpdate + "', NewContentVersion='" + bookVersion + "', ProductAuth ='" + EncrData(obj.contentAesKey) + "'," +
                                " Description='" + DBUtils.getDBOptimizedString(obj.description) + "', Keywords='" + DBUtils.getDBOptimizedString(obj.listTagName) + "', ReaderThemeId = " + obj.readerThemeId + ", ReaderThemeVersion = " + obj.readerThemeVersion + ", Theme = " + obj.theme + ", ReaderThemeNewVersion = 0 , AvlToTeachers= '" + obj.isAvlToTeachers +
                                "' ,ThumbnailVersion ='" + obj.ThumbnailVersion + "', launchToolId= '" + obj.launchToolId + "',launchToolType ='" + obj.launchToolType +
                                "',Folder='" + obj.folder + "',Parent='" + obj.parent + "', isAssigned='" + obj.isAssigned + "',isFavorite='" + obj.isFavorite + "',favoriteModifiedTime='" +
                                obj.favoriteModifiedTime + "' where ProductId = '" + obj.bookID + "'";
                    } else {
                        query = "Update Products set " +
                                "PRODUCT_TYPE='" + obj.productType +
                                "', PRODUCT_RENDER_METADATA='" + EncrData(obj.metaData) +
                                "', Title='" + obj.bookName.replace("'", "''") +
                                "', ISBN10='" + obj.isbn10 + "', ISBN13='" + obj.isbn13 +
                                "', ReadingLevel='" +  EncrData(obj.readingLevel) +
                                "',ProductServerPath='" +  EncrData(obj.zipDownloadPath) +
                                "', Author='" + obj.authorName.replace("'", "''") + "', UDID='" + obj.UDID +
                                "',SupportedOrientations='" + obj.supportedOrientations +
                                "', Tracker='" +  EncrData("" + obj.tracker) + "', SYSDate='" +  EncrData(obj.SYSDate) +
                                "', SUBStartDate='" +  EncrData(obj.SUBStartDate) + "', SUBExpiryDate='" +  EncrData(obj.SUBExpiryDate) +
                                "', isProductExtracted='" + String.valueOf(obj.isProductExtracted()) + "',ProductOrder=" + obj.productOrder +
                                ", ContentVersion='" + obj.contentVersion + "', ForceUpdate='" + obj.forceUpdate + "', NewContentVersion='" + bookVersion + "', ProductAuth ='" + EncrData(obj.contentAesKey) + "'," +
                                " Description='" + DBUtils.getDBOptimizedString(obj.description) + "', Keywords='" + DBUtils.getDBOptimizedString(obj.listTagName) + "', ReaderThemeId = " + obj.readerThemeId + ", ReaderThemeVersion = " + obj.readerThemeVersion + ", Theme = " + obj.theme + ", ReaderThemeNewVersion = 0, AvlToTeachers= '" + obj.isAvlToTeachers +
                                "' ,ThumbnailVersion ='" + obj.ThumbnailVersion + "', launchToolId= '" + obj.launchToolId + "',launchToolType ='" + obj.launchToolType +
                                "',Folder='" + obj.folder + "',Parent='" + obj.parent + "', isAssigned='" + obj.isAssigned + "',isFavorite='" + obj.isFavorite + "',favoriteModifiedTime='" +
                                obj.favoriteModifiedTime + "' where ProductId = '" + obj.bookID + "'";
                    }
                }
                else{
                    if (obj.isProductExtracted()) {
                        query = "Update Products set " +
                                "PRODUCT_TYPE='" + obj.productType +
                                "', PRODUCT_RENDER_METADATA='" + EncrData(obj.metaData) +
                                "', Title='" + obj.bookName.replace("'", "''") +
                                "', ISBN10='" + obj.isbn10 + "', ISBN13='" + obj.isbn13 +
                                "', ReadingLevel='" + EncrData(obj.readingLevel) +
                                "', GridThumbnailPath='" + EncrData(obj.gridThumbnailPath) +
                                "', ListThumbnailPath='" + EncrData(obj.listThumbnailPath) +
                                "', isThumbnailDownloaded='" + EncrData(obj.isBookThumbnailDownload + "") +
                                "', isProductDownloaded='" + obj.isBookDownload +
                                "', ProductServerPath='" + EncrData(obj.zipDownloadPath) +
                                "', ProductPath='" + obj.productLocalPath +
                                "', Downloaded='" + obj.progress + "', TotalSize='" + obj.totalSize +
                                "', Author='" + obj.authorName.replace("'", "''") + "', UDID='" + obj.UDID +
                                "', isArchived='" + obj.isArchived +
                                "', TotalContent='" + EncrData("" + obj.totalContent) +
                                "', SupportedOrientations='" + obj.supportedOrientations +
                                "', Tracker='" + EncrData( "" + obj.tracker) + "', SYSDate='" + EncrData( obj.SYSDate) +
                                "', SUBStartDate='" +  EncrData( obj.SUBStartDate) + "', SUBExpiryDate='" +  EncrData(obj.SUBExpiryDate) +
                                "', isProductExtracted='" + String.valueOf(obj.isProductExtracted()) + "',ProductOrder=" + obj.productOrder +
                                ", ContentVersion='" + obj.contentVersion + "', ForceUpdate='" + obj.forceUpdate + "', NewContentVersion='" + bookVersion + "', ProductAuth ='" + EncrData(obj.contentAesKey) + "'," +
                                " Description='" + DBUtils.getDBOptimizedString(obj.description) + "', Keywords='" + DBUtils.getDBOptimizedString(obj.listTagName) + "', ReaderThemeId = " + obj.readerThemeId + ", ReaderThemeVersion = " + obj.readerThemeVersion + ", Theme = " + obj.theme + ", ReaderThemeNewVersion = 0 , AvlToTeachers= '" + obj.isAvlToTeachers +
                                "',ThumbnailVersion ='" + obj.ThumbnailVersion + "', launchToolId= '" + obj.launchToolId + "',launchToolType ='" + obj.launchToolType +
                                "',Folder= '" + obj.folder + "',Parent= '" + obj.parent + "', isAssigned='" + obj.isAssigned + "',isFavorite='" + obj.isFavorite + "',favoriteModifiedTime='" +
                                obj.favoriteModifiedTime + "' where ProductId = '" + obj.bookID + "'";
                    } else {
                        query = "Update Products set " +
                                "PRODUCT_TYPE='" + obj.productType +
                                "', PRODUCT_RENDER_METADATA='" + EncrData(obj.metaData) +
                                "', Title='" + obj.bookName.replace("'", "''") +
                                "', ISBN10='" + obj.isbn10 + "', ISBN13='" + obj.isbn13 +
                                "', ReadingLevel='" + EncrData(obj.readingLevel) +
                                "', GridThumbnailPath='" + EncrData(obj.gridThumbnailPath) +
                                "', ListThumbnailPath='" + EncrData(obj.listThumbnailPath) +
                                "', isThumbnailDownloaded='" + EncrData(obj.isBookThumbnailDownload + "") +
                                "', isProductDownloaded='" + obj.isBookDownload +
                                "', ProductServerPath='" + EncrData(obj.zipDownloadPath) +
                                "', ProductPath='" + obj.productLocalPath +
                                "', Downloaded='" + obj.progress + "', TotalSize='" + obj.totalSize +
                                "', Author='" + obj.authorName.replace("'", "''") + "', UDID='" + obj.UDID +
                                "', isArchived='" + obj.isArchived +
                                "', TotalContent='" + EncrData("" + obj.totalContent) +
                                "', SupportedOrientations='" + obj.supportedOrientations +
                                "', Tracker='" + EncrData( "" + obj.tracker) + "', SYSDate='" + EncrData( obj.SYSDate) +
                                "', SUBStartDate='" + EncrData( obj.SUBStartDate) + "', SUBExpiryDate='" + EncrData(obj.SUBExpiryDate) +
                                "', isProductExtracted='" + String.valueOf(obj.isProductExtracted()) + "',ProductOrder=" + obj.productOrder +
                                ", ContentVersion='" + obj.contentVersion + "', ForceUpdate='" + obj.forceUpdate + "', NewContentVersion='" + bookVersion + "', ProductAuth ='" + EncrData(obj.contentAesKey) + "'," +
                                " Description='" + DBUtils.getDBOptimizedString(obj.description) + "', Keywords='" + DBUtils.getDBOptimizedString(obj.listTagName) + "', ReaderThemeId = " + obj.readerThemeId + ", ReaderThemeVersion = " + obj.readerThemeVersion + ", Theme = " + obj.theme + ", ReaderThemeNewVersion = 0, AvlToTeachers= '" + obj.isAvlToTeachers +
                                "' ,ThumbnailVersion ='" + obj.ThumbnailVersion + "', launchToolId= '" + obj.launchToolId + "',launchToolType ='" + obj.launchToolType +
                                "',Folder='" + obj.folder + "',Parent='" + obj.parent + "', isAssigned='" + obj.isAssigned + "',isFavorite='" + obj.isFavorite + "',favoriteModifiedTime='" +
                                obj.favoriteModifiedTime + "' where ProductId = '" + obj.bookID + "'";
                    }
                }

            // The in-memory dictionary receives obj, with its new newContentVersion, before
            // execSQL runs. It therefore holds these values even when the statement or the filter
            // writes then fail and roll back.
            obj.newContentVersion = bookVersion;
            AppConstants.bookDataDictionary.put(obj.bookID, obj);
            sqliteDatabase.execSQL(query);
            if (obj.filterArray != null) {
                insertProductFilterMetaData(obj.bookID, obj.filterArray);
            }
            if (obj.filterArrayMyResources != null) {
                insertProductFilterMetaData1(obj.bookID, obj.filterArrayMyResources);
            }
            sqliteDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            if (acquired) SEMAPHORE.release();
            // Runs whether the update succeeded or not, even when it failed before the permit was
            // taken. Every HomePresenter.arrayList entry whose value equals this bookID is
            // removed. Removing through the iterator avoids a ConcurrentModificationException
            // during the loop.
            for (Iterator<Map.Entry<String, String>> it = HomePresenter.arrayList.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getValue().equals(obj.bookID)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Uses two separate permit holds. The first stamps ModifiedDate with SQLite's datetime()
     * inside a transaction; the second reads that value back and parses it into obj.lastModified.
     * Another caller can run between the two holds.
     */
    public synchronized void updateDate(BookData obj)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "Update Products set ModifiedDate = datetime() where ProductId = " + obj.bookID;
            sqliteDatabase.execSQL(query);
            sqliteDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            String selectquery = "select ModifiedDate from Products " + "where ProductId = " + obj.bookID;
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.moveToFirst())
            {
                // datetime() stores UTC text shaped YYYY-MM-DD HH:MM:SS. convertToDate parses it
                // with AppConstants.DATE_FORMAT_1, so that pattern has to match this shape, or
                // lastModified becomes null after an alert.
                obj.lastModified = convertToDate(cursor.getString(cursor.getColumnIndex("ModifiedDate")));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Maps every Products row to a BookData. The first 22 columns are read by position, so they
     * depend on the base column order; the later columns are read by name. isProductExtracted is
     * not restored here, unlike in getAllProductsForLoginedUser and getBookData.
     */
    public synchronized ArrayList<BookData> getAllProducts()
    {
        ArrayList<BookData> alldata = new ArrayList<BookData>();
        Cursor cursor = null;
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectQuery = "Select * from Products";
            cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    BookData obj = new BookData();
                    // Positional text columns holding the literal text null become a Java null,
                    // which reverses the way insert and update write null fields through string
                    // concatenation.
                    obj.bookID = cursor.getString(0).equals("null") ? null : cursor.getString(0);//ProductId
                    obj.productType = cursor.getString(1).equals("null") ? null : cursor.getString(1);
                    obj.metaData = DecrData(cursor.getString(2)).equals("null") ? null : DecrData(cursor.getString(2));
                    obj.bookName = cursor.getString(3).equals("null") ? null : cursor.getString(3);
                    obj.isbn10 = cursor.getString(4).equals("null") ? null : cursor.getString(4);
                    obj.isbn13 = cursor.getString(5).equals("null") ? null : cursor.getString(5);
                    obj.readingLevel = DecrData(cursor.getString(6)).equals("null") ? null : DecrData(cursor.getString(6));
                    obj.gridThumbnailPath = DecrData(cursor.getString(7)).equals("null") ? null : DecrData(cursor.getString(7));
                    obj.listThumbnailPath =DecrData(cursor.getString(8)).equals("null") ? null : DecrData(cursor.getString(8));
                    // Booleans come back true only for the exact text true, so any other stored
                    // text, including an encrypted value DecrData could not decrypt, reads as
                    // false.
                    obj.isBookThumbnailDownload = DecrData(cursor.getString(9)).equals("true");
                    obj.isBookDownload = cursor.getString(10).equals("true");
                    obj.zipDownloadPath = DecrData(cursor.getString(11)).equals("null") ? null : DecrData(cursor.getString(11));
                    obj.productLocalPath = cursor.getString(12).equals("null") ? null : cursor.getString(12);
                    obj.progress = cursor.getInt(13);
                    obj.totalSize = cursor.getInt(14);
                    obj.authorName = cursor.getString(15).equals("null") ? null : cursor.getString(15);
                    obj.UDID = cursor.getString(16).equals("null") ? null : cursor.getString(16);
                    obj.isArchived = cursor.getString(17).equals("true");
                    // These parses are not wrapped here. A TotalContent or Tracker that is not an
                    // integer after DecrData, or a SQL NULL in any column that equals is called
                    // on, throws and ends the loop, and the method returns only the rows read
                    // before that point.
                    obj.totalContent = Integer.parseInt(DecrData(cursor.getString(18)));
                    obj.supportedOrientations = cursor.getString(19).equals("null") ? null : cursor.getString(19);
                    obj.tracker = Integer.parseInt(DecrData(cursor.getString(20)));
                    // Position 21 is ModifiedDate. It is parsed with convertToDate, which returns
                    // null and shows an alert when the text does not fit
                    // AppConstants.DATE_FORMAT_1.
                    obj.lastModified = convertToDate(cursor.getString(21));
                    // ProductAuth is decrypted when read, so it comes back as plain text whether
                    // it was written by insertProduct's encrypted branch or stored unencrypted.
                    obj.contentAesKey = DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth"))).equals("null") ? null : DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth")));
                    obj.SYSDate = DecrData(cursor.getString(cursor.getColumnIndex("SYSDate")));
                    obj.SUBStartDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBStartDate")));
                    obj.SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
                    obj.productOrder = cursor.getInt(cursor.getColumnIndex("ProductOrder"));
                    obj.contentVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
                    obj.newContentVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
                    obj.forceUpdate = cursor.getString(cursor.getColumnIndex("ForceUpdate"));
                    obj.description = cursor.getString(cursor.getColumnIndex("Description"));
                    obj.listTagName = cursor.getString(cursor.getColumnIndex("Keywords"));
                    obj.readerThemeId = cursor.getInt(cursor.getColumnIndex("ReaderThemeId"));
                    obj.readerThemeVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion"));
                    obj.theme = cursor.getInt(cursor.getColumnIndex("Theme"));
                    obj.readerThemeNewVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeNewVersion"));
                    obj.isAvlToTeachers = cursor.getInt(cursor.getColumnIndex("AvlToTeachers"));
                    obj.ThumbnailVersion = cursor.getString(cursor.getColumnIndex("ThumbnailVersion"));
                    obj.launchToolId = cursor.getString(cursor.getColumnIndex("launchToolId"));
                    obj.launchToolType = cursor.getString(cursor.getColumnIndex("launchToolType"));
                    obj.folder = cursor.getString(cursor.getColumnIndex("Folder"));
                    obj.parent = cursor.getString(cursor.getColumnIndex("Parent"));
                    obj.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    obj.ageFrom = cursor.getString(cursor.getColumnIndex("ageFrom"));
                    obj.ageTo = cursor.getString(cursor.getColumnIndex("ageTo"));
                    obj.bookType = cursor.getString(cursor.getColumnIndex("bookType"));
                    obj.publisherTitle = cursor.getString(cursor.getColumnIndex("publisherTitle"));
                    obj.contentGroupName = cursor.getString(cursor.getColumnIndex("contentGroupName"));
                    obj.earlyInterventionLevelTitle = cursor.getString(cursor.getColumnIndex("earlyInterventionLevelTitle"));
                    obj.draLevelDisplayName = cursor.getString(cursor.getColumnIndex("draLevelDisplayName"));
                    obj.gradeFromName = cursor.getString(cursor.getColumnIndex("gradeFromName"));
                    obj.gradeToName = cursor.getString(cursor.getColumnIndex("gradeToName"));
                    obj.guidedReadingLevelTitle = cursor.getString(cursor.getColumnIndex("guidedReadingLevelTitle"));
                    obj.languageTitle = cursor.getString(cursor.getColumnIndex("languageTitle"));
                    obj.themeDisplayName = cursor.getString(cursor.getColumnIndex("themeDisplayName"));
                    obj.genreNames = cursor.getString(cursor.getColumnIndex("genreNames"));
                    obj.subject = cursor.getString(cursor.getColumnIndex("subject"));
                    obj.subject2 = cursor.getString(cursor.getColumnIndex("subject2"));
                    alldata.add(obj);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null) cursor.close();
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }

    /**
     * Creates a new SimpleDateFormat on every call, so no formatter state is shared between
     * threads. Any failure, including a null input, shows an alert on the stored context and
     * returns null.
     */
    private Date convertToDate(String Sdate)
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);
            return sdf.parse(Sdate);
        } catch (Throwable th) {
            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the ids of products in AppConstants.bookDataDictionary whose ProductPath is the text
     * null, meaning no local path has been recorded.
     */
    public synchronized ArrayList<String> getAllPending()
    {
        ArrayList<String> alldata = new ArrayList<String>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =   getReadableDatabase();
            // The IN list is the key set's toString with the brackets removed, so keys 12 and 15
            // give IN (12, 15). The keys are not quoted, and SQLite applies the column's affinity
            // when it compares them. An empty dictionary gives IN (), which SQLite treats as an
            // empty set.
            String selectQuery = "Select ProductId from Products where ProductPath == 'null' and ProductId IN " +
                    "(" + AppConstants.bookDataDictionary.keySet().toString().replace("[", "").replace("]", "") + ")";
            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {
                //get all data from cursor
                do
                {
                    alldata.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }

    /**
     * The counterpart of getAllPending: dictionary products whose ProductPath is any text other
     * than null. A SQL NULL path matches neither method, because a comparison with NULL is never
     * true.
     */
    public synchronized ArrayList<String> getAllDownloaded()
    {
        ArrayList<String> alldata = new ArrayList<String>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();

            String selectQuery = "Select ProductId from Products where ProductPath != 'null' and ProductId IN " +
                    "(" + AppConstants.bookDataDictionary.keySet().toString().replace("[", "").replace("]", "") + ")";
            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {
                //get all data from cursor
                do
                {
                    alldata.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }

    /**
     * Returns the ids of products whose title, author, description, keywords or ISBN-13 contain
     * the text. SQLite's LIKE ignores ASCII case, so Cat also matches cat.
     */
    public synchronized ArrayList<String> getProductIdsForText(String text)
    {
        // Backslashes are doubled first, so the escape characters added afterwards for % and _ are
        // not doubled again. For example, 50%_off becomes 50\%\_off, and ESCAPE '\' then makes
        // LIKE treat those two characters literally.
        text = text.replace("\\", "\\\\").replace("'", "''").replace("%", "\\%").replace("_", "\\_");
        ArrayList<String> alldata = new ArrayList<String>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            // The doubled %% at each end acts like a single % wildcard, so the escaped text may
            // appear anywhere in each column.
            String selectquery = "SELECT ProductId FROM Products WHERE Title LIKE '%%" + text + "%%' ESCAPE '\\' OR Author LIKE '%%" + text + "%%' ESCAPE '\\' OR Description LIKE '%%" + text + "%%' ESCAPE '\\' OR Keywords LIKE '%%" + text + "%%' ESCAPE '\\' OR ISBN13 LIKE '%%" + text + "%%' ESCAPE '\\'";
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.moveToFirst())
            {
                //get all data from cursor
                do
                {
                    alldata.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }


    /**
     * Returns three counts as decimal strings under the keys Purchased, Pending and Available.
     * Pending and Available count all Products rows, not only those in bookDataDictionary as
     * getAllPending does. All three puts come after the queries, so any failure returns an empty
     * map.
     */
    public synchronized HashMap<String, String> countFromAllProducts()
    {
        HashMap<String, String> result = new HashMap<>(3);
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            //first
            String countQuery = "Select count(*) from PurchasedProducts";//Purchased
            Cursor cursor = sqliteDatabase.rawQuery(countQuery, null);
            int entries = 0;
            if (cursor.moveToFirst())
            {
                entries = cursor.getInt(0);
            }
            //second
            countQuery = "Select count(*) from Products where ProductPath == 'null'";//Pending
            // Reassigning cursor replaces the previous one without closing it. Pending and
            // Available are read as text and parsed, while the purchased count uses getInt.
            cursor = sqliteDatabase.rawQuery(countQuery, null);
            int pending = 0;
            if (cursor.moveToFirst())
            {
                pending = Integer.parseInt(cursor.getString(0));
            }
            //third
            countQuery = "Select count(*) from Products where ProductPath != 'null'";//Available
            cursor = sqliteDatabase.rawQuery(countQuery, null);
            int downloaded = 0;
            if (cursor.moveToFirst())
            {
                downloaded = Integer.parseInt(cursor.getString(0));
            }

            result.put("Purchased", "" + entries);
            result.put("Pending", "" + pending);
            result.put("Available", "" + downloaded);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return result;
    }





    /**
     * Reads Product_Collection by position as id, name, last-updated date and comma-separated
     * product ids. The ids text null gives a null list, and an empty text gives an empty list
     * through getArrayFromCSV.
     */
    public synchronized ArrayList<CollectionData> getAllCollections()
    {
        ArrayList<CollectionData> alldata = new ArrayList<CollectionData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectQuery = "Select * from Product_Collection";
            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {

                //get all data from cursor
                do
                {
                    CollectionData obj = new CollectionData();
                    obj.collectionId = cursor.getInt(0);
                    obj.collectionName = cursor.getString(1).equals("null") ? null : cursor.getString(1);
                    obj.collectionDate = convertToDate(cursor.getString(2));
                    obj.collectionProductIds = cursor.getString(3).equals("null") ? null : getArrayFromCSV(cursor.getString(3));
                    alldata.add(obj);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }

    /**
     * Splits on commas and trims each part, so "4, 7,9" becomes [4, 7, 9]. Only an exactly empty
     * string returns early; a single space gives a one-element list holding an empty string.
     */
    private ArrayList<String> getArrayFromCSV(String CSV)
    {
        ArrayList<String> array = new ArrayList<String>();
        if (CSV.equals("")) return array;
        String[] temparray = CSV.split(",");
        for (String strID : temparray)
        {
            strID = strID.trim();
            array.add(strID);
        }
        return array;
    }

    /**
     * Not synchronized, so the semaphore alone orders it. The id column is left to the table, the
     * name has its quotes doubled, and PRODUCT_IDS starts as an empty text that getAllCollections
     * reads back as an empty list.
     */
    public void addNewCollection(String name)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "Insert into Product_Collection(COLLECTION_NAME, LAST_UPDATED, PRODUCT_IDS) values ('" + name.replace("'", "''") + "',datetime(),'')";
            sqliteDatabase.execSQL(query);
            sqliteDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Not synchronized, so the semaphore alone orders it. Sets LAST_UPDATED to datetime() along
     * with the ids and name.
     */
    public void updateCollection(CollectionData collection)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // The id list is stored as its toString without brackets, so [4, 7] becomes "4, 7",
            // the form getArrayFromCSV splits and trims when reading. A null collectionProductIds
            // throws, and the update is skipped.
            String query = "Update Product_Collection set PRODUCT_IDS='" + collection.collectionProductIds.toString().replace("[", "").replace("]", "") + "', COLLECTION_NAME='" + collection.collectionName + "', LAST_UPDATED = datetime() where PRODUCT_COLLECTION_ID = " + collection.collectionId;
            sqliteDatabase.execSQL(query);

            sqliteDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Deletes by the numeric collection id alone, inside its own transaction. An id with no
     * matching row changes nothing.
     */
    public void deleteCollection(CollectionData collection)
    {
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();

            String query = "Delete from Product_Collection where PRODUCT_COLLECTION_ID = " + collection.collectionId;
            sqliteDatabase.execSQL(query);

            sqliteDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
    }

    /**
     * Uses the same column mapping as getAllProducts, limited to the ids from
     * MagicBoxApp.loginDetails.getAssignedBookIds(); an empty assignment list gives IN () and no
     * rows. It also restores isProductExtracted.
     */
    public synchronized ArrayList<BookData> getAllProductsForLoginedUser()
    {
        AppLogs.e("<<<--->>> getAllProductsForLoginedUser " + Thread.currentThread().getName());
        ArrayList<BookData> alldata = new ArrayList<BookData>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            String selectQuery = "Select * from Products where ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ")";

            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            AppLogs.e("cursor size " + cursor.getCount());
            if (cursor.moveToFirst())
            {

                //get all data from cursor
                do
                {
                    BookData obj = new BookData();
                    obj.bookID = cursor.getString(0).equals("null") ? null : cursor.getString(0);//ProductId
                    obj.productType = cursor.getString(1).equals("null") ? null : cursor.getString(1);
                    obj.metaData = DecrData(cursor.getString(2)).equals("null") ? null : DecrData(cursor.getString(2));
                    obj.bookName = cursor.getString(3).equals("null") ? null : cursor.getString(3);
                    obj.isbn10 = cursor.getString(4).equals("null") ? null : cursor.getString(4);
                    obj.isbn13 = cursor.getString(5).equals("null") ? null : cursor.getString(5);
                    obj.readingLevel = DecrData(cursor.getString(6)).equals("null") ? null : DecrData(cursor.getString(6));
                    obj.gridThumbnailPath = DecrData(cursor.getString(7)).equals("null") ? null : DecrData(cursor.getString(7));
                    obj.listThumbnailPath = DecrData(cursor.getString(8)).equals("null") ? null : DecrData(cursor.getString(8));
                    obj.isBookThumbnailDownload = DecrData(cursor.getString(9)).equals("true");
                    obj.isBookDownload = cursor.getString(10).equals("true");
                    obj.zipDownloadPath = DecrData(cursor.getString(11)).equals("null") ? null : DecrData(cursor.getString(11));
                    // The ProductPath, TotalContent and Tracker reads are each wrapped, so a bad
                    // value leaves that field at its existing value and the loop carries on.
                    // Failures in the unwrapped reads still end the loop.
                    try
                    {
                        obj.productLocalPath = cursor.getString(12).equals("null") ? null : cursor.getString(12);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    obj.progress = cursor.getInt(13);
                    obj.totalSize = cursor.getInt(14);
                    obj.authorName = cursor.getString(15).equals("null") ? null : cursor.getString(15);
                    obj.UDID = cursor.getString(16).equals("null") ? null : cursor.getString(16);
                    obj.isArchived = cursor.getString(17).equals("true");
                    try
                    {
                        obj.totalContent = Integer.parseInt(DecrData(cursor.getString(18)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    obj.supportedOrientations = cursor.getString(19).equals("null") ? null : cursor.getString(19);
                    try
                    {
                        obj.tracker = Integer.parseInt(DecrData(cursor.getString(20)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    obj.lastModified = convertToDate(cursor.getString(21));
                    obj.contentAesKey = DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth"))).equals("null") ? null : DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth")));
                    obj.SYSDate = DecrData(cursor.getString(cursor.getColumnIndex("SYSDate")));
                    obj.SUBStartDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBStartDate")));
                    obj.SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
                    // Restores the extracted flag from its stored text through
                    // BookData.setProductExtracted. updateProduct depends on that flag to choose
                    // between its query variants and to pick the NewContentVersion value.
                    obj.setProductExtracted(cursor.getString(cursor.getColumnIndex("isProductExtracted")));
                    obj.productOrder = cursor.getInt(cursor.getColumnIndex("ProductOrder"));
                    obj.contentVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
                    obj.newContentVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
                    obj.forceUpdate = cursor.getString(cursor.getColumnIndex("ForceUpdate"));
                    obj.description = cursor.getString(cursor.getColumnIndex("Description"));
                    obj.listTagName = cursor.getString(cursor.getColumnIndex("Keywords"));
                    obj.readerThemeId = cursor.getInt(cursor.getColumnIndex("ReaderThemeId"));
                    obj.readerThemeVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion"));
                    obj.theme = cursor.getInt(cursor.getColumnIndex("Theme"));
                    obj.readerThemeNewVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeNewVersion"));
                    obj.isAvlToTeachers = cursor.getInt(cursor.getColumnIndex("AvlToTeachers"));
                    obj.ThumbnailVersion = cursor.getString(cursor.getColumnIndex("ThumbnailVersion"));
                    obj.launchToolId = cursor.getString(cursor.getColumnIndex("launchToolId"));
                    obj.launchToolType = cursor.getString(cursor.getColumnIndex("launchToolType"));
                    obj.folder = cursor.getString(cursor.getColumnIndex("Folder"));
                    obj.parent = cursor.getString(cursor.getColumnIndex("Parent"));
                    obj.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    obj.ageFrom = cursor.getString(cursor.getColumnIndex("ageFrom"));
                    obj.ageTo = cursor.getString(cursor.getColumnIndex("ageTo"));
                    obj.bookType = cursor.getString(cursor.getColumnIndex("bookType"));
                    obj.publisherTitle = cursor.getString(cursor.getColumnIndex("publisherTitle"));
                    obj.contentGroupName = cursor.getString(cursor.getColumnIndex("contentGroupName"));
                    obj.earlyInterventionLevelTitle = cursor.getString(cursor.getColumnIndex("earlyInterventionLevelTitle"));
                    obj.draLevelDisplayName = cursor.getString(cursor.getColumnIndex("draLevelDisplayName"));
                    obj.gradeFromName = cursor.getString(cursor.getColumnIndex("gradeFromName"));
                    obj.gradeToName = cursor.getString(cursor.getColumnIndex("gradeToName"));
                    obj.guidedReadingLevelTitle = cursor.getString(cursor.getColumnIndex("guidedReadingLevelTitle"));
                    obj.languageTitle = cursor.getString(cursor.getColumnIndex("languageTitle"));
                    obj.themeDisplayName = cursor.getString(cursor.getColumnIndex("themeDisplayName"));
                    obj.genreNames = cursor.getString(cursor.getColumnIndex("genreNames"));
                    obj.subject = cursor.getString(cursor.getColumnIndex("subject"));
                    obj.subject2 = cursor.getString(cursor.getColumnIndex("subject2"));
                    alldata.add(obj);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            AppLogs.e("Catch catching exception");
            e.printStackTrace();
        }
        finally
        {
            AppLogs.e("finally catching exception");
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        AppLogs.e("<<<--->>>End getAllProductsForLoginedUser " + Thread.currentThread().getName());
        return alldata;
    }

    /**
     * Maps the rows matching the id in the same way as getAllProductsForLoginedUser, with no
     * assignment filter. Returns null when nothing matches. An exception part-way through a row
     * returns that partly filled object.
     */
    public synchronized BookData getBookData(String bookIdentifier)
    {
        AppLogs.e("<<<--->>> getBookData" + Thread.currentThread().getName());
        BookData obj = null;
        try
        {
            SEMAPHORE.acquire();
            obj = null;
            sqliteDatabase =  getReadableDatabase();
            // The identifier is inserted without quotes, so it must be a bare literal SQLite can
            // parse, such as an all-digit id.
            String selectQuery = "Select * from Products where ProductId=" + bookIdentifier;

            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            AppLogs.e("cursor size " + cursor.getCount());
            if (cursor.moveToFirst())
            {

                //get all data from cursor
                do
                {
                    // A new object is built for every row, so when several rows match, the last
                    // one is returned.
                    obj = new BookData();
                    obj.bookID = cursor.getString(0).equals("null") ? null : cursor.getString(0);//ProductId
                    obj.productType = cursor.getString(1).equals("null") ? null : cursor.getString(1);
                    obj.metaData = DecrData(cursor.getString(2)).equals("null") ? null : DecrData(cursor.getString(2));
                    obj.bookName = cursor.getString(3).equals("null") ? null : cursor.getString(3);
                    obj.isbn10 = cursor.getString(4).equals("null") ? null : cursor.getString(4);
                    obj.isbn13 = cursor.getString(5).equals("null") ? null : cursor.getString(5);
                    obj.readingLevel = DecrData(cursor.getString(6)).equals("null") ? null : DecrData(cursor.getString(6));
                    obj.gridThumbnailPath = DecrData(cursor.getString(7)).equals("null") ? null : DecrData(cursor.getString(7));
                    obj.listThumbnailPath = DecrData(cursor.getString(8)).equals("null") ? null : DecrData(cursor.getString(8));
                    obj.isBookThumbnailDownload = DecrData(cursor.getString(9)).equals("true");
                    obj.isBookDownload = cursor.getString(10).equals("true");
                    obj.zipDownloadPath = DecrData(cursor.getString(11)).equals("null") ? null : DecrData(cursor.getString(11));
                    try
                    {
                        obj.productLocalPath = cursor.getString(12).equals("null") ? null : cursor.getString(12);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    obj.progress = cursor.getInt(13);
                    obj.totalSize = cursor.getInt(14);
                    obj.authorName = cursor.getString(15).equals("null") ? null : cursor.getString(15);
                    obj.UDID = cursor.getString(16).equals("null") ? null : cursor.getString(16);
                    obj.isArchived = cursor.getString(17).equals("true");
                    try
                    {
                        obj.totalContent = Integer.parseInt(DecrData(cursor.getString(18)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    obj.supportedOrientations = cursor.getString(19).equals("null") ? null : cursor.getString(19);
                    try
                    {
                        obj.tracker = Integer.parseInt(DecrData(cursor.getString(20)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    obj.lastModified = convertToDate(cursor.getString(21));
                    obj.contentAesKey = DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth"))).equals("null") ? null : DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth")));
                    obj.SYSDate = DecrData(cursor.getString(cursor.getColumnIndex("SYSDate")));
                    obj.SUBStartDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBStartDate")));
                    obj.SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
                    obj.setProductExtracted(cursor.getString(cursor.getColumnIndex("isProductExtracted")));
                    obj.productOrder = cursor.getInt(cursor.getColumnIndex("ProductOrder"));
                    obj.contentVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
                    obj.newContentVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
                    obj.forceUpdate = cursor.getString(cursor.getColumnIndex("ForceUpdate"));
                    obj.description = cursor.getString(cursor.getColumnIndex("Description"));
                    obj.listTagName = cursor.getString(cursor.getColumnIndex("Keywords"));
                    obj.readerThemeId = cursor.getInt(cursor.getColumnIndex("ReaderThemeId"));
                    obj.readerThemeVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion"));
                    obj.theme = cursor.getInt(cursor.getColumnIndex("Theme"));
                    obj.readerThemeNewVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeNewVersion"));
                    obj.isAvlToTeachers = cursor.getInt(cursor.getColumnIndex("AvlToTeachers"));
                    obj.ThumbnailVersion = cursor.getString(cursor.getColumnIndex("ThumbnailVersion"));
                    obj.launchToolId = cursor.getString(cursor.getColumnIndex("launchToolId"));
                    obj.launchToolType = cursor.getString(cursor.getColumnIndex("launchToolType"));
                    obj.folder = cursor.getString(cursor.getColumnIndex("Folder"));
                    obj.parent = cursor.getString(cursor.getColumnIndex("Parent"));
                    obj.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    obj.ageFrom = cursor.getString(cursor.getColumnIndex("ageFrom"));
                    obj.ageTo = cursor.getString(cursor.getColumnIndex("ageTo"));
                    obj.bookType = cursor.getString(cursor.getColumnIndex("bookType"));
                    obj.publisherTitle = cursor.getString(cursor.getColumnIndex("publisherTitle"));
                    obj.contentGroupName = cursor.getString(cursor.getColumnIndex("contentGroupName"));
                    obj.earlyInterventionLevelTitle = cursor.getString(cursor.getColumnIndex("earlyInterventionLevelTitle"));
                    obj.draLevelDisplayName = cursor.getString(cursor.getColumnIndex("draLevelDisplayName"));
                    obj.gradeFromName = cursor.getString(cursor.getColumnIndex("gradeFromName"));
                    obj.gradeToName = cursor.getString(cursor.getColumnIndex("gradeToName"));
                    obj.guidedReadingLevelTitle = cursor.getString(cursor.getColumnIndex("guidedReadingLevelTitle"));
                    obj.languageTitle = cursor.getString(cursor.getColumnIndex("languageTitle"));
                    obj.themeDisplayName = cursor.getString(cursor.getColumnIndex("themeDisplayName"));
                    obj.genreNames = cursor.getString(cursor.getColumnIndex("genreNames"));
                    obj.subject = cursor.getString(cursor.getColumnIndex("subject"));
                    obj.subject2 = cursor.getString(cursor.getColumnIndex("subject2"));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return obj;
    }
    /**
     * Returns the children of parentBookID whose Parent equals it (compared unquoted) and that are
     * also assigned to the logged-in user. Rows are mapped like getBookData and sorted by title
     * after the permit is released.
     */
    public synchronized ArrayList<BookData> getMyResourcesNestedProducts(String parentBookID){
        System.out.println("<<<--->>> getMyResourcesNestedProducts" + Thread.currentThread().getName());
        ArrayList<BookData> alldata = new ArrayList<BookData>();
        try {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectQuery = "Select * from Products where Parent=" +parentBookID + " AND ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ")";

            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            System.out.println("cursor size Parent" + cursor.getCount());
            if (cursor.moveToFirst()) {

                //get all data from cursor
                do {
                    BookData obj = new BookData();
                    obj.bookID = cursor.getString(0).equals("null") ? null : cursor.getString(0);//ProductId
                    obj.productType = cursor.getString(1).equals("null") ? null : cursor.getString(1);
                    obj.metaData = DecrData(cursor.getString(2)).equals("null") ? null : DecrData(cursor.getString(2));
                    obj.bookName = cursor.getString(3).equals("null") ? null : cursor.getString(3);
                    obj.isbn10 = cursor.getString(4).equals("null") ? null : cursor.getString(4);
                    obj.isbn13 = cursor.getString(5).equals("null") ? null : cursor.getString(5);
                    obj.readingLevel = DecrData(cursor.getString(6)).equals("null") ? null : DecrData(cursor.getString(6));
                    obj.gridThumbnailPath = DecrData(cursor.getString(7)).equals("null") ? null : DecrData(cursor.getString(7));
                    obj.listThumbnailPath = DecrData(cursor.getString(8)).equals("null") ? null : DecrData(cursor.getString(8));
                    obj.isBookThumbnailDownload = DecrData(cursor.getString(9)).equals("true");
                    obj.isBookDownload = cursor.getString(10).equals("true");
                    obj.zipDownloadPath = DecrData(cursor.getString(11)).equals("null") ? null : DecrData(cursor.getString(11));
                    try {
                        obj.productLocalPath = cursor.getString(12).equals("null") ? null : cursor.getString(12);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    obj.progress = cursor.getInt(13);
                    obj.totalSize = cursor.getInt(14);
                    obj.authorName = cursor.getString(15).equals("null") ? null : cursor.getString(15);
                    obj.UDID = cursor.getString(16).equals("null") ? null : cursor.getString(16);
                    obj.isArchived = cursor.getString(17).equals("true");
                    try {
                        obj.totalContent = Integer.parseInt(DecrData(cursor.getString(18)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    obj.supportedOrientations = cursor.getString(19).equals("null") ? null : cursor.getString(19);
                    try {
                        obj.tracker = Integer.parseInt(DecrData(cursor.getString(20)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    obj.lastModified = convertToDate(cursor.getString(21));
                    obj.contentAesKey = DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth"))).equals("null") ? null : DecrData(cursor.getString(cursor.getColumnIndex("ProductAuth")));
                    obj.SYSDate = DecrData(cursor.getString(cursor.getColumnIndex("SYSDate")));
                    obj.SUBStartDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBStartDate")));
                    obj.SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
                    obj.setProductExtracted(cursor.getString(cursor.getColumnIndex("isProductExtracted")));
                    obj.productOrder = cursor.getInt(cursor.getColumnIndex("ProductOrder"));
                    obj.contentVersion = cursor.getString(cursor.getColumnIndex("ContentVersion"));
                    obj.newContentVersion = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
                    obj.forceUpdate = cursor.getString(cursor.getColumnIndex("ForceUpdate"));
                    obj.description = cursor.getString(cursor.getColumnIndex("Description"));
                    obj.listTagName = cursor.getString(cursor.getColumnIndex("Keywords"));
                    obj.readerThemeId = cursor.getInt(cursor.getColumnIndex("ReaderThemeId"));
                    obj.readerThemeVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion"));
                    obj.theme = cursor.getInt(cursor.getColumnIndex("Theme"));
                    obj.readerThemeNewVersion = cursor.getInt(cursor.getColumnIndex("ReaderThemeNewVersion"));
                    obj.isAvlToTeachers = cursor.getInt(cursor.getColumnIndex("AvlToTeachers"));
                    obj.ThumbnailVersion = cursor.getString(cursor.getColumnIndex("ThumbnailVersion"));
                    obj.launchToolId = cursor.getString(cursor.getColumnIndex("launchToolId"));
                    obj.launchToolType = cursor.getString(cursor.getColumnIndex("launchToolType"));
                    obj.folder = cursor.getString(cursor.getColumnIndex("Folder"));
                    obj.parent = cursor.getString(cursor.getColumnIndex("Parent"));
                    obj.isAssigned = cursor.getString(cursor.getColumnIndex("isAssigned"));
                    obj.isFavorite = cursor.getString(cursor.getColumnIndex("isFavorite"));
                    obj.favoriteModifiedTime = cursor.getString(cursor.getColumnIndex("favoriteModifiedTime"));
                    obj.ageFrom = cursor.getString(cursor.getColumnIndex("ageFrom"));
                    obj.ageTo = cursor.getString(cursor.getColumnIndex("ageTo"));
                    obj.bookType = cursor.getString(cursor.getColumnIndex("bookType"));
                    obj.publisherTitle = cursor.getString(cursor.getColumnIndex("publisherTitle"));
                    obj.contentGroupName = cursor.getString(cursor.getColumnIndex("contentGroupName"));
                    obj.earlyInterventionLevelTitle = cursor.getString(cursor.getColumnIndex("earlyInterventionLevelTitle"));
                    obj.draLevelDisplayName = cursor.getString(cursor.getColumnIndex("draLevelDisplayName"));
                    obj.gradeFromName = cursor.getString(cursor.getColumnIndex("gradeFromName"));
                    obj.gradeToName = cursor.getString(cursor.getColumnIndex("gradeToName"));
                    obj.guidedReadingLevelTitle = cursor.getString(cursor.getColumnIndex("guidedReadingLevelTitle"));
                    obj.languageTitle = cursor.getString(cursor.getColumnIndex("languageTitle"));
                    obj.themeDisplayName = cursor.getString(cursor.getColumnIndex("themeDisplayName"));
                    obj.genreNames = cursor.getString(cursor.getColumnIndex("genreNames"));
                    obj.subject = cursor.getString(cursor.getColumnIndex("subject"));
                    obj.subject2 = cursor.getString(cursor.getColumnIndex("subject2"));
                    alldata.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }

        // The sort runs after the finally block, outside the semaphore, because it only touches
        // the local list.
        Collections.sort(alldata, COMPARATOR_TITLE);
        return alldata;
    }


    /**
     * Same text search as getProductIdsForText, limited to ids from getAssignedBookIds(). The OR
     * conditions are grouped in parentheses so the AND with the assignment list applies to all of
     * them, since AND binds tighter than OR.
     */
    public synchronized ArrayList<String> getProductIdsForTextForStudent(String text)
    {
        text = text.replace("'", "''").replace("%", "\\%").replace("_", "\\_");
        ArrayList<String> alldata = new ArrayList<String>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            String selectquery = "SELECT ProductId FROM Products WHERE (Title LIKE '%%" + text + "%%' OR Author LIKE '%%" + text + "%%'" + "OR ISBN13 LIKE '%%" + text + "%%'" + "OR Description LIKE '%%" + text + "%%'" + "OR Keywords LIKE '%%" + text + "%%') AND (ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + "))";
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.moveToFirst())
            {
                //get all data from cursor
                do
                {
                    alldata.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }

    /**
     * Returns the assigned ids that have a row in Products. Ids assigned but not yet stored
     * locally are left out.
     */
    public synchronized ArrayList<String> getAllProductIdsForStudent()
    {
        ArrayList<String> alldata = new ArrayList<String>();
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getReadableDatabase();
            String selectquery = "Select ProductId from Products where ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ")";
            Cursor cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.moveToFirst())
            {
                //get all data from cursor
                do
                {
                    alldata.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return alldata;
    }

    /**
     * Maps each product with AvlToTeachers other than 2 that is not assigned to the user to
     * "expiry,path", both passed through DecrData. For example, expiry E and path P give "E,P",
     * and a SQL NULL path gives "E,null". An empty assignment list gives NOT IN (), so every such
     * row is included.
     */
    public synchronized Map<String, String> getAllNonAssignedProductsFromDB(){
        Map<String, String> productsIds = new HashMap<String, String>();
        Cursor cursor =null;
        try {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectquery = "Select ProductId , SUBExpiryDate , ProductPath from Products where AvlToTeachers!=2 AND ProductId NOT IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ")";
            cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.moveToFirst()) {
                do {
                    String productId = cursor.getString(cursor.getColumnIndex("ProductId"));
                    String SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
                    String productPath = DecrData(cursor.getString(cursor.getColumnIndex("ProductPath")));
                    productsIds.put(productId, SUBExpiryDate+","+productPath);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released both on success and when a read
            // throws part-way through.
            if(cursor!=null) {
                cursor.close();
            }
            cursor=null;
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return productsIds;
    }


    /**
     * Same "expiry,path" value format as getAllNonAssignedProductsFromDB, with no assignment
     * filter. Every product whose AvlToTeachers is not 2 is included.
     */
    public synchronized Map<String, String> getAllProductAndExpiryDate() {
        Map<String, String> productsIds = new HashMap<String, String>();
        Cursor cursor =null;
        try {
            SEMAPHORE.acquire();
            sqliteDatabase = getReadableDatabase();
            String selectquery = "Select ProductId , SUBExpiryDate , ProductPath from Products where AvlToTeachers!=2 ";
            cursor = sqliteDatabase.rawQuery(selectquery, null);
            if (cursor.moveToFirst()) {
                do {
                    String productId = cursor.getString(cursor.getColumnIndex("ProductId"));
                    String SUBExpiryDate = DecrData(cursor.getString(cursor.getColumnIndex("SUBExpiryDate")));
                    String productPath = DecrData(cursor.getString(cursor.getColumnIndex("ProductPath")));
                    productsIds.put(productId, SUBExpiryDate + "," + productPath);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return productsIds;
    }

    /**
     * Deletes the Products row for the quoted id inside its own transaction. An id with no row
     * changes nothing.
     */
    public synchronized void deleteProductFromProductsTable(String productId) {
        try {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String query = "delete from Products where ProductId = '" + productId + "'";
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
     * Returns TotalSize read as an int. Returns 0 when no row matches or the query throws. It
     * opens the writable handle even though it only reads.
     */
    public synchronized int getBookSize(BookData book)
    {
        int size = 0;
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getWritableDatabase();
            String selectQueryString = "Select TotalSize from Products where ProductId = '" + book.bookID + "'";

            Cursor cursor = sqliteDatabase.rawQuery(selectQueryString, null);
            if (cursor.moveToFirst())
            {
                size = cursor.getInt(cursor.getColumnIndex("TotalSize"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return size;
    }

    /**
     * Returns the stored ContentVersion, "" when no row matches, and null when the column is SQL
     * NULL. It takes the permit itself, so updateProduct calls it before acquiring its own.
     */
    public synchronized String getBookVersion(String bookId)
    {
        String version = "";
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            String selectQueryString = "Select ContentVersion from Products where ProductId = '" + bookId + "'";

            Cursor cursor = sqliteDatabase.rawQuery(selectQueryString, null);
            if (cursor.moveToFirst())
            {
                version = cursor.getString(cursor.getColumnIndex("ContentVersion"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return version;
    }

    /**
     * Returns the stored NewContentVersion, "" when no row matches. Rows added by the V4 upgrade
     * default to "". It takes the permit itself, which is why updateProduct and
     * updateThumbnailVersion call it before their own acquire.
     */
    public synchronized String getNewBookVersion(String bookId)
    {
        String version = "";
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase =  getWritableDatabase();
            String selectQuery = "Select NewContentVersion from Products where ProductId = '" + bookId + "'";

            Cursor cursor = sqliteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
            {
                version = cursor.getString(cursor.getColumnIndex("NewContentVersion"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return version;
    }

    /**
     * Returns ProductAuth exactly as stored, without DecrData, so for rows written through
     * EncrData the caller gets the encrypted text. Returns "" when no row matches.
     */
    public synchronized String getAESKey(String bookId)
    {
        String AESKey = "";
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            String selectQueryString = "Select ProductAuth from Products where ProductId = '" + bookId + "'";

            Cursor cursor = sqliteDatabase.rawQuery(selectQueryString, null);
            if (cursor.moveToFirst())
            {
                AESKey = cursor.getString(cursor.getColumnIndex("ProductAuth"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return AESKey;
    }

    /**
     * Returns the stored launchToolId, "" when no row matches, and null for a SQL NULL column, as
     * on rows that predate the V9 upgrade.
     */
    public synchronized String getlaunchToolId(String bookId)
    {
        String launchToolId = "";
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            String selectQueryString = "Select launchToolId from Products where ProductId = '" + bookId + "'";

            Cursor cursor = sqliteDatabase.rawQuery(selectQueryString, null);
            if (cursor.moveToFirst())
            {
                launchToolId = cursor.getString(cursor.getColumnIndex("launchToolId"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return launchToolId;
    }

    /**
     * Returns the stored launchToolType with the same "" and null results as getlaunchToolId.
     */
    public synchronized String getlaunchToolIype(String bookId)
    {
        String launchToolType = "";
        try
        {
            SEMAPHORE.acquire();
            sqliteDatabase = getWritableDatabase();
            String selectQueryString = "Select launchToolType from Products where ProductId = '" + bookId + "'";

            Cursor cursor = sqliteDatabase.rawQuery(selectQueryString, null);
            if (cursor.moveToFirst())
            {
                launchToolType = cursor.getString(cursor.getColumnIndex("launchToolType"));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        return launchToolType;
    }


    /**
     * Builds the final id query from the filter and search parts while holding the permit, then
     * runs it. getFilterQueryString and getSearchQueryString take no permit of their own, so
     * calling them inside this hold does not block.
     */
    public synchronized ArrayList<String> getDisplayProductIds()
    {
        try
        {
            SEMAPHORE.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String filter = getFilterQueryString();
        String search = getSearchQueryString(AppConstants.searchText);
        String query = "";
        // Without a filter the search query runs alone. Otherwise, filter F and search S give F
        // AND ProductID IN( S ). When F is an INTERSECT chain, the AND attaches to the WHERE
        // clause of its last SELECT.
        if (filter==null || filter.equalsIgnoreCase("")) query = search;
        else query = filter + " AND ProductID IN( " + search + ")";
        AppLogs.e("final query: " + query);
        ArrayList<String> alldata = new ArrayList<String>();
        try
        {
            sqliteDatabase =  getReadableDatabase();
            Cursor cursor = sqliteDatabase.rawQuery(query, null);
            if (cursor.moveToFirst())
            {
                //get all data from cursor
                do
                {
                    alldata.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            DBUtils.closeDatabase(sqliteDatabase);
            SEMAPHORE.release();
        }
        AppLogs.e("arr: " + alldata.size());
        return alldata;
    }

    /**
     * Returns a full SELECT of distinct ProductIds: the text condition when search is non-empty,
     * ANDed with a role-based condition on assigned ids, AvlToTeachers and Parent. A null search
     * throws NullPointerException before any query is built.
     */
    public String getSearchQueryString(String search)
    {
        String searchString = "";
        if (!search.equalsIgnoreCase(""))
        {
            search = search.replace("'", "''");
            searchString = "(Title LIKE '%%" + search + "%%' OR Author LIKE '%%" +
                    search + "%%' OR Description LIKE '%%" + search + "%%' OR Keywords LIKE '%%" + search +
                    "%%' OR ISBN13 LIKE '%%" + search + "%%')";
        }

        String query;
        // The branch order decides the role. The isSchoolAdmin, LOGINTYPE_TEACHER or
        // isIndividualTeacher users that are neither individual nor ecom come first, then
        // individual or ecom users, then students or individual learners, and everyone else falls
        // to the last branch.
        if ((LoginDetailsManager.isSchoolAdmin() || MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_TEACHER || LoginDetailsManager.isIndividualTeacher()) && (!LoginDetailsManager.isIndividualUser() && !LoginDetailsManager.isEcomUser())) {
                    // For these users, an empty search limits results to top-level rows whose
                    // Parent is '' or the text null. Once search text is given, nested rows match
                    // too.
                    if (searchString.equals("")) {
            query = "SELECT DISTINCT ProductId FROM Products WHERE ";
            String condition = "(ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ") AND AvlToTeachers = " + AppConstants.RESOURCE + " AND (Parent='' OR Parent='null'))";
            if (!searchString.equalsIgnoreCase("")) condition = searchString + " AND " + condition;
            query = query + condition;
        } else {
            query = "SELECT DISTINCT ProductId FROM Products WHERE ";
            String condition = "(ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ") AND AvlToTeachers = " + AppConstants.RESOURCE + ")";
            if (!searchString.equalsIgnoreCase("")) condition = searchString + " AND " + condition;
            query = query + condition;
        }
    } else if (LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isEcomUser()) {
        query = "SELECT DISTINCT ProductId FROM Products WHERE ";
        // Individual and ecom users see assigned rows with AvlToTeachers 0 or 1, with no Parent
        // restriction.
        String condition = "(ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ") AND AvlToTeachers IN  (0,1))";
        if (!searchString.equalsIgnoreCase("")) condition = searchString + " AND " + condition;
        query = query + condition;
    } else if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner()) {
        query = "SELECT DISTINCT ProductId FROM Products WHERE ";
        String condition;
        // For students and learners, the allowed AvlToTeachers values widen from (0) to (0,2) when
        // the tenant shows My Resources. Both cases keep only top-level rows.
        if(TenantSettingsManager.getInstance().isMyResourcesVisible()){ // for tenant
            condition = "(ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ") AND AvlToTeachers IN  (0,2) AND (Parent='' OR Parent='null'))";
        }else{
            condition = "(ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ") AND AvlToTeachers IN  (0) AND (Parent='' OR Parent='null'))";
        }

        if (!searchString.equalsIgnoreCase("")) condition = searchString + " AND " + condition;
        query = query + condition;

    } else {
        query = "SELECT DISTINCT ProductId FROM Products WHERE ";
        // The fallback allows only AvlToTeachers 0 among assigned rows and does not restrict
        // Parent.
        String condition = "(ProductId IN (" + MagicBoxApp.loginDetails.getAssignedBookIds().toString().replace("[", "").replace("]", "") + ") AND AvlToTeachers IN (0))";
        if (!searchString.equalsIgnoreCase("")) condition = searchString + " AND " + condition;
        query = query + condition;
    }
        AppLogs.e("query string on sync: "+query);
        return query;
    }

    /**
     * Turns the selected filters into an id query joined with INTERSECT, so a product must meet
     * every active group, while values inside one group are ORed through IN. Returns "" when
     * nothing is selected. Inputs are the filter JSON from AppUtil.getDataFromJSON, the tick flags
     * in AppConstants.selectedFiltersList and the download checkboxes in displayMainDataMap.
     */
    public String getFilterQueryString()
    {
        String query = "";
        HashMap<String, String> filterMap = new HashMap<>();
        FilterResponse filterObj = AppUtil.getDataFromJSON();

        if(!AppUtil.isObjectEmpty(filterObj)) {
            ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFilterList = filterObj.innerObjects.contentFilterList;

            try {
                String filterID = null;
                // Filter groups are addressed by their position in the iteration, not by the map key
                int index = 0;
                // For each group position, walks its flags by position j and appends every
                // comma-separated value of each ticked filter as a quoted item. For example, ticks
                // on ranges K,1 and 2 build 'K','1','2'. When a group's id is null, the id of the
                // last group that had one is reused.
                for (Map.Entry<Integer, HashMap<Integer, Boolean>> mapentry : AppConstants.selectedFiltersList.entrySet()) {
                    String rangevalue = "";
                    for(int j = 0; j<AppConstants.selectedFiltersList.get(index).size(); j++) {
                        if (contentFilterList.get(index).id!=null) {
                            filterID = contentFilterList.get(index).id;
                        }
                        if (AppConstants.selectedFiltersList.get(index).get(j).equals(true)) {
                            String range = contentFilterList.get(index).filterLists.get(j).range;
                            String[] subString = range.split(",");
                            for (int i = 0; i < subString.length; i++) {
                                rangevalue = rangevalue.equalsIgnoreCase("") ? "'" + subString[i] + "'" : rangevalue + "," + "'" + subString[i] + "'";
                            }
                        }
                        // The group's entry is re-put after each flag once it has any value, so
                        // the map ends up holding the full list gathered for that group.
                        if (rangevalue!="") {
                            filterMap.put(filterID, rangevalue);
                        }
                    }
                    index++;
                }
                // Students and learners always get a teacherResources entry holding the quoted
                // AppConstants.RESOURCE value. The loop below turns it into an AvlToTeachers
                // query, not a ProductFilters one.
                if (LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()) {
                    AppLogs.e("Setting", ""+AppConstants.RESOURCE);
                    filterMap.put("teacherResources", "'"+AppConstants.RESOURCE+"'");
                }
                AppLogs.e("@@@@ Final Map  Data: " + filterMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Download/Pending Filter
        String downloadStatus = "", pending = "";
        // Position 0 of displayMainDataMap selects Downloaded and position 1 selects
        // PendingDownload. Any other position is ignored.
        for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
            if (i == 0) {
                if (AppConstants.displayMainDataMap.get(i)) {
                    downloadStatus = "'Downloaded'";
                }
            } else if (i == 1) {
                if (AppConstants.displayMainDataMap.get(i)) {
                    pending = "'PendingDownload'";
                }
            }
        }
        // When both boxes are ticked, both values are stored, and the loop below then skips the
        // group, because the two conditions together accept every row whose path is not SQL NULL.
        if (pending != "" && downloadStatus != "") {
            filterMap.put("DownloadStatus", downloadStatus+","+pending);
        } else if (downloadStatus != "") {
            filterMap.put("DownloadStatus", downloadStatus);
        }else if (pending != ""){
            filterMap.put("DownloadStatus", pending);
        }

        // Each group becomes one SELECT of ids. DownloadStatus tests ProductPath against the text
        // null, teacherResources tests AvlToTeachers, and any other key is used as a
        // ProductFilters column name. A group that would accept every value is skipped with
        // continue.
        for (String group : filterMap.keySet())
        {
            String temp;
            if(group.equalsIgnoreCase("DownloadStatus"))
            {
                String values = filterMap.get(group);
                if(values.contains("'PendingDownload'") && values.contains("'Downloaded'")) continue;
                else if(values.contains("'PendingDownload'")){
                        temp = "SELECT DISTINCT ProductId FROM Products WHERE ProductPath == 'null'";
                }
                else if(values.contains("'Downloaded'")){
                    temp = "SELECT DISTINCT ProductId FROM Products WHERE ProductPath != 'null'";

                }
                else temp = "";
            }
            else if(group.equalsIgnoreCase("teacherResources")) {
                String values = filterMap.get(group);

                if((LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())) {
                    // For students, learners and teachers, a '2' value is matched against
                    // AvlToTeachers 3 when My Resources is hidden and against 2 when it is shown.
                    // A '0' value always maps to 0. Other roles get an empty part.
                    if (!(TenantSettingsManager.getInstance().isMyResourcesVisible())) {
                        if (values.contains("'0'") && values.contains("'2'")) continue;
                        else if (values.contains("'0'")) {
                            temp = "SELECT DISTINCT ProductId FROM Products WHERE AvlToTeachers == 0";
                        } else if (values.contains("'2'")) {
                            temp = "SELECT DISTINCT ProductId FROM Products WHERE AvlToTeachers == 3";
                        } else temp = "";
                    }else{
                        if (values.contains("'0'") && values.contains("'2'")) continue;
                        else if (values.contains("'0'")) {
                            temp = "SELECT DISTINCT ProductId FROM Products WHERE AvlToTeachers == 0";
                        } else if (values.contains("'2'")) {
                            temp = "SELECT DISTINCT ProductId FROM Products WHERE AvlToTeachers == 2";
                        } else temp = "";
                    }
                }else{
                    temp = "";
                }
            }
            else{
                // For example, group grade with 'K','1' gives SELECT DISTINCT ProductID FROM
                // ProductFilters WHERE (grade IN ('K','1')).
                temp = "SELECT DISTINCT ProductID FROM ProductFilters WHERE ("+group+" IN ("+filterMap.get(group)+"))";
            }
            // The first part starts the query and each later part is joined with INTERSECT. Two
            // groups A and B therefore return only the ids present in both.
            if(query.equalsIgnoreCase("")) query = temp;
            else query = query + " INTERSECT " +temp;
        }
        Log.e(">>>>>",query);
        return query;
    }

    /**
     * Splits on commas, passes each part through DBUtils.getDBOptimizedString, wraps it in quotes
     * and joins the parts with commas. The regex removes the trailing comma, so a,b becomes
     * 'a','b' when the helper leaves both parts unchanged.
     */
    String getDBOptimizedFilter(String filter)
    {
        String strDBOptimized = "";
        String[] filterArr = filter.split(",");
        for (int i = 0; i < filterArr.length; i++)
        {
            strDBOptimized = strDBOptimized + "'" + DBUtils.getDBOptimizedString(filterArr[i]) + "',";
        }

        strDBOptimized = strDBOptimized.replaceAll(",$", "");

        return strDBOptimized;


    }

    /**
     * Returns the key at position pos in the map's key iteration order, parsed back to an int. For
     * a HashMap that order is not insertion order. A pos past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getByIndex(Map<Integer, Boolean> inputMap, int pos){
        String index = inputMap.keySet().toArray()[pos].toString();
        return Integer.parseInt(index);
    }

    /**
     * Builds a JSON array of categoryid/range objects from a group-to-values map in the format
     * getFilterQueryString builds. Single quotes are stripped, so grade with 'K','1' gives
     * categoryid grade and range [K, 1]. teacherResources entries are left out, and null is
     * returned if anything throws.
     */
    private JSONArray prepareJsonObjectFromAppliedQuesrySelectedFilterMap(HashMap<String, String> appliedQuerySelectedFilterMap) {
        JSONArray filterArray = null;
        try {

            filterArray = new JSONArray();

            for (Map.Entry<String, String> entry : appliedQuerySelectedFilterMap.entrySet()) {

                String key = entry.getKey();
                String value = entry.getValue();
                if (key.equalsIgnoreCase("teacherResources")) continue;
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("categoryid", key);
                String[] subString = value.split(",");
                ArrayList<String> rangeArray = new ArrayList<String>();
                for (int i = 0; i < subString.length; i++) {
                    rangeArray.add(subString[i].replace("'", ""));

                }
                jsonObj.put("range", new JSONArray(rangeArray));
                filterArray.put(jsonObj);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filterArray;
    }

}
