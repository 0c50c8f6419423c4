// Part of the stand-in server (stubs/server); it stands in for the media upload service and the artist API.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * Writing side of the stand-in: the media upload service under /obs (object info, resumable
 * multipart upload answered 201, the stored files), new and edited posts, the video play address
 * and the place search. Uploaded objects live in the store table "objects" (oid, space, type,
 * size, data as base64), posts in "posts" in the seed's row form.
 */
public class WriteRoutes {
    /** Largest object the upload service takes; bigger uploads get 413. */
    public static volatile long maxObjectBytes = 100L * 1024 * 1024;

    /** While set, object info answers wait for it (up to 8 s, under the client's timeout). */
    public static volatile java.util.concurrent.CountDownLatch hold;

    private final StandInServer s;

    private WriteRoutes(StandInServer s) {
        this.s = s;
    }

    public static void register(StandInServer s) {
        WriteRoutes w = new WriteRoutes(s);
        s.on("POST", "/obs/{space}/object_info.nhn", w::objectInfo);
        s.on("POST", "/obs/{space}/upload.nhn", w::upload);
        s.on("GET", "/obs/{space}/{oid}/{size}", w::file);
        s.on("GET", "/obs/{space}/{oid}", w::file);
        s.on("POST", "/api/post", r -> w.savePost(r, null));
        s.on("PUT", "/api/post/{postId}", r -> w.savePost(r, r.params.get("postId")));
        s.on("GET", "/api/media/video/play/{postId}/{mediaId}", w::videoPlay);
        s.on("GET", "/api/ajax/services/search/local", w::localSearch);
    }

    /** notexist for a new oid, incompleted with the bytes held, or exist when the object is whole. */
    private Reply objectInfo(Req r) throws InterruptedException {
        java.util.concurrent.CountDownLatch h = hold;
        if (h != null) {
            h.await(8, java.util.concurrent.TimeUnit.SECONDS);
        }
        String oid = form(r.body(), "oid");
        JsonObject o = oid == null ? null : s.store.find("objects", "oid", oid);
        JsonObject info = new JsonObject();
        if (o == null) {
            info.addProperty("status", "notexist");
            return StandInServer.json(info);
        }
        long held = bytes(o).length;
        info.addProperty("status", held < o.get("size").getAsLong() ? "incompleted" : "exist");
        info.addProperty("offset", held);
        info.addProperty("size", o.get("size").getAsLong());
        info.addProperty("mime", o.get("mime").getAsString());
        info.addProperty("name", o.get("name").getAsString());
        info.addProperty("ctime", o.get("ctime").getAsLong());
        return StandInServer.json(info);
    }

    /**
     * The multipart body's "params" JSON names oid, type, name and "range": "bytes start-end/total";
     * "Filedata" carries the bytes from start. start must equal what is held already (0 for a new
     * object), else 409. Whatever arrives is kept, so a cut upload can resume; 201 once whole.
     */
    private Reply upload(Req r) {
        String type = r.header("Content-Type");
        Matcher b = Pattern.compile("boundary=([-_0-9a-zA-Z]+)").matcher(type == null ? "" : type);
        if (!b.find()) {
            return StandInServer.status(400);
        }
        byte[] body = r.raw;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.US_ASCII);
        JsonObject params = null;
        byte[] data = null;
        String fileName = null;
        String mime = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), at);
            int next = indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.US_ASCII), headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (head.contains("name=\"params\"")) {
                params = JsonParser.parseString(new String(part, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (head.contains("name=\"Filedata\"")) {
                data = part;
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                fileName = f.find() ? f.group(1) : "";
                Matcher m = Pattern.compile("Content-Type: (\\S+)").matcher(head);
                mime = m.find() ? m.group(1) : "null";
            }
            at = next + 2;
        }
        if (params == null || data == null) {
            return StandInServer.status(400);
        }
        Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(params.get("range").getAsString());
        if (!range.matches()) {
            return StandInServer.status(400);
        }
        long start = Long.parseLong(range.group(1));
        long total = Long.parseLong(range.group(3));
        if (total > maxObjectBytes) {
            return StandInServer.status(413);
        }
        String oid = params.get("oid").getAsString();
        JsonObject o = s.store.find("objects", "oid", oid);
        byte[] held = o == null ? new byte[0] : bytes(o);
        if (start != held.length) {
            return StandInServer.status(409);
        }
        if (o == null) {
            o = new JsonObject();
            o.addProperty("oid", oid);
            o.addProperty("space", r.params.get("space"));
            o.addProperty("type", params.get("type").getAsString());
            o.addProperty("name", fileName);
            o.addProperty("mime", mime);
            o.addProperty("size", total);
            o.addProperty("ctime", System.currentTimeMillis());
            s.store.insert("objects", o);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(held);
        all.writeBytes(data);
        o.addProperty("data", Base64.getEncoder().encodeToString(all.toByteArray()));
        return StandInServer.status(all.size() >= total ? 201 : 202);
    }

    /** A whole stored object; the size postfix (e.g. r.568x170) is ignored. */
    private Reply file(Req r) {
        JsonObject o = s.store.find("objects", "oid", r.params.get("oid"));
        if (o == null || bytes(o).length < o.get("size").getAsLong()) {
            return StandInServer.status(404);
        }
        return new Reply(200, o.get("mime").getAsString(), bytes(o));
    }

    private static String oid(JsonObject o) {
        return o.get("oid").getAsString();
    }

    /**
     * POST /post (new) and PUT /post/{id} (edit by its owner): the signed-in user, a board of the
     * cafe in X-CAFE, each uploaded medium by its oid (image fields from the request, the address
     * of the stored object), the place. Answers the post as the read side shows it.
     */
    private Reply savePost(Req r, String postId) {
        JsonObject user = s.user(r);
        if (user == null) {
            return StandInServer.error(401, "not signed in");
        }
        JsonObject req = JsonParser.parseString(r.body()).getAsJsonObject();
        String boardId = req.getAsJsonObject("board").get("id").getAsString();
        JsonObject board = s.store.find("boards", "id", boardId);
        if (board == null || !board.get("cafeId").getAsString().equals(r.header("X-CAFE"))) {
            return StandInServer.error(40404, "board not found");
        }
        JsonObject row = postId == null ? new JsonObject() : s.store.find("posts", "id", postId);
        if (row == null) {
            return StandInServer.error(20404, "post not found");
        }
        if (postId != null && !row.get("owner").getAsString().equals(user.get("userHash").getAsString())) {
            return StandInServer.error(60101, "not the writer");
        }
        JsonArray medias = new JsonArray();
        long mediaId = s.store.all("posts").stream().flatMap(p -> p.has("medias") ? p.getAsJsonArray("medias").asList().stream() : java.util.stream.Stream.<JsonElement>empty())
                .mapToLong(m -> m.getAsJsonObject().get("id").getAsLong()).max().orElse(0);
        for (JsonElement e : req.getAsJsonArray("medias")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (m.has("oid")) {
                JsonObject o = s.store.find("objects", "oid", m.get("oid").getAsString());
                if (o == null || bytes(o).length < o.get("size").getAsLong()) {
                    return StandInServer.error(210404, "media not uploaded: " + m.get("oid").getAsString());
                }
                String base = "http://localhost:" + StandInServer.PORT + "/obs/" + o.get("space").getAsString() + "/" + oid(o);
                m.addProperty("url", base);
                m.addProperty("sourceUrl", base);
                m.addProperty("thumbnailProxyUrl", base + "/");
            }
            for (JsonElement had : row.has("medias") ? row.getAsJsonArray("medias") : new JsonArray()) {
                if (m.has("oid") && had.getAsJsonObject().has("oid") && had.getAsJsonObject().get("oid").equals(m.get("oid"))) {
                    m.add("id", had.getAsJsonObject().get("id"));
                }
            }
            if (!m.has("id") || m.get("id").getAsLong() == 0) {
                m.addProperty("id", ++mediaId);
            }
            medias.add(m);
        }
        row.addProperty("boardId", board.get("id").getAsLong());
        row.addProperty("owner", user.get("userHash").getAsString());
        row.addProperty("title", req.get("title").getAsString());
        row.addProperty("text", req.get("text").getAsString());
        row.addProperty("notice", req.get("notice").getAsBoolean());
        row.addProperty("status", "NORMAL");
        row.add("medias", medias);
        JsonObject location = req.getAsJsonObject("location");
        if (location == null || location.size() == 0) {
            row.remove("location"); // the app sends {} for a post without a place
        } else {
            row.add("location", location);
        }
        row.addProperty("modified", System.currentTimeMillis());
        if (postId == null) {
            row.addProperty("created", System.currentTimeMillis());
            s.store.insert("posts", row);
        }
        return StandInServer.result(s.cafeRoutes.post(row, r, 2, 2, 7, 0));
    }

    /** The play address of a video medium of a post: its stored object. */
    private Reply videoPlay(Req r) {
        JsonObject post = s.store.find("posts", "id", r.params.get("postId"));
        if (post == null) {
            return StandInServer.error(20404, "post not found");
        }
        for (JsonElement e : post.getAsJsonArray("medias")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(r.params.get("mediaId")) && "V".equals(m.get("type").getAsString())) {
                JsonObject play = new JsonObject();
                play.addProperty("videoId", m.has("oid") ? m.get("oid").getAsString() : m.get("id").getAsString());
                play.addProperty("videoUrl", m.get("url").getAsString());
                play.addProperty("expireSecond", 43200);
                return StandInServer.result(play);
            }
        }
        return StandInServer.error(210404, "video not found");
    }

    /**
     * Places (store table "places": title, address, lat, lng) whose title contains q, within the
     * span around sll, nearest first; the viewport spans them, or is the request's own (sll, sspn)
     * when none is found.
     */
    private Reply localSearch(Req r) {
        String q = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String[] sll = r.query.getOrDefault("sll", "0,0").split(",");
        String[] sspn = r.query.getOrDefault("sspn", "180,360").split(",");
        double lat = Double.parseDouble(sll[0]), lng = Double.parseDouble(sll[1]);
        double dLat = Math.max(Double.parseDouble(sspn[0]), 0.5), dLng = Math.max(Double.parseDouble(sspn[1]), 0.5);
        JsonArray results = new JsonArray();
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (JsonObject p : s.store.all("places")) {
            double pLat = p.get("lat").getAsDouble(), pLng = p.get("lng").getAsDouble();
            if (!q.isEmpty() && p.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    && Math.abs(pLat - lat) <= dLat && Math.abs(pLng - lng) <= dLng) {
                JsonObject o = new JsonObject();
                o.addProperty("GsearchResultClass", "GlocalSearch");
                o.addProperty("lat", pLat);
                o.addProperty("lng", pLng);
                o.addProperty("title", p.get("title").getAsString());
                o.addProperty("titleNoFormatting", p.get("title").getAsString());
                o.addProperty("streetAddress", p.get("address").getAsString());
                results.add(o);
                minLat = Math.min(minLat, pLat);
                maxLat = Math.max(maxLat, pLat);
                minLng = Math.min(minLng, pLng);
                maxLng = Math.max(maxLng, pLng);
            }
        }
        if (results.size() == 0) { // nothing found: the viewport the request asked about
            double halfLat = Double.parseDouble(sspn[0]) / 2, halfLng = Double.parseDouble(sspn[1]) / 2;
            minLat = lat - halfLat;
            maxLat = lat + halfLat;
            minLng = lng - halfLng;
            maxLng = lng + halfLng;
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        JsonObject viewport = new JsonObject();
        viewport.add("center", point((minLat + maxLat) / 2, (minLng + maxLng) / 2));
        viewport.add("span", point(maxLat - minLat, maxLng - minLng));
        viewport.add("sw", point(minLat, minLng));
        viewport.add("ne", point(maxLat, maxLng));
        data.add("viewport", viewport);
        JsonObject o = new JsonObject();
        o.add("responseData", data);
        o.addProperty("responseDetails", (String) null);
        o.addProperty("responseStatus", 200);
        return StandInServer.json(o);
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    public static byte[] bytes(JsonObject object) {
        return object.has("data") ? Base64.getDecoder().decode(object.get("data").getAsString()) : new byte[0];
    }

    private static String form(String body, String name) {
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
