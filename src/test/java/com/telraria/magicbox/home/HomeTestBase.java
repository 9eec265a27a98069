package com.telraria.magicbox.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.SignInTestBase;
import com.telraria.magicbox.authentication.activities.CompanyNameActivity;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.notification.fragment.NotificationFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Signs in as a new user would, against the stand-in server, and waits for the home screen's work. */
public abstract class HomeTestBase extends SignInTestBase {

    /**
     * As a new install in a new process: the app's files and the home screen's shared state are those
     * of a first start (the app keeps them in statics and under one folder for the whole JVM).
     */
    @Before
    public void freshInstall() {
        delete(new File(AppConstants.basePackagePath));
        AppConstants.bookDataDictionary.clear();
        AppConstants.viewIds.clear();
        AppConstants.LICENSE_KEYCODE = 0;
        AppConstants.searchText = "";
        AppConstants.RESOURCE = 0;
        AppConstants.SORTING = 0;
        HomePresenter.arrayList.clear();
        NotificationFragment.selectAllRead = false;
        ProductDescriptionActivity.libraryFragment = null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The school the user names first where the build asks for it (AppConstants.iSLoginWithCompanyName). */
    protected String companyName;

    protected HomeActivity signInHome(String userName, String password) {
        Activity first = startApp(null);
        if (first instanceof CompanyNameActivity) {
            ((EditText) first.findViewById(R.id.editText_companyName)).setText(companyName);
            first.findViewById(R.id.companyname_button_next).performClick();
            first = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
        }
        LoginActivity login = (LoginActivity) first;
        ((EditText) login.findViewById(R.id.activity_login_editText_UserName)).setText(userName);
        ((EditText) login.findViewById(R.id.activity_login_editText_Password)).setText(password);
        login.findViewById(R.id.activity_login_button_login).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitStarted(HomeActivity.class)).setup().visible().get();
        // The first load ends (on a tablet) with the collaboration modules installed and the overlay gone.
        settle(() -> !loading() && installed("nucleiclient") && installed("native") && installed("ncWidgets"));
        return home;
    }

    private static boolean installed(String module) {
        return app().getSharedPreferences(module, 0).contains(module);
    }

    /** Runs the main looper with its clock moving (the presenters poll with delays) until the condition holds. */
    protected static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the products assigned to the signed-in user, as a granted licence leaves them (test code only). */
    protected static void assign(String... ids) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(ids));
        MagicBoxApp.loginDetails.setAssignedBookIds(list);
        PersistenceManager.setAssignedBookIds(list);
    }

    /** True while the home screen's progress overlay is up. */
    protected static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoaderAnimation && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the progress overlay is gone and stays gone for the presenters' 5 s poll. */
    protected static void settleLoading() {
        settle(() -> !loading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle(() -> !loading());
    }
}
