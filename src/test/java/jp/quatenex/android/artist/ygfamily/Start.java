package jp.quatenex.android.artist.ygfamily;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.main.IntroActivity;
import jp.quatenex.android.artist.ygfamily.main.MainActivityTypeC;
import jp.quatenex.android.artist.ygfamily.main.MainGallery;
import jp.quatenex.android.artist.ygfamily.main.PopupMenuActivityTypeA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The start command (README "Start"): starts the stand-in server, launches the app as the
 * launcher does (Robolectric creates ArtistApplication from the manifest), follows it from the
 * intro to the main screen, prints what that screen shows and saves it as target/main-screen.png.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Width of the bundled placeholder the banner shows before its images. */
    private static final int PLACEHOLDER = 16;

    /**
     * Set at the start of run and read by images() for the requests the app made.
     */
    private StandInServer server;

    @Test
    public void run() throws Exception {
        server = StandInServer.startOnce();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Advancing 500 ms runs tasks the intro posted with a delay up to that time; Robolectric
        // records the activity start but never launches it, so the intent is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        ActivityController<MainActivityTypeC> main = Robolectric.buildActivity(MainActivityTypeC.class, toMain).setup();
        MainGallery gallery = main.get().findViewById(R.id.main_gallery);
        ViewFlipper ticker = main.get().findViewById(R.id.info_flipper);
        // A ticker with children shows that main's loads from the server have returned.
        Await.until(() -> ticker.getChildCount() > 0);

        // The banner preloads the images it fetched and shows them from the next resume on: tap
        // it (the popup menu opens), then go back.
        Await.until(() -> !images().isEmpty() && images().stream().allMatch(u -> ImageProviderEx.getInstance().getDownloadedPath(u) != null));
        tapAndComeBack(main, gallery);
        // Done once the selected banner view draws a bitmap wider than the placeholder, meaning a
        // downloaded image replaced it.
        Await.until(() -> gallery.getSelectedView() instanceof ImageView
                && ((ImageView) gallery.getSelectedView()).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap().getWidth() > PLACEHOLDER);

        System.out.println("main screen: " + main.get().getClass().getSimpleName());
        // The first and last positions are left out: a count of 5 gives 3 images, printed from
        // positions 1 to 3, and a count of 0 or 1 prints none.
        int images = gallery.getCount() > 1 ? gallery.getCount() - 2 : 0;
        System.out.println("banner: " + images + " image(s)");
        for (int i = 1; i <= images; i++) {
            System.out.println("  " + gallery.getItemAtPosition(i));
        }
        System.out.println("ticker: " + ticker.getChildCount() + " title(s)");
        for (int i = 0; i < ticker.getChildCount(); i++) {
            System.out.println("  " + ((TextView) ticker.getChildAt(i).findViewById(R.id.info_text)).getText());
        }
        Png.draw(main.get(), "main-screen");
        System.out.println("saved target/main-screen.png");
    }

    /** Image URLs the app has asked the server for. */
    private List<String> images() {
        // Keeps requests under /img/ and rebuilds the full URL on the fixed port, so it matches
        // the form getDownloadedPath is asked with above.
        return server.received.stream().filter(r -> r.path.startsWith("/img/"))
                .map(r -> "http://localhost:" + StandInServer.PORT + r.path).collect(Collectors.toList());
    }

    /** Taps the banner as the user does, which opens the popup menu over main, then goes back. */
    private static void tapAndComeBack(ActivityController<MainActivityTypeC> main, MainGallery gallery) {
        long t = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point (10, 10) makes a single tap; both
        // events share the down time t.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap only records the popup menu's start, so the menu is built here from that intent
        // and main is paused as if the menu covered it.
        Intent toMenu = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<PopupMenuActivityTypeA> menu = Robolectric.buildActivity(PopupMenuActivityTypeA.class, toMenu).setup();
        TableLayout table = menu.get().findViewById(R.id.popupmenu_table);
        int cells = 0;
        // Counts cells over all table rows; each child of the table is cast to TableRow.
        for (int i = 0; i < table.getChildCount(); i++) {
            cells += ((TableRow) table.getChildAt(i)).getChildCount();
        }
        System.out.println("banner tap -> " + menu.get().getClass().getSimpleName() + " (" + cells + " cells), back");
        // Back, then the menu's full teardown, before main resumes; that resume is the cycle after
        // which the banner shows its preloaded images.
        menu.get().onBackPressed();
        menu.pause().stop().destroy();
        main.resume();
    }
}
