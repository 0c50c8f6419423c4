package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the servers the app talks to (the artist and board-library API, media upload, the
 * notice/version/popup services, sign-in, image files), none of which can be reached here. One
 * small program on localhost (port 18080): it routes by method and path, answers JSON or XML
 * (gzipped when the request accepts it), reads the login cookie NJID_AUT, and computes every
 * answer from the request and an in-memory store seeded from seed.json beside this file.
 * An endpoint is one on(...) line in routes() plus a handler method.
 */
public class StandInServer {
    public static final int PORT = 18080;
    public static final String SEED = "stubs/server/standin/seed.json";
    static final Gson GSON = new Gson();
    private static StandInServer instance;

    public final Store store = new Store();
    /** Every request received, oldest first, so tests can check what the app sent. */
    public final List<Req> received = new CopyOnWriteArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    /** The board library's views (a board with its cafe), which the write side answers with too. */
    CafeRoutes cafeRoutes;

    public static synchronized StandInServer startOnce() throws IOException {
        if (instance == null) {
            instance = new StandInServer(PORT);
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StandInServer(port);
        System.out.println("stand-in server on http://localhost:" + port);
    }

    StandInServer(int port) throws IOException {
        routes();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    // ---- endpoints (artist API under api.xml "domain", board library under ConstFields' base URL: both /api)

    private void routes() {
        cafeRoutes = CafeRoutes.register(this);
        on("GET", "/api/artist/{cafeId}/boards", this::boards);
        on("GET", "/api/{boardId}/posts", this::posts);
        CoreTestRoutes.register(this);
        BoardsRoutes.register(this);
        CoreRoutes.register(this);
        LoginRoutes.register(this);
        MediaRoutes.register(this);
        SettingsRoutes.register(this);
        WriteRoutes.register(this);
    }

    /** Boards of a cafe with their last-modified times. */
    private Reply boards(Req r) {
        String cafeId = r.params.get("cafeId");
        List<JsonObject> rows = store.where("boards", "cafeId", cafeId);
        if (rows.isEmpty()) {
            return error(30404, "cafe not found");
        }
        return result(page(rows, r.q("cursor", 0), (int) r.q("fetchSize", 100)));
    }

    /** Posts of a board, newest first, paged by cursor and fetchSize. */
    private Reply posts(Req r) {
        String boardId = r.params.get("boardId");
        if (store.find("boards", "id", boardId) == null) {
            return error(40404, "board not found");
        }
        List<JsonObject> rows = store.where("posts", "boardId", boardId).stream().map(this::post).collect(Collectors.toList());
        return result(page(rows, r.q("cursor", 0), (int) r.q("fetchSize", 20)));
    }

    // ---- views and paging

    /** A post as the API shows it: owner and board as objects. */
    JsonObject post(JsonObject row) {
        JsonObject p = row.deepCopy();
        JsonObject owner = store.find("users", "userHash", row.get("owner").getAsString());
        p.add("owner", owner == null ? null : user(owner));
        JsonObject board = store.find("boards", "id", row.get("boardId").getAsString());
        if (board != null) {
            JsonObject b = new JsonObject();
            b.add("id", board.get("id"));
            b.add("name", board.get("name"));
            b.add("configuration", board.get("configuration"));
            p.add("board", b);
            // songs of an album belong to the album's board
            if (p.has("songs")) {
                p.getAsJsonArray("songs").forEach(song -> song.getAsJsonObject().add("board", b));
            }
        }
        return p;
    }

    /** A user without the sign-in token. */
    static JsonObject user(JsonObject row) {
        JsonObject u = row.deepCopy();
        u.remove("auth");
        return u;
    }

    /** The signed-in user named by the NJID_AUT cookie, or null. */
    public JsonObject user(Req r) {
        String auth = r.cookies.get("NJID_AUT");
        return auth == null ? null : store.find("users", "auth", auth);
    }

    /**
     * One page, newest (highest id) first. cursor 0 starts at the newest row, any other cursor at
     * the row with that id; nextCursor is the id that starts the next page, 0 after the last.
     */
    static JsonObject page(List<JsonObject> rows, long cursor, int fetchSize) {
        List<JsonObject> from = rows.stream().filter(o -> cursor <= 0 || id(o) <= cursor)
                .sorted(Comparator.comparingLong(StandInServer::id).reversed()).collect(Collectors.toList());
        JsonArray items = new JsonArray();
        from.stream().limit(fetchSize).forEach(items::add);
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("previousCursor", cursor);
        page.addProperty("nextCursor", from.size() > fetchSize ? id(from.get(fetchSize)) : 0);
        return page;
    }

    static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    // ---- replies

    public static Reply json(Object body) {
        return new Reply(200, "application/json; charset=UTF-8", body instanceof String ? (String) body : GSON.toJson(body));
    }

    public static Reply xml(String body) {
        return new Reply(200, "text/xml; charset=UTF-8", body);
    }

    /** The API's envelope: {"result": ..., "timestamp": now}. */
    public static Reply result(Object result) {
        JsonObject o = new JsonObject();
        o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return json(o);
    }

    /** The API's error envelope, sent with HTTP 200 as the clients expect. */
    public static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", String.valueOf(code));
        o.addProperty("errorMessage", message);
        return json(o);
    }

    public static Reply status(int status) {
        return new Reply(status, "text/plain; charset=UTF-8", "");
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    // ---- requests and routing

    /** A handler answering null leaves the request to the next route that fits. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        /** Path parameters when the path fits, else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    public void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    public static class Req {
        public final String method;
        public final String path;
        public final Headers headers;
        public final byte[] raw;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            raw = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            for (String line : headers.getOrDefault("Cookie", List.of())) {
                for (String c : line.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) {
                        cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        public String body() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** A numeric query parameter; def when absent or empty. */
        public long q(String name, long def) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? def : Long.parseLong(v);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            received.add(req);
            reply = dispatch(req);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e));
        }
        byte[] body = reply.body;
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (body.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body);
            }
            body = bytes.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        reply.headers.forEach(ex.getResponseHeaders()::set);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private Reply dispatch(Req req) throws Exception {
        if (req.path.startsWith("/api/") && req.cookies.containsKey("NJID_AUT") && user(req) == null) {
            return error(401, "login expired"); // a cookie no user has (any more)
        }
        String[] path = req.path.split("/");
        for (Route route : routes) {
            Map<String, String> params = route.match(req.method, path);
            if (params != null) {
                req.params.clear();
                req.params.putAll(params);
                Reply reply = route.handler.handle(req);
                if (reply != null) {
                    return reply;
                }
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "no route: " + req.method + " " + req.path);
    }

    /** Tables of JSON rows, seeded from SEED; reset() goes back to the seed. */
    public static class Store {
        private final Map<String, List<JsonObject>> tables = new HashMap<>();

        public Store() {
            reset();
        }

        public synchronized void reset() {
            tables.clear();
            try {
                JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(SEED))).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                    List<JsonObject> rows = new ArrayList<>();
                    table.getValue().getAsJsonArray().forEach(e -> rows.add(e.getAsJsonObject()));
                    tables.put(table.getKey(), rows);
                }
            } catch (IOException e) {
                throw new IllegalStateException("seed " + SEED, e);
            }
        }

        public synchronized List<JsonObject> all(String table) {
            return new ArrayList<>(tables.computeIfAbsent(table, k -> new ArrayList<>()));
        }

        /** Rows whose key, read as text, equals value. */
        public synchronized List<JsonObject> where(String table, String key, String value) {
            return all(table).stream().filter(o -> o.has(key) && !o.get(key).isJsonNull()
                    && o.get(key).getAsString().equals(value)).collect(Collectors.toList());
        }

        public synchronized JsonObject find(String table, String key, String value) {
            List<JsonObject> rows = where(table, key, value);
            return rows.isEmpty() ? null : rows.get(0);
        }

        /** Adds a row, giving it the next id when it has none. */
        public synchronized JsonObject insert(String table, JsonObject row) {
            if (!row.has("id")) {
                row.addProperty("id", all(table).stream().mapToLong(StandInServer::id).max().orElse(0) + 1);
            }
            tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
            return row;
        }

        public synchronized boolean remove(String table, String key, String value) {
            return tables.computeIfAbsent(table, k -> new ArrayList<>()).removeIf(o -> o.has(key) && o.get(key).getAsString().equals(value));
        }
    }
}
