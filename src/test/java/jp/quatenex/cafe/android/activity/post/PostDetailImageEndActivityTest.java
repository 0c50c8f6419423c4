/*
 * Drives the full-screen photo viewer over the two images of a post served by StandInServerRule.
 * upload stores two generated JPEGs as objects, and media(i) points at them by oid. The test opens
 * the viewer on the first photo, swipes to the second, waits for its image, saves it through the
 * context menu and opens the original in a web view. AsyncTasks run inline and external storage
 * reports as mounted, so loading and saving finish inside the test.
 */
package jp.quatenex.cafe.android.activity.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.support.v4.view.StoppableViewPager;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.view.ZoomImageView;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class PostDetailImageEndActivityTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * Raw bytes of each uploaded photo, kept to compare with the file the viewer saves.
     */
    private final byte[][] photos = new byte[2][];

    /** Two photos uploaded to the service, as a post's medias after writing. */
    @Before
    public void upload() throws Exception {
        // AsyncTasks now run on the calling thread as soon as they are executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // External storage reports as mounted for the save under OtherAppHelper.getImageSavePath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 2; i++) {
            // The second argument to WriteScreens.photo is 320 for the first file and 321 for the
            // second.
            photos[i] = Files.readAllBytes(new File(WriteScreens.photo("v" + i + ".jpg", 320 + i, 240).getPath()).toPath());
            JsonObject o = new JsonObject();
            o.addProperty("oid", "oid" + i);
            o.addProperty("space", "p");
            o.addProperty("type", "image");
            o.addProperty("name", "cafe.jpg");
            o.addProperty("mime", "image/jpeg");
            o.addProperty("size", photos[i].length);
            o.addProperty("ctime", 1765000000000L);
            // The object's content travels Base64-encoded in its data field.
            o.addProperty("data", Base64.getEncoder().encodeToString(photos[i]));
            rule.server().store.insert("objects", o);
        }
    }

    private static MediaModel media(int i) throws Exception {
        String url = "http://localhost:18080/obs/p/oid" + i;
        return MediaModel.valueOf(new JSONObject("{\"id\":" + (50 + i) + ",\"type\":\"I\",\"oid\":\"oid" + i + "\",\"url\":\"" + url
                + "\",\"sourceUrl\":\"" + url + "\",\"thumbnailProxyUrl\":\"" + url + "/\",\"fileSize\":100,\"width\":320,\"height\":240,"
                + "\"sourceUrlExposurable\":true}"));
    }

    @Test
    public void swipesZoomsSavesAndOpensTheOriginal() throws Exception {
        ArrayList<MediaModel> medias = new ArrayList<>();
        medias.add(media(0));
        medias.add(media(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailImageEndActivity.class)
                .putParcelableArrayListExtra("media", medias).putExtra("id", 0);
        PostDetailImageEndActivity activity = Robolectric.buildActivity(PostDetailImageEndActivity.class, intent).setup().get();
        Await.until(() -> true);
        // The index bar counts from 1: item 0 shows "1" of "2".
        assertEquals("1", ((TextView) activity.findViewById(R.id.infoBarTopIndexTextView)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.infoBarTopTotalCountTextView)).getText().toString());

        ((StoppableViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        Await.until(() -> true);
        assertEquals("2", ((TextView) activity.findViewById(R.id.infoBarTopIndexTextView)).getText().toString());
        // The bottom bar shows the current media's URL.
        assertEquals("http://localhost:18080/obs/p/oid1", ((TextView) activity.findViewById(R.id.infoBarBottomTextView)).getText().toString());
        ZoomImageView zoom = (ZoomImageView) ((android.support.v4.app.Fragment) activity.getCurrentFragment()).getView().findViewById(R.id.zoomImageView);
        // The drawable is set only once the second photo has loaded, which the save below depends
        // on.
        Await.until(() -> zoom.getDrawable() != null);

        // Menu item 2 saves the current photo; item 1 below opens the original.
        activity.onContextItemSelected(new RoboMenuItem(2));
        Await.until(() -> true);
        File[] saved = new File(OtherAppHelper.getImageSavePath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(OtherAppHelper.getImageSavePath().endsWith("/ygfamily"));
        assertTrue(saved[0].getName().startsWith("Cafe-download-" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())));
        // The saved bytes equal the second photo's, so the current page's image is written
        // unchanged.
        assertArrayEquals(photos[1], Files.readAllBytes(saved[0].toPath()));

        activity.onContextItemSelected(new RoboMenuItem(1));
        // Opening the original starts PhotoViewerWebViewActivity with extras set.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertNotNull(web.getExtras());
    }
}
