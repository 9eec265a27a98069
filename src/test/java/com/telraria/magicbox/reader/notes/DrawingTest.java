package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** A drawing made with the drawing tool is saved with the page, then erased and the erase saved. */
public class DrawingTest extends ReaderNotesTestBase {

    private static final String STROKE = "[{\"c\":\"#43a047\",\"w\":3,\"a\":1,\"p\":[[10,10],[50,60]]}]";

    private static void yes() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
    }

    /** Save in the tool: the app asks the page whether the drawing changed, the page says yes and hands its drawing over. */
    private static void saveOnPage(ReaderFragment fragment, ReaderWebInterface page, String data) {
        fragment.editTool.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        page.callBackDrawingStatus(true);
        yes();
        page.getDrawingData(data, String.valueOf(fragment.pageIndex), "600", "800");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject stored(ReaderLaunchActivity reader) {
        return reader.mreadOfflineDBHandler.getDrawingsDataForProduct(BOOK, PersistenceManager.getLoginDetails("userName"), 0);
    }

    @Test
    public void drawingIsSavedThenErasedAll() {
        ReaderLaunchActivity reader = openBook();
        ReaderFragment fragment = awaitPage(reader, 0);
        pageLoads(reader);
        await(() -> reader.isOnTapNoteEnabled()); // the page's load has been handled
        ReaderWebInterface page = page(fragment);

        shadowOf(reader).clickMenuItem(R.id.action_reader_drawing_tool);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fragment.editTool.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(lastScript(fragment), lastScript(fragment).contains("freeHandPenDrawing"));
        saveOnPage(fragment, page, STROKE);
        assertEquals(STROKE, stored(reader).optString("data"));

        // Erase all: the app asks the page whether there is a drawing, then clears the canvas.
        fragment.editTool.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fragment.erasorBtn.performClick();
        fragment.eraseAll.performClick();
        assertTrue(lastScript(fragment), lastScript(fragment).startsWith("javascript:checkPageHasDrawing("));
        page.pageHasDrawing(true);
        yes();
        saveOnPage(fragment, page, "null");
        JSONObject erased = stored(reader);
        assertTrue(String.valueOf(erased), erased == null || "delete".equals(erased.optString("action")));
    }
}
