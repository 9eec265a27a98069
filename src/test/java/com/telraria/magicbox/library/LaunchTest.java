/*
 * Opens one product of each kind from the shelf and checks the intent the app starts for it. These
 * are a chooser for 2007, a view intent for external tool 2010, a named activity for each
 * downloaded product, a content-URI view intent for teacher PDF 3001 and the PSSX setup screen for
 * 2008. nextIntent polls the application's queue of started activities, so the queue is drained
 * before a tap to make the next intent belong to that tap. Some launched screens are then built
 * with Robolectric to check decrypted audio, a failing video and a refused save.
 */
package com.telraria.magicbox.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ScormLaunchDataActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Each product type opens its screen. */
public class LaunchTest extends LibraryTestBase {

    /** The next intent the app started (activity or chooser), waiting for the server where needed. */
    private Intent nextIntent() {
        // A one-element array lets the lambda store the intent it dequeued, because a lambda may
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        try {
            waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            // On timeout the failure carries the current alert text, so a launch the app refused
            // shows the message it gave instead.
            throw new AssertionError("nothing started; alert: " + alertText(), e);
        }
        return next[0];
    }

    @Test
    public void eachProductTypeLaunchesItsScreen() throws Exception {
        signInToHome("teacher1", "Harbour#2", true);
        tile("2007").rootLayout.performClick();
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that intent's URL must name
        // product 2007.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().contains("productid=2007"));

        tile("2010").mPssPssxTextView.performClick();
        Intent lti = nextIntent();
        assertEquals(Intent.ACTION_VIEW, lti.getAction());
        assertTrue(lti.getDataString().contains("productid=2010"));

        // LinkedHashMap keeps insertion order, so the products are downloaded and launched in a
        // fixed sequence starting with book 1001.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("1001", ReaderLaunchActivity.class.getName());
        screens.put("2001", ProductAudioActivity.class.getName());
        screens.put("2002", ProductVideoActivity.class.getName());
        screens.put("2004", ProductLaunchActivity.class.getName());
        screens.put("2005", ProductLaunchActivity.class.getName());
        screens.put("2006", ScormLaunchDataActivity.class.getName());
        for (Map.Entry<String, String> product : screens.entrySet()) {
            String id = product.getKey();
            tile(id).bookDownloadImageView.performClick();
            awaitExtracted(id);
            if (id.equals("1001")) {
                // The book's reader theme is stored in the background after extraction, so the
                // test waits for it before opening the book.
                waitFor(() -> com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler.getInstance(app())
                        .checkForThemeExists(book(id).readerThemeId));
            }
            // Each call removes one queued intent, so the loop empties whatever downloads and
            // earlier taps started.
            while (shadowOf(app()).getNextStartedActivity() != null) {
                // earlier screens
            }
            tile(id).rootLayout.performClick();
            Intent intent = nextIntent();
            // Chooser and view intents carry no component, so their action is compared instead.
            String opened = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            // The product id is the assertion message, so a failure names the product that opened
            // the wrong screen.
            assertEquals(id, product.getValue(), opened);
            if (id.equals("2001")) {
                // the encrypted audio was decrypted with the product key into the app's cache
                File audio = new File(intent.getStringExtra("audio_path"));
                // The decrypted audio must be written under the app's cache directory.
                assertTrue(audio.getPath().startsWith(app().getCacheDir().getPath()));
                // Byte-for-byte equality with the plain source file shows the decryption with the
                // product key is complete.
                assertArrayEquals(Files.readAllBytes(new File("stubs/server/content/media/ocean-song.mp3").toPath()),
                        Files.readAllBytes(audio.toPath()));
                // audio that can't be opened closes the player screen
                assertTrue(Robolectric.buildActivity(ProductAudioActivity.class, intent).setup().get().isFinishing());
            }
            if (id.equals("2002")) {
                // a video that fails to load takes the loading dialog away
                ProductVideoActivity video = Robolectric.buildActivity(ProductVideoActivity.class, intent).setup().get();
                // Calling the VideoView's error listener directly with what 1 and extra 0
                // simulates a load failure without real playback.
                shadowOf((VideoView) video.findViewById(R.id.videoviewreader)).getOnErrorListener().onError(null, 1, 0);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }

        // My Resources (teacher resources): a PDF opens in a viewer through the FileProvider
        LibraryFragment.mTeacher.performClick();
        // After the toggle to teacher resources, the PDF must be downloaded and extracted before
        // its tile can open it.
        tile("3001").bookDownloadImageView.performClick();
        awaitExtracted("3001");
        tile("3001").rootLayout.performClick();
        Intent pdf = nextIntent();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The content scheme shows the file is handed over through a content provider, not as a
        // file path.
        assertEquals("content", pdf.getData().getScheme());

        // an external tool asks for the user's ID and password first
        LibraryFragment.mClass.performClick();
        tile("2008").mPssPssxTextView.performClick();
        Intent setup = nextIntent();
        assertEquals(PSSXActivity.class.getName(), setup.getComponent().getClassName());
        // a save the server refuses (the session has expired) is told, and the screen stays open
        PSSXActivity pssx = Robolectric.buildActivity(PSSXActivity.class, setup).setup().get();
        ((EditText) pssx.findViewById(R.id.activity_pss_editText_UserName)).setText("reader1");
        ((EditText) pssx.findViewById(R.id.activity_pss_editText_Password)).setText("Tool#1");
        // Replacing the stored token with "expired" makes the server refuse the save that follows.
        app().getSharedPreferences(app().getString(R.string.sp_auto_login), Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        // Closing the current dialog first means the alert awaited next comes from the save.
        UIUtil.dismissDialog();
        pssx.findViewById(R.id.activity_pss_button_save).performClick();
        waitFor(() -> alertText() != null);
        assertEquals(app().getString(R.string.error_tech), alertText());
        // The refused save leaves the setup screen open so the user can try again.
        assertFalse(pssx.isFinishing());
    }
}
