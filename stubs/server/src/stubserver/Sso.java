/*
 * Stand-in for the sign-in providers (Clever, ClassLink, SAML, Google Classroom, LTI, partner SSO):
 * not part of the app. A provider here is plain: its authorize page (Pages.ssoAuthorize) issues a
 * code for a known user, and the token exchange answers only codes this stand-in issued.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Sso {

    /** Code answered when a provider code or token was not issued here (the app shows its message). */
    static final int CODE_REFUSED = 3001;

    private Sso() {
    }

    /**
     * The nested provider block of a token request (cleverSo, googleClassroomSO, campionSO,
     * appLinkSO, cleverInstantLogin, classLinkInstantLogin, samlInstantLogin).
     */
    static JsonObject providerBlock(JsonObject req) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String k = e.getKey().toLowerCase();
            if (e.getValue().isJsonObject() && (k.endsWith("so") || k.contains("sso") || k.endsWith("instantlogin"))
                    && !k.equals("tallyso")) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose issued code or access token appears anywhere in the request, or null. */
    static JsonObject userFor(Store store, JsonObject req) {
        String name = find(store, req);
        return name == null ? null : store.user(name);
    }

    private static String find(Store store, JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                String n = find(store, v.getAsJsonObject());
                if (n != null) {
                    return n;
                }
            } else if (v.isJsonPrimitive()) {
                String n = store.ssoCodes.get(v.getAsString());
                if (n != null) {
                    return n;
                }
            }
        }
        return null;
    }
}
