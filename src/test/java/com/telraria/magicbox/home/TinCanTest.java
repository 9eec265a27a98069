package com.telraria.magicbox.home;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.reader.ReaderTestBase;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** What the user does in a book becomes usage statements (the tincan page), sent to the server on sync. */
public class TinCanTest extends ReaderTestBase {

    @After
    public void bundledTenant() {
        AppConstants.iSLoginWithCompanyName = false;
    }

    @Test
    public void readingMakesStatementsThatAreSent() throws Exception {
        // Harbor Valley (isTinCanEnable off) keeps statements on the device; the app asks for the school first
        AppConstants.iSLoginWithCompanyName = true;
        companyName = "Harbor Valley Schools";
        ReaderLaunchActivity reader = openBook("1001", "hv.student", "Valley#6");
        ShadowWebView tincan = shadowOf(reader.nativeReaderTinCanHandler.webView);
        String page = tincan.getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/tincan/index.html?productType=epub&productId=1001&"));

        pageScript(reader).audioPlayed("OPS/audio/page1.mp3");
        String call = tincan.getLastLoadedUrl();

        // Robolectric's WebView runs no script: the page's own script runs under node, given the page's
        // query and the call, and what it hands to JS_INTERFACE goes to the interface the app registered
        String html = new String(app().getAssets().open("tincan/index.html").readAllBytes(), UTF_8);
        String script = "var location = {search: '" + page.substring(page.indexOf('?')) + "'};\n"
                + "var JS_INTERFACE = {insertTinCanStatement: function (s) { console.log(s); }};\n"
                + html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")) + "\n"
                + call.substring("javascript:".length());
        Process node = new ProcessBuilder("node", "-e", script).redirectErrorStream(true).start();
        String out = new String(node.getInputStream().readAllBytes(), UTF_8).trim();
        assertEquals(out, 0, node.waitFor());
        ((NativeReaderTinCanHandler) tincan.getJavascriptInterface("JS_INTERFACE")).insertTinCanStatement(out);

        HomeActivity.syncAnnotations();
        settle(ReadOfflineDatabaseHandler.getInstance(app())::isTinCanSynced);
        String sent = server.tinCanStatements().toString();
        assertTrue(sent, sent.contains("\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/attempted\"")
                && sent.contains("\"id\":\"urn:magicbox:product:1001:resource:audio/page1.mp3\""));
    }
}
