/*
 * Opens the video list through the navigator class mapped to "videolist" and checks rows, taps and
 * paging against the rule's server. open clears the shared data cache, builds the activity and
 * waits for rows. row renders an item view from the adapter and tap clicks an item; both add the
 * header count so index 0 is the first video. A tap on a playable video asks the media API for its
 * address and starts an ACTION_VIEW intent, while a video still encoding only shows a toast.
 * tearDown releases the MusicPlayer instance through its static call after each test.
 */
package jp.quatenex.android.artist.ygfamily.video;

import jp.quatenex.android.artist.ygfamily.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;
import jp.quatenex.android.artist.ygfamily.music.MusicPlayer;
import standin.StandInServerRule;

/** Video list from the popup menu; a tap asks the media API and hands its address to a player. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTypeATest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Both are set by open, and every helper reads them, so open must run first in each test.
     */
    private Activity activity;
    private VideoListView list;

    private void open() throws Exception {
        // the list cache outlives the test's app: an earlier test's list would show first
        DBDataCacheProviderImpl.getInstance().clearCache(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistApplication.getInstance().getNavigatorClass("videolist"))
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("parameters", "video");
        activity = Robolectric.buildActivity(VideoListActivityTypeA.class, intent).setup().get();
        list = activity.findViewById(R.id.listview_video);
        // rows counts only adapter items, so the wait ends when video data has arrived, not when
        // headers are added.
        Await.until(() -> rows() > 0);
    }

    /**
     * getView without a convertView builds a fresh row view, so rows can be read whether or not
     * they are laid out on screen.
     */
    private View row(int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private void tap(int i) {
        // Position includes the headers; the id argument is the plain video index.
        list.performItemClick(null, list.getHeaderViewsCount() + i, i);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included.
        MusicPlayer.releaseInstance();
    }

    @Test
    public void tapPlaysTheAnsweredAddress() throws Exception {
        open();
        // the artist dropdown bar sits under the title bar, the first row right under the bar
        View bar = activity.findViewById(R.id.dropdownMenuTitle);
        int[] barAt = new int[2];
        int[] rowAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getChildAt(0).getLocationInWindow(rowAt);
        // Positions are in window coordinates: the first row's top equals the bar's top plus its
        // height, so nothing lies between them.
        assertEquals(barAt[1] + bar.getHeight(), rowAt[1]);
        // newest first; the second board allows neither comments nor likes
        assertEquals("[Closed] Teaser", ((TextView) row(0).findViewById(R.id.title_video)).getText().toString());
        // INVISIBLE rather than GONE, so the row keeps its layout space while the count is hidden.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.count_comment).getVisibility());
        assertEquals("03:20", ((TextView) row(1).findViewById(R.id.time_video)).getText().toString());
        assertEquals("2", ((TextView) row(1).findViewById(R.id.count_comment)).getText().toString());
        assertEquals("3", ((TextView) row(1).findViewById(R.id.count_like)).getText().toString());

        // Row 1 is the video with id 501; row 0 is the encoding one used by the next test.
        tap(1);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/api/media/video/501")));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The address the media API answers ends in an expire query, so only the prefix is fixed.
        assertTrue(play.getDataString().startsWith("http://localhost:18080/files/v501.mp4?expire="));
    }

    @Test
    public void encodingVideoShowsMessage() throws Exception {
        open();
        tap(0);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.video_state_encoding), ShadowToast.getTextOfLatestToast());
        // No player intent is started for the encoding video.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneArtistPagesByCursor() throws Exception {
        // 24 posts with ids 400 to 423 and titles Clip 0 to Clip 23 on board 4001, the board of
        // the artist picked from the dropdown below.
        for (int i = 0; i < 24; i++) {
            server.server().store.insert("posts", JsonParser.parseString("{\"id\": " + (400 + i) + ", \"boardId\": 4001, \"owner\": \"u-mina\", \"title\": \"Clip " + i
                    + "\", \"openable\": true, \"video\": {\"url\": \"http://localhost:18080/files/c.mp4\", \"runningTime\": \"01:00\"}}").getAsJsonObject());
        }
        open();
        // Opening the dropdown and clicking the first view with the artist's text switches the
        // list to that artist's board.
        activity.findViewById(R.id.dropdownMenuTitle).performClick();
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.dropdownMenuLayout).findViewsWithText(found, "BIGBANG", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Await.until(() -> server.server().received.stream().anyMatch(r -> r.path.equals("/api/4001/posts")));
        // The first page holds 20 rows, newest first: Clip 23 (id 423) leads and Clip 4 (id 404)
        // is last.
        Await.until(() -> rows() == 20);
        assertEquals("Clip 23", ((TextView) row(0).findViewById(R.id.title_video)).getText().toString());

        list.showMoreList();
        // The next page adds Clip 3 to Clip 0 and the board's seeded Live clip, 20 + 5 = 25 rows;
        // its request sends cursor 403, the id just below the last row shown.
        Await.until(() -> rows() == 25);
        assertEquals("Live clip", ((TextView) row(24).findViewById(R.id.title_video)).getText().toString());
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/api/4001/posts") && "403".equals(r.query.get("cursor"))));
    }

    /**
     * Adapter count less header and footer views, so neither is ever counted as a video.
     */
    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

}
