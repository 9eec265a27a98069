package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A highlight, a note and a sticky note made on a page, listed in My Notes, edited and deleted. */
public class NotesTest extends ReaderNotesTestBase {

    private ReaderLaunchActivity reader;

    /** Picks an item of the text-selection menu, as a user does after selecting text on the page. */
    private void select(int itemId) {
        android.view.ActionMode mode = reader.getWindow().getDecorView().startActionMode(new android.view.ActionMode.Callback() {
            public boolean onCreateActionMode(android.view.ActionMode m, android.view.Menu menu) { return true; }
            public boolean onPrepareActionMode(android.view.ActionMode m, android.view.Menu menu) { return false; }
            public boolean onActionItemClicked(android.view.ActionMode m, android.view.MenuItem item) { return false; }
            public void onDestroyActionMode(android.view.ActionMode m) { }
        });
        assertTrue(mode.getMenu().performIdentifierAction(itemId, 0));
    }

    private ReaderAddNoteActivity editor(Intent intent) {
        return Robolectric.buildActivity(ReaderAddNoteActivity.class, intent).setup().get();
    }

    private void save(ReaderAddNoteActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.editText_note)).setText(text);
        editor.findViewById(R.id.button_note_save).performClick();
    }

    /** Opens My Notes from the bottom bar and shows a tab (1 highlights, 2 notes); returns the rows. */
    private int rows(int tab) {
        reader.findViewById(R.id.btn_my_notes).performClick();
        open(MyNotesTabsActivityTemp.class);
        MyNotesTabsActivityTemp.dynamicButtons[tab].performClick();
        return MyNotesTabsActivityTemp.listView.getAdapter().getCount();
    }

    /** The My Notes row of the note on the selected text (type 3). */
    private int textNoteRow() throws Exception {
        return "3".equals(reader.annoArray.getJSONObject(0).optString("type_id")) ? 0 : 1;
    }

    /** Taps a My Notes row; the reader then opens the note editor. */
    private ReaderAddNoteActivity openRow(int row) {
        MyNotesTabsActivityTemp.listView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return editor(awaitStarted(ReaderAddNoteActivity.class));
    }

    @Test
    public void highlightNoteAndStickyNoteAreSavedListedEditedAndDeleted() throws Exception {
        reader = openBook();
        ReaderFragment fragment = awaitPage(reader, 0);
        pageLoads(reader);
        ReaderWebInterface page = page(fragment);

        // Highlight: the selection menu asks the page for it, the page reports the selection.
        select(ReaderConstants.KEY_HIGHLIGHT);
        assertEquals("javascript:createHighlight();", lastScript(fragment));
        String highlightId = reader.toUpdateHighlightObj.getString("transactionId");
        page.saveHighlight("0,10,/4/2,/4/2,1", "Once upon", "");
        assertEquals(1, rows(1));

        // Note on the selected text: an empty note is refused, a written one goes to the page.
        select(ReaderConstants.KEY_NOTES);
        ReaderAddNoteActivity add = editor(awaitStarted(ReaderAddNoteActivity.class));
        save(add, "  ");
        assertEquals(app().getString(R.string.native_reader_empty_note), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        save(add, "Why a lighthouse?");
        assertTrue(add.isFinishing());
        assertEquals("javascript:createNote('Why%20a%20lighthouse%3F');", lastScript(fragment));
        page.saveNote("11,20,/4/2,/4/2,1", "Why%20a%20lighthouse%3F", "");

        // Sticky note: once the page has loaded, a tap on the Add Note item places it and opens the editor.
        await(() -> reader.isOnTapNoteEnabled());
        reader.findViewById(R.id.btn_add_note).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        save(editor(awaitStarted(ReaderAddNoteActivity.class)), "Look at the lamp");
        assertEquals(1, fragment.onTapNotesArray.length());
        assertEquals(2, rows(2));

        // Edit the text note from My Notes, then delete it and the highlight.
        ReaderAddNoteActivity edit = openRow(textNoteRow());
        assertEquals("Why a lighthouse?", ((EditText) edit.findViewById(R.id.editText_note)).getText().toString());
        save(edit, "Ships need light");
        assertEquals(2, rows(2));
        assertTrue(reader.annoArray.toString().contains("Ships need light"));
        openRow(textNoteRow()).findViewById(R.id.button_note_delete).performClick();
        assertEquals(1, rows(2));

        reader.toUpdateHighlightObj = null;
        page.showHighlight(highlightId);
        editor(awaitStarted(ReaderAddNoteActivity.class)).findViewById(R.id.button_note_delete).performClick();
        assertEquals(0, rows(1));
    }
}
