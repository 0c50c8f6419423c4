/*
 * Checks the notice row in Settings: a notice created an hour ago on the server makes the screen
 * show the new icon, and opening the notice board then hides it. The test builds Settings with a
 * controller so it can pause, run the board through its own lifecycle, and resume Settings,
 * because the icon is looked at again on resume.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.view.View;

import com.google.gson.JsonObject;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.settings.bbs.BBSMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServerRule;

/** The Settings notice row: "new" icon from the server's count of notices since the last visit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private static View newIcon(SettingsActivity settings) {
        return settings.findViewById(R.id.settingNotice).findViewById(R.id.settingHasNew);
    }

    @Test
    public void aNewNoticeShowsTheIconUntilTheBoardIsOpened() throws Exception {
        JsonObject n = new JsonObject();
        n.addProperty("service", "ygfamily");
        n.addProperty("lang", "en");
        n.addProperty("title", "Fan meeting");
        n.addProperty("contents", "Tickets on sale.");
        // Both times are an hour in the past, so the notice counts as new since a last visit that
        // has not happened yet.
        n.addProperty("createTime", System.currentTimeMillis() - 3600000L);
        n.addProperty("modifyTime", System.currentTimeMillis() - 3600000L);
        server.server().store.insert("bbsNotices", n);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        Await.until(() -> newIcon(settings).getVisibility() == View.VISIBLE);
        // Only the path prefix is matched; the rest of the count path is left unchecked.
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.startsWith("/bbsnotice/mobile/count/ygfamily/en/")));

        settings.findViewById(R.id.settingNotice).findViewById(R.id.settingItemLayout).performClick();
        // Settings is paused while the board opens, runs and stops, as with a real screen change,
        // and then resumed so it re-checks the count.
        controller.pause();
        Robolectric.buildActivity(BBSMainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().pause().stop();
        controller.resume();
        assertEquals(View.GONE, newIcon(settings).getVisibility());
    }
}
