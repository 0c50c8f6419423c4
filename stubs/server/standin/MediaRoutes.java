// Part of the stand-in server (stubs/server); it stands in for the artist API and the image and audio file servers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Media endpoints of the stand-in server: the newest posts of several boards, one post (songs
 * are posts inside their album's row), the media video lookup, and the image and audio files
 * that the posts name (drawn and sampled from the request, not stored).
 */
public class MediaRoutes {
    /** Samples per second of the served audio: 8-bit mono, so one byte per sample. */
    static final int AUDIO_RATE = 1000;

    public static void register(StandInServer s) {
        s.on("GET", "/api/post/{id}", r -> {
            JsonObject post = findPost(s.store, r.params.get("id"));
            return post == null ? StandInServer.error(20403, "post deleted") : StandInServer.result(s.post(post));
        });
        s.on("GET", "/api/media/video/{vid}", r -> video(s, r));
        s.on("GET", "/img/{name}", r -> image(r.params.get("name"), null));
        s.on("GET", "/img/{name}/{size}", r -> image(r.params.get("name"), r.params.get("size")));
        s.on("GET", "/audio/{name}", r -> audio(s, r));
    }

    /** A post by id, or a song inside an album post (with the album's board and owner). */
    static JsonObject findPost(StandInServer.Store store, String id) {
        for (JsonObject row : store.all("posts")) {
            if (row.get("id").getAsString().equals(id)) {
                return row;
            }
            for (JsonElement song : row.has("songs") ? row.getAsJsonArray("songs") : new JsonArray()) {
                if (song.getAsJsonObject().get("id").getAsString().equals(id)) {
                    JsonObject p = song.getAsJsonObject().deepCopy();
                    p.add("boardId", row.get("boardId"));
                    p.add("owner", row.get("owner"));
                    return p;
                }
            }
        }
        return null;
    }

    /** One-time address of a stored video; 50107 while it is still being encoded. */
    static StandInServer.Reply video(StandInServer s, StandInServer.Req r) {
        JsonObject v = s.store.find("videos", "id", r.params.get("vid"));
        if (v == null) {
            return StandInServer.error(40404, "video not found");
        }
        if ("ENCODING".equals(v.get("state").getAsString())) {
            return StandInServer.error(50107, "video is being encoded");
        }
        JsonObject o = new JsonObject();
        o.add("videoId", v.get("id"));
        o.addProperty("videoUrl", v.get("file").getAsString() + "?expire=" + (System.currentTimeMillis() / 1000 + 600));
        o.addProperty("expireSecond", "600");
        return StandInServer.result(o);
    }

    /**
     * A PNG in one colour taken from the name. size is the image proxy's "r.WxH"/"c.WxH" (0 keeps
     * the ratio of the 320x240 default); a "90" after the extension (low quality) is ignored.
     */
    static StandInServer.Reply image(String name, String size) throws Exception {
        name = name.replaceAll("(\\.\\w+)90$", "$1");
        int w = 320, h = 240;
        if (size != null && size.matches("[rc]\\.\\d+x\\d+")) {
            String[] wh = size.substring(2).split("x");
            int sw = Integer.parseInt(wh[0]), sh = Integer.parseInt(wh[1]);
            w = sw > 0 ? sw : sh * 4 / 3;
            h = sh > 0 ? sh : sw * 3 / 4;
        }
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }

    /** A WAV file of the song whose fileUrl names this path, as long as its playingTime (s). */
    static StandInServer.Reply audio(StandInServer s, StandInServer.Req r) {
        JsonObject song = null;
        for (JsonObject row : s.store.all("posts")) {
            for (JsonElement e : row.has("songs") ? row.getAsJsonArray("songs") : new JsonArray()) {
                if (e.getAsJsonObject().get("fileUrl").getAsString().endsWith(r.path)) {
                    song = e.getAsJsonObject();
                }
            }
        }
        if (song == null) {
            return StandInServer.status(404);
        }
        int samples = song.get("playingTime").getAsInt() * AUDIO_RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(AUDIO_RATE).putInt(AUDIO_RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + (i % 20 < 10 ? 40 : -40)));
        }
        return new StandInServer.Reply(200, "audio/wav", b.array());
    }
}
