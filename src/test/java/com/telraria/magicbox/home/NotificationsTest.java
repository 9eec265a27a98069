/*
 * Exercises the home screen's notification list against the server's notification data: the unread
 * badge, a tap that marks an item read and opens its product, the mark-all button, and a double
 * tap on a homework notice. Read state is checked by asking the server itself through
 * serverUnreadCount, so the test waits on the server's count rather than on the views. openList
 * taps the notifications tab, waits for the dialog fragment's view and lays its RecyclerView out
 * at a fixed size, because the list only creates view holders once it has been measured and laid
 * out. The second test signs in as another user whose only resource draws no tile on the shelf.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.notification.fragment.NotificationFragment;

import java.io.InputStreamReader;
import java.net.URL;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

/** The notification list, its unread count, a tap that marks one read and opens its product, mark all read. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first: no earlier test's shelf (still alive in this JVM) binds a tile
public class NotificationsTest extends HomeTestBase {

    @Test
    public void tapMarksReadAndOpensProductThenMarkAllClears() throws Exception {
        HomeActivity home = signInHome("student1", "Lighthouse#1");
        UIUtil.dismissDialog();
        // The notified product 1001 is in the library behind a granted licence (state set by test code).
        AppConstants.LICENSE_KEYCODE = 200;
        // With only 1001 assigned under code 200, the catalogue load puts 1001 in the book
        // dictionary that the tap later needs to open the product.
        assign("1001");
        HomeActivity.homePresenter.callProductCatalogueWebService();
        settle(() -> AppConstants.bookDataDictionary.containsKey("1001"));
        // Waits until the progress overlay is down and stays down, so it is gone before the badge
        // and list are read.
        settleLoading();

        TextView badge = home.findViewById(R.id.textview_notification_count);
        // Three notifications with one already read give a badge of 2.
        assertEquals("2", badge.getText().toString());
        RecyclerView list = openList(home);
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first: 702 (homework), 701 (the book), 703 (read already).
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        // Marking an item read goes to the server, so the test polls the server's count until it
        // drops from 2 to 1.
        settle(() -> serverUnreadCount() == 1);
        Intent product = shadowOf(app()).getNextStartedActivity();
        assertEquals(ProductDescriptionActivity.class.getName(), product.getComponent().getClassName());
        // The product id travels in the extra named position.
        assertEquals("1001", product.getStringExtra("position"));

        // The list is fetched again through openList, so the mark-all button is found on the
        // fragment that is showing now.
        list = openList(home);
        NotificationFragment.notiDialogFragInstance.getView().findViewById(R.id.markAll).performClick();
        // Lays the list out again after mark all, before the server is polled.
        layout(list);
        settle(() -> serverUnreadCount() == 0);
        NotificationFragment.notiDialogFragInstance.dismiss();
        // The badge is hidden only once the unread count reaches zero and the dialog has closed.
        settle(() -> badge.getVisibility() == View.GONE);
        // The mark-all flag must be cleared again after use.
        assertFalse(NotificationFragment.selectAllRead);

        // a double tap on the homework notice opens its page once
        View homework = openList(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view);
        homework.performClick();
        homework.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One AssignmentFragment after the looper has run shows that the second tap added no
        // second page.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AssignmentFragment).count());
    }

    @Test
    public void productOpensFromNotificationBeforeAnyTileIsDrawn() {
        // A different user, whose only resource lies in a folder that is not theirs.
        HomeActivity home = signInHome("student3", "Harbor#7");
        UIUtil.dismissDialog();
        // The user's one resource lies in a folder that isn't theirs, so the shelf draws no tile.
        settle(() -> AppConstants.bookDataDictionary.containsKey("3101"));
        // No child views means the shelf drew no tile, so the product page has to open from the
        // notification alone.
        assertEquals(0, LibraryFragment.recyclerView.getChildCount());

        openList(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        ProductDescriptionActivity description = Robolectric.buildActivity(ProductDescriptionActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // The product's title shows the page found its data without any tile having been bound.
        assertEquals("Parts of a Plant", ((TextView) description.findViewById(R.id.product_title)).getText().toString());
    }

    /**
     * Each call taps the notifications tab again and waits for the dialog fragment's view before
     * reading its list.
     */
    private RecyclerView openList(HomeActivity home) {
        home.findViewById(R.id.navigation_notifications).performClick();
        settle(() -> NotificationFragment.notiDialogFragInstance != null && NotificationFragment.notiDialogFragInstance.getView() != null);
        RecyclerView list = NotificationFragment.notiDialogFragInstance.getView().findViewById(R.id.recycler_listView);
        layout(list);
        return list;
    }

    /**
     * An exact 480 by 2000 size makes the list create and bind holders;
     * findViewHolderForAdapterPosition returns null for items that are not laid out.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Reads the unread count for student1 straight from the server's JSON at
     * object.notificationcount; any failure, including a network error, fails the test.
     */
    private static int serverUnreadCount() {
        try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:8089/services/secure/notification/"
                + "getNotificationCountDetails.json?userName=student1").openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("object").get("notificationcount").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
