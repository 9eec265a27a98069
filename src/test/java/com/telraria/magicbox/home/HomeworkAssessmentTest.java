/*
 * Checks that the homework and assessment tabs open their pages by posting the sign-in form into a
 * web view. A shadow replaces WebView.postUrl and records the address and body in static fields.
 * Those fields are shared by every WebView, so the test clears url before the second tab and waits
 * until it is set again. The test also calls the web view client directly to show that the
 * JS_INTERFACE bridge is removed for an outside link and restored for the server's own pages, and
 * it checks that the offline assessment player was unpacked on disk.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Homework and assessments: their tabs open the tenant's pages with the sign-in post; the player is installed. */
@Config(shadows = HomeworkAssessmentTest.PostRecordingWebView.class)
public class HomeworkAssessmentTest extends HomeTestBase {

    @Test
    public void homeworkAndAssessmentTabsPostSignInAndPlayerIsInstalled() {
        HomeActivity home = signInHome("student1", "Lighthouse#1");
        // Closes the dialog left up after sign-in before the tabs are used.
        UIUtil.dismissDialog();
        WebConstant web = MagicBoxApp.getAppInstance().getWebConstantInstance();

        home.findViewById(R.id.navigation_homework).performClick();
        // The post comes only after the tab's page sets up its web view, so the looper runs until
        // the shadow has recorded one.
        settle(() -> PostRecordingWebView.url != null);
        assertEquals(web.URL_ASSIGNMENT_LAUNCH + "brightwood", PostRecordingWebView.url);
        // The body is form-encoded, so the # in the password arrives as %23; the body doubles as
        // the failure message.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.startsWith("j_username=student1&j_password=Lighthouse%231&")
                && PostRecordingWebView.body.contains("landingPage=studentportal/index.html"));
        // A link to another site loads without the page bridge; the tenant's own pages get it back.
        WebView page = home.findViewById(R.id.assignmentsWebView);
        ShadowWebView shadow = Shadow.extract(page);
        // Robolectric's WebView loads nothing itself, so the test calls the client the way a
        // navigation would.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/help");
        assertNull(shadow.getJavascriptInterface("JS_INTERFACE"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, web.BASE_URL + "/studentportal/index.html");
        assertNotNull(shadow.getJavascriptInterface("JS_INTERFACE"));

        // Clearing the shared field keeps the homework post from satisfying the wait for the
        // assessments post.
        PostRecordingWebView.url = null;
        home.findViewById(R.id.navigation_assessments).performClick();
        settle(() -> PostRecordingWebView.url != null);
        // Assessments post to the admin address built from protocol, host and brightwood, not to
        // the assignment launch address used by homework.
        assertEquals(web.PROTOCOL + "://" + web.URL_ADMIN + "brightwood", PostRecordingWebView.url);
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.contains("#dashboard/assessment/assessmentpending"));

        // Tablets install the offline assessment player (WS 29) after the library load.
        File player = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH, "ARS/index.html");
        // The path is the failure message, so a missing player shows where it was expected.
        assertTrue(player.getPath(), player.exists());
    }

    /** Records the page a WebView is asked to post to. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * These fields are static, so they hold what any WebView last posted; each post overwrites
         * the last, and nothing here resets them between tests.
         */
        static String url;
        static String body;

        /**
         * The real post is replaced, so no page is loaded; the test sees only what would have been
         * sent.
         */
        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            // Decoded with the platform default charset, which is enough for the form-encoded text
            // checked above.
            body = new String(postData);
        }
    }
}
