// Part of the stand-in server (stubs/server); it stands in for the board library's cafe API.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * The board library's cafe API (ConstFields' base URL, /api): the cafe and its boards, members,
 * post lists and pages, comments, replies, likes, deletes, reports and categories. Rows: cafes,
 * boards (publicType P/M, useType G/N), cafeMembers and cafeStaff (cafeId, userHash), posts,
 * comments, replies, likes, reports, categories. The NJID_AUT cookie names the user; writes need
 * a member.
 */
final class CafeRoutes {
    private final StandInServer s;
    private final StandInServer.Store db;

    private CafeRoutes(StandInServer s) {
        this.s = s;
        this.db = s.store;
    }

    static CafeRoutes register(StandInServer s) {
        CafeRoutes c = new CafeRoutes(s);
        s.on("GET", "/api/cafe/{cafeId}", c::cafe);
        s.on("GET", "/api/cafe/cafeNboards/{cafeId}", c::cafeAndBoards);
        s.on("GET", "/api/cafe/{cafeId}/member/joined", r -> result(c.member(r, r.params.get("cafeId")) != null));
        s.on("GET", "/api/cafe/{cafeId}/member/manager", r -> result(c.isManager(r, r.params.get("cafeId"))));
        s.on("POST", "/api/cafe/{cafeId}/member", c::join);
        s.on("GET", "/api/{cafeId}/boards", c::boards);
        s.on("GET", "/api/{cafeId}/boards/writable", c::boards);
        s.on("GET", "/api/categories", c::categories);
        s.on("GET", "/api/{boardId}/posts", c::boardPosts);
        s.on("GET", "/api/{cafeId}/posts/all", c::cafePosts);
        s.on("GET", "/api/post/{postId}/slide/{slide}", c::slide);
        s.on("GET", "/api/{postId}/comments", c::comments);
        s.on("GET", "/api/{commentId}/replies", c::replies);
        s.on("GET", "/api/{postId}/likes", c::likes);
        s.on("GET", "/api/artist/{postId}/comments_replies/{userHash}", c::messages);
        s.on("GET", "/api/artist/{postId}/comments/{userHash}", c::messages);
        s.on("POST", "/api/{postId}/like", r -> c.like(r, true));
        s.on("DELETE", "/api/{postId}/like", r -> c.like(r, false));
        s.on("POST", "/api/comment", c::writeComment);
        s.on("POST", "/api/reply", c::writeReply);
        s.on("DELETE", "/api/comment/{id}", r -> c.delete(r, "comments"));
        s.on("DELETE", "/api/reply/{id}", r -> c.delete(r, "replies"));
        s.on("DELETE", "/api/post/{id}", c::deletePost);
        s.on("POST", "/api/declaration", c::report);
        s.on("GET", "/api/user/{userHash}/noteConfiguration", c::noteConfiguration);
        return c;
    }

    private static Reply result(Object o) {
        return StandInServer.result(o);
    }

    // ---- cafe, members, boards

    private JsonObject member(Req r, String cafeId) {
        return row(r, "cafeMembers", cafeId);
    }

    /** The signed-in user's row in cafeMembers or cafeStaff for this cafe, or null. */
    private JsonObject row(Req r, String table, String cafeId) {
        JsonObject me = s.user(r);
        return me == null ? null : db.where(table, "cafeId", cafeId).stream()
                .filter(m -> m.get("userHash").getAsString().equals(me.get("userHash").getAsString())).findFirst().orElse(null);
    }

    private boolean isManager(Req r, String cafeId) {
        return member(r, cafeId) != null && row(r, "cafeStaff", cafeId) != null;
    }

    private JsonObject cafeView(JsonObject row, Req r) {
        JsonObject c = row.deepCopy();
        String id = row.get("id").getAsString();
        c.addProperty("joined", member(r, id) != null);
        c.addProperty("manager", isManager(r, id));
        c.addProperty("publicBoardCount", db.where("boards", "cafeId", id).size());
        c.addProperty("userCount", db.where("cafeMembers", "cafeId", id).size());
        return c;
    }

    private Reply cafe(Req r) {
        JsonObject row = db.find("cafes", "id", r.params.get("cafeId"));
        return row == null ? StandInServer.error(30404, "cafe not found") : result(cafeView(row, r));
    }

    private Reply cafeAndBoards(Req r) {
        JsonObject row = db.find("cafes", "id", r.params.get("cafeId"));
        if (row == null) {
            return StandInServer.error(30404, "cafe not found");
        }
        JsonObject o = new JsonObject();
        o.add("cafe", cafeView(row, r));
        JsonArray boards = list(boardRows(row.get("id").getAsString()).stream().map(this::board).collect(Collectors.toList()));
        o.add("boards", boards);
        o.add("postDefaultBoards", boards);
        if (boards.size() > 0) {
            o.add("postDefaultBoard", boards.get(0));
        }
        return result(o);
    }

    private List<JsonObject> boardRows(String cafeId) {
        return db.where("boards", "cafeId", cafeId).stream().sorted(Comparator.comparingLong(StandInServer::id)).collect(Collectors.toList());
    }

    /** A board as both clients read it (the app's "public"/"activity" flags, the library's codes). */
    JsonObject board(JsonObject row) {
        JsonObject b = new JsonObject();
        b.add("id", row.get("id"));
        b.add("name", row.get("name"));
        b.add("lastModified", row.get("lastModified"));
        b.addProperty("position", boardRows(row.get("cafeId").getAsString()).indexOf(row));
        b.addProperty("type", "M");
        b.addProperty("status", "NORMAL");
        String publicType = row.has("publicType") ? row.get("publicType").getAsString() : "P";
        JsonObject conf = new JsonObject();
        conf.addProperty("public", "P".equals(publicType));
        conf.addProperty("publicType", publicType);
        conf.addProperty("activity", true);
        conf.addProperty("activityType", "A");
        conf.addProperty("useType", row.has("useType") ? row.get("useType").getAsString() : "G");
        conf.addProperty("commentable", true);
        conf.addProperty("likeable", true);
        conf.addProperty("titleUsable", true);
        conf.addProperty("postDefault", true);
        b.add("configuration", conf);
        JsonObject auth = new JsonObject();
        auth.addProperty("readableMembershipType", "P".equals(publicType) ? "GUEST" : "MEMBER");
        auth.addProperty("writableMembershipType", "MEMBER");
        auth.addProperty("commentableMembershipType", "MEMBER");
        b.add("authorization", auth);
        JsonObject cafe = db.find("cafes", "id", row.get("cafeId").getAsString());
        JsonObject c = new JsonObject();
        for (String k : new String[] {"id", "name", "url", "type", "publicType"}) {
            c.add(k, cafe.get(k));
        }
        c.addProperty("publicBoardCount", boardRows(row.get("cafeId").getAsString()).size());
        b.add("cafe", c);
        return b;
    }

    private Reply boards(Req r) {
        String cafeId = r.params.get("cafeId");
        if (db.find("cafes", "id", cafeId) == null) {
            return StandInServer.error(30404, "cafe not found");
        }
        JsonObject o = new JsonObject();
        o.add("items", list(boardRows(cafeId).stream().map(this::board).collect(Collectors.toList())));
        return result(o);
    }

    private Reply join(Req r) {
        String cafeId = r.params.get("cafeId");
        JsonObject me = s.user(r);
        if (me == null) {
            return StandInServer.error(401, "login required");
        }
        if (db.find("cafes", "id", cafeId) == null) {
            return StandInServer.error(30404, "cafe not found");
        }
        if (member(r, cafeId) == null) {
            JsonObject m = new JsonObject();
            m.addProperty("cafeId", Long.parseLong(cafeId));
            m.add("userHash", me.get("userHash"));
            db.insert("cafeMembers", m);
        }
        return result(true);
    }

    // ---- posts

    private boolean visible(JsonObject post) {
        return !post.has("status") || "NORMAL".equals(post.get("status").getAsString());
    }

    private List<JsonObject> cafePostRows(String cafeId) {
        List<String> boards = db.where("boards", "cafeId", cafeId).stream().map(b -> b.get("id").getAsString()).collect(Collectors.toList());
        return db.all("posts").stream().filter(p -> boards.contains(p.get("boardId").getAsString()) && visible(p)).collect(Collectors.toList());
    }

    /** Members-only boards answer 90104 to anyone who has not joined. */
    private Reply readable(Req r, JsonObject board) {
        boolean membersOnly = board.has("publicType") && "M".equals(board.get("publicType").getAsString());
        return membersOnly && member(r, board.get("cafeId").getAsString()) == null ? StandInServer.error(90104, "not a member") : null;
    }

    private Reply boardPosts(Req r) throws Exception {
        if (!r.query.containsKey("commentCount")) {
            return null; // not the board library: the app's own list of this path
        }
        JsonObject board = db.find("boards", "id", r.params.get("boardId"));
        if (board == null) {
            return StandInServer.error(40404, "board not found");
        }
        Reply denied = readable(r, board);
        if (denied != null) {
            return denied;
        }
        return postPage(r, db.where("posts", "boardId", board.get("id").getAsString()).stream().filter(this::visible).collect(Collectors.toList()));
    }

    private Reply cafePosts(Req r) throws Exception {
        String cafeId = r.params.get("cafeId");
        if (db.find("cafes", "id", cafeId) == null) {
            return StandInServer.error(30404, "cafe not found");
        }
        List<JsonObject> rows = cafePostRows(cafeId).stream()
                .filter(p -> readable(r, db.find("boards", "id", p.get("boardId").getAsString())) == null).collect(Collectors.toList());
        return postPage(r, rows);
    }

    /** A page of posts; the ETag is the page's content, so an unchanged page answers 304. */
    private Reply postPage(Req r, List<JsonObject> rows) {
        JsonObject page = StandInServer.page(rows, r.q("cursor", 0), (int) r.q("fetchSize", 20));
        JsonArray items = new JsonArray();
        page.getAsJsonArray("items").forEach(p -> items.add(post(p.getAsJsonObject(), r, (int) r.q("commentCount", 2), (int) r.q("replyCount", 2), (int) r.q("likeCount", 7), 0)));
        page.add("items", items);
        String etag = "\"" + Integer.toHexString(page.toString().hashCode()) + "\"";
        if (etag.equals(r.header("If-None-Match"))) {
            return StandInServer.status(304).header("ETag", etag);
        }
        return result(page).header("ETag", etag);
    }

    /** A post as the library reads it: counts, the last comments with their last replies, like faces. */
    JsonObject post(JsonObject row, Req r, int commentCount, int replyCount, int likeCount, long commentCursor) {
        JsonObject p = s.post(row);
        JsonObject board = board(db.find("boards", "id", row.get("boardId").getAsString()));
        board.getAsJsonObject("cafe").addProperty("joined", member(r, board.getAsJsonObject("cafe").get("id").getAsString()) != null);
        p.add("board", board);
        p.add("modified", row.has("modified") ? row.get("modified") : row.get("created"));
        p.addProperty("status", "NORMAL");
        p.addProperty("type", "M");
        p.addProperty("openable", true);
        String id = row.get("id").getAsString();
        List<JsonObject> likes = sortedById(db.where("likes", "postId", id), true);
        JsonObject me = s.user(r);
        p.addProperty("liked", me != null && likes.stream().anyMatch(l -> l.get("userHash").equals(me.get("userHash"))));
        p.addProperty("likeCount", likes.size());
        p.add("likeUsers", list(likes.stream().limit(likeCount).map(l -> userOf(l)).collect(Collectors.toList())));
        List<JsonObject> comments = sortedById(db.where("comments", "postId", id), false);
        p.addProperty("commentCount", comments.size());
        p.addProperty("commentReplyTotalCount", comments.size() + db.where("replies", "postId", id).size());
        List<JsonObject> shown = commentCursor > 0
                ? comments.stream().filter(c -> StandInServer.id(c) >= commentCursor).collect(Collectors.toList())
                : comments.subList(Math.max(0, comments.size() - commentCount), comments.size());
        p.add("comments", list(shown.stream().map(c -> comment(c, replyCount)).collect(Collectors.toList())));
        if (!comments.isEmpty()) {
            p.add("lastestComment", comment(comments.get(comments.size() - 1), 0));
        }
        return p;
    }

    private static List<JsonObject> sortedById(List<JsonObject> rows, boolean newestFirst) {
        Comparator<JsonObject> byId = Comparator.comparingLong(StandInServer::id);
        return rows.stream().sorted(newestFirst ? byId.reversed() : byId).collect(Collectors.toList());
    }

    private JsonObject userOf(JsonObject row) {
        JsonObject u = db.find("users", "userHash", row.get(row.has("owner") ? "owner" : "userHash").getAsString());
        return u == null ? new JsonObject() : StandInServer.user(u);
    }

    /** A comment or reply with its owner; a comment carries its last replyCount replies. */
    private JsonObject comment(JsonObject row, int replyCount) {
        JsonObject c = row.deepCopy();
        c.add("owner", userOf(row));
        c.addProperty("status", "NORMAL");
        c.add("modified", row.get("created"));
        c.remove("postId");
        c.remove("commentId");
        if (!row.has("commentId")) {
            List<JsonObject> replies = sortedById(db.where("replies", "commentId", row.get("id").getAsString()), false);
            c.addProperty("replyCount", replies.size());
            c.add("replies", list(replies.subList(Math.max(0, replies.size() - replyCount), replies.size())
                    .stream().map(x -> comment(x, 0)).collect(Collectors.toList())));
        }
        return c;
    }

    private JsonObject postRow(String id) {
        JsonObject p = db.find("posts", "id", id);
        return p == null || !visible(p) ? null : p;
    }

    /** The post with its neighbours (previous newer, next older) in the slide's list: the board's for board slides, else the cafe's. */
    private Reply slide(Req r) {
        JsonObject row = postRow(r.params.get("postId"));
        if (row == null) {
            return StandInServer.error(20404, "post not found");
        }
        JsonObject board = db.find("boards", "id", row.get("boardId").getAsString());
        Reply denied = readable(r, board);
        if (denied != null) {
            return denied;
        }
        String code = r.params.get("slide");
        List<JsonObject> list = code.startsWith("B") ? db.where("posts", "boardId", board.get("id").getAsString()).stream()
                .filter(this::visible).collect(Collectors.toList()) : cafePostRows(board.get("cafeId").getAsString());
        list = sortedById(list, true);
        int at = list.indexOf(row);
        JsonObject o = new JsonObject();
        o.add("item", post(row, r, (int) r.q("commentCount", 20), (int) r.q("replyCount", 20), (int) r.q("likeCount", 7), r.q("commentCursor", 0)));
        o.addProperty("previousCursor", at > 0 ? id(list.get(at - 1)) : 0);
        o.addProperty("nextCursor", at + 1 < list.size() ? id(list.get(at + 1)) : 0);
        if (at > 0) {
            o.add("prevItem", post(list.get(at - 1), r, 0, 0, 0, 0));
        }
        if (at + 1 < list.size()) {
            o.add("nextItem", post(list.get(at + 1), r, 0, 0, 0, 0));
        }
        o.addProperty("type", code.startsWith("B") ? "BOARD" : "SUBETE");
        return result(o);
    }

    private static long id(JsonObject o) {
        return StandInServer.id(o);
    }

    /** Up to fetchSize items older than the cursor, oldest first; previousCursor is the oldest one when more remain. */
    private JsonObject olderPage(List<JsonObject> rows, Req r, int replyCount) {
        long cursor = r.q("cursor", 0);
        List<JsonObject> older = sortedById(rows, true).stream().filter(c -> cursor <= 0 || id(c) < cursor).collect(Collectors.toList());
        int n = (int) Math.min(older.size(), r.q("fetchSize", 20));
        List<JsonObject> page = older.subList(0, n);
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = page.size() - 1; i >= 0; i--) {
            items.add(comment(page.get(i), replyCount));
        }
        o.add("items", items);
        o.addProperty("previousCursor", older.size() > n ? id(page.get(n - 1)) : 0);
        o.addProperty("nextCursor", 0);
        return o;
    }

    private Reply comments(Req r) {
        if (postRow(r.params.get("postId")) == null) {
            return StandInServer.error(20404, "post not found");
        }
        return result(olderPage(db.where("comments", "postId", r.params.get("postId")), r, (int) r.q("replyCount", 20)));
    }

    private Reply replies(Req r) {
        if (db.find("comments", "id", r.params.get("commentId")) == null) {
            return StandInServer.error(80404, "comment not found");
        }
        return result(olderPage(db.where("replies", "commentId", r.params.get("commentId")), r, 0));
    }

    /**
     * The writer's message threads: comments by userHash or answered by them, newest first. A
     * cursor reads older threads (exclusive), or with directionType N every newer one (inclusive).
     */
    private Reply messages(Req r) {
        String postId = r.params.get("postId");
        String hash = r.params.get("userHash");
        if (postRow(postId) == null) {
            return StandInServer.error(20404, "post not found");
        }
        List<JsonObject> threads = sortedById(db.where("comments", "postId", postId), true).stream()
                .filter(c -> hash.equals(c.get("owner").getAsString()) || db.where("replies", "commentId", c.get("id").getAsString())
                        .stream().anyMatch(x -> hash.equals(x.get("owner").getAsString()))).collect(Collectors.toList());
        long cursor = r.q("cursor", 0);
        boolean newer = "N".equals(r.query.get("directionType"));
        List<JsonObject> from = threads.stream().filter(c -> cursor <= 0 || (newer ? id(c) >= cursor : id(c) < cursor)).collect(Collectors.toList());
        int n = (int) Math.min(from.size(), r.q("fetchSize", 20));
        JsonObject o = new JsonObject();
        o.add("items", list(from.subList(0, n).stream().map(c -> comment(c, (int) r.q("replyCount", 20))).collect(Collectors.toList())));
        o.addProperty("previousCursor", from.size() > n ? id(from.get(n - 1)) : 0);
        o.addProperty("nextCursor", 0);
        if (!threads.isEmpty()) {
            o.add("lastestComment", comment(threads.get(0), 0));
        }
        return result(o);
    }

    private Reply likes(Req r) {
        if (postRow(r.params.get("postId")) == null) {
            return StandInServer.error(20404, "post not found");
        }
        List<JsonObject> likes = db.where("likes", "postId", r.params.get("postId"));
        JsonObject page = StandInServer.page(likes, r.q("cursor", 0), (int) r.q("fetchSize", 20));
        JsonArray items = new JsonArray();
        page.getAsJsonArray("items").forEach(e -> {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.add("owner", userOf(l));
            l.remove("userHash");
            l.remove("postId");
            l.addProperty("status", "NORMAL");
            l.add("modified", l.get("created"));
            items.add(l);
        });
        page.add("items", items);
        page.addProperty("totalCount", likes.size());
        return result(page);
    }

    // ---- writes: the signed-in member

    /** The post's cafe member writing, or the error to answer: 401 signed out, 20404 no post, 90104 not a member. */
    private Object writer(Req r, String postId) {
        JsonObject me = s.user(r);
        if (me == null) {
            return StandInServer.error(401, "login required");
        }
        JsonObject post = postId == null ? null : postRow(postId);
        if (post == null) {
            return StandInServer.error(20404, "post not found");
        }
        String cafeId = db.find("boards", "id", post.get("boardId").getAsString()).get("cafeId").getAsString();
        return member(r, cafeId) == null ? StandInServer.error(90104, "not a member") : me;
    }

    private Reply like(Req r, boolean on) {
        String postId = r.params.get("postId");
        Object w = writer(r, postId);
        if (w instanceof Reply) {
            return (Reply) w;
        }
        String hash = ((JsonObject) w).get("userHash").getAsString();
        JsonObject mine = db.where("likes", "postId", postId).stream()
                .filter(l -> l.get("userHash").getAsString().equals(hash)).findFirst().orElse(null);
        if (on == (mine != null)) {
            return on ? StandInServer.error(150405, "already liked") : StandInServer.error(150404, "not liked");
        }
        if (on) {
            JsonObject l = new JsonObject();
            l.addProperty("postId", Long.parseLong(postId));
            l.addProperty("userHash", hash);
            l.addProperty("type", "M");
            l.addProperty("created", System.currentTimeMillis());
            db.insert("likes", l);
        } else {
            db.remove("likes", "id", mine.get("id").getAsString());
        }
        return result(true);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String idIn(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonObject() ? text(body.getAsJsonObject(key), "id") : null;
    }

    private Reply writeComment(Req r) {
        JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
        return writeRespond(r, body, idIn(body, "post"), null);
    }

    private Reply writeReply(Req r) {
        JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
        String commentId = idIn(body, "parentComment");
        JsonObject parent = commentId == null ? null : db.find("comments", "id", commentId);
        if (parent == null) {
            return StandInServer.error(80102, "no such comment");
        }
        String postId = parent.get("postId").getAsString();
        if (!postId.equals(idIn(body, "post"))) {
            return StandInServer.error(20404, "the reply's post is not the comment's");
        }
        return writeRespond(r, body, postId, parent);
    }

    private Reply writeRespond(Req r, JsonObject body, String postId, JsonObject parent) {
        Object w = writer(r, postId);
        if (w instanceof Reply) {
            return (Reply) w;
        }
        String text = text(body, "text");
        if (text == null || text.trim().isEmpty()) {
            return StandInServer.error(81404, "empty text");
        }
        JsonObject row = new JsonObject();
        row.addProperty("postId", Long.parseLong(postId));
        if (parent != null) {
            row.add("commentId", parent.get("id"));
        }
        row.add("owner", ((JsonObject) w).get("userHash"));
        row.addProperty("text", text);
        row.addProperty("created", System.currentTimeMillis());
        row.addProperty("id", 1 + Math.max(db.all("comments").stream().mapToLong(StandInServer::id).max().orElse(0),
                db.all("replies").stream().mapToLong(StandInServer::id).max().orElse(0)));
        db.insert(parent == null ? "comments" : "replies", row);
        return result(comment(row, 0));
    }

    /** The writer, the cafe's managers and the post's writer may delete a comment or reply. */
    private Reply delete(Req r, String table) {
        JsonObject me = s.user(r);
        JsonObject row = db.find(table, "id", r.params.get("id"));
        if (me == null) {
            return StandInServer.error(401, "login required");
        }
        if (row == null) {
            return StandInServer.error(80403, "already deleted");
        }
        JsonObject post = db.find("posts", "id", row.get("postId").getAsString());
        String cafeId = db.find("boards", "id", post.get("boardId").getAsString()).get("cafeId").getAsString();
        String hash = me.get("userHash").getAsString();
        if (!hash.equals(row.get("owner").getAsString()) && !hash.equals(post.get("owner").getAsString()) && !isManager(r, cafeId)) {
            return StandInServer.error(60104, "no delete privileges");
        }
        db.remove(table, "id", row.get("id").getAsString());
        if (table.equals("comments")) {
            db.remove("replies", "commentId", row.get("id").getAsString());
        }
        return result(true);
    }

    /** The post's writer or a manager of its cafe, or the error to answer. */
    private Object owner(Req r, String postId) {
        Object w = writer(r, postId);
        if (w instanceof Reply) {
            return w;
        }
        JsonObject post = postRow(postId);
        String cafeId = db.find("boards", "id", post.get("boardId").getAsString()).get("cafeId").getAsString();
        boolean mine = post.get("owner").getAsString().equals(((JsonObject) w).get("userHash").getAsString());
        return mine || isManager(r, cafeId) ? post : StandInServer.error(60104, "no privileges");
    }

    private Reply deletePost(Req r) {
        Object o = owner(r, r.params.get("id"));
        if (o instanceof Reply) {
            return (Reply) o;
        }
        ((JsonObject) o).addProperty("status", "DELETED");
        return result("DELETED");
    }

    private Reply report(Req r) {
        JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
        Object w = writer(r, text(body, "postId"));
        if (w instanceof Reply) {
            return (Reply) w;
        }
        JsonObject row = new JsonObject();
        row.addProperty("postId", Long.parseLong(text(body, "postId")));
        row.add("userHash", ((JsonObject) w).get("userHash"));
        db.insert("reports", row);
        return result(true);
    }

    private Reply categories(Req r) {
        JsonObject o = new JsonObject();
        o.add("items", list(db.all("categories")));
        return result(o);
    }

    /** The user's note settings: the row's noteConfiguration, every switch on where it has none. */
    private Reply noteConfiguration(Req r) {
        JsonObject u = db.find("users", "userHash", r.params.get("userHash"));
        if (u == null) {
            return StandInServer.error(70404, "user not found");
        }
        JsonObject own = u.has("noteConfiguration") ? u.getAsJsonObject("noteConfiguration") : new JsonObject();
        JsonObject o = new JsonObject();
        for (String kind : new String[] {"CafeJoinResponse", "CafeJoinRequest", "Invitation"}) {
            for (String key : new String[] {"note" + kind + "Notifiable", "androidNote" + kind + "Pushable", "androidNote" + kind + "Soundable"}) {
                o.addProperty(key, !own.has(key) || own.get(key).getAsBoolean());
            }
        }
        return result(o);
    }

    private static JsonArray list(List<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }
}
