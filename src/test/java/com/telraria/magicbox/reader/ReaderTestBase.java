package com.telraria.magicbox.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telraria.magicbox.library.LibraryTestBase;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The reader jobs start as a new user would: signed in against the stand-in server, the book downloaded
 * from its shelf tile and opened with a second tap (ProductManager starts ReaderLaunchActivity).
 * Robolectric's WebView runs no script, so the page script's calls into Java are made here as the page
 * makes them, through the interface registered on the page's web view.
 */
public abstract class ReaderTestBase extends LibraryTestBase {

    /** The reader opened by openBook, to drive its lifecycle (closing the book). */
    protected ActivityController<ReaderLaunchActivity> readerController;

    /** Book 1001: fixed layout, four pages (page1..page4; read aloud on 1 and 2), one page at a time. */
    protected ReaderLaunchActivity openBook(String bookID) {
        return openBook(bookID, "student1", "Lighthouse#1");
    }

    protected ReaderLaunchActivity openBook(String bookID, String userName, String password) {
        signInToHome(userName, password, true);
        tile(bookID).bookDownloadImageView.performClick();
        awaitExtracted(bookID);
        await(() -> NativeReaderDatabaseHandler.getInstance(app()).checkForThemeExists(book(bookID).readerThemeId));
        tile(bookID).rootLayout.performClick();
        readerController = Robolectric.buildActivity(ReaderLaunchActivity.class, awaitStarted(ReaderLaunchActivity.class)).setup().visible();
        ReaderLaunchActivity reader = readerController.get();
        await(() -> reader.getCurrentFragment() != null && reader.getCurrentFragment().readerWebView != null);
        return reader;
    }

    /** The JS interface the page script sees (JAVA_INTERFACE) on the current page. */
    protected static ReaderWebInterface pageScript(ReaderLaunchActivity reader) {
        return (ReaderWebInterface) shadowOf(reader.getCurrentFragment().readerWebView).getJavascriptInterface("JAVA_INTERFACE");
    }

    /**
     * What the shell page's script does once the page is in its web view: fills the iframe with the page
     * (getPage1HTML), tells Java the page is shown and, answered with displayPageView, that it loaded.
     * Returns the page markup Java handed out.
     */
    protected static String pageLoads(ReaderLaunchActivity reader) {
        ReaderFragment page = reader.getCurrentFragment();
        await(() -> page.contentInfo.getHtmlContent() != null); // the page is read from the book (LazyLoadPages)
        ReaderWebInterface js = pageScript(reader);
        String html = js.getPage1HTML(String.valueOf(page.pageIndex + 1));
        js.pageLoaded();
        js.pageLoadedSuccessfully(String.valueOf(page.pageIndex + 1));
        idle(1500);
        return html;
    }

    /** Measures and lays out the window that holds the view (a 1280 x 2400 screen). */
    protected static void layout(android.view.View view) {
        android.view.View root = view.getRootView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2400, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 2400);
        idle(0);
    }

    /** Runs the main looper for the given time (delayed posts included). */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
