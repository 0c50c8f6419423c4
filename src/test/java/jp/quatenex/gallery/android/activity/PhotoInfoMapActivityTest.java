/*
 * Checks the photo details screen. Each test writes a real 40×30 PNG under a Camera folder and
 * stores it in FakeMediaStore with a given location. It then long-presses the photo in the
 * picker's grid and builds PhotoInfoMapActivity from the intent the picker started. A location of
 * 0,0 leaves the map hidden, while a non-zero one puts an overlay on it.
 */
package jp.quatenex.gallery.android.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.quatenex.gallery.R;
import jp.quatenex.gallery.android.FakeMediaStore;
import jp.quatenex.gallery.android.view.EventInterceptMapView;

@RunWith(RobolectricTestRunner.class)
public class PhotoInfoMapActivityTest {
    /**
     * Stored in seconds, as date_added is; the added-date check multiplies by 1000 to build a
     * Date.
     */
    private static final long ADDED_IN_SEC = 1356998400L;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File photo;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FakeMediaStore.install();
        photo = new File(folder.newFolder("Camera"), "shot.png");
        // A real file lets the activity read the byte size and the 40*30 resolution. The size
        // check reads photo.length() because the encoded size is not fixed here.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
    }

    /** Long-presses the photo in the picker's grid and opens the info screen that starts. */
    private Activity showInfo(double lat, double lon) {
        // The bucket must be "Camera" for openAlbum to find the album. The photo is the album's
        // only item, at grid position 0.
        Uri uri = FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath(), "Camera", ADDED_IN_SEC, lat, lon, 0);
        Activity picker = LineGalleryPickerTest.startPicker(20);
        GridView photos = LineGalleryPickerTest.openAlbum(picker, "Camera");
        // Calls the listener directly with a null view, as a long press on the first cell would.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);
        // Robolectric records the started intent without launching it, so the test builds the info
        // activity itself.
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoInfoMapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri.toString(), intent.getStringExtra("uri"));
        Activity activity = Robolectric.buildActivity(PhotoInfoMapActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhotosDetailsAndNoMapWithoutALocation() {
        Activity activity = showInfo(0, 0);

        assertEquals("shot.png", text(activity, R.id.image_name));
        // Formatted with the default locale's digit grouping, so the expected text follows the
        // locale the test runs in.
        assertEquals(String.format("%,d Bytes", photo.length()), text(activity, R.id.image_size));
        assertEquals("Resolution", text(activity, R.id.image_resolution_title));
        assertEquals("40*30", text(activity, R.id.image_resolution));
        assertEquals("N/A", text(activity, R.id.image_taken_date));
        // Both sides format in the default time zone, so the check holds whatever zone the test
        // runs in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ADDED_IN_SEC * 1000L)), text(activity, R.id.image_added_date));
        assertEquals("Camera", text(activity, R.id.image_storage));
        assertEquals(View.GONE, activity.findViewById(R.id.locationviewer_mapview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_location_info).getVisibility());
    }

    @Test
    public void pinsAPhotoWithALocationOnTheMap() {
        Activity activity = showInfo(35.6586, 139.7454);

        EventInterceptMapView map = (EventInterceptMapView) activity.findViewById(R.id.locationviewer_mapview);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_location_info).getVisibility());
        // The photo's location gives exactly one overlay.
        assertEquals(1, map.getOverlays().size());
        assertEquals("shot.png", text(activity, R.id.image_name));
    }
}
