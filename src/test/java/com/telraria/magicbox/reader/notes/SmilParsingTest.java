/*
 * Checks SMILXMLParser against the book's two page files and against a small nested file written
 * to a temporary file. The asserts cover entry counts, span ids, audio paths, clip times in
 * milliseconds and stop flags. Each test builds its own parser, so no parsed state passes between
 * the two tests.
 */
package com.telraria.magicbox.reader.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.reader.smil.AudioTag;
import com.telraria.magicbox.reader.smil.ParTag;
import com.telraria.magicbox.reader.smil.SMILXMLParser;
import com.telraria.magicbox.reader.smil.SeqTag;
import com.telraria.magicbox.reader.smil.TextTag;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Read-aloud rests on SMILXMLParser: entries, clip times, the second page's index, play-on. */
public class SmilParsingTest {

    /**
     * A relative path, so it resolves against the directory the tests run from; the page files are
     * the book content that the stub server serves.
     */
    private static final String SMIL_DIR = "stubs/server/content/books/little-lighthouse/OPS/smil/";

    @Test
    public void twoPagesParseIntoParEntriesWithSpanAudioAndPlayOn() {
        SMILXMLParser parser = new SMILXMLParser();
        parser.parseSMILXMl(new File(SMIL_DIR + "page1.smil"), true);
        // Page 2 is parsed with false after page 1 with true. The asserts expect its two entries
        // to follow page 1's three, starting at index 3, for 5 in all.
        parser.parseSMILXMl(new File(SMIL_DIR + "page2.smil"), false);
        // The stop flags asserted below are read only after this call has run over both pages'
        // entries.
        parser.setStopAudioVariable();

        assertEquals(5, parser.getSmilTagsSize());
        assertEquals(3, parser.getSeconPageSMILIndex());
        ParTag first = (ParTag) parser.getSmilElement(0);
        assertEquals("w1", ((TextTag) first.getEventList().get(0)).getSpanId());
        AudioTag audio = (AudioTag) first.getEventList().get(1);
        assertEquals("audio/page1.mp3", audio.getPath());
        assertEquals(0, audio.getBeginTime());
        assertEquals(1200, audio.getEndTime());
        // 1.2s ends where the next clip begins: play on; page 1's last clip is followed by page 2 at 0s: stop.
        assertFalse(audio.isToStopAudio());
        assertTrue(((AudioTag) ((ParTag) parser.getSmilElement(2)).getEventList().get(1)).isToStopAudio());
    }

    @Test
    public void nestedSeqAndParKeepTheirChildren() throws Exception {
        File smil = File.createTempFile("nested", ".smil");
        try (FileOutputStream out = new FileOutputStream(smil)) {
            out.write(("<smil><body><seq><par><text src=\"p.xhtml#a\"/><audio src=\"../audio/x.mp3\" clipBegin=\"2.5s\" clipEnd=\"4\"/></par>"
                    + "<seq><par><text src=\"p.xhtml#b\"/></par></seq></seq></body></smil>").getBytes(StandardCharsets.UTF_8));
        }
        SMILXMLParser parser = new SMILXMLParser();
        parser.parseSMILXMl(smil, true);

        assertEquals(1, parser.getSmilTagsSize());
        SeqTag seq = (SeqTag) parser.getSmilElement(0);
        ParTag par = (ParTag) seq.getEventList().get(0);
        assertEquals(2, par.getEventList().size());
        AudioTag audio = (AudioTag) par.getEventList().get(1);
        // clipBegin "2.5s" gives 2500 ms, and the bare "4" in clipEnd is also read as seconds,
        // giving 4000 ms.
        assertEquals(2500, audio.getBeginTime());
        assertEquals(4000, audio.getEndTime());
        SeqTag inner = (SeqTag) seq.getEventList().get(1);
        assertEquals("b", ((TextTag) ((ParTag) inner.getEventList().get(0)).getEventList().get(0)).getSpanId());
        smil.delete();
    }
}
