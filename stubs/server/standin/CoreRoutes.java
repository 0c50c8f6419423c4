package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Endpoints of the app start and the main screen: the newest posts of several boards (the
 * information ticker) and the image files that medias and profiles point to. The boards list and
 * a board's posts are in StandInServer itself.
 */
public class CoreRoutes {

    public static void register(StandInServer s) {
        s.on("POST", "/api/artist/posts/newest", r -> newest(s, r));
        s.on("GET", "/img/{name}", r -> image(s, r));
        s.on("GET", "/img/{name}/{size}", r -> image(s, r));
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

    /**
     * A plain PNG for an image URL that a media or a user profile in the store names. Its size is
     * the media's, or the one asked for by a size suffix ("c.106x70", "r.720x0", also as tid=);
     * its colour follows the file name.
     */
    static StandInServer.Reply image(StandInServer s, StandInServer.Req r) throws Exception {
        String file = "/img/" + r.params.get("name");
        JsonObject media = null;
        for (JsonObject post : s.store.all("posts")) {
            for (JsonElement m : post.getAsJsonArray("medias")) {
                JsonObject o = m.getAsJsonObject();
                if (names(o, "url", file) || names(o, "thumbnailProxyUrl", file) || names(o, "migUrl", file)) {
                    media = o;
                }
            }
        }
        boolean profile = s.store.all("users").stream().anyMatch(u -> names(u, "profileImage", file));
        if (media == null && !profile) {
            return StandInServer.status(404);
        }
        int w = media != null && media.has("width") ? media.get("width").getAsInt() : 100;
        int h = media != null && media.has("height") ? media.get("height").getAsInt() : 100;
        String size = r.params.containsKey("size") ? r.params.get("size") : r.query.get("tid");
        if (size != null && size.matches("[cr]\\.\\d+x\\d+")) {
            String[] wh = size.substring(2).split("x");
            int sw = Integer.parseInt(wh[0]);
            int sh = Integer.parseInt(wh[1]);
            h = sh > 0 ? sh : Math.max(1, h * sw / w);
            w = sw;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((file.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }

    private static boolean names(JsonObject o, String key, String file) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().endsWith(file);
    }
}
