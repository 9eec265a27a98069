package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.time.Duration;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J34: read aloud plays the SMIL audio, highlights each word span and turns the page. */
public class ReadAloudTest extends ReaderNotesTestBase {

    @Test
    public void readAloudHighlightsWordsAndTurnsThePage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        ReaderLaunchActivity reader = openBook();
        ReaderFragment fragment = awaitPage(reader, 0);
        pageLoads(reader);
        assertEquals(3, fragment.smilxmlParser.getSmilTagsSize());

        reader.setSwitchHighLightIsChecked(true); // the reader's "highlight word" switch is on
        reader.bookSMILMenuBtn.performClick();
        assertEquals("javascript:HighlightText('w1',1);", lastScript(fragment));
        assertEquals("Pause", ReaderLaunchActivity.smilTextView.getText().toString());
        // each clip is 1.2 s: the next span follows, and after the last one the page turns
        await(() -> "javascript:HighlightText('w2',1);".equals(lastScript(fragment)));
        await(() -> reader.getCurrentFragment().pageIndex == 1);
    }

    /** Issue 12 (5): after a search, two highlights, a note, a drawing and a teacher recording on page 2, read aloud on page 1 plays on. */
    @Test
    public void readAloudPlaysOnAfterSearchNotesDrawingAndRecordingInTheSameSession() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        ReaderLaunchActivity reader = openBook();
        awaitPage(reader, 0);
        pageLoads(reader);

        // search "lamp" and open the result (page 2)
        shadowOf(reader).clickMenuItem(R.id.action_reader_search);
        idle(100);
        ReaderSearchFragment search = (ReaderSearchFragment) reader.getSupportFragmentManager().findFragmentByTag("ReaderSearch");
        EditText field = (EditText) search.getView().findViewById(R.id.search);
        field.setText("lamp");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.searchResults.size() > 0);
        idle(100);
        layout(search.searchRecyclerView);
        search.searchRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_list_bg).performClick();
        idle(300);
        ReaderFragment page2 = awaitPage(reader, 1);
        pageLoads(reader);
        await(() -> reader.isOnTapNoteEnabled());
        ReaderWebInterface page = page(page2);

        // two highlights and a note on selected text, picked from the selection menu
        IntConsumer select = item -> reader.getWindow().getDecorView().startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem i) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        }).getMenu().performIdentifierAction(item, 0);
        select.accept(ReaderConstants.KEY_HIGHLIGHT);
        page.saveHighlight("0,9,/4/2,/4/2,2", "One night", "");
        select.accept(ReaderConstants.KEY_HIGHLIGHT);
        page.saveHighlight("10,22,/4/2,/4/2,2", "a storm came", "");
        select.accept(ReaderConstants.KEY_NOTES);
        ReaderAddNoteActivity note = Robolectric.buildActivity(ReaderAddNoteActivity.class, awaitStarted(ReaderAddNoteActivity.class)).setup().get();
        ((EditText) note.findViewById(R.id.editText_note)).setText("Why a lamp?");
        note.findViewById(R.id.button_note_save).performClick();
        page.saveNote("30,35,/4/2,/4/2,2", "Why%20a%20lamp%3F", "");

        // a drawing, saved
        shadowOf(reader).clickMenuItem(R.id.action_reader_drawing_tool);
        idle(1100);
        page2.editTool.performClick();
        idle(1100);
        page2.editTool.performClick();
        idle(1100);
        page.callBackDrawingStatus(true);
        idle(1100);
        UIUtil.dialog.findViewById(R.id.buttonPositive).performClick();
        page.getDrawingData("[{\"c\":\"#43a047\",\"w\":3,\"a\":1,\"p\":[[10,10],[50,60]]}]", "1", "600", "800");
        idle(0);

        // a teacher recording, recorded and submitted
        page.contentNoteEventHandler("cn2008");
        Robolectric.buildActivity(ContentNotesRecordingActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get()
                .findViewById(R.id.recording_start).performClick();
        CheckBox record = (CheckBox) reader.audioRecPopupWindow.getContentView().findViewById(R.id.startStopRecordChkBox);
        record.performClick();
        idle(2000);
        record.performClick();
        idle(0);
        reader.audioPlayerPopupWindow.getContentView().findViewById(R.id.submitRecButton).performClick();

        // back to page 1 and read aloud at once: the page's load is followed up (ReaderWebInterface, 900 ms later)
        // while the first span plays
        ReaderFragment fragment = awaitPage(reader, 0);
        pageLoads(reader);
        reader.setSwitchHighLightIsChecked(true);
        reader.bookSMILMenuBtn.performClick();
        assertEquals("javascript:HighlightText('w1',1);", lastScript(fragment));
        await(() -> "javascript:HighlightText('w2',1);".equals(lastScript(fragment)));
        await(() -> reader.getCurrentFragment().pageIndex == 1);
    }
}
