/*
 * Runs the reader's search on book 1001 from the toolbar menu, first for a word the book lacks and
 * then for one it holds. find types into the search field and sends IME_ACTION_SEARCH. It then
 * blocks the test thread until the search's background thread posts to the fragment's handler.
 * Finally it idles the main looper so the posted work reaches the results list.
 */
package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;

import org.junit.Test;

/** Search finds a word on the pages that hold it, and nothing for a word the book lacks. */
public class SearchTest extends ReaderTestBase {

    @Test
    public void searchFindsAWordAndGoesToItsPage() {
        ReaderLaunchActivity reader = openBook("1001");
        pageLoads(reader);
        shadowOf(reader).clickMenuItem(R.id.action_reader_search);
        idle(100);
        ReaderSearchFragment search = (ReaderSearchFragment) reader.getSupportFragmentManager().findFragmentByTag("ReaderSearch");

        find(search, "volcano");
        assertEquals(0, search.searchResults.size());
        assertEquals(View.VISIBLE, search.noSearchContentTextView.getVisibility());

        find(search, "lamp");
        assertTrue(search.searchResults.size() > 0);
        // The first result's spine index is "1", and tapping that result moves the pager to item
        // 1.
        assertEquals("1", search.searchResults.get(0).getSpineIndex());
        // The recycler view is laid out so a view holder exists for position 0 before it is looked
        // up.
        layout(search.searchRecyclerView);
        search.searchRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_list_bg).performClick();
        idle(300);
        assertEquals(1, reader.pager.getCurrentItem());
    }

    private static void find(ReaderSearchFragment search, String word) {
        EditText field = search.getView().findViewById(R.id.search);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the search runs on its own thread and ends by signalling this handler
        long end = System.currentTimeMillis() + 20000;
        // hasMessages(0) checks for a pending message with what 0 without consuming it, so the
        // later idle still delivers it.
        while (!search.highlightSearchResultOnPageHandler.hasMessages(0)) {
            assertTrue("search timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(100);
    }
}
