/*
 * Drives the signed-in home screen's account menu one item at a time and checks which page each
 * click starts and what that page shows. Each item goes through open: it clicks the item on the
 * one shared home activity, takes the intent the application recorded as started, checks the
 * target class and builds that activity from the intent so its views can be read. url then reads
 * the address last loaded into a web view. Every click is followed at once by reading the next
 * started intent, which keeps each intent matched to its own menu item.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.AboutActivity;
import com.telraria.magicbox.home.activities.AboutUsActivity;
import com.telraria.magicbox.home.activities.AccountActivity;
import com.telraria.magicbox.home.activities.ChangeLanguageActivity;
import com.telraria.magicbox.home.activities.CopyrightActivity;
import com.telraria.magicbox.home.activities.HelpActivity;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.activities.PrivacyPolicyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account menu opens About, About us, Privacy policy, Copyright, Help, Go to admin and Change language. */
public class AccountPagesTest extends HomeTestBase {

    @Test
    public void menuOpensEachPage() {
        HomeActivity home = signInHome("student1", "Lighthouse#1");

        Activity about = open(home, R.id.menu_about, AboutActivity.class);
        // The version text only has to end with the app's version name, so whatever label the
        // layout puts before it is not checked.
        assertTrue(((TextView) about.findViewById(R.id.textView_version)).getText().toString()
                .endsWith(AppUtil.getAppVersionName()));
        assertEquals(AppConstants.aboutUsLink, url(open(home, R.id.menu_about_us, AboutUsActivity.class), R.id.privacyPolicyWebView));
        assertEquals(AppConstants.privacyPolicyLink,
                url(open(home, R.id.menu_privacy_policy, PrivacyPolicyActivity.class), R.id.privacyPolicyWebView));
        assertEquals(AppConstants.copyrightLink, url(open(home, R.id.menu_copyright, CopyrightActivity.class), R.id.privacyPolicyWebView));

        Activity help = open(home, R.id.menu_help, HelpActivity.class);
        // Help loads its page as data rather than by address, so the last loaded data is read here
        // instead of the last URL.
        String page = shadowOf((WebView) help.findViewById(R.id.privacyPolicyWebView)).getLastLoadData().data;
        // The page must name the signed-in user and the account holder and must not contain the
        // literal text disable[requester]; the page itself is the failure message, so a mismatch
        // shows what was rendered.
        assertTrue(page, page.contains("student1") && page.contains("Ada Park") && !page.contains("disable[requester]"));

        // Only the target class of Change language is checked; its page is built but not
        // inspected.
        open(home, R.id.menu_change_language, ChangeLanguageActivity.class);
        // Go to admin is clicked directly instead of through open, because the extras of its
        // intent are checked before the page is built.
        shadowOf(home).clickMenuItem(R.id.menu_admin);
        Intent admin = shadowOf(app()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), admin.getComponent().getClassName());
        // A default of true makes this fail when the Admin extra is missing, so it proves the
        // extra is present and false.
        assertEquals(false, admin.getBooleanExtra("Admin", true));
        assertEquals(MagicBoxApp.getAppInstance().getWebConstantInstance().URL_GOTO_ADMIN + "brightwood",
                url(Robolectric.buildActivity(AccountActivity.class, admin).setup().get(), R.id.webView));
    }

    /**
     * Fails if the click started a different page; the built activity has run onCreate, onStart
     * and onResume.
     */
    private Activity open(HomeActivity home, int item, Class<? extends Activity> page) {
        shadowOf(home).clickMenuItem(item);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Returns the address the shadowed WebView was last asked to load, or null if it loaded none.
     */
    private static String url(Activity page, int webView) {
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }
}
