/*
 * Checks that the fourth My Notes tab lists the collaborations of book 1001 for the default
 * student. The test opens My Notes from the reader, taps that tab and waits for the list to switch
 * to the nuclei adapter. It then reads the counts from both the reader's static nucleiList and the
 * adapter, and renders row 0 to check its text fields.
 */
package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import org.junit.Test;

/**
 * A student of a tenant with collaboration on (brightwood: NucleiVisibility) sees the fourth My Notes
 * tab on a fixed-layout book; it lists the book's collaborations from the server's Nucleus listing.
 */
public class CollaborationsTest extends ReaderTestBase {

    @Test
    public void collaborationsAreListed() {
        ReaderLaunchActivity reader = openBook("1001");
        pageLoads(reader);

        reader.findViewById(R.id.btn_my_notes).performClick();
        open(MyNotesTabsActivityTemp.class);
        idle(300);
        // Four dynamic buttons means the collaboration tab was added, and index 3 is that tab.
        assertEquals(4, MyNotesTabsActivityTemp.dynamicButtons.length);
        MyNotesTabsActivityTemp.dynamicButtons[3].performClick();
        // The listing is filled after the tab is tapped, so await polls until the list holds a
        // non-null nuclei adapter.
        await(() -> MyNotesTabsActivityTemp.listView.getAdapter() == MyNotesTabsActivityTemp.nucleiViewAdapter
                && MyNotesTabsActivityTemp.nucleiViewAdapter != null);
        // The reader records 4 as its current menu option once this tab is shown.
        assertEquals(4, reader.currentMenuOption);
        assertEquals(1, ReaderLaunchActivity.nucleiList.size());
        assertEquals(1, MyNotesTabsActivityTemp.listView.getAdapter().getCount());
        // Calling getView with a null convertView inflates a fresh row, so its text views can be
        // read without laying out the ListView.
        View row = MyNotesTabsActivityTemp.nucleiViewAdapter.getView(0, null, MyNotesTabsActivityTemp.listView);
        assertEquals("Why do ships need lighthouses?", ((TextView) row.findViewById(R.id.annoText)).getText().toString());
        assertEquals("Shared by: Ben Okafor", ((TextView) row.findViewById(R.id.sharedByText)).getText().toString());
    }
}
