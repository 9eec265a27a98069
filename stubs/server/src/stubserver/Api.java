/*
 * Stand-in for the tenant's server (not part of the app): what every group of endpoints shares.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

abstract class Api {

    final Store store;

    Api(Store store) {
        this.store = store;
    }

    /** The token a request carries: token, userToken or access_token in the query. */
    static String tokenOf(Exchange x) {
        for (String name : new String[]{"token", "userToken", "access_token"}) {
            String v = x.q(name);
            if (v != null && !v.isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    /**
     * The signed-in user of a secure request. Without a token, or with one this stand-in did not
     * issue, it answers 401 (the app's services then report their technical error) and gives null.
     */
    JsonObject requireUser(Exchange x) throws IOException {
        JsonObject u = store.userByToken(tokenOf(x));
        if (u == null) {
            x.json(401, code(401, "Invalid or missing token"));
        }
        return u;
    }

    /**
     * The user of a request that names the user in the query (userName / username). A token, when
     * the request carries one, must be valid and is the user's; otherwise the named user is used.
     * Answers 401 / a 2020 code and gives null when there is no such user.
     */
    JsonObject namedUser(Exchange x, String... names) throws IOException {
        String token = tokenOf(x);
        if (token != null) {
            return requireUser(x);
        }
        for (String n : names) {
            String v = x.q(n);
            if (v != null && !v.trim().isEmpty()) {
                JsonObject u = store.user(v);
                if (u == null) {
                    x.json(200, wrap("object", code(2020, "Unknown user " + v.trim())));
                }
                return u;
            }
        }
        x.json(401, code(401, "No user named and no token"));
        return null;
    }

    static JsonObject code(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    static JsonObject wrap(String key, JsonElement inner) {
        JsonObject o = new JsonObject();
        o.add(key, inner);
        return o;
    }

    static String userName(JsonObject user) {
        return Store.str(user, "userName");
    }
}
