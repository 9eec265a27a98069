/*
 * Signs a user in, builds the home screen from the intent that sign-in started, and signs out from
 * its menu. It then checks that the stored login is gone but the user name is kept for the form,
 * that a fresh start opens the login screen, and that back there finishes it.
 */
package com.telraria.magicbox.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign out from the home screen returns to sign-in with the stored login gone; back there leaves the app. */
public class SignOutTest extends SignInTestBase {

    @Test
    public void signOutForgetsTheLoginAndBackLeaves() {
        StartAndSignInTest.signIn((LoginActivity) startApp(null), "student2", "Sprout#3");
        Activity home = Robolectric.buildActivity(HomeActivity.class, awaitStarted(HomeActivity.class)).setup().get();
        assertTrue(PersistenceManager.isLoginDetailsPresent(app()));

        // The menu click runs the home activity's own sign-out handling, which starts the login
        // screen awaited on the next line.
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        Activity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();

        assertFalse(PersistenceManager.isLoginDetailsPresent(app()));
        // After sign-out the token reads back as an empty string, not null.
        assertEquals("", PersistenceManager.getLoginDetails("token"));
        assertEquals("student2", ((EditText) login.findViewById(R.id.activity_login_editText_UserName)).getText().toString());

        // Clearing the recorded starts lets the next start be judged alone; with no stored login
        // it must open LoginActivity.
        started.clear();
        assertEquals(LoginActivity.class, startApp(null).getClass());

        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
