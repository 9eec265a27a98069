/*
 * Checks the home screen's sync button. After the stored notifications are cleared, a click must
 * show the progress overlay at once and fetch notifications again. The sync must end with no
 * alert, product 3001 still assigned and in the library, and no animation left on the sync button.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Test;

/** The sync button runs the sign-in chain again and fills the library anew. */
public class SyncTest extends HomeTestBase {

    @Test
    public void syncFetchesNotificationsAgainAndKeepsTheLibrary() {
        HomeActivity home = signInHome("student1", "Lighthouse#1");
        UIUtil.dismissDialog();
        // With the stored notifications cleared first, their return can only come from the sync.
        PersistenceManager.resetNotificationsData(app());

        home.findViewById(R.id.syncImageButton).performClick();
        // Checked right after the click, before the looper runs, so the overlay must be shown
        // during the click itself.
        assertTrue(loading());
        settle(() -> PersistenceManager.getNotificationsData() != null);
        settleLoading();

        assertNull(alertText());
        // Without a licence the library is filled again from My Resources.
        assertTrue(MagicBoxApp.loginDetails.getAssignedBookIds().contains("3001"));
        assertTrue(AppConstants.bookDataDictionary.containsKey("3001"));
        assertNull(HomeActivity.syncImageButton.getAnimation());
    }
}
