/*
 * Opens forgot password from the sign-in screen and checks that submit is not clickable before
 * anything is typed. It then submits a known and an unknown user name on the same screen and
 * compares each alert with the app's string resources.
 */
package com.telraria.magicbox.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.ForgotPasswordActivity;
import com.telraria.magicbox.common.util.UIUtil;

import org.junit.Test;

/** Forgot password from the sign-in screen (WS 1): submit off while empty, a known and an unknown user name. */
public class ForgotPasswordTest extends SignInTestBase {

    @Test
    public void knownAndUnknownUserNamesGetTheirAnswers() {
        startApp(null).findViewById(R.id.activity_login_textView_forgotPassword).performClick();
        Activity screen = follow();
        assertEquals(ForgotPasswordActivity.class, screen.getClass());
        assertFalse(screen.findViewById(R.id.forgotPassword_button_submit).isClickable());

        submit(screen, "teacher1");
        await("an alert", () -> alertText() != null);
        assertEquals(app().getString(R.string.message_check_email), alertText());

        // The first alert is dismissed first, so the second wait cannot return at once on the
        // alert still showing.
        UIUtil.dismissDialog();
        submit(screen, "nobody.here");
        await("an alert", () -> alertText() != null);
        assertEquals(app().getString(R.string.message_invalid_user), alertText());
    }

    /**
     * Sets the text, then taps submit; the same screen is reused for both names.
     */
    private static void submit(Activity screen, String userName) {
        ((EditText) screen.findViewById(R.id.forgotPassword_editText_userEmail)).setText(userName);
        screen.findViewById(R.id.forgotPassword_button_submit).performClick();
    }
}
