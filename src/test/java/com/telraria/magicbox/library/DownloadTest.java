package com.telraria.magicbox.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

/** Download, update and archive, background downloads. */
public class DownloadTest extends LibraryTestBase {

    private static NativeReaderDatabaseHandler readerDb() {
        return NativeReaderDatabaseHandler.getInstance(app());
    }

    @Test
    public void aBookDownloadsUnzipsAndIsExtractedWithItsReaderTheme() {
        signInToHome("student1", "Lighthouse#1", true);
        tile("1001").bookDownloadImageView.performClick();
        awaitExtracted("1001");

        assertTrue(new File(AppConstants.ProductLocation + "1001/OPS/page1.xhtml").exists());
        assertFalse(new File(AppConstants.ProductLocation + "1001.zip").exists());
        assertEquals(Arrays.asList("page1", "page2", "page3", "page4"), readerDb().getSpineData("1001"));
        assertEquals("false", readerDb().getBookInfoData("1001").getRenderType());
        // the book's reader theme came along in the background
        waitFor(() -> readerDb().checkForThemeExists(book("1001").readerThemeId));
        assertTrue(new File(AppConstants.themeZipPath + book("1001").readerThemeId + "/readertheme.json").exists());
    }

    @Test
    public void anInterruptedDownloadResumesAndTheEncryptedBookIsRead() throws Exception {
        signInToHome("student1", "Lighthouse#1", true);
        // the part of the package a broken download left behind
        byte[] head = new byte[2000];
        URL url = new URL("http://127.0.0.1:8089/content/download/1002/1002.zip?productid=1002&token="
                + server.tokenFor("student1") + "&downloadStatus=START");
        try (InputStream in = url.openStream()) {
            assertEquals(head.length, in.readNBytes(head, 0, head.length));
        }
        new File(AppConstants.ProductLocation).mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppConstants.ProductLocation + "1002.zip")) {
            out.write(head);
        }
        book("1002").progress = 30;
        tile("1002").bookDownloadImageView.performClick();
        awaitExtracted("1002");

        // pages are encrypted with the product key: their text is found only after decryption
        assertTrue(readerDb().getProductSearchDataAll("1002").get(0).getBodyText().toLowerCase().contains("seed"));
    }

    @Test
    public void anUpdateReplacesTheProductAndArchiveRemovesIt() throws Exception {
        signInToHome("student1", "Lighthouse#1", true);
        tile("2004").bookDownloadImageView.performClick();
        awaitExtracted("2004");
        File game = new File(book("2004").productLocalPath + "index.html");
        assertTrue(game.exists());

        // a newer version is on the server and must be installed
        settleLoading();
        File marker = new File(game.getParentFile(), "old-version");
        assertTrue(marker.createNewFile());
        assertTrue(game.setLastModified(0));
        // marked on the product as the app stored it: the app's own writes of the install, on their threads,
        // reload the pending version from the database into the entry they write, even after it is extracted
        waitFor(() -> DBConstants.dbHelper.getBookData("2004").isProductExtracted());
        BookData installed = DBConstants.dbHelper.getBookData("2004");
        installed.newContentVersion = "0";
        // an optional update may be declined: "Not now" opens the installed copy
        installed.forceUpdate = "false";
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // earlier screens
        }
        LibraryFragment.prodAccess.productAccessedFor(installed, -2);
        waitFor(() -> UIUtil.dialog != null && UIUtil.dialog.isShowing());
        UIUtil.dialog.findViewById(R.id.buttonNegative).performClick();
        assertFalse(UIUtil.dialog.isShowing());
        assertEquals(ProductLaunchActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        installed.forceUpdate = "true";
        // what a tap on the tile does for an extracted product with another version on the server
        LibraryFragment.prodAccess.productAccessedFor(installed, -2);
        waitFor(() -> UIUtil.dialog != null && UIUtil.dialog.isShowing());
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
        // the old copy is archived (the marker goes with it), and the new one is downloaded and written anew
        waitFor(() -> !marker.exists() && game.lastModified() > 0);
        awaitExtracted("2004");

        tile("2004").bookDownloadImageView.performClick();
        waitFor(() -> UIUtil.dialog != null && UIUtil.dialog.isShowing());
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> book("2004").productLocalPath == null && readerDb().getBookInfoData("2004") == null);
        assertFalse(game.exists());
    }

    @Test
    public void thumbnailsDownloadInTheBackground() {
        signInToHome("student1", "Lighthouse#1", true);
        for (String id : AppConstants.viewIds) {
            waitFor(() -> new File(AppConstants.productThumbnailLibraryPath + id + AppConstants.pngExtension).exists());
        }
        assertTrue(tile("1001").bookThumbnailImageView.getDrawable() != null);
    }
}
