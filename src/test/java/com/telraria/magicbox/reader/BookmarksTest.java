/*
 * Drives a bookmark through its whole life on book 1001. The test turns to the second page and
 * taps that page's bookmark toggle. It then finds the bookmark as the only My Notes row and taps
 * the row to jump back. A second tap on the toggle removes the bookmark. The page is reloaded
 * through pageLoads before that second tap because the toggle belongs to the current page
 * fragment.
 */
package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import org.junit.Test;

/** A page bookmark is added, listed in My Notes (a row tap goes to its page) and removed. */
public class BookmarksTest extends ReaderTestBase {

    @Test
    public void aBookmarkIsAddedListedAndRemoved() {
        ReaderLaunchActivity reader = openBook("1001");
        reader.pager.setCurrentItem(1);
        // setCurrentItem switches pages asynchronously, so the test waits until the current
        // fragment reports pageIndex 1, the zero-based index of the second page.
        await(() -> reader.getCurrentFragment() != null && reader.getCurrentFragment().pageIndex == 1);
        pageLoads(reader);
        reader.getCurrentFragment().leftPageBookmark.performClick();
        assertEquals(1, reader.bookmarksDict.size());

        // Returning to page 0 first means the later jump from the My Notes row shows up as a
        // change back to item 1.
        reader.pager.setCurrentItem(0);
        idle(100);
        reader.findViewById(R.id.btn_my_notes).performClick();
        MyNotesTabsActivityTemp myNotes = open(MyNotesTabsActivityTemp.class);
        idle(600);
        assertEquals(1, MyNotesTabsActivityTemp.listView.getAdapter().getCount());
        // Row 0 is the single bookmark. Tapping it should close My Notes and put the pager back on
        // item 1.
        MyNotesTabsActivityTemp.listView.performItemClick(null, 0, 0);
        idle(600);
        assertEquals(1, reader.pager.getCurrentItem());
        assertTrue(myNotes.isFinishing());

        pageLoads(reader);
        reader.getCurrentFragment().leftPageBookmark.performClick();
        assertTrue(reader.bookmarksDict.isEmpty());
    }
}
