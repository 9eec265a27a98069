/*
 * Stand-in for the tenant's server (not part of the app): its data (read from stubs/server/data)
 * and the state the app changes while the stand-in runs (kept in memory only).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Store {

    final File home;
    final File dataDir;
    final File contentDir;

    /** data/server.json: settings of the stand-in itself (date format of the catalogue). */
    final JsonObject settings;
    final JsonArray tenants;
    final JsonArray users;
    /** productId -> product entry of data/products.json. */
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final JsonArray notifications;
    final JsonArray filters;
    final JsonArray hotspots;
    final JsonArray themes;

    // ---- state the app changes (memory only) ----
    /** token -> user name (lower case). */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** SSO codes this stand-in issued -> user name. */
    final Map<String, String> ssoCodes = new ConcurrentHashMap<>();
    /** users who signed in through a provider (they may sign in again with their user id). */
    final java.util.Set<String> ssoSignedIn = ConcurrentHashMap.newKeySet();
    /** user|notificationId -> read. */
    final Map<String, Boolean> notificationRead = new ConcurrentHashMap<>();
    /** user|contentId -> transactionId -> annotation JSON. */
    final Map<String, Map<String, JsonObject>> annotations = new ConcurrentHashMap<>();
    /** TinCan statements received, in order. */
    final List<JsonElement> tinCanStatements = new CopyOnWriteArrayList<>();
    /** user|toolId -> provider credentials. */
    final Map<String, JsonObject> providerInfo = new ConcurrentHashMap<>();
    /** user|productId -> last download status reported. */
    final Map<String, JsonObject> downloadStatus = new ConcurrentHashMap<>();
    /** uploaded file bytes: page audio (user|productId|pageId), profile pictures, assignment attachments. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** built package bytes, so that a resumed download continues the same bytes. */
    final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    Store(File home) throws IOException {
        this.home = home;
        this.dataDir = new File(home, "data");
        this.contentDir = new File(home, "content");
        settings = read("server.json").getAsJsonObject();
        tenants = list("tenants.json", "tenants");
        users = list("users.json", "users");
        for (JsonElement e : list("products.json", "products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(p.get("productId").getAsString(), p);
        }
        notifications = list("notifications.json", "notifications");
        filters = list("filters.json", "filters");
        hotspots = list("hotspots.json", "hotspots");
        themes = list("themes.json", "themes");
    }

    /** The list under key in a data file ({"_about": "...", "<key>": [...]}). */
    private JsonArray list(String name, String key) throws IOException {
        return read(name).getAsJsonObject().getAsJsonArray(key);
    }

    private JsonElement read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    /** Finds stubs/server: -Dstubserver.home, $STUBSERVER_HOME, ./stubs/server or the current folder. */
    static File locateHome() {
        String p = System.getProperty("stubserver.home");
        if (p == null || p.isEmpty()) {
            p = System.getenv("STUBSERVER_HOME");
        }
        if (p != null && !p.isEmpty()) {
            return new File(p);
        }
        File f = new File("stubs/server");
        if (new File(f, "data").isDirectory()) {
            return f;
        }
        return new File(".");
    }

    // ---------------------------------------------------------------- look-ups

    JsonObject tenantByCompany(String companyName) {
        for (JsonElement e : tenants) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("companyName").getAsString().equalsIgnoreCase(companyName.trim())) {
                return t;
            }
        }
        return null;
    }

    JsonObject tenantByAppId(String appId) {
        for (JsonElement e : tenants) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("appId").getAsString().equals(appId)) {
                return t;
            }
        }
        return null;
    }

    JsonObject tenantByName(String name) {
        if (name == null) {
            return null;
        }
        for (JsonElement e : tenants) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("tenantName").getAsString().equalsIgnoreCase(name.trim())) {
                return t;
            }
        }
        return null;
    }

    JsonObject user(String userName) {
        if (userName == null) {
            return null;
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").getAsString().equalsIgnoreCase(userName.trim())) {
                return u;
            }
        }
        return null;
    }

    JsonObject tenantOf(JsonObject user) {
        return tenantByName(user.get("tenant").getAsString());
    }

    /** The user a token was issued to, or null. */
    JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String name = tokens.get(token);
        return name == null ? null : user(name);
    }

    String issueToken(JsonObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        String token = sb.toString();
        tokens.put(token, user.get("userName").getAsString().toLowerCase());
        return token;
    }

    String issueSsoCode(JsonObject user) {
        String code = "sso-" + issueToken(user);
        tokens.remove(code.substring(4));
        ssoCodes.put(code, user.get("userName").getAsString().toLowerCase());
        return code;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    static String key(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(String.valueOf(p).toLowerCase());
        }
        return sb.toString();
    }
}
