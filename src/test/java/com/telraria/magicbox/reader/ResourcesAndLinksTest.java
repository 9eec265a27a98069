/*
 * Covers the resources screen and link handling on book 1001. The test opens resources from the
 * bottom bar, reads the assessment row, finds the links tab by its label and checks the external
 * links list. It then passes URLs straight to the page's WebViewClient. A remote document opens
 * WebLinksActivity, and a file URL inside the book's folder opens the pop-up web view.
 */
package com.telraria.magicbox.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.activities.WebViewPopUp;

import org.junit.Test;

/** The resources screen opens with its tabs (the Assessment tab lists the book's assessment, the external links tab lists the links); a web link opens in the app. */
public class ResourcesAndLinksTest extends ReaderTestBase {

    @Test
    public void resourcesAndWebLinksOpen() {
        ReaderLaunchActivity reader = openBook("1001");
        pageLoads(reader);

        reader.findViewById(R.id.btn_resources).performClick();
        ResourcesTabsActivityTemp resources = open(ResourcesTabsActivityTemp.class);
        // the Assessment tab opens first and lists the book's assessment (WS 12 / 45 hotspots)
        ListView assessments = ResourcesTabsActivityTemp.listViewAssessments;
        assertEquals(1, assessments.getAdapter().getCount());
        View row = assessments.getAdapter().getView(0, null, assessments);
        assertEquals("Lighthouse quiz", ((TextView) row.findViewById(R.id.titleListingItem)).getText().toString());
        // Tabs are built at run time, so the links tab is found by its label. If no tab reads
        // Link, links stays null.
        Button links = null;
        for (Button tab : ResourcesTabsActivityTemp.dynamicButtons) {
            if ("Link".contentEquals(tab.getText())) {
                links = tab;
            }
        }
        links.performClick();
        idle(300);
        // After the tab switch the reader's current menu option is 8.
        assertEquals(8, reader.currentMenuOption);
        assertTrue(ResourcesTabsActivityTemp.listViewExternalLinks.getAdapter().getCount() > 0);
        resources.finish();

        String doc = "http://127.0.0.1:8089/content/docs/keeper-log.txt";
        // Calling shouldOverrideUrlLoading directly plays a tap on a link in the page, since the
        // test web view runs no script.
        reader.getCurrentFragment().webClient.shouldOverrideUrlLoading(reader.getCurrentFragment().readerWebView, doc);
        Intent started = awaitStarted(WebLinksActivity.class);
        assertEquals(doc, started.getStringExtra("LoadUrl"));
        // isURLOpened stays set while the link activity is up. Delivering its result with request
        // code 104 clears it.
        assertTrue(reader.isURLOpened);
        shadowOf(reader).receiveResult(started, 104, new Intent());
        assertTrue(!reader.isURLOpened);

        // a book's activity page opens in the pop-up, which loads it
        String activity = "file://" + reader.bookPath + "OPS/activity.html";
        reader.getCurrentFragment().webClient.shouldOverrideUrlLoading(reader.getCurrentFragment().readerWebView, activity);
        WebViewPopUp popUp = open(WebViewPopUp.class);
        assertEquals(activity, shadowOf(popUp.webView).getLastLoadedUrl());
    }
}
