/*
 * Opens the table of contents and the all-pages grid from the reader's bottom bar. It checks that
 * each one moves the pager to the chosen page and finishes. The contents check renders group 2
 * straight from the adapter and clicks its row layout. The grid check first lays the window out at
 * 1280 x 2400, then measures only the RecyclerView at 100 px wide and fires a global layout so the
 * column count is worked out again.
 */
package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.AllPagesActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.adapters.AllPagesRecyclerViewHolders;

import org.junit.Test;

/** The table of contents and the all-pages view list the book and jump to a page. */
public class ContentsAndAllPagesTest extends ReaderTestBase {

    @Test
    public void contentsAndAllPagesJumpToAPage() {
        ReaderLaunchActivity reader = openBook("1001");
        pageLoads(reader);

        reader.findViewById(R.id.btn_toc).performClick();
        TOCActivity toc = open(TOCActivity.class);
        ExpandableListView list = toc.findViewById(R.id.expandableListView);
        // The list is measured and the main looper idled before the adapter is read, so the
        // activity's views are in place.
        layout(list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // "Morning" is on page 3
        android.view.View morning = list.getExpandableListAdapter().getGroupView(2, false, null, list);
        assertEquals("Morning", ((TextView) morning.findViewById(R.id.readerListHeader)).getText().toString());
        assertEquals("3", ((TextView) morning.findViewById(R.id.readerListPage)).getText().toString());
        // The label 3 is one-based while the pager is zero-based, so this tap should land on item
        // 2.
        morning.findViewById(R.id.linearLayout).performClick();
        assertTrue(toc.isFinishing());
        assertEquals(2, reader.pager.getCurrentItem());

        reader.findViewById(R.id.btn_all_pages).performClick();
        AllPagesActivity allPages = open(AllPagesActivity.class);
        RecyclerView grid = allPages.findViewById(R.id.recycler_view_library);
        layout(grid);
        // The grid has one item for each page of the four-page book.
        assertEquals(4, grid.getAdapter().getItemCount());
        // after a change to a view narrower than one column (split screen) the grid keeps one column
        allPages.onConfigurationChanged(allPages.getResources().getConfiguration());
        // Only the grid is measured, 100 px wide, and then a global layout is dispatched so that
        // any layout listener sees the narrow width. The expected span count is 1.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2400, android.view.View.MeasureSpec.EXACTLY));
        grid.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid is laid out again at full size so a view holder exists for position 1. Tapping
        // its thumbnail moves the pager to item 1.
        layout(grid);
        ((AllPagesRecyclerViewHolders) grid.findViewHolderForAdapterPosition(1)).twoPageThumbContainer.performClick();
        assertTrue(allPages.isFinishing());
        assertEquals(1, reader.pager.getCurrentItem());
    }
}
