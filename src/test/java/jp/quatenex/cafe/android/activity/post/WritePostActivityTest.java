package jp.quatenex.cafe.android.activity.post;

import static jp.quatenex.cafe.android.activity.post.WriteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.gallery.LineGalleryActivity;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapAttachActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import jp.quatenex.cafe.android.view.OrderableHorizontalScrollView;
import standin.StandInServerRule;
import standin.WriteRoutes;

@RunWith(RobolectricTestRunner.class)
public class WritePostActivityTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    private CountDownLatch hold;

    @After
    public void release() {
        WriteRoutes.hold = null;
        WriteRoutes.maxObjectBytes = 100L * 1024 * 1024;
        if (hold != null) {
            hold.countDown();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void signIn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WriteScreens.signIn("u-mina", "auth-mina");
    }

    /** As CafePostListActivity.onClickWriteButton starts the write screen. */
    private WritePostActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class);
        intent.putExtra("cafe", (android.os.Parcelable) WriteScreens.cafe());
        intent.putExtra("postListType", "cafe");
        BoardModel press = WriteScreens.board(1001, "ygpress", true);
        intent.putParcelableArrayListExtra("boards", new ArrayList<>(Arrays.asList(press, WriteScreens.board(1003, "yglife", false))));
        intent.putExtra("board", (android.os.Parcelable) press);
        WritePostActivity activity = Robolectric.buildActivity(WritePostActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static int photoCount(Activity activity) {
        return ((OrderableHorizontalScrollView) activity.findViewById(R.id.photoScrollView)).getLayout().getChildCount();
    }

    /** Picks photos through the write screen's album button, answering the picker as it answers. */
    private static void pickPhotos(WritePostActivity activity, Uri... photos) throws Exception {
        activity.findViewById(R.id.postAttachPhotoImageView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        activity.findViewById(R.id.attachmentModeButtonSecond).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LineGalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1041, picker.requestCode);
        Intent picked = new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(photos)));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void writesAPostWithTwoPhotosAndAPlace() throws Exception {
        WritePostActivity activity = open();
        ((TextView) activity.findViewById(R.id.titleEditText)).setText("Concert day");
        ((TextView) activity.findViewById(R.id.contentEditText)).setText("Two photos from the show.");

        hold = WriteRoutes.hold = new CountDownLatch(1);
        pickPhotos(activity, WriteScreens.photo("a.jpg", 640, 480), WriteScreens.photo("b.jpg", 480, 640));
        waitFor(() -> photoCount(activity) == 2);

        activity.findViewById(R.id.postAttachLocationImageView).performClick();
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpotMapAttachActivity.class.getName(), map.intent.getComponent().getClassName());
        LocationModel place = new LocationModel();
        place.setName("Tokyo Dome");
        place.setAddress("1-3-61 Koraku, Bunkyo");
        place.setLatitude(35.705639);
        place.setLongitude(139.751891);
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("location", (android.os.Parcelable) place));

        activity.findViewById(R.id.writeActivityWriteButton).performClick();
        ShadowActivity.IntentForResult progress = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1030, progress.requestCode);
        MediaUploadStatusViewerActivity viewer = Robolectric.buildActivity(MediaUploadStatusViewerActivity.class, progress.intent).setup().get();
        assertEquals("1", text(viewer, R.id.mediaUploadCurrentIndexTextView));
        assertEquals("2", text(viewer, R.id.mediaUploadTotalIndexTextView));
        assertEquals("0", text(viewer, R.id.mediaUploadCurrentPercentageTextView));
        hold.countDown();
        waitFor(viewer::isFinishing);
        assertEquals(200, ((ProgressBar) viewer.findViewById(R.id.mediaUploadTotalProgressBar)).getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(activity).receiveResult(progress.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitFor(activity::isFinishing);

        JsonObject post = rule.server().store.where("posts", "title", "Concert day").get(0);
        assertEquals("u-mina", post.get("owner").getAsString());
        assertEquals(1001, post.get("boardId").getAsLong());
        assertEquals("Tokyo Dome", post.getAsJsonObject("location").get("name").getAsString());
        assertEquals(2, post.getAsJsonArray("medias").size());
        String oid = post.getAsJsonArray("medias").get(0).getAsJsonObject().get("oid").getAsString();
        assertTrue(WriteRoutes.bytes(rule.server().store.find("objects", "oid", oid)).length > 0);
    }
}
