/*
 * Drives the library screens from a signed-in home screen: after signInToHome from
 * LibraryTestBase, each test taps a tile or its info button and uses open() to build the activity
 * that tap started, then checks what that screen shows. One test follows teacher folder 3100,
 * signed in without the licensed state, to its single product and that product's description. The
 * other opens a licensed student's product description and waits for the bookmark count that the
 * screen fetches from the server.
 */
package com.telraria.magicbox.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.library.activities.FolderActivity;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;

import org.junit.Test;

/** Folders and the product description. */
public class FolderAndDescriptionTest extends LibraryTestBase {

    @Test
    public void aFolderOpensWithItsProducts() {
        signInToHome("teacher1", "Harbour#2", false);
        // The folder's tile may not be bound yet after this sign-in, so the main looper runs until
        // tile returns a holder for 3100.
        waitFor(() -> tile("3100") != null);
        tile("3100").rootLayout.performClick();
        FolderActivity folder = open(FolderActivity.class);

        // bookIds is a static list filled by the folder fragment, and its string form checks both
        // its content and that it holds exactly one id.
        assertEquals("[3101]", LibraryFolderFragment.bookIds.toString());
        android.support.v7.widget.RecyclerView grid = folder.findViewById(R.id.recycler_view_library_folder);
        assertEquals(1, grid.getAdapter().getItemCount());
        ((LibraryRecyclerViewHolders) holder(grid, 0)).bookInfoImageView.performClick();
        FolderProductDescriptionActivity description = open(FolderProductDescriptionActivity.class);
        assertEquals("Parts of a Plant", ((TextView) description.findViewById(R.id.product_title)).getText().toString());
    }

    @Test
    public void productDescriptionShowsTheProductAndItsReadingAnalytics() {
        signInToHome("student1", "Lighthouse#1", true);
        tile("1001").bookInfoImageView.performClick();
        ProductDescriptionActivity description = open(ProductDescriptionActivity.class);

        assertEquals("The Little Lighthouse", ((TextView) description.findViewById(R.id.product_title)).getText().toString());
        assertEquals(app().getString(R.string.text_download_on_book),
                ((TextView) description.findViewById(R.id.product_action_button)).getText().toString());
        // WS 16 (annotation counts) answered by the stand-in server
        TextView bookmarks = description.findViewById(R.id.textView_bookMark);
        // The count arrives from a server call made after the screen opens, so the looper runs
        // until the text is filled; the regex then accepts digits only.
        waitFor(() -> bookmarks.getText().length() > 0);
        assertTrue(bookmarks.getText().toString().matches("\\d+"));
    }
}
