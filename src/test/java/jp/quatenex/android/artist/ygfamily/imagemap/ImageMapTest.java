package jp.quatenex.android.artist.ygfamily.imagemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.profile.ProfileEndGallery;

@RunWith(RobolectricTestRunner.class)
public class ImageMapTest {

    @SuppressWarnings("unchecked")
    private static Activity open(String page) {
        Class<? extends Activity> cls = ArtistApplication.getInstance().getNavigatorClass("imagemap");
        return Robolectric.buildActivity(cls, new Intent().putExtra("parameters", page)).setup().get();
    }

    /** Taps the middle of a region given in the imagemap's base units, and returns what it started. */
    private static Intent tap(Activity screen, float left, float top, float width, float height) {
        ViewGroup content = screen.findViewById(R.id.imagemap_content);
        View map = content.getChildAt(content.getChildCount() - 1);
        ArtistApplication app = ArtistApplication.getInstance();
        float scale = app.getDelta() * app.getDensity();
        float x = (left + width / 2) * scale;
        float y = (top + height / 2) * scale;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void copyrightPageLinkOpensTheBrowser() {
        Activity screen = open("copyright");
        assertTrue(!screen.isFinishing());
        Intent link = tap(screen, 20, 380, 280, 40);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:18080/terms", link.getDataString());
    }

    @Test
    public void profileRegionsOpenTheGalleryAndTheSchedule() {
        Activity screen = open("profile");
        Intent gallery = tap(screen, 160, 0, 160, 120);
        assertEquals(ProfileEndGallery.class.getName(), gallery.getComponent().getClassName());

        ProfileEndGallery profiles = Robolectric.buildActivity(ProfileEndGallery.class, gallery).setup().get();
        assertEquals(R.drawable.title_profile_2,
                shadowOf(profiles.getTitleBar().getCenterImage().getBackground()).getCreatedFromResId());

        Intent schedule = tap(screen, 0, 0, 160, 120);
        assertEquals(ArtistApplication.getInstance().getNavigatorClass("schedulelist").getName(), schedule.getComponent().getClassName());
        assertEquals("schedule_bigbang:title_schedule:sch", schedule.getStringExtra("parameters"));
    }

    @Test
    public void unknownPageCloses() {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = ArtistApplication.getInstance().getNavigatorClass("imagemap");
        Activity screen = Robolectric.buildActivity(cls, new Intent().putExtra("parameters", "nothing")).create().get();
        assertTrue(screen.isFinishing());
    }
}
