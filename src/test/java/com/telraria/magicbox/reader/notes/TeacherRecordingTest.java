/*
 * Drives a teacher recording on page 2 of the book from end to end. The page bridge opens content
 * note cn2008, and the recording screen opens the record popup. Two clicks on the record box, two
 * seconds apart, make a recording, and submitting it marks it PENDING in both the reader's map and
 * the annotations database. RECORD_AUDIO is granted first, and every media source reports a 2 s
 * length.
 */
package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.CheckBox;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A teacher recording is recorded, played and submitted (a class of its own: the reader posts work that must not reach another test). */
public class TeacherRecordingTest extends ReaderNotesTestBase {

    @Test
    public void teacherRecordingIsRecordedPlayedAndSubmitted() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ReaderLaunchActivity reader = openBook();
        ReaderFragment fragment = awaitPage(reader, 1);
        ReaderWebInterface page = page(fragment);
        pageLoads(reader);

        // Called as the page's script would call it. The reader then starts the recording screen,
        // which the next line builds from the next started activity.
        page.contentNoteEventHandler("cn2008");
        ContentNotesRecordingActivity recording = Robolectric.buildActivity(ContentNotesRecordingActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        recording.findViewById(R.id.recording_start).performClick();
        assertTrue(reader.audioRecPopupWindow.isShowing());

        CheckBox record = reader.audioRecPopupWindow.getContentView().findViewById(R.id.startStopRecordChkBox);
        record.performClick();
        // The first click starts recording and the second stops it, with the main looper advanced
        // 2 s between them. idle() then runs the posted work before the player popup is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.audioPlayerPopupWindow.isShowing());
        // Read before submitting, so the last assert can check that the stored status did not
        // start with PENDING until the submit. String.valueOf turns a null status into "null".
        String status = AudioAnnotationsDBHandler.getInstance(reader).getResourceStatus("hs2008");

        CheckBox play = reader.audioPlayerPopupWindow.getContentView().findViewById(R.id.playPauseChkBox);
        play.performClick();

        reader.audioPlayerPopupWindow.getContentView().findViewById(R.id.submitRecButton).performClick();
        assertEquals("PENDING", reader.teacherRecDataMap.get("hs2008").getStatus());
        assertFalse(reader.audioPlayerPopupWindow.getContentView().findViewById(R.id.submitRecButton).isEnabled());
        assertTrue(reader.teacherRecDataMap.get("hs2008").getFileLocalPath().endsWith(".3gp"));
        assertFalse(status, String.valueOf(status).startsWith("PENDING"));
        assertTrue(AudioAnnotationsDBHandler.getInstance(reader).getResourceStatus("hs2008").startsWith("PENDING"));
    }
}
