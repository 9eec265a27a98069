/*
 * Stand-in for the tenant's server (not part of the app): the product catalogue, My Resources,
 * filters, page hotspots (assessments in books), the assessment player status and the
 * collaboration module releases, all answered from stubs/server/data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class CatalogApi extends Api {

    CatalogApi(Store store) {
        super(store);
    }

    // ------------------------------------------------------------ WS 9 / WS 13

    /**
     * productdetaillist.json?tenant=&productids=a,b&username=&version=: one entry per requested id
     * that the server holds (catalogue and My Resources products); ids it does not hold are left out.
     */
    void productDetailList(Exchange x) throws IOException {
        JsonObject tenant = store.tenantByName(x.q("tenant"));
        JsonObject user = store.user(x.q("username"));
        JsonArray list = new JsonArray();
        if (tenant != null && user != null && Store.str(user, "tenant").equalsIgnoreCase(Store.str(tenant, "tenantName"))) {
            for (String id : x.qs("productids").split(",")) {
                JsonObject p = store.products.get(id.trim());
                if (p != null) {
                    list.add(productView(p, x));
                }
            }
        }
        x.json(200, wrap("productdetail", list));
    }

    /**
     * A product as the catalogue answers it: the data entry without the stand-in's own "_" keys,
     * with image and package URLs on this server and dates in the app's format.
     */
    JsonObject productView(JsonObject p, Exchange x) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String id = Store.str(p, "productId");
        String thumbVersion = Store.str(p, "thumbnailVersion");
        if (!o.has("thumnailImage")) {
            o.addProperty("thumnailImage", x.baseUrl() + "/thumbnails/" + id + ".png?v=" + thumbVersion);
        }
        if (!o.has("cartImage")) {
            o.addProperty("cartImage", x.baseUrl() + "/thumbnails/" + id + "_cart.png?v=" + thumbVersion);
        }
        if (p.has("_link")) {
            o.addProperty("downloadPath", x.baseUrl() + Store.str(p, "_link"));
        } else if (!o.has("downloadPath") && (p.has("_content") || p.has("_file"))) {
            o.addProperty("downloadPath", x.baseUrl() + "/content/download/" + id + "/" + Downloads.fileNameOf(p));
        }
        o.addProperty("sysDate", formatDate(new Date()));
        for (String k : new String[]{"subStartDate", "subExpiryDate"}) {
            String v = Store.str(p, k);
            if (v != null) {
                o.addProperty(k, formatDate(parseDataDate(v)));
            }
        }
        return o;
    }

    /** Dates in data files are yyyy-MM-dd; the app gets them in server.json's dateFormat. */
    private static Date parseDataDate(String v) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(v);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad date in data: " + v, e);
        }
    }

    String formatDate(Date d) {
        return new SimpleDateFormat(Store.str(store.settings, "dateFormat"), Locale.US).format(d);
    }

    // ------------------------------------------------------------ WS 27

    /** getMyResources.json?tenant=&username=&version=: the user's own resources (token, or user name). */
    void myResources(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName", "username");
        if (u == null) {
            return;
        }
        if (x.q("tenant") != null && !x.q("tenant").equalsIgnoreCase(Store.str(u, "tenant"))) {
            x.json(200, wrap("object", code(780, "The user does not belong to tenant " + x.q("tenant"))));
            return;
        }
        JsonArray list = new JsonArray();
        for (String id : Store.strings(u, "myResources")) {
            JsonObject p = store.products.get(id);
            if (p != null) {
                list.add(productView(p, x));
            }
        }
        JsonObject o = code(200, null);
        o.add("products", list);
        x.json(200, wrap("object", o));
    }

    // ------------------------------------------------------------ WS 11

    /** getFiltersUsingToken?token=: filter groups (ids are ProductFilters columns) with their values. */
    void filters(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : store.filters) {
            JsonObject f = e.getAsJsonObject();
            if (Store.strings(f, "_userTypes").isEmpty() || Store.strings(f, "_userTypes").contains(Store.str(u, "type"))) {
                JsonObject copy = f.deepCopy();
                copy.remove("_userTypes");
                list.add(copy);
            }
        }
        JsonObject o = code(200, null);
        o.add("contentFilterList", list);
        x.json(200, wrap("object", o));
    }

    // ------------------------------------------------------------ WS 12 / WS 45

    /** getBookAssignment.json?content_id=&tenant=&userName=: assessments placed on the book's pages. */
    void bookAssignment(Exchange x) throws IOException {
        hotspots(x, false);
    }

    /** getBookAssignmentQuestion.json?content_id=...: the questions of those assessments. */
    void bookAssignmentQuestions(Exchange x) throws IOException {
        hotspots(x, true);
    }

    /**
     * Rows {assignmentId, assessmentId, contentId, object_id (page), questionId, objectJSON} from
     * data/hotspots.json for the book; the question call adds each question's own fields to the
     * hotspot's (the app keeps one row per assignment, whichever call answers last).
     */
    private void hotspots(Exchange x, boolean questions) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        String contentId = x.qs("content_id");
        JsonArray list = new JsonArray();
        for (JsonElement e : store.hotspots) {
            JsonObject h = e.getAsJsonObject();
            if (contentId.equals(Store.str(h, "contentId")) && "assessment".equals(Store.str(h, "kind"))) {
                for (JsonElement q : h.getAsJsonArray("questions")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("assignmentId", Store.str(h, "assignmentId"));
                    row.addProperty("assessmentId", Store.str(h, "assessmentId"));
                    row.addProperty("contentId", contentId);
                    row.addProperty("object_id", Store.str(h, "object_id"));
                    row.addProperty("questionId", Store.str(q.getAsJsonObject(), "questionId"));
                    JsonObject hotspot = h.getAsJsonObject("hotspot").deepCopy();
                    if (questions) {
                        for (Map.Entry<String, JsonElement> f : q.getAsJsonObject().entrySet()) {
                            hotspot.add(f.getKey(), f.getValue().deepCopy());
                        }
                    }
                    row.add("objectJSON", hotspot);
                    list.add(row);
                    if (!questions) {
                        break;
                    }
                }
            }
        }
        JsonObject o = code(200, null);
        o.add("assessmentList", list);
        x.json(200, wrap("object", o));
    }

    // ------------------------------------------------------------ WS 29 / WS 30

    /** get-player-status.json?deviceType=android&token=: where the assessment player zip is, and its version. */
    void playerStatus(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        JsonObject tenant = store.tenantOf(u);
        JsonObject o = code(200, null);
        o.addProperty("playerPath", x.baseUrl() + "/player/assessment_player.zip?v=" + tenant.get("playerVersion").getAsInt());
        o.addProperty("playerVersion", tenant.get("playerVersion").getAsInt());
        x.json(200, wrap("object", o));
    }

    /** /api/Releases/current on the nuclei domain: the collaboration modules and their zip paths. */
    void collaborationRelease(Exchange x) throws IOException {
        JsonArray modules = new JsonArray();
        for (JsonElement e : store.settings.getAsJsonArray("nucleiModules")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("path", "/modules/" + Store.str(m, "name") + ".zip?v=" + Store.str(m, "version"));
            modules.add(m);
        }
        x.json(200, wrap("module", modules));
    }
}
