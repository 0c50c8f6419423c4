/*
 * Drives the photo picker (LineGalleryActivity with LineGalleryFragment) against FakeMediaStore.
 * Setup stores one Download photo, three Camera photos with rising date_added and one Camera
 * video. Each test then opens the Camera album, clicks grid cells and reads the URIs the activity
 * returns as its result. Background loading runs inline and the main looper is idled after each
 * step, so views are filled before the assertions run. startPicker and openAlbum are also reused
 * by PhotoInfoMapActivityTest.
 */
package jp.quatenex.gallery.android.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.quatenex.cafe.android.activity.gallery.LineGalleryActivity;
import jp.quatenex.gallery.R;
import jp.quatenex.gallery.android.FakeMediaStore;
import jp.quatenex.gallery.android.fragment.LineGalleryFragment;

@RunWith(RobolectricTestRunner.class)
public class LineGalleryPickerTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * These are the URIs of the Camera photos by date_added: newest is 4000, second 3000 and third
     * 2000. The grid lists them newest first, at positions 0, 1 and 2, as both tests' clicks show.
     */
    private Uri newest;
    private Uri second;
    private Uri third;

    @Before
    public void insertMedia() {
        // Runs AsyncTask background work at once on the calling thread. Idling the main looper
        // afterwards lets the rest of each task reach the views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FakeMediaStore.install();
        FakeMediaStore.insert(IMAGES, "/sdcard/Download/a.jpg", "Download", 1000, 0, 0, 0);
        third = FakeMediaStore.insert(IMAGES, "/sdcard/DCIM/Camera/1.jpg", "Camera", 2000, 0, 0, 0);
        second = FakeMediaStore.insert(IMAGES, "/sdcard/DCIM/Camera/2.jpg", "Camera", 3000, 0, 0, 0);
        newest = FakeMediaStore.insert(IMAGES, "/sdcard/DCIM/Camera/3.jpg", "Camera", 4000, 0, 0, 0);
        FakeMediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/Camera/v.mp4", "Camera", 5000, 0, 0, 61000);
    }

    /** As WritePostActivity.startGallery starts the picker for photos. */
    static Activity startPicker(int countLeft) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineGalleryActivity.class);
        intent.putExtra("fragmentToRunByGalleryManager", LineGalleryFragment.class);
        intent.putExtra("isCameraCrop", false);
        intent.putExtra("multiselect", true);
        // maxSelectCount caps how many cells can be selected, as the second test shows. The
        // counter shows the selected count over limitSelectCount, as in "2 / 20".
        intent.putExtra("maxSelectCount", countLeft);
        intent.putExtra("limitSelectCount", 20);
        intent.putExtra("path", "/sdcard/cafe");
        intent.putExtra("gallaryType", "C");
        intent.putExtra("globalPageType", "androidapp.cafe");
        intent.putExtra("projectId", "cafe-android");
        intent.setType("image/*");
        Activity activity = Robolectric.buildActivity(LineGalleryActivity.class, intent).setup().get();
        // Lets posted work, such as the loaded albums, reach the views before the test reads them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static GridView openAlbum(Activity activity, String name) {
        ListView albums = (ListView) activity.findViewById(R.id.gallery_album);
        // Clicks every album whose mName equals name. If none matches, nothing is clicked and the
        // grid is returned as it stands.
        for (int i = 0; i < albums.getCount(); i++) {
            if (name.equals(((jp.quatenex.gallery.android.media.SimpleMediaSet) albums.getItemAtPosition(i)).mName)) {
                albums.performItemClick(null, i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.gallery_all_photos);
    }

    @Test
    public void picksTwoPhotosOfAnAlbumAndReturnsTheirUris() {
        Activity activity = startPicker(20);
        // The two albums are Download and Camera.
        assertEquals(2, ((ListView) activity.findViewById(R.id.gallery_album)).getCount());

        GridView photos = openAlbum(activity, "Camera");
        assertEquals(3, photos.getCount());
        // Positions 0 and 2 pick newest and third.
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 2, 2);
        assertEquals("2 / 20", ((TextView) activity.findViewById(R.id.gallery_selected_count)).getText().toString());
        activity.findViewById(R.id.gallery_done_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Uri> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The result carries the picked URIs in EXTRA_STREAM in the order they were clicked, which
        // here is also grid order.
        assertEquals(Arrays.asList(newest, third), picked);
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void stopsAtWhatTheWriteScreenStillHasRoomFor() {
        Activity activity = startPicker(2);
        GridView photos = openAlbum(activity, "Camera");
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 1);
        photos.performItemClick(null, 2, 2);
        // The third click would exceed the cap of 2, so it is refused and raises this toast.
        assertEquals("You can select up to 2 items.", ShadowToast.getTextOfLatestToast());

        photos.performItemClick(null, 0, 0); // unselects the newest, which makes room again
        photos.performItemClick(null, 2, 2);
        activity.findViewById(R.id.gallery_done_button).performClick();
        ArrayList<Uri> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The refused click left third unselected, so the later click at position 2 selects it
        // after newest is dropped.
        assertEquals(Arrays.asList(second, third), picked);
    }
}
