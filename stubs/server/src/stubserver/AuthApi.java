/*
 * Stand-in for the tenant's server (not part of the app): tenant and module configuration, sign-in
 * (token, validation, forgotten password, sign-in providers), the licence server (always refuses)
 * and the configuration fetched after sign-in (AES key, school, reader, SCORM, external links).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class AuthApi extends Api {

    /** Code answered for a wrong user name or password (AppUtil.getErrorMessage shows it). */
    static final int CODE_BAD_CREDENTIALS = 2001;

    AuthApi(Store store) {
        super(store);
    }

    // ------------------------------------------------------------ WS 34 / WS 2

    /**
     * getDeviceConfigInfo.json: by companyName (WS 34) or by appId (WS 2). Unknown company or app
     * id: code 3505 with diagMessage; empty company name or an unknown device type: 3506.
     */
    void deviceConfig(Exchange x) throws IOException {
        String device = x.q("deviceType");
        JsonObject tenant;
        if (x.q("companyName") != null || device != null) {
            String company = x.qs("companyName");
            if (company.isEmpty()) {
                x.json(200, wrap("object", diag(3506, "Please enter your company name.")));
                return;
            }
            if (device != null && !device.equalsIgnoreCase("android") && !device.equalsIgnoreCase("Android-phone")) {
                x.json(200, wrap("object", diag(3506, "This app is not available for device type " + device + ".")));
                return;
            }
            tenant = store.tenantByCompany(company);
            if (tenant == null) {
                x.json(200, wrap("object", diag(3505, "No school or company named \"" + company + "\" was found.")));
                return;
            }
        } else {
            tenant = store.tenantByAppId(x.qs("appId"));
            if (tenant == null) {
                x.json(200, wrap("object", diag(3505, "No tenant is registered for app id \"" + x.qs("appId") + "\".")));
                return;
            }
        }
        x.json(200, wrap("object", tenantConfiguration(tenant, x)));
    }

    private static JsonObject diag(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("diagMessage", message);
        return o;
    }

    /** TenantConfigurationResponse.InnerObjects as the app reads it ("tenatName" as spelled). */
    private JsonObject tenantConfiguration(JsonObject t, Exchange x) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("apiHostName", x.host());
        o.addProperty("apiAccessToken", Store.str(t, "apiAccessToken"));
        o.addProperty("consumerKey", Store.str(t, "consumerKey"));
        o.addProperty("tenatName", Store.str(t, "tenantName"));
        o.addProperty("tenantPrimaryDomain", x.host());
        o.addProperty("httpsEnabled", false);
        o.addProperty("homeWorkS3Path", x.baseUrl() + "/" + Store.str(t, "homeWorkS3Path"));
        o.addProperty("nucleiDomain", x.baseUrl());
        o.addProperty("nucleiPass", Store.str(t, "nucleiPass"));
        o.addProperty("nucleiBucketData", Store.str(t, "nucleiBucketData"));
        o.addProperty("nucleiRealm", Store.str(t, "nucleiRealm"));
        o.addProperty("appId", Store.str(t, "appId"));
        o.addProperty("studentPortalV2Enabled", t.get("studentPortalV2Enabled").getAsBoolean());
        o.add("contentMetaFilterList", t.get("contentMetaFilterList"));
        return o;
    }

    // ------------------------------------------------------------ WS 3

    /** getDeviceConfigAppInfo.json?appId=: the tenant's module flags as configDeviceJson text. */
    void moduleConfig(Exchange x) throws IOException {
        JsonObject tenant = store.tenantByAppId(x.qs("appId"));
        if (tenant == null) {
            x.json(200, wrap("object", code(3505, "No tenant is registered for app id \"" + x.qs("appId") + "\".")));
            return;
        }
        JsonObject appSettings = new JsonObject();
        appSettings.add("APP_OBJECT", tenant.get("modules"));
        JsonObject configDevice = new JsonObject();
        configDevice.add("AppSettings", appSettings);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("configDeviceJson", Exchange.GSON.toJson(configDevice));
        o.addProperty("httpsEnabled", "false");
        o.addProperty("showExpiryNotification", Store.str(tenant, "showExpiryNotification"));
        x.json(200, wrap("object", o));
    }

    // ------------------------------------------------------------ WS 4, 5, 1

    /** validateToken.json?token=: code 200 for a token this stand-in issued, 401 otherwise. */
    void validateToken(Exchange x) throws IOException {
        JsonObject u = store.userByToken(tokenOf(x));
        x.json(200, wrap("object", u != null ? code(200, "Token is valid") : code(401, "Token is not valid")));
    }

    /**
     * getToken.json: user name and password as EncryptPassword wrote them (IV in "key"), tenant
     * and device. A provider sign-in body (a code or access token this stand-in issued) gets the
     * same answer for the user it was issued to.
     */
    void getToken(Exchange x) throws IOException {
        JsonElement body = x.bodyJson();
        JsonObject req = body != null && body.isJsonObject() && body.getAsJsonObject().has("object")
                && body.getAsJsonObject().get("object").isJsonObject()
                ? body.getAsJsonObject().getAsJsonObject("object") : null;
        if (req == null) {
            x.json(400, new JsonArray());
            return;
        }
        JsonObject ssoUser = Sso.userFor(store, req);
        if (ssoUser != null || Sso.providerBlock(req) != null || Store.str(req, "code") != null && Store.str(req, "userName") == null) {
            tokenForSso(x, req);
            return;
        }
        String iv = Store.str(req, "key");
        String userName = Credentials.decrypt(Store.str(req, "userName"), iv);
        String password = Credentials.decrypt(Store.str(req, "password"), iv);
        JsonObject user = userName == null ? null : store.user(userName);
        String tenantName = Store.str(req, "tenant");
        String stored = Store.str(user, "password");
        boolean ok = user != null && password != null && !password.isEmpty()
                && (tenantName == null || tenantName.equalsIgnoreCase(Store.str(user, "tenant")))
                && (password.equals(stored)
                // a user signed in through a provider signs in again with its user id as password
                || (user.has("ssoProvider") || store.ssoSignedIn.contains(userName.toLowerCase()))
                && password.equals(Store.str(user, "id")));
        if (!ok) {
            x.json(200, wrap("object", code(CODE_BAD_CREDENTIALS, "Invalid user name or password")));
            return;
        }
        x.json(200, tokenResponse(user));
    }

    private void tokenForSso(Exchange x, JsonObject req) throws IOException {
        JsonObject user = Sso.userFor(store, req);
        if (user == null) {
            x.json(200, wrap("object", code(Sso.CODE_REFUSED, "Sign-in with this provider was refused")));
            return;
        }
        store.ssoSignedIn.add(userName(user).toLowerCase());
        x.json(200, tokenResponse(user));
    }

    /** GetTokenResponse: {"object":{"token","code","userdetail":{...}}}. */
    JsonObject tokenResponse(JsonObject user) {
        JsonObject tenant = store.tenantOf(user);
        JsonObject detail = new JsonObject();
        detail.addProperty("guid", Store.str(user, "guid"));
        detail.addProperty("tenantName", Store.str(user, "tenant"));
        detail.addProperty("gender", Store.str(user, "gender"));
        detail.addProperty("userName", Store.str(user, "userName"));
        detail.addProperty("tenantId", Store.str(tenant, "tenantId"));
        detail.addProperty("firstName", Store.str(user, "firstName"));
        detail.addProperty("className", Store.str(user, "className"));
        JsonObject attr = new JsonObject();
        attr.addProperty("deviceViewName", Store.str(user, "deviceViewName"));
        detail.add("userAttribute", attr);
        detail.addProperty("title", Store.str(user, "title"));
        detail.addProperty("lastName", Store.str(user, "lastName"));
        detail.addProperty("type", Store.str(user, "type"));
        detail.addProperty("userStatus", Store.str(user, "userStatus"));
        detail.addProperty("id", Store.str(user, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("token", store.issueToken(user));
        o.addProperty("code", 200);
        o.add("userdetail", detail);
        return wrap("object", o);
    }

    /** forgetpassword.json?username=: 200 known (mail sent), 2020 unknown, 705 empty name. */
    void forgotPassword(Exchange x) throws IOException {
        String name = x.qs("username");
        JsonObject res;
        if (name.isEmpty()) {
            res = code(705, "Password reset failed: no user name was given.");
        } else {
            JsonObject u = store.user(name);
            res = u == null ? code(2020, "There is no user named " + name + ".")
                    : code(200, "A link to reset the password was sent to " + Store.str(u, "email") + ".");
        }
        x.json(200, wrap("userAccSrvRes", res));
    }

    // ------------------------------------------------------------ WS 8, 6

    /**
     * activate.json: the tenant's key for the device's content database. The token, tenant or appId
     * in the query names the tenant; without them it is the tenant this server is for
     * (server.json defaultTenant), as a tenant's own server would answer.
     */
    void aesKey(Exchange x) throws IOException {
        JsonObject tenant = null;
        JsonObject u = store.userByToken(tokenOf(x));
        if (u != null) {
            tenant = store.tenantOf(u);
        }
        if (tenant == null) {
            tenant = store.tenantByName(x.q("tenant") != null ? x.q("tenant") : x.q("tenantName"));
        }
        if (tenant == null && x.q("appId") != null) {
            tenant = store.tenantByAppId(x.q("appId"));
        }
        if (tenant == null && tokenOf(x) == null && x.q("tenant") == null && x.q("appId") == null) {
            tenant = store.tenantByName(Store.str(store.settings, "defaultTenant"));
        }
        if (tenant == null) {
            x.json(200, wrap("object", code(401, "Tenant not known")));
            return;
        }
        JsonObject o = code(200, null);
        o.addProperty("publicKey", Store.str(tenant, "publicKey"));
        x.json(200, wrap("object", o));
    }

    /**
     * The licence server (WS 6). It always refuses: code 781 and no product ids, whatever the
     * request. Nothing in this stand-in grants a licence.
     */
    void activation(Exchange x) throws IOException {
        x.body();
        JsonObject ids = new JsonObject();
        ids.add("listProductId", new JsonArray());
        JsonObject res = code(781, "No licence is available for this user and device.");
        res.add("productsIds", ids);
        x.json(200, wrap("licensingSrvRes", res));
    }

    // ------------------------------------------------------------ WS 33, 25, 37, 38, 31

    /** getSchoolConfig.json?userName=: the school's collaboration (nuclei) visibility. */
    void schoolConfig(Exchange x) throws IOException {
        JsonObject u = namedUser(x, "userName");
        if (u == null) {
            return;
        }
        JsonObject school = store.tenantOf(u).getAsJsonObject("school");
        JsonObject o = code(200, null);
        for (String k : school.keySet()) {
            o.add(k, school.get(k));
        }
        x.json(200, wrap("object", o));
    }

    /** reader.json?token=: configReaderJson = [{"<tenant>":{feature:{enabled}}}] as text. */
    void readerConfig(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        JsonObject tenant = store.tenantOf(u);
        JsonObject perTenant = new JsonObject();
        perTenant.add(Store.str(tenant, "tenantName").toLowerCase(), tenant.get("readerConfig"));
        JsonArray arr = new JsonArray();
        arr.add(perTenant);
        JsonObject o = code(200, null);
        o.addProperty("configReaderJson", Exchange.GSON.toJson(arr));
        x.json(200, wrap("object", o));
    }

    /** getLRSDetails.json?userToken=: where SCORM packages send their statements, for this user. */
    void scormLaunchData(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        JsonObject tenant = store.tenantOf(u);
        JsonObject o = code(200, null);
        JsonObject scorm = tenant.getAsJsonObject("scorm");
        for (String k : scorm.keySet()) {
            o.add(k, scorm.get(k));
        }
        o.addProperty("endpoint", x.baseUrl() + "/services/tincanreceiver/insertstatement.json");
        o.addProperty("userName", userName(u));
        o.addProperty("name", Store.str(u, "firstName") + " " + Store.str(u, "lastName"));
        x.json(200, wrap("object", o));
    }

    /** getMacDesktopURLUsingToken.json?token=: the menu links for the user's type. */
    void externalLinks(Exchange x) throws IOException {
        JsonObject u = requireUser(x);
        if (u == null) {
            return;
        }
        JsonObject links = store.tenantOf(u).getAsJsonObject("externalLinks");
        JsonElement forType = links.get(Store.str(u, "type"));
        JsonArray menu = new JsonArray();
        if (forType != null) {
            for (JsonElement e : forType.getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                String link = Store.str(m, "menuLink");
                if (link != null && link.startsWith("/")) {
                    m.addProperty("menuLink", x.baseUrl() + link);
                }
                menu.add(m);
            }
        }
        JsonObject res = code(200, null);
        res.add("menuNameAndUrl", menu);
        x.json(200, wrap("userTypeUrlLinkSrvRes", res));
    }

    /** usercheck.json?username=: whether the partner SSO user exists here. */
    void ssoUserCheck(Exchange x) throws IOException {
        JsonObject u = store.user(x.qs("username"));
        JsonObject o = u != null ? code(200, "User exists") : code(Sso.CODE_REFUSED, "No such user");
        if (u != null) {
            o.addProperty("userName", userName(u));
        }
        x.json(200, wrap("object", o));
    }
}
