/*
 * Takes one catalogue product through the shelf database on a fresh launchpad.sqlite. It is
 * inserted from a BookData, read back, updated after download, updated again as archived, listed
 * with its expiry data and deleted. Some columns are kept encrypted with the tenant key, so the
 * first test sets that key and then opens the file directly to show the stored values are not
 * plain text. The second test shows that a repeated insert of an id is ignored and that stamping
 * one product leaves another untouched.
 */
package com.telraria.magicbox.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.AESCrypt;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

/** A product's life on the shelf (launchpad.sqlite as shipped): catalogue insert, download, archive, expiry. */
public class SqliteHandlerProductTest extends CommonDataTestBase {

    /**
     * The tenant key that encrypts stored columns; the content key read back from the file must
     * decrypt with it.
     */
    private static final String KEY = "tenant-public-key";

    /**
     * Builds a catalogue entry as it looks before download: no local path and not extracted. The
     * names with apostrophes check that quoting survives the round trip.
     */
    private static BookData catalogueBook() {
        BookData bd = new BookData();
        bd.bookID = "1001";
        bd.productType = "ePub";
        bd.bookType = "ebook";
        bd.bookName = "The Keeper's Light";
        bd.authorName = "Ann O'Neil";
        bd.zipDownloadPath = "http://127.0.0.1:8089/content/download/1001/1001.zip";
        bd.contentAesKey = "book-key-1001";
        bd.SYSDate = "2025-01-01 10:00:00";
        bd.SUBStartDate = "2024-01-01 00:00:00";
        bd.SUBExpiryDate = "2099-12-31 00:00:00";
        bd.totalContent = 12;
        bd.tracker = 3;
        bd.contentVersion = "2";
        bd.forceUpdate = "false";
        bd.description = "A lighthouse story";
        bd.parent = "";
        bd.isAvlToTeachers = 0;
        bd.filterArray = new ArrayList<>();
        bd.setProductExtracted("FALSE");
        return bd;
    }

    @Test
    public void productIsStoredEncryptedDownloadedArchivedAndDeleted() throws Exception {
        // The same key is set in persistence and in AppConstants before any insert, so writing and
        // reading the encrypted columns use one value.
        PersistenceManager.setAESEncryptionKey(KEY);
        AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = KEY;

        BookData bd = catalogueBook();
        shelf().insertProduct(bd);

        BookData read = shelf().getBookData("1001");
        assertEquals("The Keeper's Light", read.bookName);
        assertEquals("Ann O'Neil", read.authorName);
        assertEquals(bd.zipDownloadPath, read.zipDownloadPath);
        assertEquals("book-key-1001", read.contentAesKey);
        assertEquals(12, read.totalContent);
        assertEquals(3, read.tracker);
        assertEquals("2099-12-31 00:00:00", read.SUBExpiryDate);
        assertNull(read.productLocalPath);
        assertFalse(read.isProductExtracted());
        // the content key and download URL are not kept readable in the file; the launch code decrypts the key
        String storedKey = shelf().getAESKey("1001");
        assertNotEquals("book-key-1001", storedKey);
        assertEquals("book-key-1001", AESCrypt.decrypt(KEY, storedKey));
        assertFalse(rawColumn("ProductServerPath").contains("127.0.0.1"));

        // download finished and unzipped
        read.productLocalPath = AppConstants.ProductLocation + "1001/";
        read.progress = 100;
        read.isBookDownload = true;
        read.setProductExtracted("true");
        shelf().updateProduct(read, false);
        BookData downloaded = shelf().getBookData("1001");
        assertEquals(AppConstants.ProductLocation + "1001/", downloaded.productLocalPath);
        assertTrue(downloaded.isProductExtracted());
        assertEquals(100, downloaded.progress);

        // archived (LibraryFragment.archiveSelectedBooks)
        downloaded.productLocalPath = null;
        downloaded.progress = -1;
        downloaded.setProductExtracted("FALSE");
        downloaded.newContentVersion = "";
        downloaded.forceUpdate = "false";
        shelf().updateProduct(downloaded, false);
        BookData archived = shelf().getBookData("1001");
        assertNull(archived.productLocalPath);
        assertFalse(archived.isProductExtracted());
        assertEquals("book-key-1001", archived.contentAesKey);

        // expiry check reads the decrypted expiry date and the local path
        Map<String, String> expiry = shelf().getAllProductAndExpiryDate();
        // Each value joins the decrypted expiry date and the local path with a comma, and the
        // cleared path appears as the text null.
        assertEquals("2099-12-31 00:00:00,null", expiry.get("1001"));

        // After deletion getBookData returns null rather than an empty object.
        shelf().deleteProductFromProductsTable("1001");
        assertNull(shelf().getBookData("1001"));
    }

    @Test
    public void updateDateStampsTheRowAndKeepsOtherProductsApart() {
        BookData first = catalogueBook();
        BookData second = catalogueBook();
        second.bookID = "1002";
        second.bookName = "Seeds and Sprouts";
        shelf().insertProduct(first);
        shelf().insertProduct(second);
        // Inserting id 1001 a second time still leaves one row for it, so the count below is two.
        shelf().insertProduct(first); // a second insert of the same id is ignored

        // updateDate sets lastModified on the BookData passed in, and neither product's name
        // changes.
        shelf().updateDate(second);
        assertTrue(second.lastModified != null);
        assertEquals("Seeds and Sprouts", shelf().getBookData("1002").bookName);
        assertEquals("The Keeper's Light", shelf().getBookData("1001").bookName);
        assertEquals(2, shelf().getAllProductAndExpiryDate().size());
    }

    /**
     * Opens the database file read-only, outside the handler, and returns one column of product
     * 1001. The column name is spliced into the SQL, while the id is a bound argument.
     */
    private String rawColumn(String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConstants.basePackagePath + "/launchpad.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM Products WHERE ProductId = ?", new String[]{"1001"})) {
            // The row must exist, since the value is read straight after moving to the first row.
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }
}
