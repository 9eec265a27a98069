/*
 * Stand-in for the tenant's server (not part of the app): the web pages the app opens in its web
 * views or the browser (sign-in post for homework/assessments/admin, go to admin, product and LTI
 * launch, the sign-in providers' authorize page, linked pages), built from the request and data.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Pages extends Api {

    Pages(Store store) {
        super(store);
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    void home(Exchange x) throws IOException {
        StringBuilder sb = new StringBuilder("<ul>");
        for (com.google.gson.JsonElement e : store.tenants) {
            sb.append("<li>").append(esc(Store.str(e.getAsJsonObject(), "companyName"))).append("</li>");
        }
        x.html(200, page("Stand-in tenant server", sb.append("</ul>").toString()));
    }

    /**
     * j_spring_security_check?tenant= (POST form j_username, j_password, hideHeaderFooter, lang,
     * landingPage, landingPageParam): signs the user in to the web portal and shows the landing page.
     */
    void springSecurityCheck(Exchange x) throws IOException {
        Map<String, String> form = x.form();
        JsonObject u = store.user(form.get("j_username"));
        String tenant = x.qs("tenant");
        boolean ok = u != null && form.get("j_password") != null && form.get("j_password").equals(Store.str(u, "password"))
                && (tenant.isEmpty() || tenant.equalsIgnoreCase(Store.str(u, "tenant")));
        if (!ok) {
            x.html(401, page("Sign-in failed", "<p id=\"error\">The user name or password is not correct.</p>"));
            return;
        }
        landing(x, u, form.get("landingPage"), form.get("landingPageParam"), "true".equals(form.get("hideHeaderFooter")));
    }

    /** security/user/userlogin.htm?username= (POST, no credentials): the partner SSO user's portal. */
    void ssoUserLogin(Exchange x) throws IOException {
        Map<String, String> form = x.form();
        JsonObject u = store.user(x.qs("username"));
        if (u == null || !u.has("ssoProvider")) {
            x.html(401, page("Sign-in failed", "<p id=\"error\">This user does not sign in through a partner.</p>"));
            return;
        }
        landing(x, u, form.get("landingPage"), form.get("landingPageParam"), "true".equals(form.get("hideHeaderFooter")));
    }

    private void landing(Exchange x, JsonObject u, String landingPage, String param, boolean hideHeader) throws IOException {
        String target = landingPage == null || landingPage.isEmpty() ? "dashboard" : landingPage;
        StringBuilder body = new StringBuilder();
        if (!hideHeader) {
            body.append("<header>").append(esc(Store.str(store.tenantOf(u), "companyName"))).append("</header>\n");
        }
        body.append("<p id=\"user\">").append(esc(Store.str(u, "firstName"))).append(' ').append(esc(Store.str(u, "lastName")))
                .append(" (").append(esc(Store.str(u, "type"))).append(")</p>\n");
        body.append("<p id=\"page\">").append(esc(target)).append("</p>\n");
        if (param != null && !param.isEmpty()) {
            body.append("<p id=\"param\">").append(esc(param)).append("</p>\n");
        }
        // the homework list links each assignment to the local player (lsType=web ... assignmentID=)
        for (com.google.gson.JsonElement e : store.hotspots) {
            JsonObject h = e.getAsJsonObject();
            if ("assessment".equals(Store.str(h, "kind"))) {
                body.append("<a class=\"assignment\" href=\"").append(x.baseUrl()).append("/player/index.html?lsType=web&amp;assignmentID=")
                        .append(esc(Store.str(h, "assignmentId"))).append("\">").append(esc(h.getAsJsonObject("hotspot").get("title").getAsString()))
                        .append("</a>\n");
            }
        }
        x.html(200, page("Portal", body.toString()));
    }

    /** login.htm?tenant=: the admin sign-in page of the tenant (go to admin, publisher view). */
    void login(Exchange x) throws IOException {
        JsonObject tenant = store.tenantByName(x.q("tenant"));
        if (tenant == null) {
            x.html(404, page("Unknown tenant", "<p id=\"error\">No tenant named " + esc(x.q("tenant")) + ".</p>"));
            return;
        }
        x.html(200, page(Store.str(tenant, "companyName") + " sign in",
                "<form method=\"post\" action=\"/j_spring_security_check?tenant=" + esc(Store.str(tenant, "tenantName")) + "\">"
                        + "<input name=\"j_username\"/><input type=\"password\" name=\"j_password\"/><button>Sign in</button></form>"));
    }

    /** product/launchProduct.htm?token=&productid=: an external resource, reached through the signed-in user. */
    void launchProduct(Exchange x) throws IOException {
        JsonObject u = store.userByToken(tokenOf(x));
        JsonObject p = store.products.get(x.qs("productid"));
        if (u == null) {
            x.html(401, page("Not signed in", "<p id=\"error\">Your session has ended. Please sign in again.</p>"));
            return;
        }
        if (p == null || Store.str(p, "_link") == null) {
            x.html(404, page("Not found", "<p id=\"error\">No external resource " + esc(x.qs("productid")) + ".</p>"));
            return;
        }
        x.redirect(302, x.baseUrl() + Store.str(p, "_link"));
    }

    /** ltiConsumerLauncher/ltiLauncher.htm?productid=&token=: an LTI launch form for the tool, posted on load. */
    void ltiLauncher(Exchange x) throws IOException {
        JsonObject u = store.userByToken(tokenOf(x));
        JsonObject p = store.products.get(x.qs("productid"));
        if (u == null || p == null) {
            x.html(u == null ? 401 : 404, page("LTI launch refused", "<p id=\"error\">"
                    + (u == null ? "Not signed in." : "No such tool.") + "</p>"));
            return;
        }
        String roles = Store.str(u, "type").contains("TEACHER") ? "Instructor" : "Learner";
        StringBuilder f = new StringBuilder("<form id=\"lti\" method=\"post\" action=\"" + x.baseUrl() + "/pages/lti-tool.html\">\n");
        // The launch form carries no oauth_consumer_key, oauth_nonce, oauth_timestamp or
        // oauth_signature fields, unlike a Basic LTI 1.0 launch, where the tool checks an OAuth
        // 1.0 signature over these fields before accepting the request.
        String[][] fields = {{"lti_message_type", "basic-lti-launch-request"}, {"lti_version", "LTI-1p0"},
                {"resource_link_id", Store.str(p, "productId")}, {"resource_link_title", Store.str(p, "title")},
                {"user_id", Store.str(u, "guid")}, {"roles", roles}, {"lis_person_name_given", Store.str(u, "firstName")},
                {"lis_person_name_family", Store.str(u, "lastName")}, {"context_id", Store.str(u, "tenant")},
                {"tool_consumer_instance_guid", Store.str(store.tenantOf(u), "consumerKey")}};
        for (String[] kv : fields) {
            f.append("<input type=\"hidden\" name=\"").append(kv[0]).append("\" value=\"").append(esc(kv[1])).append("\"/>\n");
        }
        f.append("</form><script>document.getElementById('lti').submit();</script>");
        x.html(200, page("Launching " + Store.str(p, "title"), f.toString()));
    }

    /** upload/uploadprofileimage.htm?tenant=&userName= (POST image): kept as the user's picture. */
    void uploadProfileImage(Exchange x) throws IOException {
        JsonObject u = store.user(x.q("userName") != null ? x.q("userName") : x.q("username"));
        byte[] data = x.body();
        if (u == null || data.length == 0) {
            x.json(400, new com.google.gson.JsonArray());
            return;
        }
        store.uploads.put(Store.key("profile", userName(u)), data);
        x.json(200, wrap("object", code(200, "Profile image saved")));
    }

    /** /pages/<name>.html: a linked page (school site, external resource, tool), titled from its name. */
    void staticPage(Exchange x) throws IOException {
        String name = x.path.substring("/pages/".length()).replace(".html", "");
        if (!name.matches("[a-z0-9-]+")) {
            x.html(404, page("Not found", ""));
            return;
        }
        String title = name.replace('-', ' ');
        title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
        StringBuilder body = new StringBuilder("<p id=\"page\">" + esc(name) + "</p>");
        if ("POST".equals(x.method)) {
            for (Map.Entry<String, String> e : x.form().entrySet()) {
                body.append("\n<p class=\"field\">").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</p>");
            }
        }
        x.html(200, page(title, body.toString()));
    }

    /**
     * /oauth/<provider>/authorize?redirect_uri=&state=: the provider's sign-in page. GET shows the
     * form; POST with a known user name (and password when the user has one) redirects to
     * redirect_uri with a code that only this stand-in's token exchange accepts.
     */
    void ssoAuthorize(Exchange x) throws IOException {
        String provider = x.path.substring("/oauth/".length()).split("/")[0];
        // Only redirect_uri and state are read here. The client_id and response_type that an OAuth
        // 2.0 authorization request carries are ignored, and redirect_uri is not matched against
        // any registered address before the code is sent to it.
        String redirect = x.qs("redirect_uri");
        if (redirect.isEmpty()) {
            x.html(400, page("Bad request", "<p id=\"error\">redirect_uri is missing.</p>"));
            return;
        }
        if (!"POST".equals(x.method)) {
            x.html(200, page(provider + " sign in", "<form method=\"post\"><input name=\"username\"/>"
                    + "<input type=\"password\" name=\"password\"/><button>Sign in</button></form>"));
            return;
        }
        Map<String, String> form = x.form();
        JsonObject u = store.user(form.get("username"));
        String pw = Store.str(u, "password");
        if (u == null || pw != null && !pw.isEmpty() && !pw.equals(form.get("password"))) {
            x.html(401, page(provider + " sign in", "<p id=\"error\">Unknown user or wrong password.</p>"));
            return;
        }
        String code = store.issueSsoCode(u);
        String sep = redirect.contains("?") ? "&" : "?";
        x.redirect(302, redirect + sep + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8.name())
                + (x.q("state") != null ? "&state=" + URLEncoder.encode(x.q("state"), StandardCharsets.UTF_8.name()) : ""));
    }
}
