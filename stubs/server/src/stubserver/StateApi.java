/*
 * Stand-in for the tenant's server (not part of the app): endpoints whose answers depend on what
 * the app sent before (notifications read, annotations, reading analytics, TinCan statements,
 * external-tool credentials, download status, page audio). Kept in memory while it runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class StateApi extends Api {

    StateApi(Store store) {
        super(store);
    }

    // ------------------------------------------------------------ notifications (WS 7, 17, 18, 36)

    private List<JsonObject> notificationsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.notifications) {
            JsonObject n = e.getAsJsonObject();
            if (userName(user).equalsIgnoreCase(Store.str(n, "learnerUserName"))) {
                JsonObject copy = n.deepCopy();
                Boolean read = store.notificationRead.get(Store.key(userName(user), Store.str(n, "notificationId")));
                copy.addProperty("isread", read != null ? read : n.get("isread").getAsBoolean());
                out.add(copy);
            }
        }
        return out;
    }

    private int unread(JsonObject user) {
        int c = 0;
        for (JsonObject n : notificationsOf(user)) {
            if (!n.get("isread").getAsBoolean()) {
                c++;
            }
        }
        return c;
    }

    /** getusernotifications.json?start=1&pageLength=15&userName=: one page, newest first; 2019 when there are none. */
    void notifications(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        List<JsonObject> all = notificationsOf(u);
        all.sort((a, b) -> Store.str(b, "createdOn").compareTo(Store.str(a, "createdOn")));
        int start = Math.max(1, parseInt(x.q("start"), 1));
        int length = Math.max(1, parseInt(x.q("pageLength"), 15));
        JsonArray page = new JsonArray();
        for (int i = start - 1; i < all.size() && page.size() < length; i++) {
            page.add(all.get(i));
        }
        JsonObject o = all.isEmpty() ? code(2019, "No notifications") : code(200, null);
        o.addProperty("readUnreadCount", unread(u));
        o.add("notificationList", page);
        x.json(200, wrap("object", o));
    }

    /** getNotificationCountDetails.json?token=: the unread count. */
    void notificationCount(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        JsonObject o = code(200, null);
        o.addProperty("notificationcount", unread(u));
        x.json(200, wrap("object", o));
    }

    /** readunreadnotification?token= with {"object":{"userName","notificationId","isRead"}}. */
    void notificationReadUnread(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        JsonElement body = x.bodyJson();
        JsonObject req = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        if (req != null && req.has("object")) {
            req = req.getAsJsonObject("object");
        }
        if (req == null || !req.has("notificationId")) {
            x.json(400, new JsonArray());
            return;
        }
        String id = Store.str(req, "notificationId");
        boolean known = false;
        for (JsonObject n : notificationsOf(u)) {
            known |= id.equals(Store.str(n, "notificationId"));
        }
        if (!known) {
            x.json(200, wrap("object", code(2019, "No such notification for this user")));
            return;
        }
        boolean read = !req.has("isRead") || req.get("isRead").getAsBoolean();
        store.notificationRead.put(Store.key(userName(u), id), read);
        JsonObject o = code(200, null);
        o.addProperty("notificationcount", unread(u));
        x.json(200, wrap("object", o));
    }

    /** readAllUnreadNotifications?userName= (POST): every notification of the user read. */
    void notificationReadAll(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        for (JsonObject n : notificationsOf(u)) {
            store.notificationRead.put(Store.key(userName(u), Store.str(n, "notificationId")), true);
        }
        JsonObject o = code(200, null);
        o.addProperty("notificationcount", unread(u));
        x.json(200, wrap("object", o));
    }

    // ------------------------------------------------------------ annotations (WS 23 and the sync post)

    private Map<String, JsonObject> annotationsOf(String user, String contentId) {
        return store.annotations.computeIfAbsent(Store.key(user, contentId), k -> new ConcurrentHashMap<>());
    }

    /**
     * syncannotation?content_id=&userName=&tenant= (POST, body: JSON array of pending
     * annotations). Each is kept by transactionId ("delete" removes it) and answered with
     * {"code":200,"transactionId","dirty":true} so the app marks it synced.
     */
    void syncAnnotations(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        JsonElement body = x.bodyJson();
        if (body == null || !body.isJsonArray()) {
            x.json(400, new JsonArray());
            return;
        }
        JsonArray results = new JsonArray();
        String now = String.valueOf(System.currentTimeMillis());
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            String tid = Store.str(a, "transactionId");
            JsonObject r = new JsonObject();
            if (tid == null || tid.isEmpty()) {
                r.addProperty("code", 400);
                r.addProperty("message", "transactionId missing");
                results.add(r);
                continue;
            }
            String contentId = Store.str(a, "content_id") != null ? Store.str(a, "content_id") : x.qs("content_id");
            Map<String, JsonObject> kept = annotationsOf(userName(u), contentId);
            if ("delete".equalsIgnoreCase(Store.str(a, "action"))) {
                kept.remove(tid);
            } else {
                JsonObject copy = a.deepCopy();
                copy.addProperty("userName", userName(u));
                copy.addProperty("content_id", contentId);
                if (!copy.has("creationDate")) {
                    copy.addProperty("creationDate", now);
                }
                if (!copy.has("modifyDate")) {
                    copy.addProperty("modifyDate", now);
                }
                kept.put(tid, copy);
            }
            r.addProperty("code", 200);
            r.addProperty("transactionId", tid);
            r.addProperty("dirty", true);
            results.add(r);
        }
        x.json(200, wrap("object", results));
    }

    /** getannotation?content_id=&userName=&tenant=: the user's kept annotations of that product. */
    void getAnnotations(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : annotationsOf(userName(u), x.qs("content_id")).values()) {
            list.add(a.deepCopy());
        }
        JsonObject inner = code(200, null);
        inner.add("object", list);
        x.json(200, wrap("annotations", inner));
    }

    // ------------------------------------------------------------ reading analytics (WS 15, 16)

    /** /book-completion/user/<user>.json?productId=&consumerKey=: how far the user read and for how long. */
    void bookCompletion(Exchange x) throws IOException {
        JsonObject u = analyticsUser(x, "/services/analytic/v1.0/book-completion/user/");
        if (u == null) {
            return;
        }
        String productId = x.qs("productId");
        JsonObject p = store.products.get(productId);
        int pages = p != null && p.has("totalContent") ? Math.max(1, p.get("totalContent").getAsInt()) : 1;
        int lastPage = 0;
        for (JsonObject a : annotationsOf(userName(u), productId).values()) {
            lastPage = Math.max(lastPage, parseInt(Store.str(a, "object_id"), 0));
        }
        long seconds = 0;
        for (JsonElement s : store.tinCanStatements) {
            String text = s.toString();
            if (text.contains(userName(u)) && text.contains(productId)) {
                seconds += durationSeconds(text);
            }
        }
        JsonObject o = code(200, null);
        o.addProperty("productId", productId);
        o.addProperty("completionLevel", Math.min(100.0, 100.0 * lastPage / pages));
        o.addProperty("timeSpent", (int) (seconds / 60));
        x.json(200, wrap("object", o));
    }

    /** /annotation/user/<user>.json?productId=: the user's bookmark, highlight and note counts. */
    void annotationAnalytics(Exchange x) throws IOException {
        JsonObject u = analyticsUser(x, "/services/analytic/v1.0/annotation/user/");
        if (u == null) {
            return;
        }
        int bookmarks = 0;
        int highlights = 0;
        int notes = 0;
        for (JsonObject a : annotationsOf(userName(u), x.qs("productId")).values()) {
            switch (Store.str(a, "type_id") == null ? "" : Store.str(a, "type_id")) {
                case "1":
                    bookmarks++;
                    break;
                case "2":
                    highlights++;
                    break;
                case "3":
                case "12":
                    notes++;
                    break;
                default:
                    break;
            }
        }
        JsonObject o = code(200, null);
        o.addProperty("productId", x.qs("productId"));
        o.addProperty("bookmarkCount", bookmarks);
        o.addProperty("highlightCount", highlights);
        o.addProperty("noteCount", notes);
        x.json(200, wrap("object", o));
    }

    private JsonObject analyticsUser(Exchange x, String prefix) throws IOException {
        String rest = x.path.substring(prefix.length());
        String name = rest.endsWith(".json") ? rest.substring(0, rest.length() - 5) : rest;
        JsonObject u = store.user(name);
        if (u == null || !x.qs("consumerKey").equals(Store.str(store.tenantOf(u), "consumerKey"))) {
            x.json(200, wrap("object", code(2020, "Unknown user or consumer key")));
            return null;
        }
        return u;
    }

    /** Seconds of an xAPI "duration":"PT1H2M3S" in a statement text (0 when none). */
    private static long durationSeconds(String text) {
        // Only a duration that starts with PT is read. An ISO 8601 duration with a date part, such
        // as P1DT2H, does not match this search and counts as 0 seconds.
        int i = text.indexOf("\"duration\":\"PT");
        if (i < 0) {
            return 0;
        }
        String d = text.substring(i + 14, text.indexOf('"', i + 14));
        long total = 0;
        StringBuilder num = new StringBuilder();
        for (char c : d.toCharArray()) {
            if (Character.isDigit(c) || c == '.') {
                num.append(c);
            } else {
                double v = num.length() == 0 ? 0 : Double.parseDouble(num.toString());
                total += (long) (c == 'H' ? v * 3600 : c == 'M' ? v * 60 : v);
                num.setLength(0);
            }
        }
        return total;
    }

    // ------------------------------------------------------------ TinCan (WS 19)

    /** insertstatement.json (POST): statements kept in order; a body that is not JSON is refused. */
    void tinCan(Exchange x) throws IOException {
        JsonElement body = x.bodyJson();
        if (body == null) {
            x.json(400, new JsonArray());
            return;
        }
        int n = 0;
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                store.tinCanStatements.add(e);
                n++;
            }
        } else {
            store.tinCanStatements.add(body);
            n = 1;
        }
        JsonObject o = code(200, null);
        o.addProperty("received", n);
        x.json(200, wrap("object", o));
    }

    // ------------------------------------------------------------ external tool credentials (WS 21, 22)

    /** getUserProviderInfo.json: the credentials the user saved for a tool (empty ones when none yet). */
    void getUserProviderInfo(Exchange x) throws IOException {
        JsonObject req = requestFields(x);
        JsonObject u = userOf(x, req);
        if (u == null) {
            return;
        }
        String toolId = Store.str(req, "toolID");
        JsonObject saved = toolId == null ? null : store.providerInfo.get(Store.key(userName(u), toolId));
        JsonObject res = code(200, null);
        if (saved == null) {
            saved = toolInfo(toolId, "", "");
        }
        res.add("thirdPartyUserInfoVO", saved.deepCopy());
        x.json(200, wrap("externalToolValueServiceRes", res));
    }

    /** saveUserProviderInfo.json: keeps the user's credentials for a tool. */
    void saveUserProviderInfo(Exchange x) throws IOException {
        JsonObject req = requestFields(x);
        JsonObject u = userOf(x, req);
        if (u == null) {
            return;
        }
        String toolId = Store.str(req, "toolID");
        if (toolId == null) {
            x.json(400, new JsonArray());
            return;
        }
        store.providerInfo.put(Store.key(userName(u), toolId),
                toolInfo(toolId, Store.str(req, "providerUserName"), Store.str(req, "providerUserPassword")));
        x.json(200, wrap("externalToolValueServiceRes", code(200, "Saved")));
    }

    /** thirdPartyUserInfoVO: the tool's type (also its name) and the user's credentials for it. */
    private JsonObject toolInfo(String toolId, String userName, String password) {
        JsonObject vo = new JsonObject();
        String type = toolId == null ? null : toolType(toolId);
        vo.addProperty("toolType", type);
        vo.addProperty("toolName", type);
        vo.addProperty("providerUserName", userName);
        vo.addProperty("providerUserPassword", password);
        return vo;
    }

    /** The launch tool type that the catalogue gives for this tool id (PSSX, PSS ...). */
    private String toolType(String toolId) {
        for (JsonObject p : store.products.values()) {
            if (toolId.equals(Store.str(p, "launchToolId"))) {
                return Store.str(p, "launchToolType");
            }
        }
        return "PSS";
    }

    // ------------------------------------------------------------ download status (WS 26)

    /** downloadContentStatus.json: the app reports a product package downloaded. */
    void downloadContentStatus(Exchange x) throws IOException {
        JsonObject req = requestFields(x);
        JsonObject u = userOf(x, req);
        if (u == null) {
            return;
        }
        String productId = Store.str(req, "productId");
        if (productId == null || !store.products.containsKey(productId)) {
            x.json(200, wrap("object", code(404, "Unknown product")));
            return;
        }
        store.downloadStatus.put(Store.key(userName(u), productId), req.deepCopy());
        x.json(200, wrap("object", code(200, "Status saved")));
    }

    // ------------------------------------------------------------ page audio (WS 32 and uploads)

    /** save-page-audio.json?product_id=&page_id=&token= (POST, body = the recording). */
    void savePageAudio(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        byte[] data = x.body();
        if (data.length == 0) {
            x.json(400, new JsonArray());
            return;
        }
        String key = audioKey(u, x);
        store.uploads.put(key, data);
        JsonObject o = code(200, null);
        o.addProperty("fileDownloadPath", x.baseUrl() + "/files/audio/" + key.replace('|', '/'));
        x.json(200, wrap("object", o));
    }

    void deletePageAudio(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        boolean removed = store.uploads.remove(audioKey(u, x)) != null;
        x.json(200, wrap("object", removed ? code(200, "Deleted") : code(404, "No such recording")));
    }

    /** get-page-audio.json?product_id=&token=: the user's recordings of the product, with their URLs. */
    void getPageAudio(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        String prefix = Store.key(userName(u), x.qs("product_id")) + "|";
        JsonArray list = new JsonArray();
        for (Map.Entry<String, byte[]> e : store.uploads.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                JsonObject a = new JsonObject();
                a.addProperty("productId", x.qs("product_id"));
                a.addProperty("objectId", e.getKey().substring(prefix.length()));
                a.addProperty("fileDownloadPath", x.baseUrl() + "/files/audio/" + e.getKey().replace('|', '/'));
                a.addProperty("size", e.getValue().length);
                list.add(a);
            }
        }
        JsonObject o = code(200, null);
        o.add("data", list);
        x.json(200, wrap("object", o));
    }

    /** get-page-hotspot.json?product_id=&token=: teacher recording requests placed in the book. */
    void getPageHotspot(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store.hotspots) {
            JsonObject h = e.getAsJsonObject();
            if (x.qs("product_id").equals(Store.str(h, "contentId")) && "recording".equals(Store.str(h, "kind"))) {
                list.add(h.deepCopy());
            }
        }
        JsonObject o = code(200, null);
        o.add("data", list);
        x.json(200, wrap("object", o));
    }

    /** save-attachment.json?assignmentId=: an assessment answer recording or image. */
    void saveAttachment(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName", "username");
        if (u == null) {
            return;
        }
        byte[] data = x.body();
        if (data.length == 0 || x.qs("assignmentId").isEmpty()) {
            x.json(400, new JsonArray());
            return;
        }
        String key = Store.key(userName(u), "assignment-" + x.qs("assignmentId"), System.currentTimeMillis());
        store.uploads.put(key, data);
        JsonObject o = code(200, null);
        o.addProperty("fileDownloadPath", x.baseUrl() + "/files/audio/" + key.replace('|', '/'));
        x.json(200, wrap("object", o));
    }

    private static String audioKey(JsonObject u, Exchange x) {
        String page = x.q("object_id") != null ? x.q("object_id") : x.q("page_id") != null ? x.q("page_id") : x.qs("transaction_id");
        return Store.key(userName(u), x.qs("product_id"), page);
    }

    // ------------------------------------------------------------ collaboration listing

    /** getNucleusWithFilter?access_token= (form field data={"userId","contextRef",...}). */
    void nucleusList(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        String data = x.form().get("data");
        String contextRef = "";
        if (data != null) {
            try {
                contextRef = Store.str(JsonParser.parseString(data).getAsJsonObject(), "contextRef");
            } catch (Exception e) {
                x.json(400, new JsonArray());
                return;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store.hotspots) {
            JsonObject h = e.getAsJsonObject();
            if ("collaboration".equals(Store.str(h, "kind")) && String.valueOf(contextRef).equals(Store.str(h, "contentId"))) {
                list.add(h.getAsJsonObject("nucleus").deepCopy());
            }
        }
        x.json(200, wrap("nucleuslist", list));
    }

    // ------------------------------------------------------------ helpers

    /**
     * The fields of a request: its JSON body (unwrapped from "object" or "data" when nested), then
     * query parameters for names the body does not hold.
     */
    private static JsonObject requestFields(Exchange x) throws IOException {
        JsonObject req = new JsonObject();
        JsonElement body = x.bodyJson();
        if (body != null && body.isJsonObject()) {
            JsonObject b = body.getAsJsonObject();
            for (String wrapper : new String[]{"object", "data", "activation"}) {
                if (b.has(wrapper) && b.get(wrapper).isJsonObject()) {
                    b = b.getAsJsonObject(wrapper);
                    break;
                }
            }
            req = b.deepCopy();
        }
        for (Map.Entry<String, String> e : x.query.entrySet()) {
            if (!req.has(e.getKey())) {
                req.addProperty(e.getKey(), e.getValue());
            }
        }
        return req;
    }

    /** The user named by the token in the query or in the body, else 401. */
    private JsonObject userOf(Exchange x, JsonObject req) throws IOException {
        JsonObject u = store.userByToken(tokenOf(x) != null ? tokenOf(x) : Store.str(req, "token"));
        if (u == null) {
            x.json(401, code(401, "Invalid or missing token"));
        }
        return u;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
