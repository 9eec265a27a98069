/*
 * Opens the notes test book and waits for page index 1. It checks that the page's content notes
 * become hotspots in the page markup, and that each note, triggered through the page interface's
 * contentNoteEventHandler, starts the right activity. tap reads the next started activity from the
 * application's shadow. Each call's intent must therefore be taken in order for the following
 * check to see the matching one.
 */
package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesTextActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Each kind of content note on page 2 of the book opens its viewer when its hotspot is tapped. */
public class ContentNotesTest extends ReaderNotesTestBase {

    /**
     * Plays the page script's call for a hotspot tap and returns the intent it started.
     * getNextStartedActivity removes that intent from the queue, and a note that starts nothing
     * fails with its id in the message.
     */
    private Intent tap(ReaderWebInterface page, String transactionId) {
        page.contentNoteEventHandler(transactionId);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue(transactionId + " opened nothing", next != null);
        return next;
    }

    @Test
    public void eachContentNoteOpensItsViewer() {
        ReaderLaunchActivity reader = openBook();
        ReaderFragment fragment = awaitPage(reader, 1);
        ReaderWebInterface page = page(fragment);
        // the shell asks for the page; its notes become hotspots calling contentNoteHandler(id)
        String html = pageLoads(reader);
        assertTrue(html.contains("<div id= \"cn2001\""));
        // each hotspot takes its own rule's place, not that of cn2001, whose id is a prefix of its own
        assertTrue(html.contains("<div id= \"cn2002\" style=\"z-index: 11111; position: absolute;top:120px; left:520px"));
        assertTrue(html.contains("contentNoteHandler(this.id);"));

        Intent text = tap(page, "cn2001");
        assertEquals(ContentNotesTextActivity.class.getName(), text.getComponent().getClassName());
        // The text note's intent is started as a real activity so its view shows the note text.
        ContentNotesTextActivity textNote = Robolectric.buildActivity(ContentNotesTextActivity.class, text).setup().get();
        assertEquals("Lighthouses warn ships away from rocks.",
                ((TextView) textNote.findViewById(R.id.textView_no_caption)).getText().toString());

        assertEquals(ContentNotesImageActivity.class.getName(), tap(page, "cn2002").getComponent().getClassName());
        assertEquals(ProductAudioActivity.class.getName(), tap(page, "cn2003").getComponent().getClassName());
        assertEquals(ProductVideoActivity.class.getName(), tap(page, "cn2004").getComponent().getClassName());
        Intent link = tap(page, "cn2005");
        assertEquals(WebLinksActivity.class.getName(), link.getComponent().getClassName());
        // A link note carries its URL in the LoadUrl extra, the same key used for links tapped in
        // the page.
        assertEquals("http://127.0.0.1:8089/pages/lighthouses.html", link.getStringExtra("LoadUrl"));
        Intent doc = tap(page, "cn2006");
        // A document note is checked by the end of its data URI rather than by component, with the
        // intent itself as the failure message.
        assertTrue(String.valueOf(doc), String.valueOf(doc.getData()).endsWith("docs/keeper-log.pdf"));
        Intent recording = tap(page, "cn2008");
        assertEquals(ContentNotesRecordingActivity.class.getName(), recording.getComponent().getClassName());
        // The recording limit arrives as the string extra record_limit.
        assertEquals("2", recording.getStringExtra("record_limit"));
    }
}
