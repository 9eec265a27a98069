/*
 * Checks the shelf that signInToHome fills: tile text, the sort buttons, a filter and its
 * clearing, and the teacher's class/teacher toggle. The shared state read throughout is the
 * ordered id list in AppConstants.viewIds. The sort checks compare it with a copy sorted by the
 * expected comparator. The filter test builds FilterListActivity from the intent the home screen
 * started for a result, then hands the finished screen's result to the library fragment itself
 * through deliverResult.
 */
package com.telraria.magicbox.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.filters.fragments.FilterListFragment;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Shelf, sort, filters, class / teacher resources. */
public class ShelfTest extends LibraryTestBase {

    @Test
    public void shelfShowsTheProductsWithTheirTiles() {
        signInToHome("student1", "Lighthouse#1", true);

        assertTrue(AppConstants.viewIds.contains("1001"));
        // tile rebinds and scrolls to the holder first, so the text read here is for the current
        // entry.
        assertEquals("The Little Lighthouse", tile("1001").bookTitleTextView.getText().toString());
        assertEquals("By Mara Quill", tile("1001").bookAuthorTextView.getText().toString());
        // an external tool shows its text button instead of the download button
        assertEquals(app().getString(R.string.text_lti_tool), tile("2010").mPssPssxTextView.getText().toString());
    }

    @Test
    public void eachSortKeyReordersTheShelf() {
        signInToHome("student1", "Lighthouse#1", true);
        LibraryFragment.mTitleButton.performClick();
        // Title order ignores case: a copy sorted by lower-cased name must match viewIds exactly.
        assertSorted(Comparator.comparing(id -> book(id).bookName.toLowerCase()));
        LibraryFragment.mThemeButton.performClick();
        // Theme order sorts by productOrder and breaks ties by lower-cased name.
        assertSorted(Comparator.comparing((String id) -> book(id).productOrder)
                .thenComparing(id -> book(id).bookName.toLowerCase()));
        // The chosen sort is kept as a code in AppConstants.SORTING, and theme leaves 4 while
        // recent leaves 3.
        assertEquals(4, AppConstants.SORTING);
        LibraryFragment.mRecentbutton.performClick();
        assertEquals(3, AppConstants.SORTING);
    }

    private static void assertSorted(Comparator<String> order) {
        // Sorting a copy matters, since sorting viewIds in place would make the comparison pass
        // whatever the shelf order was.
        List<String> expected = new ArrayList<>(AppConstants.viewIds);
        expected.sort(order);
        assertEquals(expected, AppConstants.viewIds);
    }

    @Test
    public void aFilterNarrowsTheShelfAndClearingBringsItBack() {
        HomeActivity home = signInToHome("student1", "Lighthouse#1", true);
        // The unfiltered display ids are taken before any filter, to compare against after Clear
        // All.
        List<String> all = DBConstants.dbHelper.getDisplayProductIds();
        LibraryFragment.mFilterButton.performClick();
        // The intent the home screen started for a result is taken from its shadow, and the filter
        // screen is built from it by hand.
        FilterListActivity filters = Robolectric.buildActivity(FilterListActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().visible().get();
        // the "Subject" group, value "Science"
        FilterListFragment groups = (FilterListFragment) filters.getSupportFragmentManager().findFragmentById(R.id.item_list);
        // The group's row is found by title, so a change in group order doesn't misdirect the
        // click.
        groups.getListView().performItemClick(null, indexOf(groups, "Subject"), 0);
        // Idling lets the chosen group's values fill the grid before a cell is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView values = filters.findViewById(R.id.grid_view);
        // Child 1 is the second cell of the values grid.
        values.getChildAt(1).findViewById(R.id.textView_filter_textButton).performClick();
        filters.findViewById(R.id.buttonApplyFilter).performClick();
        // The result goes back with request code 2 on both rounds.
        deliverResult(home, filters, 2);
        // Compared as sets, since the filter decides which products remain, not their order.
        assertEquals(new HashSet<>(Arrays.asList("1002", "2002")), new HashSet<>(AppConstants.viewIds));

        LibraryFragment.mFilterButton.performClick();
        filters = Robolectric.buildActivity(FilterListActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().visible().get();
        filters.findViewById(R.id.buttonClearAll).performClick();
        deliverResult(home, filters, 2);
        // Clear All must bring back every id the shelf had before filtering.
        assertEquals(new HashSet<>(all), new HashSet<>(AppConstants.viewIds));
    }

    private static int indexOf(FilterListFragment groups, String title) {
        // A linear scan of the adapter; a missing title throws, so a renamed group fails with its
        // name.
        for (int i = 0; i < groups.getListAdapter().getCount(); i++) {
            if (title.equals(groups.getListAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError("no filter group " + title);
    }

    private static void deliverResult(HomeActivity home, Activity finished, int requestCode) {
        // Apply and Clear All must finish the filter screen, otherwise it has set no result to
        // deliver.
        assertTrue(finished.isFinishing());
        // The finished screen's result code and intent go straight to the library fragment,
        // followed by an idle to apply them.
        LibraryFragment.fragment.onActivityResult(requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void teacherTogglesBetweenClassAndTeacherResources() {
        signInToHome("teacher1", "Harbour#2", true);
        assertTrue(AppConstants.viewIds.contains("1001"));

        LibraryFragment.mTeacher.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // AppConstants.RESOURCE records the toggle: 2 for teacher resources, 0 for class
        // resources.
        assertEquals(2, AppConstants.RESOURCE);
        assertTrue(AppConstants.viewIds.contains("3001"));
        assertFalse(AppConstants.viewIds.contains("1001"));
        // The two toggles exclude each other, so choosing teacher unchecks class.
        assertFalse(LibraryFragment.mClass.isChecked());

        LibraryFragment.mClass.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, AppConstants.RESOURCE);
        assertTrue(AppConstants.viewIds.contains("1001"));
    }
}
