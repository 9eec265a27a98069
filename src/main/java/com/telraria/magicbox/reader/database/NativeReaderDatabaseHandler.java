/*
 * Keeps each downloaded book's package data (book info, contents, spine order, table of contents,
 * search text) and the theme list in one SQLite file, behind a single shared handler. Every public
 * method opens the file through open(), which also creates any missing table, does its work and
 * closes it again; all of them are synchronized on the one instance, so calls never overlap.
 * Extraction writes contents first, then the spine, which hands ownership of contents stored with
 * no book id to that book. Readers turn the stored rows into lists, JSON for the table of
 * contents, and page indexes or printed page labels.
 */
package com.telraria.magicbox.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The reader's database of downloaded books (NativeReader.db): book info, contents, spine, table of
 * contents, search text and the reader themes that are on the device. Filled when a book is
 * extracted (ProductManager / FolderProductManager), read by the reader screens.
 */
public class NativeReaderDatabaseHandler {

    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore the context they pass.
     */
    private static NativeReaderDatabaseHandler instance;
    private final Context context;

    /**
     * Each statement uses IF NOT EXISTS, so open() can run them all on every call; a changed
     * column list here does not alter a table that already exists in the file.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS BookInfo (productID TEXT PRIMARY KEY, rendertype TEXT, title TEXT, date TEXT, author TEXT,"
                    + " language TEXT, orientation TEXT, contentImageType TEXT, viewtype TEXT, fontstyle TEXT, fontsize TEXT,"
                    + " spreadProperty TEXT, smilHighlight TEXT)",
            "CREATE TABLE IF NOT EXISTS Content (productID TEXT, contentID TEXT, href TEXT, type TEXT)",
            "CREATE TABLE IF NOT EXISTS Spine (productID TEXT, spineIndex INTEGER, idref TEXT)",
            "CREATE TABLE IF NOT EXISTS TOC (productID TEXT, position INTEGER, title TEXT, href TEXT, parent1 TEXT, parent2 TEXT, contentID TEXT)",
            "CREATE TABLE IF NOT EXISTS SearchData (productID TEXT, bodyText TEXT, bookMarkId TEXT, pageRef TEXT, spineIndex TEXT,"
                    + " spineRef TEXT, tag TEXT)",
            "CREATE TABLE IF NOT EXISTS ThemeInfo (themeID INTEGER PRIMARY KEY, version INTEGER, theme INTEGER, existed INTEGER)",
            // read and written by common.database.UserSettingDbHandler in the same file
            "CREATE TABLE IF NOT EXISTS UserSettings (UserName TEXT NOT NULL, ProductID TEXT NOT NULL, BGColor TEXT, TextColor TEXT,"
                    + " FontSize TEXT, PRIMARY KEY (UserName, ProductID))"
    };

    private NativeReaderDatabaseHandler(Context context) {
        // The application context is kept where one exists, so the singleton does not hold on to
        // the activity that first asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NativeReaderDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NativeReaderDatabaseHandler(context);
        }
        return instance;
    }

    /**
     * Opens a fresh connection on every call, and the caller must close it; the methods below do
     * that in their finally blocks.
     */
    private synchronized SQLiteDatabase open() {
        File file;
        if (DBConstants.BOOK_SHELF_DATA_PATH != null) {
            file = new File(DBConstants.BOOK_SHELF_DATA_PATH, "NativeReader.db");
        } else {
            file = context.getDatabasePath("NativeReader.db");
        }
        if (file.getParentFile() != null) {
            // The parent folder is created first because opening fails when the database's
            // directory is missing.
            file.getParentFile().mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return db;
    }

    /************************************************************************************
     * Writers (book extraction)
     *************************************************************************************/
    public synchronized void insertContent(ArrayList<ContentInfo> contents) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            for (ContentInfo info : contents) {
                if (info.getProductID() != null) {
                    db.delete("Content", "productID = ? AND contentID = ?", new String[]{info.getProductID(), info.getContentID()});
                }
                ContentValues values = new ContentValues();
                values.put("productID", info.getProductID());
                values.put("contentID", info.getContentID());
                values.put("href", info.getHref());
                values.put("type", info.getType());
                db.insert("Content", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Replaces the book's whole spine. Entries are stored with their list position as spineIndex,
     * starting at 0; a ContentInfo gives its content id, any other entry its String.valueOf text.
     */
    public synchronized void insertSpineData(ArrayList<?> spine, String productID) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            db.delete("Spine", "productID = ?", new String[]{productID});
            for (int i = 0; i < spine.size(); i++) {
                Object entry = spine.get(i);
                ContentValues values = new ContentValues();
                values.put("productID", productID);
                values.put("spineIndex", i);
                values.put("idref", entry instanceof ContentInfo ? ((ContentInfo) entry).getContentID() : String.valueOf(entry));
                db.insert("Spine", null, values);
            }
            // contents stored without a book id belong to the book being extracted
            ContentValues owner = new ContentValues();
            owner.put("productID", productID);
            // Gives every content row still without a book id to this book, inside the same
            // transaction, so insertContent must run before this for those rows to be linked.
            db.update("Content", owner, "productID IS NULL", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The set lists each book in the input once, so every book's old entries are removed a single
     * time before any new row is written. The position counter runs across the whole list, not per
     * book: entries for book A then book B get 0, 1, 2 and 3, 4, and both keep their input order.
     */
    public synchronized void insertTOCData(ArrayList<TOCDataBean> toc) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            LinkedHashSet<String> books = new LinkedHashSet<String>();
            for (TOCDataBean bean : toc) {
                books.add(bean.getProductID());
            }
            for (String book : books) {
                db.delete("TOC", "productID = ?", new String[]{book});
            }
            int position = 0;
            for (TOCDataBean bean : toc) {
                ContentValues values = new ContentValues();
                values.put("productID", bean.getProductID());
                values.put("position", position++);
                values.put("title", bean.getTitle());
                values.put("href", bean.getHref());
                values.put("parent1", bean.getParent1());
                values.put("parent2", bean.getParent2());
                values.put("contentID", bean.getContentID());
                db.insert("TOC", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * CONFLICT_REPLACE on the productID key overwrites the book's whole row; a key missing from
     * the map is stored as null. No transaction is used, since this is a single statement.
     */
    public synchronized void insertBookInfo(HashMap<String, String> info) {
        SQLiteDatabase db = open();
        try {
            ContentValues values = new ContentValues();
            String[] keys = {"productID", "rendertype", "title", "date", "author", "language", "orientation", "contentImageType",
                    "viewtype", "fontstyle", "fontsize", "spreadProperty", "smilHighlight"};
            for (String key : keys) {
                values.put(key, info.get(key));
            }
            db.insertWithOnConflict("BookInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * Replaces all of the book's search rows with the given ones; an empty list leaves the book
     * with no search data.
     */
    public synchronized void insertProductSearchData(ArrayList<SearchDATFileDataBean> rows, String productID) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            db.delete("SearchData", "productID = ?", new String[]{productID});
            for (SearchDATFileDataBean bean : rows) {
                ContentValues values = new ContentValues();
                values.put("productID", productID);
                values.put("bodyText", bean.getBodyText());
                values.put("bookMarkId", bean.getBookMarkId());
                values.put("pageRef", bean.getPageRef());
                values.put("spineIndex", bean.getSpineIndex());
                values.put("spineRef", bean.getSpineRef());
                values.put("tag", bean.getTag());
                db.insert("SearchData", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * themeID is the primary key, so a second call with the same id replaces the row; the flag is
     * stored as 1 or 0.
     */
    public synchronized void insertOrUpdateThemeInfoData(int themeId, int version, int theme, boolean existed) {
        SQLiteDatabase db = open();
        try {
            ContentValues values = new ContentValues();
            values.put("themeID", themeId);
            values.put("version", version);
            values.put("theme", theme);
            values.put("existed", existed ? 1 : 0);
            db.insertWithOnConflict("ThemeInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the book's rows from the five book tables; ThemeInfo and UserSettings are left as
     * they are. No transaction is used, so each delete stands on its own.
     */
    public synchronized void clearData(String productID) {
        SQLiteDatabase db = open();
        try {
            String[] args = {productID};
            db.delete("BookInfo", "productID = ?", args);
            db.delete("Content", "productID = ?", args);
            db.delete("Spine", "productID = ?", args);
            db.delete("TOC", "productID = ?", args);
            db.delete("SearchData", "productID = ?", args);
        } finally {
            db.close();
        }
    }

    /************************************************************************************
     * Readers
     *************************************************************************************/
    public synchronized BookInfoDataBean getBookInfoData(String productID) {
        // Returns null when the book has no row; otherwise each column index below follows the
        // order of the SELECT, so the two must change together.
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT productID, rendertype, title, date, author, language, orientation, contentImageType, viewtype,"
                    + " fontstyle, fontsize, spreadProperty, smilHighlight FROM BookInfo WHERE productID = ?", new String[]{productID});
            if (!c.moveToFirst()) {
                return null;
            }
            BookInfoDataBean bean = new BookInfoDataBean();
            bean.setProductID(c.getString(0));
            bean.setRenderType(c.getString(1));
            bean.setTitle(c.getString(2));
            bean.setDate(c.getString(3));
            bean.setAuthor(c.getString(4));
            bean.setLanguage(c.getString(5));
            bean.setOrientation(c.getString(6));
            bean.setContentImageType(c.getString(7));
            bean.setViewtype(c.getString(8));
            bean.setFontstyle(c.getString(9));
            bean.setFontsize(c.getString(10));
            bean.setSpreadProperty(c.getString(11));
            bean.setSmilHighlight(c.getString(12));
            return bean;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    public synchronized boolean checkForThemeExists(int themeId) {
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT themeID FROM ThemeInfo WHERE themeID = ?", new String[]{String.valueOf(themeId)});
            return c.moveToFirst();
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /**
     * Returns every stored theme id, whatever its existed flag holds.
     */
    public synchronized Collection<Integer> checkThemeDownloadStatus() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT themeID FROM ThemeInfo", null);
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
            return ids;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /**
     * Returns the spine's idrefs in reading order; an unknown book gives an empty list, not null.
     */
    public synchronized ArrayList<String> getSpineData(String productID) {
        ArrayList<String> spine = new ArrayList<String>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT idref FROM Spine WHERE productID = ? ORDER BY spineIndex", new String[]{productID});
            while (c.moveToNext()) {
                spine.add(c.getString(0));
            }
            return spine;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /** Top-level TOC entries {"TITLE","HREF"} in book order. */
    public synchronized JSONArray getTOCRoot(String productID) {
        JSONArray root = new JSONArray();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            // A null parent1 marks a top-level entry; position keeps the order in which
            // insertTOCData stored the entries.
            c = db.rawQuery("SELECT title, href FROM TOC WHERE productID = ? AND parent1 IS NULL ORDER BY position", new String[]{productID});
            while (c.moveToNext()) {
                root.put(tocEntry(c.getString(0), c.getString(1)));
            }
            return root;
        } catch (JSONException e) {
            // A failed entry ends the loop, and the entries read so far are returned.
            return root;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /** Children of each entry of {@code root}, matched by the parent's title. */
    public synchronized HashMap<JSONObject, JSONArray> getTOCChildren(String productID, JSONArray root) {
        // Only one level is read: rows whose parent1 equals a root entry's TITLE, in stored order.
        // The map is keyed by the very JSONObject instances of root, and JSONObject keeps the
        // default identity equality, so lookups need those same objects. Roots with no children
        // get no key.
        HashMap<JSONObject, JSONArray> children = new HashMap<JSONObject, JSONArray>();
        SQLiteDatabase db = open();
        try {
            for (int i = 0; i < root.length(); i++) {
                JSONObject parent = root.optJSONObject(i);
                Cursor c = db.rawQuery("SELECT title, href FROM TOC WHERE productID = ? AND parent1 = ? ORDER BY position",
                        new String[]{productID, parent.optString("TITLE")});
                JSONArray list = new JSONArray();
                while (c.moveToNext()) {
                    list.put(tocEntry(c.getString(0), c.getString(1)));
                }
                c.close();
                if (list.length() > 0) {
                    children.put(parent, list);
                }
            }
            return children;
        } catch (JSONException e) {
            return children;
        } finally {
            db.close();
        }
    }

    private static JSONObject tocEntry(String title, String href) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("TITLE", title);
        entry.put("HREF", href);
        return entry;
    }

    /**
     * Printed page labels by 0-based spine index, where the search data gives a label other than
     * the page's own id. Pages without one are labelled by the caller.
     */
    public synchronized HashMap<String, String> getPageLabels(String productID) {
        // Keys are the 0-based spine index as stored text and values are the bookMarkId. Rows
        // whose bookMarkId equals the page's own spineRef are skipped, and only the first row met
        // for an index is kept. For example, a row ("4", "iv", "p5") gives {"4": "iv"}, while
        // ("4", "p5", "p5") adds nothing.
        HashMap<String, String> labels = new HashMap<String, String>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT spineIndex, bookMarkId FROM SearchData WHERE productID = ? AND bookMarkId IS NOT NULL"
                    + " AND bookMarkId != '' AND (spineRef IS NULL OR bookMarkId != spineRef)", new String[]{productID});
            while (c.moveToNext()) {
                if (!labels.containsKey(c.getString(0))) {
                    labels.put(c.getString(0), c.getString(1));
                }
            }
            return labels;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /**
     * 0-based index (as text) of the page with the printed label {@code label}; a plain number n
     * without a label of its own means the n-th page. "-1" when nothing matches.
     */
    public synchronized String getPageNumber(String productID, String label) {
        // Returns a 0-based index, unlike getPageNumberTOC, which returns the printed label or a
        // 1-based number.
        if (label == null) {
            return "-1";
        }
        String typed = label.trim();
        HashMap<String, String> labels = getPageLabels(productID);
        // Labels are compared without regard to case after trimming, so typing "IV" finds {"4":
        // "iv"} and returns "4". If two pages share a label, which one is found depends on the
        // HashMap's iteration order.
        for (Map.Entry<String, String> entry : labels.entrySet()) {
            if (entry.getValue().trim().equalsIgnoreCase(typed)) {
                return entry.getKey();
            }
        }
        try {
            // With no matching label, the typed number n becomes index n - 1, so "12" gives "11";
            // "0" gives "-1", the same value returned when nothing matches.
            int number = Integer.parseInt(typed);
            return String.valueOf(number - 1);
        } catch (NumberFormatException e) {
            return "-1";
        }
    }

    /** Printed label of the page that holds {@code href} (a TOC entry), "" if not in the spine. */
    public synchronized String getPageNumberTOC(String productID, String href) {
        int index = -1;
        // The fragment is cut off so the whole file is matched: "text/ch1.xhtml#sec2" becomes
        // "text/ch1.xhtml".
        String file = href == null ? "" : (href.contains("#") ? href.substring(0, href.indexOf('#')) : href);
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT s.spineIndex, c.href FROM Spine s JOIN Content c ON c.productID = s.productID AND c.contentID = s.idref"
                    + " WHERE s.productID = ? ORDER BY s.spineIndex", new String[]{productID});
            while (c.moveToNext()) {
                String pageHref = c.getString(1);
                // The names match when they are equal or when one ends with "/" plus the other,
                // which covers a folder prefix on either side. The first match in spine order
                // wins.
                if (pageHref != null && (pageHref.equals(file) || file.endsWith("/" + pageHref) || pageHref.endsWith("/" + file))) {
                    index = c.getInt(0);
                    break;
                }
            }
        } finally {
            if (c != null) c.close();
            // The connection is closed before getPageLabels, which opens its own.
            db.close();
        }
        if (index < 0) {
            return "";
        }
        String label = getPageLabels(productID).get(String.valueOf(index));
        // Falls back to the 1-based page number: spine index 6 with no label gives "7".
        return label != null ? label : String.valueOf(index + 1);
    }

    /** 0-based index (as text) of the spine entry {@code spineId}, "-1" if none. */
    public synchronized String getPageNumberForResources(String productID, String spineId) {
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT spineIndex FROM Spine WHERE productID = ? AND idref = ?", new String[]{productID, spineId});
            // The index is 0-based; with several rows for the same idref, the first one the cursor
            // returns is used.
            return c.moveToFirst() ? String.valueOf(c.getInt(0)) : "-1";
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    public synchronized boolean isSMILPresent(String productID) {
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            // True as soon as the book has any content item of the SMIL media type.
            c = db.rawQuery("SELECT contentID FROM Content WHERE productID = ? AND type = ?", new String[]{productID, "application/smil+xml"});
            return c.moveToFirst();
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    public synchronized ArrayList<SearchDATFileDataBean> getProductSearchDataAll(String productID) {
        // spineIndex is stored as TEXT, so it is cast for ordering; otherwise "10" would sort
        // before "9".
        return querySearch("SELECT bodyText, bookMarkId, pageRef, spineIndex, spineRef, tag FROM SearchData WHERE productID = ?"
                + " ORDER BY CAST(spineIndex AS INTEGER)", new String[]{productID});
    }

    /** Rows whose text contains {@code text}, ignoring case ("\%" and "\_" stand for a literal % and _). */
    public synchronized ArrayList<SearchDATFileDataBean> getProductSearchData(String productID, String text) {
        return querySearch("SELECT bodyText, bookMarkId, pageRef, spineIndex, spineRef, tag FROM SearchData WHERE productID = ?"
                + " AND bodyText LIKE ? ESCAPE '\\' ORDER BY CAST(spineIndex AS INTEGER)", new String[]{productID, "%" + text + "%"});
    }

    /**
     * Not synchronized itself; both callers are, so it runs under the instance lock. The column
     * indexes follow the SELECT order shared by both callers.
     */
    private ArrayList<SearchDATFileDataBean> querySearch(String sql, String[] args) {
        ArrayList<SearchDATFileDataBean> rows = new ArrayList<SearchDATFileDataBean>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                SearchDATFileDataBean bean = new SearchDATFileDataBean();
                bean.setBodyText(c.getString(0));
                bean.setBookMarkId(c.getString(1));
                bean.setPageRef(c.getString(2));
                bean.setSpineIndex(c.getString(3));
                bean.setSpineRef(c.getString(4));
                bean.setTag(c.getString(5));
                rows.add(bean);
            }
            return rows;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    /**
     * Quiz hotspots of a page: contents of type "quiz" stored for the page's spine entry, keyed by
     * their id. Empty when the book has none.
     */
    public synchronized Map<String, ContentInfo> getQuizDataForPage(String productID, String spineIdref, String href) {
        LinkedHashMap<String, ContentInfo> quizzes = new LinkedHashMap<String, ContentInfo>();
        SQLiteDatabase db = open();
        Cursor c = null;
        try {
            // A row qualifies when its type contains "quiz", its content id starts with
            // spineIdref, and no longer spine idref is also a prefix of that id. With spine pages
            // "p1" and "p10", "p1_quiz" belongs to p1, but "p10_quiz" is left to p10. A spine
            // idref exactly equal to the content id does not exclude it.
            c = db.rawQuery("SELECT contentID, href, type FROM Content WHERE productID = ? AND type LIKE ?"
                    + " AND substr(contentID, 1, length(?)) = ? AND NOT EXISTS (SELECT 1 FROM Spine s"
                    + " WHERE s.productID = Content.productID AND length(s.idref) > length(?) AND s.idref != Content.contentID"
                    + " AND substr(Content.contentID, 1, length(s.idref)) = s.idref)",
                    new String[]{productID, "%quiz%", spineIdref, spineIdref, spineIdref});
            while (c.moveToNext()) {
                ContentInfo info = new ContentInfo();
                info.setContentID(c.getString(0));
                info.setHref(c.getString(1));
                info.setType(c.getString(2));
                info.setProductID(productID);
                // The LinkedHashMap keeps the cursor's row order; a repeated content id keeps its
                // first position but takes the later row's values.
                quizzes.put(c.getString(0), info);
            }
            return quizzes;
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }
}
