package com.telraria.magicbox.authentication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.Splash;
import com.telraria.magicbox.authentication.activities.StartupActivity;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.util.UIUtil;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import sun.misc.Unsafe;

/**
 * Runs the sign-in jobs as a user would: from StartupActivity, against the stand-in server
 * (stubs/server) on 127.0.0.1:8089, the address the bundled tenant configuration names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignInTestBase {

    protected static StubServer server;

    /** Names of the activities started so far in this test, in order. */
    protected final List<String> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = StubServer.start(StubServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * As in a new process: no alert of the previous test is left over, and PersistenceConstants.context
     * (read once per JVM) is this test's Application, the one StartupActivity and the screens use.
     * Compiled code would go on reading the first value of that final field, so the JVM keeps the
     * classes that read it uncompiled (pom.xml's argLine).
     */
    @Before
    public void newProcess() throws Exception {
        UIUtil.dialog = null;
        UIUtil.count = 0;
        Field field = PersistenceConstants.class.getField("context");
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), app());
    }

    /** Starts the launcher (with a VIEW intent when a link is given) and returns the first screen after Splash. */
    protected Activity startApp(String link) {
        Activity activity = launch(link);
        while (activity instanceof StartupActivity || activity instanceof Splash) {
            activity = follow();
        }
        return activity;
    }

    /** Starts the launcher, StartupActivity, as the system does (a VIEW intent when a link is given). */
    protected Activity launch(String link) {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app(), StartupActivity.class);
        return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
    }

    /** Builds the next activity the app started, as the system would. */
    protected Activity follow() {
        Intent next = nextStarted();
        if (next == null) {
            fail("no activity started; started so far: " + started);
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the server answer and the main looper run until the given activity is started; returns its intent. */
    protected Intent awaitStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        await("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while (found[0] == null && (i = nextStarted()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Intent nextStarted() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        while (i != null && i.getComponent() == null) {
            i = shadowOf(app()).getNextStartedActivity();
        }
        if (i != null) {
            started.add(i.getComponent().getClassName());
        }
        return i;
    }

    /** Runs the main looper while the stand-in server answers, until the condition holds (20 s at most). */
    protected static void await(BooleanSupplier condition) {
        awaitOr(condition, () -> "timed out waiting");
    }

    /** As await, saying on time-out what was awaited, the activities started and the alert shown. */
    protected void await(String what, BooleanSupplier condition) {
        awaitOr(condition, () -> "timed out waiting for " + what + "; started: " + started + "; alert: " + alertText());
    }

    private static void awaitOr(BooleanSupplier condition, Supplier<String> failure) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(failure.get());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert on screen (UIUtil.showAlertDialog), or null. */
    protected static String alertText() {
        return UIUtil.dialog != null && UIUtil.dialog.isShowing()
                ? ((TextView) UIUtil.dialog.findViewById(R.id.title)).getText().toString() : null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
