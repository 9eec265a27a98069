package com.telraria.magicbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import java.io.File;

import org.junit.Test;

/** The library filled after signing in. */
public class LibraryLoadTest extends HomeTestBase {

    @Test
    public void refusedLicenceFillsLibraryFromMyResourcesWithThumbnails() {
        signInHome("student1", "Lighthouse#1");

        assertEquals(781, AppConstants.LICENSE_KEYCODE);
        // My Resources show on the first screen, under the library's second toggle.
        settle(() -> AppConstants.viewIds.contains("3001"));
        assertFalse(AppConstants.viewIds.contains("3101")); // inside folder 3100
        for (String id : new String[] {"3001", "3002", "3003", "3100"}) {
            assertTrue(id, AppConstants.viewIds.contains(id));
            assertTrue(id, thumbnail(id).exists());
            assertEquals(2, SqliteHandler.getInstance(app()).getBookData(id).isAvlToTeachers);
        }
    }

    @Test
    public void grantedLicenceFillsCatalogueAndRemovesExpiredProductNoLongerAssigned() {
        signInHome("student1", "Lighthouse#1");

        // The state a granted licence leaves (set by test code only): code 200 and the products assigned.
        AppConstants.LICENSE_KEYCODE = 200;
        assign("1001", "1002", "1003");
        HomeActivity.homePresenter.callProductCatalogueWebService();
        LibraryFragment.mClass.performClick();
        settle(() -> AppConstants.viewIds.contains("1003"));
        for (String id : new String[] {"1001", "1002", "1003"}) {
            assertNotNull(id, SqliteHandler.getInstance(app()).getBookData(id));
            assertTrue(id, thumbnail(id).exists());
        }
        settleLoading();

        // 1003 is expired; once it is no longer assigned the next load removes it.
        assign("1001", "1002");
        HomeActivity.homePresenter.callProductCatalogueWebService();
        settle(() -> SqliteHandler.getInstance(app()).getBookData("1003") == null);
        assertNotNull(SqliteHandler.getInstance(app()).getBookData("1001"));
        settleLoading();

        // An assigned id that the catalogue no longer holds does not stop the load.
        assign("1001", "9999");
        HomeActivity.homePresenter.callProductCatalogueWebService();
        assertTrue(loading());
        settleLoading();
    }

    private static File thumbnail(String id) {
        return new File(AppConstants.productThumbnailLibraryPath + id + AppConstants.pngExtension);
    }
}
