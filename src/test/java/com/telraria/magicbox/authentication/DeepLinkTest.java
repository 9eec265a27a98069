package com.telraria.magicbox.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;

/** Sign-in links (com.magiccallbacks.connect: user name and password, or an LTI code, WS 44), the partner SSO link (WS 28). */
public class DeepLinkTest extends SignInTestBase {

    @Before
    public void storageAndCameraAllowed() {
        // Granted up front so the app's permission checks pass without a prompt on the way to the
        // home screen.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void connectLinkWithUserNameAndPasswordSignsIn() {
        // %23 is an encoded #, so the password reaches the app intact instead of the # starting a
        // URI fragment.
        String link = "com.magiccallbacks.connect://login?username=teacher1&password=Harbour%232";
        startApp(link);
        Intent home = awaitStarted(HomeActivity.class);

        // The home screen must receive the original link as its data, unchanged.
        assertEquals(link, home.getData().toString());
        assertEquals("teacher1", PersistenceManager.getLoginDetails("userName"));
    }

    @Test
    public void connectLinkWithUserNameAloneOpensSignIn() {
        // Without a password the link does not sign in, so startApp stops at the sign-in screen.
        assertTrue(startApp("com.magiccallbacks.connect://login?username=teacher1") instanceof LoginActivity);
    }

    @Test
    public void connectLinkWithLtiCodeSignsIn() throws Exception {
        String link = providerSignIn("lti", "com.magiccallbacks.connect://login?username=sso.student", null);
        startApp(link);
        awaitStarted(HomeActivity.class);

        assertEquals("sso.student", PersistenceManager.getLoginDetails("userName"));
        assertEquals(Uri.parse(link).getQueryParameter("code"), PersistenceManager.getSsoKey(app()));
    }

    @Test
    public void partnerSsoLinkSignsIn() throws Exception {
        String link = providerSignIn("partner", "com.8w3y81z7b4.magicsso://callback", "xyz");
        startApp(link);
        awaitStarted(HomeActivity.class);

        assertEquals("sso.student", PersistenceManager.getLoginDetails("userName"));
        assertEquals(Uri.parse(link).getQueryParameter("code"), PersistenceManager.getSsoKey(app()));
    }

    /** The user signs in at the provider's page (the stand-in's), which sends the browser back to the app's link. */
    private static String providerSignIn(String provider, String redirect, String state) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/oauth/" + provider + "?redirect_uri="
                + URLEncoder.encode(redirect, "UTF-8") + (state == null ? "" : "&state=" + state));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so the 302 and its Location header, which holds the app link
        // with the code, can be read.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("username=sso.student&password=".getBytes("UTF-8"));
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
