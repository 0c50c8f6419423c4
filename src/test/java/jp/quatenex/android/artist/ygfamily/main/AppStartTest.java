/*
 * Checks app start against the local server. The navigators and API settings must be loaded, and
 * the intro must hand over to the main screen. The main screen must fill its news ticker and its
 * banner gallery. startMain is shared by most tests: it launches the intro as the launcher would,
 * advances the looper so the intro moves on, and returns a controller for the main screen. Other
 * tests check the popup menu that a banner tap opens, the "new" mark on a cell whose board has
 * changed, exiting with back pressed twice, and the base title bar with its options menu. The
 * request counts come from the server's log of received requests.
 */
package jp.quatenex.android.artist.ygfamily.main;

import jp.quatenex.android.artist.ygfamily.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.BoardStatusService;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.newinfo.InformationTickerView;
import jp.quatenex.android.artist.ygfamily.newinfo.NewInfoActivity;
import jp.quatenex.android.artist.ygfamily.news.NewsActivity;
import jp.quatenex.android.artist.ygfamily.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final StandInServerRule rule = new StandInServerRule();
    /**
     * The gallery items are this prefix followed by "1.png" and "2.png".
     */
    private static final String BANNER = "http://localhost:18080/img/banner";

    @Before
    public void mountStorage() {
        // Every test reports external storage as mounted before any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Runs after each test so the ticker instance built in one test is not reused by the next.
        InformationTickerView.releaseInstance();
    }

    @Test
    public void startReadsSettingsAndNavigators() {
        ArtistApplication app = ArtistApplication.getInstance();
        // These values are read from the app's configuration at start, before any activity runs;
        // no screen is opened here.
        assertEquals(MainActivityTypeC.class, app.getNavigatorClass("main"));
        assertEquals(PopupMenuActivityTypeA.class, app.getNavigatorClass("popupmenu"));
        assertEquals(SettingsActivity.class, app.getNavigatorClass("settings"));
        assertEquals("http://localhost:18080/api", app.getAPI("domain"));
        assertEquals("1010", app.getAPI("mainAnimation"));
        assertEquals("false", app.getConfig("debug"));
    }

    @Test
    public void introOpensMainWithBannerAndTickerFromServer() {
        ActivityController<MainActivityTypeC> main = startMain();
        ViewFlipper flipper = main.get().findViewById(R.id.info_flipper);
        // The ticker fills from the server in the background, so its titles can only be read once
        // the flipper has children.
        Await.until(() -> flipper.getChildCount() > 0);
        assertEquals(List.of("Birthday party", "Studio day", "Notice", "Fan meeting", "New single"), tickerTitles(flipper));
        // Clicking the first ticker item starts a news intent that is identified only by its data
        // URI, so the check below resolves it through the package manager.
        flipper.getChildAt(0).findViewById(R.id.info_text).performClick();
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("news://jp.quatenex.android.artist.ygfamily?id=1102", page.getDataString());
        assertEquals(NewsActivity.class.getName(), page.resolveActivity(main.get().getPackageManager()).getClassName());

        // The banner shows the fetched images from the next resume on, once they are downloaded.
        Await.until(() -> ImageProviderEx.getInstance().getDownloadedPath(BANNER + "1.png") != null
                && ImageProviderEx.getInstance().getDownloadedPath(BANNER + "2.png") != null);
        // The banner reads the downloaded images only when it resumes, so a pause and resume is
        // needed after both downloads have finished.
        main.pause().resume();
        MainGallery gallery = main.get().findViewById(R.id.main_gallery);
        // Four items are shown, and the two downloaded images sit at positions 1 and 2.
        assertEquals(4, gallery.getCount());
        assertEquals(BANNER + "1.png", gallery.getItemAtPosition(1));
        assertEquals(BANNER + "2.png", gallery.getItemAtPosition(2));

        // That resume found the board newer than the first list (fetched before any board check),
        // so it fetched again; the list saved then keeps the board's time, and a resume with no
        // newer board fetches no posts.
        Await.until(() -> requests("/api/1010/posts") == 2);
        // The wait lets any request still in flight after the second posts fetch arrive before the
        // board count is taken.
        pauseFor(500);
        long boards = requests("/api/artist/10001/boards");
        main.pause().resume();
        // The resume must check the board again, which shows up as a higher board request count,
        // before the posts count can be judged.
        Await.until(() -> requests("/api/artist/10001/boards") > boards);
        pauseFor(500);
        // The posts count is still 2, so the second resume made no posts request.
        assertEquals(2, requests("/api/1010/posts"));
    }

    private static void pauseFor(long millis) {
        // The wait uses wall-clock time, not looper time, so background network work can keep
        // running. It needs Await.until to poll until the end time has passed.
        long end = System.currentTimeMillis() + millis;
        Await.until(() -> System.currentTimeMillis() > end);
    }

    private long requests(String path) {
        // The path must match exactly and the query string is ignored, so requests with different
        // cursors count together.
        return rule.server().received.stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void bannerTapOpensMenuWhoseCellsStartTheirScreens() {
        MainActivityTypeC main = startMain().get();
        MainGallery gallery = main.findViewById(R.id.main_gallery);
        long t = SystemClock.uptimeMillis();
        // A down and an up event at (10, 10), 50 ms apart, make a tap on the banner, which opens
        // the menu.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupMenuActivityTypeA.class.getName(), open.getComponent().getClassName());
        // The menu is told which screen opened it, and the home cell below acts on that value.
        assertEquals("MainActivityTypeC", open.getStringExtra("fromActivity"));

        PopupMenuActivityTypeA menu = Robolectric.buildActivity(PopupMenuActivityTypeA.class, open).setup().get();
        List<View> cells = cells(menu);
        // cells() flattens the 3×3 table row by row.
        assertEquals(9, cells.size());
        cells.get(1).performClick();
        Intent news = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewInfoActivity.class.getName(), news.getComponent().getClassName());
        // The news screen is brought forward if it is already open, not stacked again.
        assertTrue((news.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        cells.get(5).performClick();
        assertEquals("video", shadowOf(menu).getNextStartedActivity().getStringExtra("parameters"));

        cells.get(0).performClick(); // home from the main screen only closes the menu
        assertTrue(menu.isFinishing());
        // The menu closes with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
    }

    @Test
    public void cellOfAChangedBoardShowsNew() {
        // The saved local time for board "1001" is older than the server's lastModified
        // (1765001001000 < 1765009999000), so the news cell should show its "new" image.
        BoardStatusService.getInstance().setLastModifiedTime("1001", 1765001001000L);
        // The board record on the server is changed in place before the menu opens and checks it.
        rule.server().store.find("boards", "id", "1001").addProperty("lastModified", 1765009999000L);
        Intent open = new Intent().putExtra("fromActivity", "MainActivityTypeC");
        PopupMenuActivityTypeA menu = Robolectric.buildActivity(PopupMenuActivityTypeA.class, open).setup().get();
        List<View> cells = cells(menu);
        // The check on the boards runs in the background, so the test waits for the image to
        // switch. The schedule cell, whose board is unchanged, keeps its normal image.
        Await.until(() -> shows(cells.get(1), R.drawable.menu_2_news_new_normal));
        assertTrue(shows(cells.get(2), R.drawable.menu_6_schedule_normal));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivityTypeC main = startMain().get();
        main.onBackPressed();
        // The first back press only shows a toast and leaves the main screen open.
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void titleBarFrame() {
        // The base activity is built alone to test the shared title bar frame without any feature
        // screen.
        ArtistBaseActivity screen = Robolectric.buildActivity(ArtistBaseActivity.class).setup().get();
        ScrollView scroll = new ScrollView(screen);
        // The "scrolltotop" tag marks the view that a tap on the title bar scrolls back to the
        // top.
        scroll.setTag("scrolltotop");
        // The child is 5000 px tall so the scroll view can actually move to 300.
        scroll.addView(new View(screen), new ViewGroup.LayoutParams(100, 5000));
        screen.setContentViewWithTitle(scroll);
        screen.initTitleBar(R.drawable.main_bg, R.drawable.icon_home);
        scroll.scrollTo(0, 300);
        screen.findViewById(R.id.titlebar).performClick();
        assertEquals(0, scroll.getScrollY());

        screen.getTitleBar().getRightImgBtn().performClick();
        // The right button starts the menu for a result with request code 100. That result is the
        // one the menu's home cell returns as RESULT_OK.
        ShadowActivity.IntentForResult menu = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PopupMenuActivityTypeA.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(100, menu.requestCode);
        // The activity's queue is cleared. The options menu items below start their screens
        // through the application, so their intents are read from the application shadow.
        shadowOf(screen).clearNextStartedActivities();

        RoboMenu options = new RoboMenu(screen);
        screen.onCreateOptionsMenu(options);
        screen.onPrepareOptionsMenu(options);
        // The menu is first created and then prepared, and the prepared menu has three items.
        assertEquals(3, options.size());
        ShadowApplication app = shadowOf(screen.getApplication());
        ((RoboMenuItem) options.findItem(0)).click();
        assertEquals(MainActivityTypeC.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        ((RoboMenuItem) options.findItem(3)).click();
        assertEquals(SettingsActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** Launches the app as the launcher does and follows the intro to the main screen. */
    private ActivityController<MainActivityTypeC> startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Advancing the looper by 500 ms lets the intro's delayed step run, after which it must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(intro.isFinishing());
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivityTypeC.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the intent the intro sent, so any extras the intro set
        // carry over.
        return Robolectric.buildActivity(MainActivityTypeC.class, next).setup();
    }

    private static List<String> tickerTitles(ViewFlipper flipper) {
        List<String> titles = new ArrayList<>();
        // The titles are in the flipper's child order, which is the order the ticker shows them.
        for (int i = 0; i < flipper.getChildCount(); i++) {
            titles.add(((TextView) flipper.getChildAt(i).findViewById(R.id.info_text)).getText().toString());
        }
        return titles;
    }

    private static List<View> cells(PopupMenuActivityTypeA menu) {
        List<View> cells = new ArrayList<>();
        TableLayout table = menu.findViewById(R.id.popupmenu_table);
        // Cells are collected row by row, so in a 3×3 table the cell at row 2, column 1 has index
        // 2 × 3 + 1 = 7.
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cells.add(((ViewGroup) row.getChildAt(j)).getChildAt(0));
            }
        }
        return cells;
    }

    private static boolean shows(View cell, int drawable) {
        // getCurrent picks the state image of a state-list drawable, and that image is compared by
        // the resource it was created from.
        return shadowOf(((ImageView) cell).getDrawable().getCurrent()).getCreatedFromResId() == drawable;
    }

}
