package com.telraria.magicbox.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.HomeTestBase;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;

import java.io.File;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The library jobs start as a user would: signed in from the launcher against the stand-in server,
 * on the home screen with its shelf filled.
 */
public abstract class LibraryTestBase extends HomeTestBase {

    /** The catalogue products of the stand-in tenant (1003 is expired and leaves the shelf). */
    protected static final String[] CATALOGUE = {"1001", "1002", "1003", "2001", "2002", "2003", "2004", "2005",
            "2006", "2007", "2008", "2009", "2010"};

    /**
     * Signs in from the launcher and waits for the home screen's first load. licensed: the test sets
     * the state a granted licence leaves (code 200, the catalogue assigned), and the shelf is loaded again.
     */
    protected HomeActivity signInToHome(String userName, String password, boolean licensed) {
        HomeActivity home = signInHome(userName, password);
        // the user closes the arrival message (the licence server gave no products)
        if (alertText() != null) {
            UIUtil.dialog.findViewById(R.id.buttonNeutral).performClick();
        }
        // the device has room for downloads (Robolectric reports no free space by default)
        ShadowStatFs.registerStats(new File(AppConstants.basePackagePath), 1 << 20, 1 << 20, 1 << 20);
        if (licensed) {
            AppConstants.LICENSE_KEYCODE = HttpURLConnection.HTTP_OK;
            ArrayList<String> ids = new ArrayList<>(MagicBoxApp.loginDetails.getAssignedBookIds());
            ids.addAll(Arrays.asList(CATALOGUE));
            assign(ids.toArray(new String[0]));
            HomeActivity.homePresenter.callProductCatalogueWebService();
            // the catalogue's products are class resources, under the first toggle (My Resources open first)
            LibraryFragment.mClass.performClick();
            settle(() -> AppConstants.viewIds.contains("1001"));
            settleLoading();
        }
        waitFor(() -> LibraryFragment.recyclerView.getAdapter().getItemCount() == AppConstants.viewIds.size());
        return home;
    }

    /** The tile of a product on the shelf, scrolled into view. */
    protected static LibraryRecyclerViewHolders tile(String bookID) {
        // bound afresh: the catalogue answer fetched when a download starts replaces the product's
        // entry for a while, and a tile bound then keeps the stale entry until the shelf refreshes
        LibraryFragment.recyclerView.getAdapter().notifyItemChanged(AppConstants.viewIds.indexOf(bookID));
        return (LibraryRecyclerViewHolders) holder(LibraryFragment.recyclerView, AppConstants.viewIds.indexOf(bookID));
    }

    protected static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs the main looper while the stand-in server answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        settle(condition);
    }

    protected static BookData book(String bookID) {
        return AppConstants.bookDataDictionary.get(bookID);
    }

    /** Builds the next started activity of the given class, as the system would. */
    protected <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, awaitStarted(cls)).setup().visible().get();
    }

    /** Waits until the product is downloaded, unzipped and extracted (the tile is no longer busy). */
    protected static void awaitExtracted(String bookID) {
        waitFor(() -> book(bookID).isProductExtracted() && book(bookID).productLocalPath != null
                && !AppConstants.bookIDGridItemDisable.contains(bookID)
                && !AppConstants.productDownloads.contains(bookID));
    }
}
