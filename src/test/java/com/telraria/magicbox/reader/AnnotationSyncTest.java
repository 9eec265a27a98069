package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;

import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A bookmark made in the reader is pushed to the server when the book closes (syncannotation), and
 * fetched back (getannotation, WS 23) into a reader whose local copy is gone.
 */
public class AnnotationSyncTest extends ReaderTestBase {

    @Test
    public void annotationsAreSyncedToAndFetchedFromTheServer() throws Exception {
        ReaderLaunchActivity reader = openBook("1001");
        pageLoads(reader);
        reader.getCurrentFragment().leftPageBookmark.performClick();
        String id = reader.bookmarksDict.values().iterator().next().getString("transactionId");

        readerController.pause().stop().destroy(); // closing the book pushes the pending annotations
        await(() -> serverAnnotations().contains(id));

        // a new device: nothing local, the reader fetches the user's annotations when it opens
        ReadOfflineDatabaseHandler.getInstance(app()).deleteAnnotations("student1", "1001");
        ReaderLaunchActivity again = Robolectric.buildActivity(ReaderLaunchActivity.class, reader.getIntent()).setup().get();
        await(() -> again.bookmarksDict.size() == 1);
        assertEquals(id, again.bookmarksDict.values().iterator().next().getString("transactionId"));
    }

    private static String serverAnnotations() {
        try (InputStream in = new URL("http://127.0.0.1:8089/services/mread/annotation/getannotation?content_id=1001"
                + "&userName=student1&tenant=brightwood").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
