/*
 * Downloads a product zip over HTTP from the local server, unpacks it with the app's UnZipper into
 * a fresh temporary folder, then drives EPubExtractor directly. setContentStructuture must run
 * first: it returns an untyped list read here by position and fills tocContentInfo, which
 * setTOCforePub reads. The fixed-layout test then checks TOC, page HTML and search data. The
 * encrypted test shows pages stay unreadable without the product key and decrypt with it.
 */
package com.telraria.magicbox.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.library.LibraryTestBase;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Reading downloaded books: the package, spine, TOC, pages and search data, encrypted pages. */
public class EPubExtractorTest extends LibraryTestBase {

    /** Downloads a product zip from the stand-in server and unzips it as the app does; returns the folder. */
    private static String unzipped(String id) throws Exception {
        // Each call gets its own temporary folder, so tests never share unpacked files.
        File dir = Files.createTempDirectory("books").toFile();
        File zip = new File(dir, id + ".zip");
        URL url = new URL("http://127.0.0.1:8089/content/download/" + id + "/" + id + ".zip?productid=" + id
                + "&token=" + server.tokenFor("student1") + "&downloadStatus=START");
        try (InputStream in = url.openStream(); FileOutputStream out = new FileOutputStream(zip)) {
            // transferTo copies the whole response into the zip file before it is unpacked.
            in.transferTo(out);
        }
        // The destination needs its trailing slash, since the folder path is joined with entry
        // names.
        assertTrue(new UnZipper(zip.getPath(), dir.getPath() + "/").unzip());
        return dir.getPath() + "/";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fixedLayoutBookGivesSpinePagesTocAndReadAloud() throws Exception {
        String dir = unzipped("1001");
        EPubExtractor extractor = new EPubExtractor(dir + "1001.zip", dir, "1001");
        // The first argument tells whether the book unpacked into 1001/OPS; the empty key fits an
        // unencrypted book.
        ArrayList<Object> result = extractor.setContentStructuture(new File(dir + "1001/OPS").exists(), "");
        // The list is read by position: slot 0 maps spine ids to page info, slot 1 holds spine
        // order, and slot 2 is false here but true once a key is given.
        HashMap<String, ContentInfo> content = (HashMap<String, ContentInfo>) result.get(0);
        ArrayList<String> spine = (ArrayList<String>) result.get(1);
        assertEquals("[page1, page2, page3, page4]", spine.toString());
        assertFalse((Boolean) result.get(2));
        assertEquals("none", result.get(3));
        assertEquals("-epub-media-overlay-active", result.get(7));
        ContentInfo page1 = content.get("page1");
        assertEquals("smil/page1.smil", page1.getSmilFileName());
        assertEquals(600, (int) page1.getPageWidth());
        assertTrue(page1.getBaseURL().endsWith("/1001/OPS/"));

        // The TOC comes from tocContentInfo, which setContentStructuture filled, so this must run
        // after it.
        ArrayList<Object> toc = extractor.setTOCforePub(extractor.tocContentInfo);
        JSONArray root = (JSONArray) toc.get(0);
        assertEquals(3, root.length());
        // Slot 1 maps each root TOC entry to its children; the second entry's first child points
        // at the #lamp anchor in page2.
        JSONArray storm = ((HashMap<JSONObject, JSONArray>) toc.get(1)).get(root.getJSONObject(1));
        assertEquals("page2.xhtml#lamp", storm.getJSONObject(0).getString("HREF"));

        // Loads page1's markup into its ContentInfo, where getHtmlContent then finds the opening
        // text.
        extractor.setHTMLPageContent(page1, false, true, "1001");
        assertTrue(page1.getHtmlContent().contains("A little lighthouse"));
        ArrayList<SearchDATFileDataBean> search = extractor.setContentStructureForSearch(true, "1001");
        // The third search entry carries spine index "2", so indices count from zero in spine
        // order.
        assertEquals("2", search.get(2).getSpineIndex());
    }

    @Test
    public void encryptedPagesOpenOnlyWithTheProductKey() throws Exception {
        String dir = unzipped("1002");
        // A null zip path makes the extractor read the already unpacked folder.
        EPubExtractor locked = new EPubExtractor(null, dir, "1002");
        locked.setContentStructuture(false, "");
        ContentInfo chapter = new ContentInfo();
        chapter.setHref("text/chapter1.xhtml");
        locked.setHTMLPageContent(chapter, false, false, "1002");
        // Without the key, the encrypted chapter's content stays null.
        assertNull(chapter.getHtmlContent());

        EPubExtractor extractor = new EPubExtractor(null, dir, "1002");
        // Given the product key, slot 2 of the result is true.
        assertTrue((Boolean) extractor.setContentStructuture(false, "SeedsKey-1002-aX9q").get(2));
        extractor.setHTMLPageContent(chapter, false, false, "1002");
        // The decrypted page begins with markup rather than cipher bytes.
        assertTrue(chapter.getHtmlContent().startsWith("<"));
        // Search text is taken from the decrypted pages, so it is non-empty only with the key.
        assertTrue(extractor.setContentStructureForSearch(false, "1002").get(0).getBodyText().length() > 0);
    }
}
