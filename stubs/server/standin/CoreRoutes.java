// Part of the stand-in server (stubs/server); it stands in for the artist API.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Endpoint of the main screen's information ticker (also the video list's): the newest posts of
 * several boards. The boards list and a board's posts are in StandInServer itself; image files
 * are served by MediaRoutes.
 */
public class CoreRoutes {

    public static void register(StandInServer s) {
        s.on("POST", "/api/artist/posts/newest", r -> newest(s, r));
    }

    /** Posts of the boards named in the JSON array body, newest first, paged by cursor/fetchSize. */
    static StandInServer.Reply newest(StandInServer s, StandInServer.Req r) {
        JsonElement body = r.raw.length == 0 ? new JsonArray() : JsonParser.parseString(r.body());
        if (!body.isJsonArray()) {
            return StandInServer.error(400, "board id list expected");
        }
        Set<String> boards = new HashSet<>();
        body.getAsJsonArray().forEach(e -> boards.add(e.getAsString()));
        List<JsonObject> rows = s.store.all("posts").stream().filter(p -> boards.contains(p.get("boardId").getAsString()))
                .map(s::post).collect(Collectors.toList());
        return StandInServer.result(StandInServer.page(rows, r.q("cursor", 0), (int) r.q("fetchSize", 20)));
    }
}
