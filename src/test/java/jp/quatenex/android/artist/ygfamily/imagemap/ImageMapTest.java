package jp.quatenex.android.artist.ygfamily.imagemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import jp.quatenex.android.artist.ygfamily.Await;
import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.cafe.CafeBoardListActivity;
import jp.quatenex.android.artist.ygfamily.cafe.CafeListActivity;
import jp.quatenex.android.artist.ygfamily.cafe.CafeScreensTest;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.main.IntroActivity;
import jp.quatenex.android.artist.ygfamily.main.MainActivityTypeC;
import jp.quatenex.android.artist.ygfamily.main.MainGallery;
import jp.quatenex.android.artist.ygfamily.main.PopupMenuActivityTypeA;
import jp.quatenex.android.artist.ygfamily.profile.ProfileEndGallery;
import jp.quatenex.android.artist.ygfamily.settings.SettingsActivity;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ImageMapTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @SuppressWarnings("unchecked")
    private static Activity open(String page) {
        // The screen class comes from the app's navigator table, so the test follows whatever
        // class is configured for "imagemap".
        Class<? extends Activity> cls = ArtistApplication.getInstance().getNavigatorClass("imagemap");
        // setup() runs the full create/start/resume cycle, so the map is laid out before any tap.
        return Robolectric.buildActivity(cls, new Intent().putExtra("parameters", page)).setup().get();
    }

    /** Taps the middle of a region given in the imagemap's base units, and returns what it started. */
    private static Intent tap(Activity screen, float left, float top, float width, float height) {
        touch(screen, left, top, width, height);
        // getNextStartedActivity removes the intent from the queue, so two taps in a row each
        // return their own intent, or null if a tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void touch(Activity screen, float left, float top, float width, float height) {
        ViewGroup content = screen.findViewById(R.id.imagemap_content);
        // The map view is taken as the last child of the content layout, so the view order in that
        // layout must keep the map last.
        View map = content.getChildAt(content.getChildCount() - 1);
        ArtistApplication app = ArtistApplication.getInstance();
        // Region units are multiplied by delta times density. For region (20, 380, 280, 40) the
        // centre is (160, 400), and with a scale of 2 the touch lands at (320, 800).
        float scale = app.getDelta() * app.getDensity();
        float x = (left + width / 2) * scale;
        float y = (top + height / 2) * scale;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, short enough to count
        // as a tap and not a long press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void copyrightPageLinkOpensTheBrowser() {
        Activity screen = open("copyright");
        // A known page must stay open after setup, unlike the unknown page in unknownPageCloses.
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

        // The gallery is built from the tapped intent to check that the extras it carries select
        // the second profile title image.
        ProfileEndGallery profiles = Robolectric.buildActivity(ProfileEndGallery.class, gallery).setup().get();
        assertEquals(R.drawable.title_profile_2,
                shadowOf(profiles.getTitleBar().getCenterImage().getBackground()).getCreatedFromResId());

        // The same screen is tapped again. The previous intent was already taken from the queue,
        // so this one belongs to the schedule region.
        Intent schedule = tap(screen, 0, 0, 160, 120);
        assertEquals(ArtistApplication.getInstance().getNavigatorClass("schedulelist").getName(), schedule.getComponent().getClassName());
        assertEquals("schedule_bigbang:title_schedule:sch", schedule.getStringExtra("parameters"));
    }

    /** The app's next started screen, built from the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Some screens start their successor from a posted or background step, so this waits for
        // an intent to appear. peek leaves it in the queue for the get that follows.
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is resolved through the package manager, so implicit intents are accepted as
        // well as explicit ones.
        assertEquals(type.getName(), intent.resolveActivity(from.getPackageManager()).getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fromTheLauncherThroughSettingsCopyrightAndProfileToTheFanCafe() {
        // The count of AsyncTask workers already busy is recorded so the test can wait, at its
        // end, for only the work it started itself.
        int busyBefore = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Advancing the main looper by 500 ms lets the intro's delayed start of the main screen
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MainActivityTypeC main = next(intro, MainActivityTypeC.class);
        MainGallery banner = main.findViewById(R.id.main_gallery);
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        PopupMenuActivityTypeA menu = next(main, PopupMenuActivityTypeA.class);
        // The third row of the menu table is taken; each cell holds its clickable view as its
        // first child.
        TableRow row = (TableRow) menu.<TableLayout>findViewById(R.id.popupmenu_table).getChildAt(2);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // Settings, the last row's middle cell
        SettingsActivity settings = next(menu, SettingsActivity.class);
        settings.findViewById(R.id.settingCopyright).findViewById(R.id.settingItemLayout).performClick();
        Activity copyright = next(settings, (Class<? extends Activity>) ArtistApplication.getInstance().getNavigatorClass("imagemap"));

        touch(copyright, 20, 430, 280, 40);
        // The profile page is another instance of the same imagemap class, and it is told apart
        // only by its "parameters" extra.
        Activity profilePage = next(copyright, copyright.getClass());
        assertEquals("profile", profilePage.getIntent().getStringExtra("parameters"));
        // The band at (0, 120) spanning the full 320-unit width of the profile page leads to the
        // cafe board list.
        touch(profilePage, 0, 120, 320, 60);
        CafeBoardListActivity boards = next(profilePage, CafeBoardListActivity.class);
        ListView list = boards.findViewById(R.id.cafeBoardListView);
        // The board list fills from the server in the background, so the first item can only be
        // clicked once the adapter has rows.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        CafeListActivity posts = next(boards, CafeListActivity.class);
        ListView rows = CafeScreensTest.rows(posts);
        // More than three rows must load, counting any header rows, before the second post row can
        // be read.
        Await.until(() -> rows.getAdapter() != null && rows.getCount() > 3);
        // The index skips the header views, so +1 is the second post.
        assertEquals("Winter hoodie", ((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows)
                .findViewById(R.id.title)).getText().toString());
        // the list's own loads end here, not while the next test sets up its app
        Await.until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() <= busyBefore);
    }

    @Test
    public void unknownPageCloses() {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = ArtistApplication.getInstance().getNavigatorClass("imagemap");
        // Only create() is run, because the screen must already be finishing for an unknown page
        // before it ever reaches resume.
        Activity screen = Robolectric.buildActivity(cls, new Intent().putExtra("parameters", "nothing")).create().get();
        assertTrue(screen.isFinishing());
    }
}
