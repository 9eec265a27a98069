/*
 * Switches company-name sign-in on before each test and off after it, so later tests in other
 * classes run with the bundled tenant. One test types a known name and expects the tenant details
 * to be stored before the sign-in screen starts. The other types an unknown name and expects the
 * server's message, an emptied field and the stored flag still off.
 */
package com.telraria.magicbox.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.CompanyNameActivity;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** An app that signs in with a company name asks for it first and finds the tenant (WS 34). */
public class CompanyNameTest extends SignInTestBase {

    @Before
    public void signInWithCompanyName() {
        AppConstants.iSLoginWithCompanyName = true;
    }

    @After
    public void bundledTenant() {
        AppConstants.iSLoginWithCompanyName = false;
    }

    @Test
    public void companyNameFindsItsTenantThenSignIn() {
        Activity screen = startApp(null);
        assertTrue(screen instanceof CompanyNameActivity);

        next(screen, "Harbor Valley Schools");
        awaitStarted(LoginActivity.class);

        // These values are read back from storage, so they must come from the lookup answer rather
        // than from the typed name.
        assertEquals("harborvalley", PersistenceManager.getTenantDetails("tenantName"));
        assertEquals("harborvalley-android", PersistenceManager.getTenantDetails("appId"));
        assertTrue(PersistenceManager.getLoginWithCompanyName(app()));
    }

    @Test
    public void unknownCompanyShowsServerMessageAndClearsField() {
        Activity screen = startApp(null);
        next(screen, "Nowhere High");
        await("an alert", () -> alertText() != null);

        assertEquals("No school or company named \"Nowhere High\" was found.", alertText());
        assertEquals("", ((EditText) screen.findViewById(R.id.editText_companyName)).getText().toString());
        // A failed lookup must leave company-name sign-in unrecorded.
        assertFalse(PersistenceManager.getLoginWithCompanyName(app()));
    }

    private static void next(Activity screen, String companyName) {
        ((EditText) screen.findViewById(R.id.editText_companyName)).setText(companyName);
        screen.findViewById(R.id.companyname_button_next).performClick();
    }
}
