/*
 * Drives the photo section end to end under Robolectric: the grid of newest posts across boards,
 * one post's photo grid, the viewer gallery, and saving the shown image to an album. Each later
 * screen is built from the Intent the previous one only recorded, through start(), which also
 * drains the main looper so posted load callbacks land. Taps work by writing the grid's recorded
 * down and up points before performItemClick, because the grids pick the cell from those points,
 * not from the position. Await.until covers work that finishes off the main thread. Two more tests
 * cover saving with no storage and paging the newest list by cursor.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import jp.quatenex.android.artist.ygfamily.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPost;
import jp.quatenex.android.artist.ygfamily.ui.ShareDialog;
import jp.quatenex.android.artist.ygfamily.ui.gallery.GalleryEx;
import standin.StandInServerRule;

/** Photo grid from the popup menu → the post's photos → viewer → save to album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTypeBTest {
    /**
     * Each test reads this server's request log (received) and seeds or trims its store before
     * opening screens.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void gridPostViewerAndSaveToAlbum() throws Exception {
        // The mounted state lets the save reach the album; the unmounted test below shows the
        // other branch ending in a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The list activity class is looked up by key from the application's navigator, not named
        // directly.
        Activity list = start(new Intent(RuntimeEnvironment.getApplication(), ArtistApplication.getInstance().getNavigatorClass("photolist")));
        PhotoGridViewTypeB grid = list.findViewById(R.id.photoGridView);
        // Waiting for both items also means the newest-posts request has been made, which the next
        // assertion needs.
        Await.until(() -> grid.getGridItemCount() == 2);
        // all artists: the newest of the 19 photo boards in one POST
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/api/artist/posts/newest")
                && r.body().contains("\"3001\"") && r.body().contains("\"3021\"")));
        // Position getHeaderViewsCount() is the first data row; passing null as the convert view
        // builds a fresh row, whose container holds one child per cell.
        ViewGroup cells = grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid).findViewById(R.id.photo_list_row_items);
        // newest first: "Backstage" is closed (lock shown), "Stage" is open
        assertEquals("Backstage", ((TextView) cells.getChildAt(0).findViewById(R.id.imageTitle)).getText().toString());
        // Cell 0 is the closed post, so its lock icon shows; the open post's icon is INVISIBLE,
        // which keeps its space in the cell.
        assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.photoLockImg).getVisibility());
        assertEquals(View.INVISIBLE, cells.getChildAt(1).findViewById(R.id.photoLockImg).getVisibility());

        // frame 99 px and margin 4 px per cell at the default 320 px width: x 156 is cell 1
        tap(grid, grid.getDownPoint(), grid.getUpPoint(), 156);
        // start() reads the class from the recorded intent's component, so the post screen is
        // built with exactly the extras the list put in.
        Activity post = start(shadowOf(list).getNextStartedActivity());
        PhotoPostGridView photos = post.findViewById(R.id.photoGridView);
        Await.until(() -> photos.getGridItemCount() == 2);

        // x 10 lies in the first cell, so the viewer opens at photo position 0.
        tap(photos, photos.getDownPoint(), photos.getUpPoint(), 10);
        Activity viewer = start(shadowOf(post).getNextStartedActivity());
        // The title is that of the post tapped in the list (cell 1), not of a single photo.
        assertEquals("Stage", ((TextView) viewer.findViewById(R.id.photoTitleTv)).getText().toString());
        // The gallery is the first child of the detail container.
        GalleryEx gallery = (GalleryEx) ((android.view.ViewGroup) viewer.findViewById(R.id.photoDetail)).getChildAt(0);
        assertEquals(0, gallery.getSelectedItemPosition());
        // After the swipe the fling has run to rest, so selection has moved by exactly one photo,
        // 0 to 1.
        swipeLeft(gallery);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("http://localhost:18080/img/p2012.png", gallery.getCurrentMainImageUrl(true));

        // the dialog keeps the storage root of its first use (one per device, one per test here)
        File root = new File((String) ReflectionHelpers.getStaticField(ShareDialog.class, "SDCARD_DEFAULT_PATH"));
        // The root is created here because the shadowed external storage may not have it yet; if
        // it exists, mkdirs returns false and nothing changes.
        root.mkdirs();
        File album = new File(root, "ygfamily");
        // saved from the viewer's downloaded copy, once it is there (the pool threads may lag)
        Await.until(() -> gallery.getCurrentCachedImageUrl() != null && new File(String.valueOf(ImageProviderEx.getInstance()
                .getDownloadedPath(ImageProviderEx.TYPE.EXTERNAL_MIG, gallery.getCurrentCachedImageUrl()))).exists());
        // Share opens a list dialog; the save entry sits at item 1, as the toast checked below
        // shows.
        viewer.findViewById(R.id.photoShareBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        // The toast is the sign that saving finished, since the file is written after the click
        // returns.
        Await.until(() -> "Saved to the album.".equals(ShadowToast.getTextOfLatestToast()));
        // One non-empty file shows the downloaded copy was written into the album, not just an
        // empty file created.
        assertEquals(1, album.listFiles().length);
        assertTrue(album.listFiles()[0].length() > 0);
    }

    @Test
    public void saveWithoutStorageSaysSo() throws Exception {
        // With storage unmounted, the save in this test cannot reach any album.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // the viewer as the post screen starts it, with the post the server answers
        String json = new String(new URL(StandInServerRule.API + "/post/201").openStream().readAllBytes(), StandardCharsets.UTF_8);
        MixItems item = new Gson().fromJson(json, MixPost.class).getResult();
        // The viewer gets only the post id through its extras, so the post must already be in
        // ShareData under that id.
        ShareData.getInstance().setTag(item.getId(), item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivityTypeB.class)
                .putExtra("MEDIATHUMB_POST_ID", item.getId()).putExtra("MEDIATHUMB_IMG_POSITION", 0).putExtra("title_txt", item.getTitle());
        Activity viewer = start(intent);
        viewer.findViewById(R.id.photoShareBtn).performClick();
        // Item 1 is the same save entry as in the first test.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Waiting for any toast and then checking its text makes a wrong message fail with its
        // text rather than with a wait timeout.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The media does not exist.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allArtistsPageByCursor() throws Exception {
        // Fifty open posts with ids 1000 to 1049 are spread over boards 3001 to 3003 by i % 3; for
        // example i 4 gives id 1004 on board 3002.
        for (int i = 0; i < 50; i++) {
            server.server().store.insert("posts", JsonParser.parseString("{\"id\": " + (1000 + i) + ", \"boardId\": " + (3001 + i % 3)
                    + ", \"owner\": \"u-ken\", \"title\": \"Shot " + i + "\", \"openable\": true}").getAsJsonObject());
        }
        Activity list = start(new Intent(RuntimeEnvironment.getApplication(), ArtistApplication.getInstance().getNavigatorClass("photolist")));
        PhotoGridViewTypeB grid = list.findViewById(R.id.photoGridView);
        // The first page stops at 48 of the 52 posts (50 seeded plus the two already there).
        Await.until(() -> grid.getGridItemCount() == 48);
        grid.showMoreList();
        // The second page adds the remaining 4, so 52 in all.
        Await.until(() -> grid.getGridItemCount() == 52);
        // Both earlier posts sort after all 50 seeded ones, and Stage, the older of the two, is
        // last at index 51.
        assertEquals("Stage", grid.getAdapterItemList().get(51).getTitle());
        // Paging goes to the same newest endpoint, with the cursor in the query string rather than
        // in the body.
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/api/artist/posts/newest") && "1001".equals(r.query.get("cursor"))));
    }

    private static Activity start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; a null component in the
        // intent would throw here, so only explicit intents can be passed.
        Activity a = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Drains work posted during setup, such as the first list load callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A tap in the first row at x, as the grid records it before the click. */
    private static void tap(android.widget.ListView grid, android.graphics.Point down, android.graphics.Point up, int x) {
        // y 10 keeps the tap in the first row; only x picks the cell.
        down.set(x, 10);
        up.set(x, 10);
        // The position is always the first data row after the headers; the cell inside it comes
        // from the points set above.
        int pos = grid.getHeaderViewsCount();
        // No view is passed; the id equals the position.
        grid.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger swipe from right to left across the viewer. */
    private static void swipeLeft(View v) {
        // Every event shares down time t, so the gallery reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 300 and moves six steps of 45 px, to x 30, with 10 ms between
        // steps, so 270 px left in about 70 ms: fast and far enough to fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 6; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 45, 200, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 30, 200, 0));
        // The gallery's fling reposts itself at once each step, so time is moved on between steps.
        for (int i = 0; i < 400 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
    }

}
