/*
 * Opens book 1001 and checks the first page, a page turn and the go-to-page field. Page text comes
 * from pageLoads, which plays the page script's calls into Java. Go-to-page is driven by setting
 * mGoPageNumber and sending IME_ACTION_GO, then idling so the pager change and any alert are
 * processed.
 */
package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;

import org.junit.Test;

/** A downloaded book opens on its first page in its theme, pages turn, go-to-page reaches a page. */
public class OpenBookTest extends ReaderTestBase {

    @Test
    public void aBookOpensTurnsPagesAndGoesToAPage() {
        ReaderLaunchActivity reader = openBook("1001");
        // openBook must leave the reader registered in the static readerLaunchActivity field and
        // the theme table filled.
        assertSame(reader, ReaderLaunchActivity.readerLaunchActivity);
        assertFalse(ReaderThemeParser.themeDict.isEmpty());
        assertEquals(4, reader.adapter.getCount());
        assertEquals(0, reader.getCurrentFragment().pageIndex);
        assertTrue(pageLoads(reader).contains("A little lighthouse"));
        // The page field is filled after the page loads, so the test polls for "1" instead of
        // checking it at once.
        await(() -> "1".equals(reader.mGoPageNumber.getText().toString()));

        reader.pager.setCurrentItem(1);
        await(() -> reader.getCurrentFragment() != null && reader.getCurrentFragment().pageIndex == 1);
        assertTrue(pageLoads(reader).contains("One night a storm came."));

        // the page the user types is reached; one past the last page is refused and the field restored
        reader.mGoPageNumber.setText("3");
        reader.mGoPageNumber.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle(400);
        assertEquals(2, reader.pager.getCurrentItem());
        assertTrue(pageLoads(reader).contains("the sea was calm"));
        // The book has four pages, so 5 is one past the last. The pager stays on item 2 and the
        // field goes back to the last accepted value, 3.
        reader.mGoPageNumber.setText("5");
        reader.mGoPageNumber.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle(400);
        assertEquals(2, reader.pager.getCurrentItem());
        assertEquals(reader.getString(R.string.native_reader_invalid_page_num), alertText());
        assertEquals("3", reader.mGoPageNumber.getText().toString());
    }
}
