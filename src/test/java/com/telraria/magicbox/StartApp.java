/*
 * Runs the app's launch path under Robolectric against a local stub server and records every
 * screen it passes. start walks from the launcher through each activity that finishes after
 * starting another, and calls show on each one. show lays the window out at 480 by 800, prints its
 * texts through collect and saves a bitmap of it. The server is stopped in finally, so the port is
 * freed even when a step throws.
 */
package com.telraria.magicbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraria.magicbox.authentication.activities.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): starts the stand-in server from stubs/ on 127.0.0.1:8089 and the
 * app's launcher, StartupActivity, under Robolectric; follows the activities it starts until the
 * first screen that stays open (the sign-in screen), printing each activity with its visible texts
 * and writing a PNG of each to target/screens. It drives nothing on that screen.
 * Run alone: mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity so that the app's first requests find it;
        // startServer waits while the port is taken.
        StubServer server = startServer();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
            // setup drives create, start and resume, and visible attaches the window so the decor
            // view can be measured and drawn.
            Activity activity = Robolectric.buildActivity(StartupActivity.class, launch).setup().visible().get();
            // The screens.dir system property can redirect the pictures; mkdirs leaves an existing
            // folder alone.
            File dir = new File(System.getProperty("screens.dir", "target/screens"));
            dir.mkdirs();
            // n numbers the pictures in the order reached, so the first is 1-StartupActivity.png.
            for (int n = 1; ; n++) {
                // Idling the main looper runs the queued tasks, so the capture and the
                // started-activity check see their effects.
                shadowOf(Looper.getMainLooper()).idle();
                show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Stops at the first activity that is still open, or when nothing was started, or
                // when the intent names no component; an implicit intent cannot be built into a
                // class.
                if (!activity.isFinishing() || next == null || next.getComponent() == null) {
                    break;
                }
                // The next activity is built from its class name with the same intent, so its
                // extras and data carry over as the system would pass them.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            }
        } finally {
            server.stop();
        }
    }

    private static StubServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StubServer.start(StubServer.DEFAULT_PORT);
            } catch (BindException e) {
                // Binding is retried once a second; on the 601st failure, after about ten minutes
                // of waiting, the last BindException is thrown.
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Prints the activity's name and visible texts and draws its window into a PNG. */
    private static void show(Activity activity, File png) throws Exception {
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        // Exact specs give the decor view a fixed phone-sized window, so the layout and the
        // picture do not depend on the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        collect(root, texts);
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished, went on)" : "") + texts);
        // The bitmap matches the 480 by 800 layout, so the whole window fits in the picture.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // Views that are invisible or gone are skipped together with all their children, so only
        // what a user could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Text takes precedence over the hint: an empty field prints its hint in brackets, and
            // an empty field without a hint prints nothing.
            if (t.getText().length() > 0) {
                texts.append("\n   | ").append(t.getText());
            } else if (t.getHint() != null) {
                texts.append("\n   | [").append(t.getHint()).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Depth-first in child order, so texts are printed in view-tree order.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
