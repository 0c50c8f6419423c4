// Part of the stand-in server (stubs/server); it stands in for the artist API and the notice board, popup notice and version services.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * Settings, push, account and profile endpoints of the artist API (under /api), the account page,
 * and the XML services of the notice board (/bbsnotice/mobile), the popup notices
 * (/notice/list.nhn) and the version check (/app/get).
 */
public class SettingsRoutes {
    static void register(StandInServer s) {
        SettingsRoutes r = new SettingsRoutes(s);
        s.on("GET", "/api/push/setting/{token}/{app}", r::pushValid);
        s.on("POST", "/api/push/setting", r::pushRegister);
        s.on("DELETE", "/api/push/setting/{cafeId}/{token}/{app}", r::pushDelete);
        s.on("DELETE", "/api/push/setting/deviceTokenHash/{cafeId}/{hash}/{app}", r::pushDelete);
        s.on("DELETE", "/api/cafe/{cafeId}/member/{userHash}", r::leave);
        s.on("GET", "/api/user/{userHash}", r::user);
        s.on("PUT", "/api/user/{userHash}", r::putUser);
        s.on("GET", "/m/myInfo", r::accountPage);
        s.on("GET", "/bbsnotice/mobile/board/{service}/{lang}", r::noticeList);
        s.on("GET", "/bbsnotice/mobile/document/{service}/{lang}/{documentId}", r::noticeBody);
        s.on("GET", "/bbsnotice/mobile/count/{service}/{lang}/{since}", r::noticeCount);
        s.on("GET", "/notice/list.nhn", r::popupNotices);
        s.on("GET", "/app/get", r::version);
    }

    private final StandInServer s;
    private final StandInServer.Store store;

    private SettingsRoutes(StandInServer s) {
        this.s = s;
        this.store = s.store;
    }

    // ---- push server: device tokens of the app, with the signed-in user (if any) of the last registration

    private Reply pushValid(Req r) {
        return StandInServer.result(device(r.params.get("token"), r.params.get("app")) != null);
    }

    private Reply pushRegister(Req r) {
        JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
        String token = str(body, "deviceToken"), app = str(body, "pushAppType");
        if (token == null || token.isEmpty() || app == null || !body.has("cafe")) {
            return StandInServer.error(400, "deviceToken, pushAppType and cafe are required");
        }
        if (store.find("cafes", "id", str(body.getAsJsonObject("cafe"), "id")) == null) {
            return StandInServer.error(30404, "cafe not found");
        }
        store.remove("pushDevices", "deviceToken", token);
        body.addProperty("cafeId", str(body.getAsJsonObject("cafe"), "id"));
        body.remove("cafe");
        JsonObject user = s.user(r);
        body.addProperty("userHash", user == null ? null : user.get("userHash").getAsString());
        store.insert("pushDevices", body);
        return timestamp();
    }

    /** Deletes by token, or by the MD5 hex of the token (the "dt" a pushed message carries). */
    private Reply pushDelete(Req r) {
        String hash = r.params.get("hash"), token = r.params.get("token");
        JsonObject device = store.where("pushDevices", "cafeId", r.params.get("cafeId")).stream()
                .filter(d -> str(d, "pushAppType").equals(r.params.get("app")))
                .filter(d -> hash != null ? md5(str(d, "deviceToken")).equals(hash) : str(d, "deviceToken").equals(token))
                .findFirst().orElse(null);
        if (device == null) {
            return StandInServer.error(40404, "device not registered");
        }
        store.remove("pushDevices", "deviceToken", str(device, "deviceToken"));
        return timestamp();
    }

    private JsonObject device(String token, String app) {
        return store.where("pushDevices", "deviceToken", token).stream()
                .filter(d -> app.equals(str(d, "pushAppType"))).findFirst().orElse(null);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- leaving the cafe (joining and the cafe itself are CafeRoutes')

    private Reply leave(Req r) {
        JsonObject user = s.user(r);
        if (user == null || !r.params.get("userHash").equals(str(user, "userHash"))) {
            return StandInServer.error(401, "login required");
        }
        JsonObject m = member(r.params.get("cafeId"), user);
        return StandInServer.result(m != null && store.remove("cafeMembers", "id", str(m, "id")));
    }

    private JsonObject member(String cafeId, JsonObject user) {
        return store.where("cafeMembers", "cafeId", cafeId).stream()
                .filter(m -> str(m, "userHash").equals(str(user, "userHash"))).findFirst().orElse(null);
    }

    // ---- user profile: read, and a new image by the object id of an upload (WriteRoutes' upload service)

    private Reply user(Req r) {
        JsonObject user = store.find("users", "userHash", r.params.get("userHash"));
        return user == null ? StandInServer.error(404, "user not found") : StandInServer.result(StandInServer.user(user));
    }

    private Reply putUser(Req r) {
        JsonObject user = s.user(r);
        if (user == null || !r.params.get("userHash").equals(str(user, "userHash"))) {
            return StandInServer.error(401, "login required");
        }
        String oid = str(JsonParser.parseString(r.body()).getAsJsonObject(), "oid");
        if (oid == null || store.find("objects", "oid", oid) == null) {
            return StandInServer.error(404, "no upload with this oid");
        }
        String url = "http://localhost:" + StandInServer.PORT + "/obs/u/" + oid;
        user.addProperty("oid", oid);
        user.addProperty("profileImage", url);
        user.addProperty("thumbnailUrl", url);
        return StandInServer.result(StandInServer.user(user));
    }

    // ---- account page (WebView): the signed-in user's name

    private Reply accountPage(Req r) {
        JsonObject user = s.user(r);
        String body = user == null ? "<p>Please sign in.</p>" : "<h1>" + esc(str(user, "name")) + "</h1>";
        return new Reply(200, "text/html; charset=UTF-8", "<html><body>" + body + "</body></html>");
    }

    // ---- notice board (XML): notices of a service and language, newest first

    private List<JsonObject> notices(Req r) {
        return store.where("bbsNotices", "service", r.params.get("service")).stream()
                .filter(n -> str(n, "lang").equals(r.params.get("lang")))
                .sorted(Comparator.comparingLong((JsonObject n) -> n.get("createTime").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private Reply noticeList(Req r) {
        List<JsonObject> all = notices(r);
        // pages are one-based; the app asks for page 0 on its first request, which is the first page
        int page = (int) Math.max(1, r.q("page", 1)), size = (int) r.q("pageSize", 15);
        StringBuilder x = new StringBuilder("<result><total>" + all.size() + "</total><page>" + page
                + "</page><pageSize>" + size + "</pageSize>");
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(n -> document(x, n, false));
        return StandInServer.xml(x.append("</result>").toString());
    }

    private Reply noticeBody(Req r) {
        JsonObject n = notices(r).stream().filter(d -> str(d, "id").equals(r.params.get("documentId"))).findFirst().orElse(null);
        if (n == null) {
            return StandInServer.status(404);
        }
        StringBuilder x = new StringBuilder("<result>");
        document(x, n, true);
        return StandInServer.xml(x.append("</result>").toString());
    }

    private Reply noticeCount(Req r) {
        long since = Long.parseLong(r.params.get("since"));
        long count = notices(r).stream().filter(n -> n.get("createTime").getAsLong() > since).count();
        return StandInServer.xml("<result><count>" + count + "</count></result>");
    }

    /** A notice; the list leaves the body out (the app fetches it when a row opens). */
    private static void document(StringBuilder x, JsonObject n, boolean body) {
        String id = str(n, "id");
        x.append("<document><documentId>").append(id).append("</documentId><seq>").append(id)
                .append("</seq><originalDocumentId>").append(id).append("</originalDocumentId>");
        tag(x, "userNick", str(n, "userNick"));
        tag(x, "title", str(n, "title"));
        tag(x, "contentsSnippet", str(n, "snippet"));
        tag(x, "contents", body ? str(n, "contents") : "");
        tag(x, "createTime", str(n, "createTime"));
        tag(x, "modifyTime", str(n, "modifyTime"));
        x.append("</document>");
    }

    // ---- popup notices (XML) of an app and language; the app itself filters by status, OS, dates and history

    private Reply popupNotices(Req r) {
        String app = r.query.get("app"), lng = r.query.get("lng");
        if (app == null || lng == null || !"android".equals(r.query.get("os"))) {
            return StandInServer.xml("<result><msg>app, lng and os=android are required</msg></result>");
        }
        List<JsonObject> list = store.where("popupNotices", "app", app).stream()
                .filter(n -> lng.equals(str(n, "lng"))).collect(Collectors.toList());
        StringBuilder x = new StringBuilder("<result><count>" + list.size() + "</count>");
        for (JsonObject n : list) {
            x.append("<notice>");
            tag(x, "seq", str(n, "id"));
            for (String f : new String[] {"type", "title", "content", "linkURL", "updateVersion", "osVersion",
                    "forceUpdate", "status", "open", "close", "displayInterval"}) {
                if (n.has(f)) {
                    tag(x, f, str(n, f));
                }
            }
            x.append("</notice>");
        }
        return StandInServer.xml(x.append("</result>").toString());
    }

    // ---- version check (XML): the latest release of an app

    private Reply version(Req r) {
        JsonObject v = store.find("appVersions", "appId", String.valueOf(r.query.get("appId")));
        if (v == null || !"android".equals(r.query.get("os"))) {
            return StandInServer.xml("<result><msg>unknown app</msg></result>");
        }
        StringBuilder x = new StringBuilder("<result><njapp>");
        tag(x, "appid", str(v, "appId"));
        tag(x, "version", str(v, "version"));
        tag(x, "versionCode", str(v, "versionCode"));
        tag(x, "marketlink", str(v, "marketlink"));
        return StandInServer.xml(x.append("</njapp></result>").toString());
    }

    // ---- helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Reply timestamp() {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return StandInServer.json(o);
    }

    private static void tag(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>').append(esc(text == null ? "" : text)).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
