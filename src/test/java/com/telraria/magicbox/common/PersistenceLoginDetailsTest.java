/*
 * Parses a sign-in answer with Gson, stores it with the typed user name and password, and reads
 * the values back one key at a time and as a whole map. It then removes the login and checks that
 * each reader reports it gone.
 */
package com.telraria.magicbox.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.Map;

import org.junit.Test;

/** The signed-in user's details kept by PersistenceManager (auto sign-in, tokens in requests, sign-out). */
public class PersistenceLoginDetailsTest extends CommonDataTestBase {

    /**
     * The userdetail object nests a userAttribute object, and its deviceViewName comes back as a
     * top-level key of the details map.
     */
    private static final String TOKEN_RESPONSE = "{\"object\":{\"code\":200,\"token\":\"tok-123\",\"userdetail\":{"
            + "\"guid\":\"g-1\",\"tenantName\":\"brightwood\",\"userName\":\"mia.reader\",\"tenantId\":\"7\","
            + "\"firstName\":\"Mia\",\"lastName\":\"Reader\",\"title\":\"Ms\",\"type\":\"LEARNER\",\"userStatus\":\"ACTIVE\","
            + "\"userAttribute\":{\"deviceViewName\":\"SCREEN_ONE\"}}}}";

    @Test
    public void signInStoresTheDetailsAndSignOutRemovesThem() {
        PersistenceManager.persistLoginDetails(new Gson().fromJson(TOKEN_RESPONSE, GetTokenResponse.class));
        PersistenceManager.setUserLoginDetails("mia.reader", "secret");

        assertTrue(PersistenceManager.isLoginDetailsPresent(app));
        assertEquals("tok-123", PersistenceManager.getLoginDetails("token"));
        assertEquals("brightwood", PersistenceManager.getLoginDetails("tenantName"));
        assertEquals("secret", PersistenceManager.getLoginDetails("password"));
        assertEquals("mia.reader", PersistenceManager.getUserLoginDetails("userName"));
        Map<String, Object> details = PersistenceManager.getLoginDetails();
        // The tenantId sent as the string "7" comes back as the number 7, so the map holds a boxed
        // Integer, not text.
        assertEquals(7, details.get("tenantId"));
        assertEquals("LEARNER", details.get("type"));
        assertEquals("SCREEN_ONE", details.get("deviceViewName"));

        PersistenceManager.removeLoginDetails(app);
        assertFalse(PersistenceManager.isLoginDetailsPresent(app));
        // After removal the map has no token entry, while the single-key getter returns an empty
        // string rather than null.
        assertNull(PersistenceManager.getLoginDetails().get("token"));
        assertEquals("", PersistenceManager.getLoginDetails("userName"));
    }
}
