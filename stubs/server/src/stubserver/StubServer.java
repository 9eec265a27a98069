/*
 * Stand-in for the tenant's server (not part of the app). It answers the URLs the app builds in
 * common/network/WebConstant.java from the files in stubs/server/data and stubs/server/content,
 * keeping what the app changes in memory while it runs. Plain JDK HTTP server + Gson.
 *
 * Start: StubServer.start(8089) in-process, or `java -cp <classes>:<gson.jar> stubserver.StubServer [port]`.
 * The app reaches it as ServerURLPath / tenantPrimaryDomain "127.0.0.1:8089" (no path; http).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final int DEFAULT_PORT = 8089;

    interface Route {
        void handle(Exchange x) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefix = new LinkedHashMap<>();

    private StubServer(int port, File home) throws IOException {
        store = new Store(home);
        AuthApi auth = new AuthApi(store);
        CatalogApi catalog = new CatalogApi(store);
        StateApi state = new StateApi(store);
        Downloads downloads = new Downloads(store);
        Pages pages = new Pages(store);

        // configuration and sign-in (WS 34, 2, 3, 4, 5 and the provider sign-ins 20/42/39/43/35/28/44, 1, 8, 6, 33, 25, 37, 38, 31)
        exact.put("/services/configuration/getDeviceConfigInfo.json", auth::deviceConfig);
        exact.put("/services/configuration/getDeviceConfigAppInfo.json", auth::moduleConfig);
        exact.put("/services/secure/authenticate/validateToken.json", auth::validateToken);
        exact.put("/services/authenticate/getToken.json", auth::getToken);
        exact.put("/services/user/account/forgetpassword.json", auth::forgotPassword);
        exact.put("/services/encryption/content/database/activate.json", auth::aesKey);
        exact.put("/services/secure/licensing/accesscode/activation.json", auth::activation);
        exact.put("/services/configuration/getSchoolConfig.json", auth::schoolConfig);
        exact.put("/services/secure/configuration/reader.json", auth::readerConfig);
        exact.put("/api/admin/scrom/getLRSDetails.json", auth::scormLaunchData);
        exact.put("/services/common/getMacDesktopURLUsingToken.json", auth::externalLinks);
        exact.put("/api/campionsso/security/usercheck.json", auth::ssoUserCheck);

        // catalogue and library (WS 9, 13, 27, 11, 12, 45, 15, 16, 21, 22, 26)
        exact.put("/services/catalog/productdetaillist.json", catalog::productDetailList);
        exact.put("/services/catalog/getMyResources.json", catalog::myResources);
        exact.put("/services/common/getFiltersUsingToken", catalog::filters);
        exact.put("/services/assessment/offline/getBookAssignment.json", catalog::bookAssignment);
        exact.put("/services/assessment/delivery/getBookAssignmentQuestion.json", catalog::bookAssignmentQuestions);
        prefix.put("/services/analytic/v1.0/book-completion/user/", state::bookCompletion);
        prefix.put("/services/analytic/v1.0/annotation/user/", state::annotationAnalytics);
        exact.put("/services/epl/getUserProviderInfo.json", state::getUserProviderInfo);
        exact.put("/services/epl/saveUserProviderInfo.json", state::saveUserProviderInfo);
        exact.put("/services/catalog/downloadContentStatus.json", state::downloadContentStatus);

        // notifications (WS 7, 17, 18, 36)
        exact.put("/services/secure/notification/getusernotifications.json", state::notifications);
        exact.put("/services/secure/notification/getNotificationCountDetails.json", state::notificationCount);
        exact.put("/services/secure/notification/readunreadnotification", state::notificationReadUnread);
        exact.put("/services/social/notification/readAllUnreadNotifications", state::notificationReadAll);

        // reader: annotations (WS 23 and the sync post), page audio (WS 32 and uploads), TinCan (WS 19)
        exact.put("/services/mread/annotation/getannotation", state::getAnnotations);
        exact.put("/services/mread/annotation/syncannotation", state::syncAnnotations);
        exact.put("/services/tincanreceiver/insertstatement.json", state::tinCan);
        exact.put("/services/secure/reader/resource/save-page-audio.json", state::savePageAudio);
        exact.put("/services/secure/reader/resource/delete-page-audio.json", state::deletePageAudio);
        exact.put("/services/secure/reader/resource/get-page-audio.json", state::getPageAudio);
        exact.put("/services/secure/reader/resource/get-page-hotspot.json", state::getPageHotspot);
        exact.put("/services/assessment/rendering/save-attachment.json", state::saveAttachment);

        // assessment player and collaboration modules (WS 29, 30), collaboration listing
        exact.put("/services/secure/assessment/rendering/get-player-status.json", catalog::playerStatus);
        exact.put("/api/Releases/current", catalog::collaborationRelease);
        exact.put("/api/Nucleus/getNucleusWithFilter", state::nucleusList);

        // files
        prefix.put("/thumbnails/", downloads::thumbnail);
        prefix.put("/content/download/", downloads::productPackage);
        exact.put("/product/downloadReaderThemejsonAndAssets.htm", downloads::readerTheme);
        prefix.put("/player/", downloads::player);
        prefix.put("/modules/", downloads::nucleiModule);
        prefix.put("/files/", downloads::pageAudioFile);

        // web pages opened in web views or the browser
        exact.put("/j_spring_security_check", pages::springSecurityCheck);
        exact.put("/login.htm", pages::login);
        exact.put("/security/user/userlogin.htm", pages::ssoUserLogin);
        exact.put("/product/launchProduct.htm", pages::launchProduct);
        exact.put("/ltiConsumerLauncher/ltiLauncher.htm", pages::ltiLauncher);
        exact.put("/upload/uploadprofileimage.htm", pages::uploadProfileImage);
        exact.put("/upload/getprofileimage.htm", downloads::profileImage);
        exact.put("/", pages::home);
        prefix.put("/pages/", pages::staticPage);
        prefix.put("/oauth/", pages::ssoAuthorize);

        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        http = HttpServer.create(address, 64);
        http.createContext("/", this::dispatch);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /** Starts the stand-in on 127.0.0.1:port with the data under stubs/server (see Store.locateHome). */
    public static StubServer start(int port) throws IOException {
        return start(port, Store.locateHome());
    }

    public static StubServer start(int port, File home) throws IOException {
        StubServer s = new StubServer(port, home);
        s.http.start();
        return s;
    }

    private static StubServer shared;

    /**
     * One stand-in on 127.0.0.1:8089 for the whole test JVM, started on first use and stopped when
     * the JVM ends; its state (tokens, notifications read, annotations ...) lasts across tests.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start(DEFAULT_PORT);
            Runtime.getRuntime().addShutdownHook(new Thread(shared::stop));
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * A token for a known user, as GetToken would issue it; for a test that sets the stored login
     * the app keeps after signing in. Null for an unknown user.
     */
    public String tokenFor(String userName) {
        JsonObject u = store.user(userName);
        return u == null ? null : store.issueToken(u);
    }

    /**
     * A sign-in provider code for a known user, as the provider's authorize page would issue it;
     * for a test that follows a provider or deep-link sign-in. Null for an unknown user.
     */
    public String ssoCodeFor(String userName) {
        JsonObject u = store.user(userName);
        return u == null ? null : store.issueSsoCode(u);
    }

    /** TinCan statements received so far (JSON text each). */
    public java.util.List<String> tinCanStatements() {
        java.util.List<String> out = new java.util.ArrayList<>();
        store.tinCanStatements.forEach(e -> out.add(e.toString()));
        return out;
    }

    private void dispatch(HttpExchange he) throws IOException {
        Exchange x = new Exchange(he);
        try {
            Route r = exact.get(x.path);
            if (r == null) {
                for (Map.Entry<String, Route> e : prefix.entrySet()) {
                    if (x.path.startsWith(e.getKey())) {
                        r = e.getValue();
                        break;
                    }
                }
            }
            if (r == null) {
                JsonObject o = new JsonObject();
                o.addProperty("code", 404);
                o.addProperty("message", "No such endpoint: " + x.path);
                x.json(404, o);
                return;
            }
            r.handle(x);
        } catch (Exception e) {
            e.printStackTrace();
            if (!x.answered) {
                JsonObject o = new JsonObject();
                o.addProperty("code", 500);
                o.addProperty("message", String.valueOf(e));
                x.json(500, o);
            }
        } finally {
            he.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ (data " + s.store.home.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
