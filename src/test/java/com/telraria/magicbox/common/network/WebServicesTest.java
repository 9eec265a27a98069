/*
 * Checks WebManager's services end to end against a JDK HttpServer on a loopback port. One handler
 * records each request's query and body by path, then replies with the status and body prepared by
 * answer(), or 404 when none was prepared. setUp also makes PersistenceConstants.context this
 * run's Application, stores a token and user name in the auto-login preferences, and points the
 * app's web constants at the server. An answer must therefore be prepared before call(), which
 * runs a service by task code and waits until the Heard listener records the outcome. Each test
 * then checks that outcome and what the server received.
 */
package com.telraria.magicbox.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.SchoolConfigResponse;
import com.telraria.magicbox.notification.model.NotificationReadUnreadRequest;
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

/**
 * Services from WebManager against a small HTTP server in the test: what each service sends, and
 * whether the listener hears success, an error (with its reason) or validation errors.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    /**
     * A fresh server on a new port serves each test; it is started in setUp and stopped in
     * tearDown.
     */
    private HttpServer http;
    /** path -> {status, body} answered by the test server */
    private final Map<String, String[]> answers = new HashMap<>();
    /** path -> "query|body" of the last request */
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the web constants are
        // built.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // One handler serves every path and records the request before answering, so tests can
            // inspect it even when the answer is an error.
            String path = ex.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            // Each record is the raw query, a bar, then the body. Tests split on the first bar
            // only, so a bar inside the body stays intact, and a request without a query records
            // the text null before the bar.
            received.put(path, ex.getRequestURI().getRawQuery() + "|" + body.toString("UTF-8"));
            // A path with no prepared answer gets 404 with an empty body.
            String[] a = answers.getOrDefault(path, new String[]{"404", ""});
            byte[] out = a[1].getBytes(StandardCharsets.UTF_8);
            // An empty body is announced as -1, meaning no body, because 0 would make HttpServer
            // send a chunked response.
            ex.sendResponseHeaders(Integer.parseInt(a[0]), out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        Context app = RuntimeEnvironment.getApplication();
        // PersistenceConstants.context is read once per JVM: make it this test's Application, as in a new process.
        Field field = PersistenceConstants.class.getField("context");
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), app);
        // These auto-login values supply the token and user name that services put in their
        // requests, seen below as userToken=tok-1 and token=tok-1.
        app.getSharedPreferences(app.getString(R.string.sp_auto_login), Context.MODE_PRIVATE).edit()
                .putString("token", "tok-1").putString("userName", "student1").commit();
        // The web constants are rebuilt for this server's address and port, so service URLs point
        // here.
        MagicBoxApp.getAppInstance().setWebConstantInstance(
                WebConstant.getInstance("127.0.0.1:" + http.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        // Stopping with delay 0 closes the server at once; one test stops it earlier on purpose to
        // force a network failure.
        http.stop(0);
    }

    /** What the listener heard. */
    private static class Heard implements WebServiceListener {
        /**
         * kind stays null until one of the outcome callbacks sets it to success, error or
         * validation, and call polls on it.
         */
        String kind;
        MasterResponse response;
        String message;
        int reason;
        ValidationError[] errors;

        /**
         * The begin callback records nothing, since only the outcome is checked.
         */
        public void onServiceBegin(int taskCode) {
        }

        public void onServiceSuccess(MasterResponse r, int taskCode) {
            kind = "success";
            response = r;
        }

        public void onServiceError(String m, int taskCode, int code) {
            kind = "error";
            message = m;
            reason = code;
        }

        public void onValidationError(ValidationError[] e, int taskCode) {
            kind = "validation";
            errors = e;
        }
    }

    /**
     * Must run before the request; a later answer for the same path replaces the earlier one.
     */
    private void answer(String path, int status, String body) {
        answers.put(path, new String[]{String.valueOf(status), body});
    }

    /** Runs WS taskCode as the app does and waits for Volley to deliver on the main looper. */
    private Heard call(int taskCode, Object... args) throws InterruptedException {
        Heard heard = new Heard();
        WebManager.getService(taskCode, heard).getData(args);
        // Polls at most 1000 times, 10 ms apart, for about ten seconds. Each idle lets Volley
        // deliver on the main looper, and a Heard whose kind is still null comes back if nothing
        // arrived.
        for (int i = 0; i < 1000 && heard.kind == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void httpErrorsBecomeValidationOrServiceErrorsWithTheirReason() throws Exception {
        // The activate.json service, called as task 8, shows how each kind of HTTP failure reaches
        // the listener.
        String aes = "/services/encryption/content/database/activate.json";
        // A 400 with a JSON array body is turned into ValidationError entries carrying field and
        // message.
        answer(aes, 400, "[{\"field\":\"token\",\"message\":\"expired\"}]");
        Heard h = call(8);
        assertEquals("validation", h.kind);
        assertEquals("token", h.errors[0].field);
        assertEquals("expired", h.errors[0].message);

        // A 400 whose body is not JSON is still reported as validation, but with a null array.
        answer(aes, 400, "not json");
        h = call(8);
        assertEquals("validation", h.kind);
        assertNull(h.errors);

        // A redirect status becomes a service error with reason 10.
        answer(aes, 302, "");
        h = call(8);
        assertEquals("error", h.kind);
        assertEquals(10, h.reason);

        // A 500 gives the technical error text with reason 1, the same reason a timeout gets
        // below.
        answer(aes, 500, "{}");
        h = call(8);
        assertEquals(string(R.string.error_tech), h.message);
        assertEquals(1, h.reason);

        h = new Heard();
        // The timeout goes straight to onErrorResponse, so no request is sent; the service object
        // also serves as Volley's error listener.
        WebManager.getService(8, h).onErrorResponse(new TimeoutError());
        assertEquals(string(R.string.error_time_out), h.message);
        assertEquals(1, h.reason);

        // With the server stopped the connection fails, giving the network error text and reason
        // 2.
        http.stop(0);
        h = call(8);
        assertEquals(string(R.string.error_network), h.message);
        assertEquals(2, h.reason);
    }

    @Test
    public void signInServicesSendTheirBodyAndStoreWhatOthersRead() throws Exception {
        // Code 3001 inside a 200 answer still reaches onServiceSuccess, so the token service
        // leaves such codes to its caller.
        answer("/services/authenticate/getToken.json", 200, "{\"object\":{\"code\":3001}}");
        GetTokenRequest token = new GetTokenRequest();
        token.object.email = "u";
        token.object.password = "p";
        Heard h = call(5, token);
        assertEquals("success", h.kind);
        // The request's email field goes out under the name userName inside the body's object.
        JsonObject sent = JsonParser.parseString(received.get("/services/authenticate/getToken.json").split("\\|", 2)[1])
                .getAsJsonObject().getAsJsonObject("object");
        assertEquals("u", sent.get("userName").getAsString());

        // A non-200 code with a diagMessage is reported as an error whose message is that text.
        answer("/services/configuration/getDeviceConfigInfo.json", 200,
                "{\"object\":{\"code\":3505,\"diagMessage\":\"Unknown tenant\"}}");
        h = call(2);
        assertEquals("Unknown tenant", h.message);
        answer("/services/configuration/getDeviceConfigInfo.json", 200,
                "{\"object\":{\"code\":200,\"tenatName\":\"brightwood\",\"appId\":\"app-9\",\"tenantPrimaryDomain\":\"127.0.0.1:"
                        + http.getAddress().getPort() + "\"}}");
        // A successful tenant answer stores appId in the tenant details and rebuilds the module
        // configuration URL so that it ends with that id.
        h = call(2);
        assertEquals("success", h.kind);
        assertEquals("app-9", PersistenceManager.getTenantDetails("appId"));
        assertTrue(MagicBoxApp.getAppInstance().getWebConstantInstance().URL_TENANT_MODULE_CONFIGURATION.endsWith("appId=app-9"));

        String module = "/services/configuration/getDeviceConfigAppInfo.json";
        // A code of 500 inside a 200 answer is an error for this service.
        answer(module, 200, "{\"object\":{\"code\":500}}");
        assertEquals("error", call(3).kind);
        // configDeviceJson carries JSON as a string, so it is escaped with Gson's toJson. Once
        // parsed, TenantSettingsManager reports the resources section visible.
        answer(module, 200, "{\"object\":{\"code\":200,\"configDeviceJson\":"
                + new Gson().toJson("{\"AppSettings\":{\"APP_OBJECT\":{\"MyResourcesVisibility\":{\"visibilty\":true}}}}") + "}}");
        assertEquals("success", call(3).kind);
        assertTrue(TenantSettingsManager.getInstance().isMyResourcesVisible());

        // The whole LRS answer is stored as the scorm launch data, and the request's query begins
        // with the stored token as userToken.
        answer("/api/admin/scrom/getLRSDetails.json", 200, "{\"object\":{\"code\":200,\"endpoint\":\"http://lrs\"}}");
        assertEquals("success", call(37).kind);
        assertTrue(PersistenceManager.getScormLaunchData().contains("\"code\":200"));
        assertTrue(received.get("/api/admin/scrom/getLRSDetails.json").startsWith("userToken=tok-1"));

        // This answer has no object wrapper; its code and links sit under userTypeUrlLinkSrvRes,
        // and the whole text is stored as the external links.
        answer("/services/common/getMacDesktopURLUsingToken.json", 200,
                "{\"userTypeUrlLinkSrvRes\":{\"code\":200,\"menuNameAndUrl\":[{\"menuName\":\"Atlas\",\"menuLink\":\"http://atlas\"}]}}");
        assertEquals("success", call(38).kind);
        ExternalLinksResponse links = new Gson().fromJson(PersistenceManager.getExternalLinks(), ExternalLinksResponse.class);
        assertEquals("http://atlas", links.userTypeUrlLinkSrvRes.menuNameAndUrl.get(0).menuLink);

        answer("/services/configuration/getSchoolConfig.json", 200,
                "{\"object\":{\"code\":200,\"nucleiVisibility\":{\"visibilty\":true}}}");
        // The listener receives a typed SchoolConfigResponse, read here through its getters.
        h = call(33);
        assertTrue(((SchoolConfigResponse) h.response).getObject().getNucleiVisibility().getVisibilty());
    }

    @Test
    public void notificationServicesAskForTheUserAndPostTheReadMark() throws Exception {
        // The notification list is reached through innerObjects on the response, and the request's
        // userName travels in the query.
        answer("/services/secure/notification/getusernotifications.json", 200,
                "{\"object\":{\"code\":200,\"notificationList\":[{\"notificationId\":7,\"isread\":false,"
                        + "\"entityDetail\":{\"entityId\":1001}}]}}");
        NotificationRequest request = new NotificationRequest();
        request.userName = "student1";
        Heard h = call(7, request);
        assertEquals(1001, ((NotificationResponse) h.response).innerObjects.notificationList.get(0).entityDetail.entityId);
        assertTrue(received.get("/services/secure/notification/getusernotifications.json").contains("userName=student1"));

        // The read mark sends only the token in the query, and the notification id and read flag
        // as JSON in the body.
        answer("/services/secure/notification/readunreadnotification", 200, "{\"object\":{\"code\":200}}");
        NotificationReadUnreadRequest read = new NotificationReadUnreadRequest();
        read.object.notificationId = 7;
        read.object.isRead = true;
        assertEquals("success", call(18, read).kind);
        String[] sent = received.get("/services/secure/notification/readunreadnotification").split("\\|", 2);
        assertEquals("token=tok-1", sent[0]);
        // The sent body is the assertion message, so a failure shows what went out.
        assertTrue(sent[1], JsonParser.parseString(sent[1]).getAsJsonObject().getAsJsonObject("object").get("isRead").getAsBoolean());
    }

    /**
     * These three services turn a non-200 code inside a 200 answer into an error, and only code
     * 200 into success.
     */
    @Test
    public void servicesWhoseCallersTrustTheAnswerRefuseOtherCodes() throws Exception {
        answer("/services/catalog/downloadContentStatus.json", 200, "{\"object\":{\"code\":500}}");
        BookDownloadStatusRequest status = new BookDownloadStatusRequest();
        status.object.productId = "1001";
        assertEquals("error", call(26, status).kind);
        // The request object is sent as JSON in the body, with the product id as a string.
        assertTrue(received.get("/services/catalog/downloadContentStatus.json").contains("\"productId\":\"1001\""));

        String player = "/services/secure/assessment/rendering/get-player-status.json";
        answer(player, 200, "{\"object\":{\"code\":401}}");
        assertEquals("error", call(29).kind);
        answer(player, 200, "{\"object\":{\"code\":200,\"playerPath\":\"http://x/p.zip\",\"playerVersion\":3}}");
        assertEquals("success", call(29).kind);

        String tincan = "/services/tincanreceiver/insertstatement.json";
        answer(tincan, 200, "{\"object\":{\"code\":500}}");
        // The statements array is posted as the body itself, not wrapped in an object.
        JSONArray statements = new JSONArray("[{\"id\":\"stmt-1\"}]");
        assertEquals("error", call(19, statements).kind);
        JsonArray sent = JsonParser.parseString(received.get(tincan).split("\\|", 2)[1]).getAsJsonArray();
        assertEquals("stmt-1", sent.get(0).getAsJsonObject().get("id").getAsString());
        answer(tincan, 200, "{\"object\":{\"code\":200}}");
        assertEquals("success", call(19, statements).kind);
    }

    @Test
    public void readerConfigurationIsStoredForTheTenant() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stored tenant name is capitalised while the config's key is lower case; the check
        // only needs the configReaderJson text kept unchanged.
        app.getSharedPreferences(app.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE).edit()
                .putString("tenantName", "Brightwood").commit();
        String config = "[{\"brightwood\":{\"Search\":{\"enabled\":true}}}]";
        answer("/services/secure/configuration/reader.json", 200,
                "{\"object\":{\"code\":200,\"configReaderJson\":" + new Gson().toJson(config) + "}}");
        // The config travels as a string inside the answer and is stored exactly as sent, under
        // configReaderJson in the reader preferences.
        assertEquals("success", call(25).kind);
        assertEquals(config, app.getSharedPreferences(app.getString(R.string.sp_login_reader_config), Context.MODE_PRIVATE)
                .getString("configReaderJson", ""));
    }
}
