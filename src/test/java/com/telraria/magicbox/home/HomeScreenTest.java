/*
 * Signs in and checks what the home screen leaves in the app's shared statics: the licence alert
 * text, the library fragment, the bottom tabs and the list of visible product ids. The search part
 * waits until the library lists product 3001, opens the search box, types a title and expects the
 * visible ids to narrow to that one product. Closing the search must then clear the search text
 * and widen the list again.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.View;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import java.util.Collections;

import org.junit.Test;

/** The home screen after signing in, with its tabs, search box and the licence message. */
public class HomeScreenTest extends HomeTestBase {

    @Test
    public void homeShowsTabsLicenceMessageAndSearchesTheLibrary() {
        HomeActivity home = signInHome("student1", "Lighthouse#1");

        // The licence server refuses (781): the home screen says so.
        assertEquals(AppUtil.getErrorMessage(781), alertText());
        // The fragment is read from a static, so this shows only that the last created instance is
        // attached.
        assertTrue(LibraryFragment.fragment.isAdded());
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        Menu menu = tabs.getMenu();
        for (int id : new int[] {R.id.navigation_library, R.id.navigation_homework, R.id.navigation_notifications,
                R.id.navigation_assessments}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // The activity also keeps in a static flag that the bottom menu is shown.
        assertTrue(HomeActivity.visibleBottomMenu);

        // Searching before the library has loaded would filter an empty list, so the test waits
        // for a known id first.
        settle(() -> AppConstants.viewIds.contains("3001"));
        home.findViewById(R.id.searchImageButton).performClick();
        assertTrue(HomeActivity.searchView.isOpen());
        // The query is set without submitting; the flag and the single remaining id show that the
        // filter ran on the typed text.
        HomeActivity.searchView.setQuery("Reading Log", false);
        assertTrue(HomeActivity.isTextAvailableOnSearch);
        assertEquals(Collections.singletonList("3001"), AppConstants.viewIds);

        HomeActivity.searchView.closeSearch();
        assertEquals("", AppConstants.searchText);
        // More than one id afterwards shows that closing restored the unfiltered list instead of
        // keeping the single match.
        assertTrue(AppConstants.viewIds.size() > 1);
    }
}
