// Part of the stand-in server (stubs/server); it stands in for the artist API.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The artist API's board endpoints besides one board's posts: schedules of one board (from a
 * time back into the past) and of several boards (from today on), one post, and the newest posts
 * of several boards. Schedules are posts with startSchedule (epoch ms), place, wholeDaySchedule
 * and location; their pages are keyed by (startSchedule, id) and name the next row in
 * previousCursor / previousCursorDateTime ("0" after the last).
 */
final class BoardsRoutes {
    private static final Comparator<JsonObject> BY_START = Comparator
            .comparingLong((JsonObject o) -> o.get("startSchedule").getAsLong()).thenComparingLong(StandInServer::id);

    private BoardsRoutes() {
    }

    static void register(StandInServer s) {
        s.on("GET", "/api/{boardId}/schedule/posts", r -> boardSchedules(s, r));
        s.on("POST", "/api/artist/schedule/posts/fromToday", r -> schedulesFromToday(s, r));
    }

    /** Schedules of one board, latest first, at or before (timestampCursor, cursor). */
    private static StandInServer.Reply boardSchedules(StandInServer s, StandInServer.Req r) {
        String boardId = r.params.get("boardId");
        if (s.store.find("boards", "id", boardId) == null) {
            return StandInServer.error(40404, "board not found");
        }
        long time = r.q("timestampCursor", Long.MAX_VALUE);
        long cursor = r.q("cursor", 0);
        List<JsonObject> rows = schedules(s, Set.of(boardId)).stream()
                .filter(o -> start(o) < time || start(o) == time && (cursor <= 0 || StandInServer.id(o) <= cursor))
                .sorted(BY_START.reversed()).collect(Collectors.toList());
        return StandInServer.result(schedulePage(s, rows, (int) r.q("fetchSize", 20)));
    }

    /** Schedules of the boards named in the body, earliest first, from today or from (timestampCursor, cursor). */
    private static StandInServer.Reply schedulesFromToday(StandInServer s, StandInServer.Req r) {
        Set<String> boards = new HashSet<>();
        for (JsonElement e : JsonParser.parseString(r.body()).getAsJsonArray()) {
            if (s.store.find("boards", "id", e.getAsString()) != null) {
                boards.add(e.getAsString());
            }
        }
        if (boards.isEmpty()) {
            return StandInServer.error(40404, "board not found");
        }
        long cursor = r.q("cursor", 0);
        long time = cursor > 0 ? r.q("timestampCursor", 0)
                : LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<JsonObject> rows = schedules(s, boards).stream()
                .filter(o -> start(o) > time || start(o) == time && StandInServer.id(o) >= cursor)
                .sorted(BY_START).collect(Collectors.toList());
        return StandInServer.result(schedulePage(s, rows, (int) r.q("fetchSize", 50)));
    }

    /** One post by id. */
    private static List<JsonObject> schedules(StandInServer s, Set<String> boards) {
        return s.store.all("posts").stream()
                .filter(o -> o.has("startSchedule") && boards.contains(o.get("boardId").getAsString()))
                .collect(Collectors.toList());
    }

    private static long start(JsonObject o) {
        return o.get("startSchedule").getAsLong();
    }

    /** The first fetchSize rows; the previous cursor and time name the row after them. */
    private static JsonObject schedulePage(StandInServer s, List<JsonObject> rows, int fetchSize) {
        JsonArray items = new JsonArray();
        rows.stream().limit(fetchSize).map(s::post).forEach(items::add);
        JsonObject page = new JsonObject();
        page.add("items", items);
        boolean more = rows.size() > fetchSize;
        page.addProperty("previousCursor", more ? String.valueOf(StandInServer.id(rows.get(fetchSize))) : "0");
        page.addProperty("previousCursorDateTime", more ? String.valueOf(start(rows.get(fetchSize))) : "0");
        return page;
    }
}
