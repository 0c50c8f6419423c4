/*
 * Checks ArtistSession's idle timeout and how a click is logged. getInstance hands back a shared
 * session whose idle time a click through EventCollector resets; once more than thirty minutes
 * pass unused, the next getInstance creates a new session with a new id. idle moves the paused
 * main looper's clock forward, so the minutes pass without real waiting.
 */
package jp.quatenex.android.commons.nstat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;

import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.commons.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TimeoutSessionTest {

    private static void idle(int minutes) {
        // idleFor advances the looper's clock by the duration and runs the tasks that fall due
        // within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void artistSessionIsKeptWhileInUseAndReplacedAfterThirtyIdleMinutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArtistSession first = ArtistSession.getInstance(activity);
        String id = first.getId();
        assertEquals(ArtistEvent.PAGE_TYPE, first.appId);

        // Two 20-minute gaps add up to 40 minutes, but the click between them restarts the count,
        // so neither gap reaches 30 and the same session keeps its id.
        idle(20);
        EventCollector.click(ArtistSession.getInstance(activity), new ArtistEvent("area", "item"));
        idle(20);
        assertSame(first, ArtistSession.getInstance(activity));
        assertEquals(id, first.getId());

        // 31 minutes with no use passes the limit, so a different session with a different id is
        // returned.
        idle(31);
        ArtistSession next = ArtistSession.getInstance(activity);
        assertNotSame(first, next);
        assertNotEquals(id, next.getId());
    }

    @Test
    public void aClickIsRecordedWithItsSessionPageTypeAreaAndItem() {
        // Debug mode makes EventCollector write the event to the log under "nstat"; the flag is
        // set through a static call, so finally turns it off again for the tests that follow.
        AppConfig.setDebug(true);
        try {
            ArtistSession session = ArtistSession.getInstance(RuntimeEnvironment.getApplication());
            EventCollector.click(session, new ArtistEvent("menu", "photo"));

            // The click is the first entry logged under the tag in this test.
            String line = ShadowLog.getLogsForTag("nstat").get(0).msg;
            assertTrue(line, line.contains("session=" + session.getId() + " page=androidapp.ygf area=menu item=photo"));
        } finally {
            AppConfig.setDebug(false);
        }
    }
}
