/*
 * Runs NetworkThread through NetworkThreadPoolExecutor, as the app's screens do, against the
 * StandInServerRule's server, and records every Message it sends to a main-looper Handler. The run
 * helper pumps the main looper until a given total of messages has arrived, so tests read results
 * in order from one shared list. One test checks a fresh fetch, the board-list request that
 * follows it, and a second read served from the DB cache. The other checks an error reply.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServerRule;

/**
 * The artist request path as the news list uses it: a board's posts parsed into MixPosts and
 * handed to the Handler, kept in the DB cache, and an error-code reply reaching the Handler as a
 * failure with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkThreadTest {

    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    private final List<Message> messages = new ArrayList<Message>();

    private final Handler handler = new Handler(getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stores a copy because the Looper recycles the original Message once handleMessage
            // returns, which would wipe what, arg2 and obj before the asserts read them.
            messages.add(Message.obtain(msg));
        }
    };

    private static String postsUrl(String boardId) {
        // For board "1001" this gives the "domain" API base followed by
        // "/1001/posts?fetchSize=20".
        return ArtistApplication.getInstance().getAPI("domain") + "/" + boardId + "/posts?fetchSize=20";
    }

    /** Runs the thread on the app's pool as the screens do and waits until it has sent count messages. */
    private Message run(String boardId, int cacheOption, int count) throws InterruptedException {
        NetworkThread thread = new NetworkThread(handler, MixPosts.class, postsUrl(boardId));
        thread.setBoardId(boardId);
        thread.setCacheOption(cacheOption);
        NetworkThreadPoolExecutor.runTask(thread);
        long end = System.currentTimeMillis() + 10000;
        // Sleeps in 10 ms steps and idles the main looper on each pass, so messages posted to the
        // Handler are delivered. After 10 seconds it stops, and the assert reports the count
        // reached. count is a running total for the whole test because messages is never cleared.
        while (messages.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, messages.size());
        return messages.get(count - 1);
    }

    private static String titles(Object posts) {
        List<String> titles = new ArrayList<String>();
        for (MixItems item : ((MixPosts) posts).getResult().getItems()) {
            titles.add(item.getId() + " " + item.getTitle() + " by " + item.getOwner().getName());
        }
        return titles.toString();
    }

    @Test
    public void aBoardsPostsAreDeliveredAndServedFromTheCacheNextTime() throws InterruptedException {
        // the cache is a process-wide singleton, so start from an empty one
        DBDataCacheProviderImpl.getInstance().clearCache(null);
        // Cache option 1, with the cache emptied just before, must fetch the posts from the
        // server.
        Message fresh = run("1001", 1, 1);
        assertEquals(200, fresh.what);
        assertEquals("[4 Fan meeting by Mina, 3 New single by Ken, 2 Tour dates by Mina]", titles(fresh.obj));
        // The posts request must carry X-CAFE 10001.
        assertEquals("10001", rule.server().received.get(0).header("X-CAFE"));
        // the cache is written before the board list is asked for the last-modified times
        long end = System.currentTimeMillis() + 10000;
        // Polls only the server's recorded requests, for up to 10 seconds, until a second request
        // has arrived; the main looper is not idled here.
        while (rule.server().received.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("/api/artist/10001/boards", rule.server().received.get(1).path);

        // Asks for 2 messages because the list still holds the first. With cache option 2 the same
        // posts come back, and the server's request count stays at 2.
        Message cached = run("1001", 2, 2);
        assertEquals(200, cached.what);
        assertEquals(titles(fresh.obj), titles(cached.obj));
        assertEquals(2, rule.server().received.size());
    }

    @Test
    public void anErrorCodeReachesTheHandlerAsAFailureWithItsText() throws InterruptedException {
        // For board 9999 the server answers with an error code. The Handler gets what 500, the
        // code in arg2 and the message text in obj.
        Message failure = run("9999", 1, 1);

        assertEquals(500, failure.what);
        assertEquals(40404, failure.arg2);
        assertEquals("This board no longer exists.", failure.obj);
    }
}
