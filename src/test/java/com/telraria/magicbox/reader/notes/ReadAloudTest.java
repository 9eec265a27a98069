package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Read aloud plays the SMIL audio, highlights each word span, turns the page and reads on. */
public class ReadAloudTest extends ReaderNotesTestBase {

    @Test
    public void readAloudHighlightsWordsAndReadsOnIntoTheNextPage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ReaderLaunchActivity reader = openBook();
        reader.cbAutoManual.setChecked(true); // "turn page automatically", before read aloud is started
        ReaderFragment first = awaitPage(reader, 0);
        pageLoads(reader);
        awaitFollowUp(first);
        // a page without read aloud, reached as from the contents while nothing is read, stays in view
        ReaderFragment morning = awaitPage(reader, 2);
        pageLoads(reader);
        awaitFollowUp(morning);
        assertEquals(2, reader.pager.getCurrentItem());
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
        // the turned page is read on: its first span (1.8 s), then its second
        ReaderFragment next = reader.getCurrentFragment();
        pageLoads(reader);
        await(() -> "javascript:HighlightText('w5',2);".equals(lastScript(next)));
        // the first page's players are released once the turned page has its own
        Collection<MediaPlayer> live = ReflectionHelpers.<Map<String, MediaPlayer>>getField(reader.getSmilAudioPlayer(), "mpMap").values();
        for (MediaPlayer player : players) {
            assertTrue(live.contains(player) || shadowOf(player).getState() == ShadowMediaPlayer.State.END);
        }
    }

    @Test
    public void readAloudReadsOnIntoAKeptPageAndStopsOnASwipeToOne() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        ReaderLaunchActivity reader = openBook();
        reader.cbAutoManual.setChecked(true);
        reader.setSwitchHighLightIsChecked(true);
        ReaderFragment first = awaitPage(reader, 0);
        pageLoads(reader);
        ReaderFragment second = awaitPage(reader, 1);
        pageLoads(reader);
        // back on page 1: the pager keeps both pages loaded, so neither reports a load again
        assertSame(first, awaitPage(reader, 0));
        reader.bookSMILMenuBtn.performClick();
        await(() -> reader.getCurrentFragment() == second);
        await(() -> "javascript:HighlightText('w4',2);".equals(lastScript(second)));
        reader.pager.setCurrentItem(0); // the reader swipes back while page 2 is read
        idle(100);
        assertNull(reader.getSmilAudioPlayer());
        assertEquals("Play", ReaderLaunchActivity.smilTextView.getText().toString());
    }

    /** Waits for the page load's follow-up (ReaderWebInterface, 900 ms later), which adds the drawing layer last. */
    private static void awaitFollowUp(ReaderFragment page) {
        await(() -> String.valueOf(lastScript(page)).startsWith("javascript:addFabricJS"));
    }
}
