/*
 * Drives the app under Robolectric from a cold start. startApp opens the first screen, and started
 * records the class name of each activity launched, in order. signIn fills and submits the login
 * form, and the sign-out test reuses it. The tests show a known user reaching home and being
 * remembered, a wrong password leaving the user on the login screen, and the login button tracking
 * both fields. A separate test feeds a tenant XML document straight to the SAX parser and reads
 * back the TenantManager singleton it fills.
 */
package com.telraria.magicbox.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.activities.Splash;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/** Start, sign in with user name and password (tenant from the bundled configuration), provider buttons as the tenant settings leave them. */
public class StartAndSignInTest extends SignInTestBase {

    @Test
    public void newUserStartReachesSignInWithBundledServer() {
        Activity screen = startApp(null);

        // A new user passes only through the splash, so exactly two starts are recorded, in this
        // order.
        assertEquals(Arrays.asList(Splash.class.getName(), LoginActivity.class.getName()), started);
        // With nothing stored yet, the web constants already point at the server from the bundled
        // configuration.
        assertEquals("http://127.0.0.1:8089", MagicBoxApp.getAppInstance().getWebConstantInstance().getBASE_URL());
        for (int row : new int[] {R.id.activity_login_linearLayout_login_clever, R.id.activity_login_linearLayout_login_class_link,
                R.id.activity_login_linearLayout_login_saml, R.id.activity_login_linearLayout_login_google_class_room}) {
            // Each sign-in provider row is hidden, as the tenant settings in effect leave them.
            assertEquals(View.GONE, screen.findViewById(row).getVisibility());
        }
    }

    @Test
    public void knownUserReachesHomeAndNextStartGoesStraightHome() {
        // The sign-in answer arrives asynchronously, so the test waits for the home activity
        // before reading the persisted user name.
        signIn((LoginActivity) startApp(null), "student1", "Lighthouse#1");
        awaitStarted(HomeActivity.class);
        assertEquals("student1", PersistenceManager.getLoginDetails("userName"));
        assertTrue(PersistenceManager.isLoginDetailsPresent(app()));

        // Forgetting the earlier starts leaves only the second launch in the list, which must go
        // from splash straight to home.
        started.clear();
        launch(null);
        follow();
        awaitStarted(HomeActivity.class);
        assertEquals(Arrays.asList(Splash.class.getName(), HomeActivity.class.getName()), started);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() {
        LoginActivity login = (LoginActivity) startApp(null);
        signIn(login, "student1", "not-the-password");
        // The server's reply is asynchronous, so the test polls until an alert is shown before
        // reading its text.
        await("an alert", () -> alertText() != null);

        assertEquals(app().getString(R.string.error_code_2001), alertText());
        // A failed attempt clears only the password field and stores nothing, so a later start
        // would show the login screen again.
        assertEquals("", ((EditText) login.findViewById(R.id.activity_login_editText_Password)).getText().toString());
        assertFalse(started.contains(HomeActivity.class.getName()));
        assertFalse(PersistenceManager.isLoginDetailsPresent(app()));
    }

    @Test
    public void loginButtonStaysOffWhileAFieldIsEmpty() {
        LoginActivity login = (LoginActivity) startApp(null);
        EditText user = login.findViewById(R.id.activity_login_editText_UserName);
        EditText password = login.findViewById(R.id.activity_login_editText_Password);
        View button = login.findViewById(R.id.activity_login_button_login);

        user.setText("student1");
        // The button turns clickable only once both fields hold text, and emptying either one
        // turns it off again.
        assertFalse(button.isClickable());
        password.setText("Lighthouse#1");
        assertTrue(button.isClickable());
        user.setText("");
        assertFalse(button.isClickable());
    }

    @Test
    public void tenantConfigurationValuesComeOutExactly() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // TenantConfigurationXMLParser is a SAX handler that fills TenantManager as it reads. Of
        // the two S entries, only the one marked isActive TRUE supplies the server and content
        // paths, so the expected values are h:2 and c, never no:1.
        factory.newSAXParser().parse(new ByteArrayInputStream(("<AppConfig><AppName>A</AppName><Tenant>t1</Tenant>"
                + "<DeviceType>d</DeviceType><AppID>id</AppID><AppIDPhone>ph</AppIDPhone><Services>"
                + "<S isActive=\"FALSE\"><ServerURLPath>no:1</ServerURLPath><ContentServerInitial>no</ContentServerInitial></S>"
                + "<S isActive=\"TRUE\"><ServerURLPath>h:2</ServerURLPath><ContentServerInitial>c</ContentServerInitial></S>"
                + "</Services></AppConfig>").getBytes("UTF-8")), new TenantConfigurationXMLParser());

        TenantManager tenant = TenantManager.getInstance();
        // Six getters are compared as one list so a single mismatch shows the whole set;
        // AppIDPhone is not among them.
        assertEquals(Arrays.asList("A", "t1", "d", "id", "h:2", "c"), Arrays.asList(tenant.getAppName(), tenant.getTenant(),
                tenant.getDeviceType(), tenant.getAppID(), tenant.getServerPath(), tenant.getContentServerPath()));
    }

    /**
     * Both fields are filled before the click, because the button is clickable only when neither
     * is empty. The result is asynchronous, so callers await the next activity or an alert.
     */
    static void signIn(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.activity_login_editText_UserName)).setText(userName);
        ((EditText) login.findViewById(R.id.activity_login_editText_Password)).setText(password);
        login.findViewById(R.id.activity_login_button_login).performClick();
    }
}
