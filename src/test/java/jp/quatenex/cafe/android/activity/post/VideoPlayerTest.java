/*
 * Covers a post's video from two screens. From the edit screen, VideoPlayer opens with the login
 * cookie, playback starts and starts again after completion, and saving keeps the video. From the
 * post page, opening the video pauses MusicPlayer, and resuming the page plays the music again.
 * postWithAVideo signs in, clears the cached post and stores a thumbnail, a small video object and
 * post 100 on the server. stopMusic releases the shared MusicPlayer, so its state does not reach
 * the next test.
 */
package jp.quatenex.cafe.android.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import jp.quatenex.android.artist.ygfamily.Png;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.quatenex.android.artist.ygfamily.cafe.CafeActivity;
import jp.quatenex.android.artist.ygfamily.music.MusicPlayer;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.helper.SerializedCacheHelper;
import jp.quatenex.cafe.android.view.OrderableHorizontalScrollView;
import jp.quatenex.common.android.widget.ExRefreshableListView;
import standin.StandInServerRule;

/** A video of a post, opened from the writer's edit screen, plays with the login cookie; the edit is saved. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The video object's address; the same string is the data source given to ShadowMediaPlayer
     * and must match what VideoPlayer sets.
     */
    private static final String VIDEO = "http://localhost:18080/obs/p/vid0";

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * The post as stored on the server, reused as the base for the edit screen's model.
     */
    private JsonObject post;

    @Before
    public void postWithAVideo() throws Exception {
        // Signing in fixes the cookie value that the player intent is later checked for.
        WriteScreens.signIn("u-mina", "auth-mina");
        // Clearing the CAFE_POST cache for 10001, the cafe id the post page opens with, makes it
        // load from the server and not from an earlier test's cache.
        SerializedCacheHelper.deleteCacheById(SerializedCacheHelper.CacheType.CAFE_POST, "10001");
        byte[] thumb = Files.readAllBytes(new File(WriteScreens.photo("t.jpg", 190, 142).getPath()).toPath());
        rule.server().store.insert("objects", object("vthumb", "image/jpeg", thumb));
        // The few bytes only need to exist on the server: ShadowMediaPlayer decodes nothing and
        // takes the duration from its MediaInfo.
        rule.server().store.insert("objects", object("vid0", "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        // Post 100 on board 1001 has one video media, id 61, whose thumbnail is the vthumb object.
        post = JsonParser.parseString("{\"id\":100,\"boardId\":1001,\"owner\":\"u-mina\",\"created\":1765000000000,\"title\":\"Clip\","
                + "\"text\":\"Rehearsal clip\",\"status\":\"NORMAL\",\"medias\":[{\"id\":61,\"type\":\"V\",\"oid\":\"vid0\",\"url\":\"" + VIDEO
                + "\",\"thumbnailProxyUrl\":\"http://localhost:18080/obs/p/vthumb/\",\"thumbnailOid\":\"vthumb\",\"runningTime\":\"00:08\"}]}")
                .getAsJsonObject();
        rule.server().store.insert("posts", post);
    }

    /**
     * Builds a stored object; type is "video" when the mime starts with "video", and "image"
     * otherwise.
     */
    private static JsonObject object(String oid, String mime, byte[] data) {
        JsonObject o = new JsonObject();
        o.addProperty("oid", oid);
        o.addProperty("space", "p");
        o.addProperty("type", mime.startsWith("video") ? "video" : "image");
        o.addProperty("name", "cafe");
        o.addProperty("mime", mime);
        o.addProperty("size", data.length);
        o.addProperty("ctime", 1765000000000L);
        o.addProperty("data", Base64.getEncoder().encodeToString(data));
        return o;
    }

    @Test
    public void playsThePostsVideoWithTheLoginCookieAndSavesTheEdit() throws Exception {
        // The post as the post page holds it.
        JsonObject view = post.deepCopy();
        // The post page holds owner and board as objects where the stored post has plain ids, so
        // both are replaced.
        view.add("owner", JsonParser.parseString("{\"userHash\":\"u-mina\",\"name\":\"Mina\"}"));
        view.add("board", JsonParser.parseString("{\"id\":1001,\"name\":\"ygpress\",\"position\":0,\"status\":\"NORMAL\","
                + "\"configuration\":{\"titleUsable\":true,\"useType\":\"G\"}}"));
        // As PostDetailActivity's "modify" menu item opens the edit screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("cafe", (Parcelable) WriteScreens.cafe())
                .putExtra("post", (Parcelable) PostItemModel.valueOf(new JSONObject(view.toString())));
        WritePostActivity activity = Robolectric.buildActivity(WritePostActivity.class, intent).setup().get();
        OrderableHorizontalScrollView videos = (OrderableHorizontalScrollView) activity.findViewById(R.id.videoScrollView);
        // The post's existing video shows as one cell once the edit screen has loaded it.
        Await.until(() -> videos.getLayout().getChildCount() == 1);

        activity.findViewById(R.id.postAttachVideoImageView).performClick();
        ((ViewGroup) videos.getLayout().getChildAt(0)).findViewById(R.id.imageCell).performClick();
        Intent[] found = new Intent[1];
        // Several activities can be started; the loop drains them all, keeps a VideoPlayer intent
        // if any was among them, and the wait repeats until one is.
        Await.until(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = VideoPlayer.class.getName().equals(next.getComponent().getClassName()) ? next : found[0];
            }
            return found[0] != null;
        });
        Intent started = found[0];
        // Opening the video asks the server's play endpoint for post 100 and media 61.
        assertTrue(rule.server().received.stream().anyMatch(q -> q.path.equals("/api/media/video/play/100/61")));
        assertEquals(VIDEO, started.getStringExtra("downloadUrl"));
        // The cookie extra is the sign-in cookie's name and value followed by a semicolon.
        assertEquals("NJID_AUT=auth-mina;", started.getStringExtra("cookie"));
        // The play-start broadcast must be limited to the app's own package.
        boolean musicPaused = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> "jp.quatenex.cafe.android.VIDEO_PLAY_START".equals(b.getAction())
                        && RuntimeEnvironment.getApplication().getPackageName().equals(b.getPackage()));
        assertTrue(musicPaused);

        // ShadowMediaPlayer needs media info for a data source before it can be set; 8000 gives an
        // eight-second video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(8000, 0));
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, started).setup().get();
        // Robolectric creates no surface, so the callback that starts playback is called by hand.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.video)).getHolder());
        // The replay frame is hidden once playback is running.
        Await.until(() -> player.findViewById(R.id.replay_frame).getVisibility() == View.GONE);
        assertFalse(player.findViewById(R.id.videoplayer_progress).isShown()); // no buffering wheel over the playing video
        Png.draw(player, "video-player");
        // mediaPlayer is private, so it is read through reflection, and read again at each use in
        // case replay swapped the instance.
        Field field = VideoPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field.get(player)).getState());
        assertEquals(DataSource.toDataSource(VIDEO), shadowOf((MediaPlayer) field.get(player)).getDataSource());
        // Played to the end, then replayed: the stream starts again. A device's player refuses
        // calls that its state does not allow.
        shadowOf((MediaPlayer) field.get(player)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Completion is simulated so that replay starts from the finished state.
        shadowOf((MediaPlayer) field.get(player)).invokeCompletionListener();
        player.replay(null);
        Await.until(() -> player.findViewById(R.id.replay_frame).getVisibility() == View.GONE);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field.get(player)).getState());

        ((TextView) activity.findViewById(R.id.titleEditText)).setText("Clip (full)");
        // Saving finishes the edit screen once the server has accepted the post.
        activity.findViewById(R.id.writeActivityWriteButton).performClick();
        Await.until(activity::isFinishing);
        // The stored post is updated in place: the new title is saved and media 61 is kept.
        JsonObject saved = rule.server().store.find("posts", "id", "100");
        assertEquals("Clip (full)", saved.get("title").getAsString());
        assertEquals(61, saved.getAsJsonArray("medias").get(0).getAsJsonObject().get("id").getAsLong());
    }

    /** Music the post's video paused plays again once the post page is back in front. */
    @Test
    public void returningToThePostPageAfterTheVideoResumesTheMusic() throws Exception {
        // Every data source gets sixty seconds of media info, so any music track can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayer music = MusicPlayer.getInstance(RuntimeEnvironment.getApplication());
        music.updateMusicDataProviderIfEmpty();
        // A current album above 0 shows that the music data has loaded and a track can play.
        Await.until(() -> music.getCurAlbum() > 0);
        music.play();
        Await.until(music::isPlaying);

        // The post page as a list row opens it; its video row is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CafeActivity.class)
                .putExtra("cafeId", 10001L).putExtra("postId", 100L).putExtra("postListType", "cafe");
        // The controller is kept so the page's lifecycle can be driven later.
        ActivityController<CafeActivity> page = Robolectric.buildActivity(CafeActivity.class, intent).setup();
        ListView rows = ((ExRefreshableListView) page.get().findViewById(R.id.postDetailListView)).getRefreshableView();
        // Row 1 turns into the post's video, a MediaModel, once the post has loaded.
        Await.until(() -> rows.getAdapter().getCount() > 1 && rows.getAdapter().getItem(1) instanceof MediaModel);
        // getView builds that row afresh, and its download image is tapped as in the list.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.downloadImageViewVideo).findViewById(R.id.downloadImageView).performClick();
        Await.until(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        assertEquals(VideoPlayer.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        // Starting the video player has paused the music.
        assertFalse(music.isPlaying());

        // Taking the page to the background and back brings resume, which must start the paused
        // music again.
        page.pause().stop();
        page.restart().resume();
        Await.until(music::isPlaying);
    }

    @After
    public void stopMusic() {
        // MusicPlayer is a shared instance, so it is released after each test.
        MusicPlayer.releaseInstance();
    }
}
