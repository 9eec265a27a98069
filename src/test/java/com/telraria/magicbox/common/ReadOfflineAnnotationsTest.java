/*
 * Runs a highlight and a note through ReadOfflineDatabaseHandler on the annotations database that
 * each test copies fresh. The highlight is inserted locally, read back per product and user,
 * listed for upload, confirmed by a server answer, then replaced by the server's download. The
 * length of getAnnotationsData tracks the pending rows at each step: one after the local insert,
 * none after confirmation or download.
 */
package com.telraria.magicbox.common;

import static org.junit.Assert.assertEquals;

import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Annotation sync on annotations.sqlite as shipped: local highlight, upload, server confirmation, download. */
public class ReadOfflineAnnotationsTest extends CommonDataTestBase {

    /**
     * Builds one annotation as the app stores it. The user name is capitalised here while the
     * queries use lower case, and they still find the rows.
     */
    private static JSONObject highlight(String transactionId, String text) throws Exception {
        return new JSONObject()
                .put("transactionId", transactionId)
                .put("userName", "Mia.Reader")
                .put("content_id", "1001")
                .put("object_id", "4")
                .put("type_id", "2")
                .put("body_text", text)
                .put("action", "insert")
                .put("creationDate", "2025-01-02 09:00:00")
                .put("modifyDate", "2025-01-02 09:00:00");
    }

    @Test
    public void localHighlightIsUploadedConfirmedAndReplacedByTheServerCopy() throws Exception {
        ReadOfflineDatabaseHandler db = ReadOfflineDatabaseHandler.getInstance(app);

        db.insertHighlightForProductAndUser(highlight("g1_100", "the lamp"), new JSONArray());
        JSONArray shown = db.getHighlightsDataForProduct("1001", "mia.reader", 0);
        assertEquals(1, shown.length());
        assertEquals("the lamp", shown.getJSONObject(0).getString("body_text"));

        // not yet on the server: offered for upload
        JSONArray pending = db.getAnnotationsData();
        assertEquals(1, pending.length());
        assertEquals("g1_100", pending.getJSONObject(0).getString("transactionId"));

        // the server confirms it (syncannotation answer)
        db.updateDirtyStatus("{\"object\":[{\"code\":200,\"transactionId\":\"g1_100\",\"dirty\":true}]}");
        assertEquals(0, db.getAnnotationsData().length());

        // download: the confirmed rows are replaced by the server's list
        db.deleteAnnotations("Mia.Reader", "1001");
        assertEquals(0, db.getHighlightsDataForProduct("1001", "mia.reader", 0).length());
        JSONObject server = new JSONObject().put("code", 200).put("object", new JSONArray()
                .put(highlight("g1_100", "the lamp"))
                .put(highlight("g1_200", "the sea").put("object_id", "7").put("modifyDate", "2025-01-03 08:00:00")));
        // The whole response string is handed over, and rows inserted this way count as already on
        // the server, so none becomes pending.
        db.insertAnnotations(server.toString());

        // With sort argument 3 the rows come as g1_100 then g1_200, while argument 0, below, puts
        // the later modifyDate first.
        JSONArray downloaded = db.getHighlightsDataForProduct("1001", "mia.reader", 3);
        assertEquals(2, downloaded.length());
        assertEquals("g1_100", downloaded.getJSONObject(0).getString("transactionId"));
        assertEquals("g1_200", downloaded.getJSONObject(1).getString("transactionId"));
        assertEquals(0, db.getAnnotationsData().length());
        // default order: last modified first (the server's modifyDate is kept)
        assertEquals("g1_200", db.getHighlightsDataForProduct("1001", "mia.reader", 0).getJSONObject(0).getString("transactionId"));
    }

    @Test
    public void aNoteWithAnApostropheIsSavedAndEdited() throws Exception {
        ReadOfflineDatabaseHandler db = ReadOfflineDatabaseHandler.getInstance(app);

        // The apostrophe checks that text containing a quote survives both the insert and the
        // update. Note type 12 is given in the object and again as the third argument.
        db.insertNoteForProductAndUser(highlight("n1_100", "Tom's lamp").put("type_id", "12"), new JSONArray(), "12");
        assertEquals("Tom's lamp", db.getNotesDataForProduct("1001", "mia.reader", 0).getJSONObject(0).getString("body_text"));

        // The update finds the note by its transactionId n1_100 and replaces its body text.
        db.updateNoteForProductAndUser(highlight("n1_100", "Tom's bright lamp").put("type_id", "12"));
        assertEquals("Tom's bright lamp", db.getNotesDataForProduct("1001", "mia.reader", 0).getJSONObject(0).getString("body_text"));
    }
}
