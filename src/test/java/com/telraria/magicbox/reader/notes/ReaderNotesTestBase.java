package com.telraria.magicbox.reader.notes;

import static org.robolectric.Shadows.shadowOf;

import com.telraria.magicbox.reader.ReaderTestBase;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

/**
 * The reader's jobs on "The Little Lighthouse" (1001: read aloud, content notes on page 2), opened
 * as ReaderTestBase opens it. The page scripts do not run under Robolectric: the tests call
 * JAVA_INTERFACE as the page would and read the javascript: calls the app makes on the page.
 */
public abstract class ReaderNotesTestBase extends ReaderTestBase {

    protected static final String BOOK = "1001";

    protected ReaderLaunchActivity openBook() {
        return openBook(BOOK);
    }

    /** Shows a page (0-based) and waits until its HTML is on the web view. */
    protected static ReaderFragment awaitPage(ReaderLaunchActivity reader, int index) {
        reader.moveToPage(index);
        await(() -> reader.getCurrentFragment() != null && reader.getCurrentFragment().pageIndex == index
                && reader.getCurrentFragment().readerWebView != null
                && shadowOf(reader.getCurrentFragment().readerWebView).getLastLoadDataWithBaseURL() != null);
        return reader.getCurrentFragment();
    }

    /** The bridge the page scripts call, as the page's web view registered it. */
    protected static ReaderWebInterface page(ReaderFragment fragment) {
        return (ReaderWebInterface) shadowOf(fragment.readerWebView).getJavascriptInterface("JAVA_INTERFACE");
    }

    /** The last javascript: call the app made on the page. */
    protected static String lastScript(ReaderFragment fragment) {
        return shadowOf(fragment.readerWebView).getLastLoadedUrl();
    }
}
