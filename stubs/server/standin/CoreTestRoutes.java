// Part of the stand-in server (stubs/server); it stands in for the board library's API (only the request-path tests reach it).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Endpoints of the board library's API that only the request-path tests reach: a PUT through
 * PutApi (a cafe marked read) and a JSON PUT through JsonApi (a user's app mode).
 */
final class CoreTestRoutes {

    private CoreTestRoutes() {
    }

    static void register(StandInServer s) {
        s.on("PUT", "/api/cafe/{cafeId}/read", r -> read(s, r));
        s.on("PUT", "/api/user/{userHash}/appMode", r -> appMode(s, r));
    }

    /** Records that the cafe was read (by the signed-in user, if any); answers true. */
    private static StandInServer.Reply read(StandInServer s, StandInServer.Req r) {
        String cafeId = r.params.get("cafeId");
        if (s.store.find("cafes", "id", cafeId) == null) {
            return StandInServer.error(30404, "cafe not found");
        }
        JsonObject row = new JsonObject();
        row.addProperty("cafeId", Long.parseLong(cafeId));
        JsonObject user = s.user(r);
        row.addProperty("userHash", user == null ? null : user.get("userHash").getAsString());
        row.addProperty("time", System.currentTimeMillis());
        s.store.insert("cafeReads", row);
        return StandInServer.result(true);
    }

    /** Sets the user's appUserModeTypeNew from the JSON body; answers the user. */
    private static StandInServer.Reply appMode(StandInServer s, StandInServer.Req r) {
        JsonObject user = s.store.find("users", "userHash", r.params.get("userHash"));
        if (user == null) {
            return StandInServer.error(40401, "user not found");
        }
        String mode = JsonParser.parseString(r.body()).getAsJsonObject().get("appUserModeTypeNew").getAsString();
        user.addProperty("appUserModeTypeNew", mode);
        return StandInServer.result(StandInServer.user(user));
    }
}
