/*
 * Stand-in for the OAuth-style token endpoints of the app's web services ({p}/token for vs, eac
 * and eaa, and the users API v1/token): issues random bearer tokens per scope with an expiry and
 * checks "Authorization: Bearer ..." headers against them.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Tokens {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** token -> scope and expiry (epoch ms). */
    private final Map<String, Issued> issued = new HashMap<>();
    private final long ttlSeconds = Long.getLong("standin.tokenTtl", 3600L);

    private record Issued(String scope, long expiresAt) {
    }

    /** A new token for the scope, as the JSON body of a token reply. */
    JsonObject issue(String scope) {
        String token = randomHex(24);
        issued.put(token, new Issued(scope, System.currentTimeMillis() + ttlSeconds * 1000));
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("accessToken", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", ttlSeconds);
        return reply;
    }

    /** True when the request carries "Bearer <t>" with t issued for this scope and not expired. */
    boolean valid(Http.Request req, String scope) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return false;
        }
        Issued t = issued.get(auth.substring(7).trim());
        return t != null && t.scope.equals(scope) && System.currentTimeMillis() < t.expiresAt;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
