/*
 * Opens the music list the way the popup menu starts it and plays songs from the local server. A
 * media info provider is installed for ShadowMediaPlayer before each test. It downloads each data
 * source and works out the track length from the WAV header, so prepare and playback follow the
 * served files. The test checks album and song loading, the mini player title and timer, the
 * playback notification, the next button, and pausing and resuming around the video start and end
 * broadcasts. tearDown destroys the activity and releases the player instance.
 */
package jp.quatenex.android.artist.ygfamily.music;

import jp.quatenex.android.artist.ygfamily.Await;
import jp.quatenex.android.artist.ygfamily.Png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
import org.robolectric.util.ReflectionHelpers;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import standin.StandInServerRule;

/** The music screen from the popup menu plays the server's songs in the mini player. */
@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTypeBTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy. It stays null if the
     * test failed before setup.
     */
    private ActivityController<?> controller;

    /** The device's player: it opens the stream and takes the length from the WAV header. */
    @Before
    public void device() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                // The shadow data source keeps its URL in a private field, which is read here by
                // reflection.
                String url = ReflectionHelpers.getField(ds, "dataSource");
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (c.getResponseCode() != 200) {
                    // Returning null gives the player no media info for that source, so a missing
                    // file does not prepare.
                    return null;
                }
                try (InputStream in = c.getInputStream()) {
                    // Only the standard 44-byte WAV header is read, as little-endian values.
                    ByteBuffer h = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
                    // The data chunk size at offset 40 is divided by the byte rate at offset 28.
                    // For example, 264600 bytes at 88200 bytes per second give 3000 ms.
                    // Multiplying by 1000L first keeps the product in long range.
                    return new ShadowMediaPlayer.MediaInfo((int) (h.getInt(40) * 1000L / h.getInt(28)), 0);
                }
            } catch (Exception e) {
                // Any I/O or parse error also gives no media info.
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The player instance is released after each test so the next test starts with no track
        // playing.
        MusicPlayer.releaseInstance();
    }

    @Test
    public void songPlaysInMiniPlayerAndNextMovesOn() throws Exception {
        // The intent carries the reorder-to-front flag, as it would when started from the popup
        // menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistApplication.getInstance().getNavigatorClass("musiclist"))
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        controller = Robolectric.buildActivity(MusicListActivityTypeB.class, intent).setup();
        MusicListActivityTypeB activity = (MusicListActivityTypeB) controller.get();
        AlbumGallery gallery = activity.findViewById(R.id.gallery_album);
        SongListView songs = activity.findViewById(R.id.listview_song);
        TextView title = activity.findViewById(R.id.view_player).findViewById(R.id.song_title);
        TextView time = activity.findViewById(R.id.view_player).findViewById(R.id.song_time);
        // Albums and songs load in the background, so the test waits for two albums and one song.
        Await.until(() -> gallery.getCount() == 2 && songs.getCount() == 1);
        // newest album first: "Blue Hour" with its one song, selected in the mini player
        TextView album = gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.name_album);
        // The album name carries a "[Closed]" prefix in the gallery.
        assertEquals("[Closed] Blue Hour", album.getText().toString());
        TextView row = songs.getAdapter().getView(0, null, songs).findViewById(R.id.song_title);
        assertEquals("Blue Hour", row.getText().toString());
        assertEquals("Blue Hour", title.getText().toString());

        songs.performItemClick(null, 0, 0);
        // Idling the looper runs the posted steps of prepare and start before the player is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        MusicPlayer player = MusicPlayer.getInstance(activity);
        assertTrue(player.isPlaying());
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/audio/111.wav")));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first active notification carries the title of the playing song.
        assertEquals("Blue Hour", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());

        // Advancing the looper by three seconds moves the playback position, and the timer label
        // then shows "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> "00:03".equals(time.getText().toString()));
        Png.draw(activity, "music"); // the mini player's strokes draw their drawables

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Snowfall", title.getText().toString());
        // After next, the player reports album 2 and keeps playing.
        assertEquals(2, player.getCurAlbum());
        assertTrue(player.isPlaying());

        // a video of the board library starts and ends: music pauses and comes back
        activity.sendBroadcast(new Intent("jp.quatenex.cafe.android.VIDEO_PLAY_START").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!player.isPlaying());
        activity.sendBroadcast(new Intent("jp.quatenex.cafe.android.VIDEO_PLAY_END").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

}
