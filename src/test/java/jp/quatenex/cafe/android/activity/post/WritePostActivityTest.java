package jp.quatenex.cafe.android.activity.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.quatenex.android.artist.ygfamily.Await;
import jp.quatenex.android.artist.ygfamily.Png;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.quatenex.android.artist.ygfamily.cafe.CafeActivity;
import jp.quatenex.android.artist.ygfamily.cafe.CafeApplication;
import jp.quatenex.android.artist.ygfamily.cafe.CafeListActivity;
import jp.quatenex.android.artist.ygfamily.cafe.CafeScreensTest;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.cafe.BoardListPickerActivity;
import jp.quatenex.cafe.android.activity.gallery.LineGalleryActivity;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapAttachActivity;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.task.upload.MediaUploader;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.SerializedCacheHelper;
import jp.quatenex.cafe.android.view.OrderableHorizontalScrollView;
import jp.quatenex.cafe.android.view.VisibleChildDetectableHorizontalScrollView;
import jp.quatenex.common.android.widget.ExRefreshableListView;
import standin.StandInServerRule;
import standin.WriteRoutes;

@RunWith(RobolectricTestRunner.class)
public class WritePostActivityTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    /**
     * The same latch is also put in WriteRoutes.hold by the tests that hold the upload route. It
     * is kept here so the teardown can release it even when a test fails before counting it down.
     */
    private CountDownLatch hold;

    /**
     * Undoes the static state a test may leave behind: the held latch, an upload still running in
     * the uploader singleton, and a lowered object size limit.
     */
    @After
    public void release() {
        WriteRoutes.hold = null;
        MediaUploader.getInstance().stop();
        // Puts back the limit of 100 × 1024 × 1024 = 104,857,600 bytes, which
        // aFailedUploadIsReportedAndNothingIsPosted lowers to 100.
        WriteRoutes.maxObjectBytes = 100L * 1024 * 1024;
        // Counting the latch down lets any request still waiting on it finish, so nothing stays
        // blocked past the test.
        if (hold != null) {
            hold.countDown();
        }
    }

    /**
     * Reads the shown text of the TextView with the given id; the cast fails if that id names some
     * other kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void signIn() {
        // Runs every AsyncTask inline on the calling thread, so background loads finish within the
        // click or setup that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every test starts signed in as this member; the first test signs in again as a second
        // one.
        WriteScreens.signIn("u-mina", "auth-mina");
        // Drops any draft saved for cafe 10001, the id WriteScreens.cafe builds. Without this, a
        // draft left by keepsTheDraftWhenTheScreenIsLeftAndRestoresIt would raise the saved-draft
        // dialog in another test.
        SerializedCacheHelper.deleteCacheById(SerializedCacheHelper.CacheType.CAFE_POST, "10001");
    }

    /** As CafePostListActivity.onClickWriteButton starts the write screen. */
    private WritePostActivity open() throws Exception {
        // The intent carries the cafe, the list type and two boards. The first board, ygpress, is
        // marked postDefault and is also passed as the chosen board; the second is not marked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class);
        intent.putExtra("cafe", (android.os.Parcelable) WriteScreens.cafe());
        intent.putExtra("postListType", "cafe");
        BoardModel press = WriteScreens.board(1001, "ygpress", true);
        intent.putParcelableArrayListExtra("boards", new ArrayList<>(Arrays.asList(press, WriteScreens.board(1003, "yglife", false))));
        intent.putExtra("board", (android.os.Parcelable) press);
        // setup runs create, start and resume, so the screen is laid out by the time it is
        // returned.
        WritePostActivity activity = Robolectric.buildActivity(WritePostActivity.class, intent).setup().get();
        Await.until(() -> true);
        return activity;
    }

    /**
     * Counts the cells in the photo strip's inner layout, one per attached item; this is how the
     * tests see an attachment arrive.
     */
    private static int photoCount(Activity activity) {
        return ((OrderableHorizontalScrollView) activity.findViewById(R.id.photoScrollView)).getLayout().getChildCount();
    }

    /** Picks photos through the write screen's album button, answering the picker as it answers. */
    private static void pickPhotos(WritePostActivity activity, Uri... photos) throws Exception {
        // The album button first offers a choice of modes. Idling the main looper for 200 ms runs
        // what it posted, so the second mode button, the gallery, can then be clicked.
        activity.findViewById(R.id.postAttachPhotoImageView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        activity.findViewById(R.id.attachmentModeButtonSecond).performClick();
        // The gallery must be started for a result as LineGalleryActivity with request code 1041.
        // The same intent is handed back with the result so the screen can match it to its
        // request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LineGalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1041, picker.requestCode);
        // The picked photos come back as an EXTRA_STREAM list of Uris, in the order given.
        Intent picked = new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(photos)));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    /** Long-presses the first photo, moves the finger onto the second and lets go, in one gesture. */
    private static void dragFirstPhotoOntoSecond(Activity activity) {
        // Waits until the second cell has a width, because the global rectangles read below only
        // hold after layout.
        LinearLayout cells = ((OrderableHorizontalScrollView) activity.findViewById(R.id.photoScrollView)).getLayout();
        Await.until(() -> cells.getChildAt(1).getWidth() > 0);
        Rect from = new Rect();
        Rect to = new Rect();
        cells.getChildAt(0).findViewById(R.id.imageCell).getGlobalVisibleRect(from);
        cells.getChildAt(1).findViewById(R.id.imageCell).getGlobalVisibleRect(to);
        View screen = activity.getWindow().getDecorView();
        // All events share one down time t, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
        // Holding still for a second after the down lets the long press fire and start the drag
        // before the finger moves.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Four moves walk the finger in equal steps to the second cell, at that cell's height.
        // With centres at x 50 and 250 they land on 100, 150, 200 and 250, timed 1050 to 1200 ms
        // after the down.
        for (int i = 1; i <= 4; i++) {
            float x = from.centerX() + (to.centerX() - from.centerX()) * i / 4f;
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 50, MotionEvent.ACTION_MOVE, x, to.centerY(), 0));
        }
        // The up at the second cell's centre, 1300 ms in, drops the dragged photo there.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, to.centerX(), to.centerY(), 0));
    }

    /** The fan cafe's list, its write button, the notice board with its flag, two photos and a place, the upload progress, then the post in the list and on its page. */
    @Test
    public void writesAPostWithTwoPhotosAndAPlace() throws Exception {
        // a finger on the screen puts the windows in touch mode, where a long press starts a drag
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        // Signs in as a second member; the stored post's owner is checked against this hash.
        WriteScreens.signIn("u-ken", "auth-ken");
        OtherAppHelper.setJoined(true); // as the sign-in leaves a cafe member
        // A bare host activity to start the cafe from. The list screen is then built from the
        // intent the host starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(host, "-1:title_fancafe:cafelist:title-btn-disable");
        Await.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<CafeListActivity> cafe = Robolectric.buildActivity(CafeListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ListView rows = CafeScreensTest.rows(cafe.get());
        Await.until(() -> rows.getAdapter() != null && rows.getCount() > 3);
        shadowOf(host).clearNextStartedActivities(); // the list's own start, still queued among the results
        // The list's write button must start WritePostActivity for a result. That intent is used
        // both to build the write screen and, later, to hand its result back to the list.
        cafe.get().findViewById(R.id.cafePostListWriteButton).performClick();
        ShadowActivity.IntentForResult write = shadowOf(cafe.get()).getNextStartedActivityForResult();
        assertEquals(WritePostActivity.class.getName(), write.intent.getComponent().getClassName());
        // The list is paused while the write screen is in front and resumed after its result, as
        // on a device.
        cafe.pause();
        WritePostActivity activity = Robolectric.buildActivity(WritePostActivity.class, write.intent).setup().get();
        Await.until(() -> true);
        ((TextView) activity.findViewById(R.id.titleEditText)).setText("Concert day");
        ((TextView) activity.findViewById(R.id.contentEditText)).setText("Two photos from the show.");
        // the notice board, picked on the screen, offers the notice flag, set
        assertEquals(View.GONE, activity.findViewById(R.id.settingNoticeLayout).getVisibility());
        // Called directly, as the layout's click handler would be, to start the board picker.
        activity.onClickTargetMenuSelectLayout(null);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Keeps the picker intent, since receiveResult needs the intent the write screen started.
        Intent pick = shadowOf(activity).peekNextStartedActivity();
        BoardListPickerActivity picker = CafeScreensTest.next(activity, BoardListPickerActivity.class);
        ListView boards = picker.findViewById(R.id.boardListPickerListView);
        // Adapter positions leave out the list's header views. The row index found in the list is
        // therefore reduced by the header count before that row's view is built and clicked.
        boards.getAdapter().getView(CafeScreensTest.rowOf(boards, "ygnotice") - boards.getHeaderViewsCount(), null, boards).findViewById(R.id.boardListItemLayout).performClick();
        // Passes the picker's own result code and intent through unchanged.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingNoticeLayout).getVisibility());
        assertTrue(((ToggleButton) activity.findViewById(R.id.settingNoticeOnOffButton)).isChecked());

        hold = WriteRoutes.hold = new CountDownLatch(1);
        // The two photos have swapped sizes, so their colours differ too: a.jpg is rgb(128, 224,
        // 90) and b.jpg is rgb(224, 128, 90). Their bytes, and so their uploads, can be told
        // apart.
        pickPhotos(activity, WriteScreens.photo("a.jpg", 640, 480), WriteScreens.photo("b.jpg", 480, 640));
        Await.until(() -> photoCount(activity) == 2);
        // The drag puts b.jpg first on screen, after both photos have already been handed to the
        // uploader in picking order.
        dragFirstPhotoOntoSecond(activity);
        Png.draw(activity, "write-post");

        // The location button must start SpotMapAttachActivity for a result. The test answers it
        // with a place under the extra location, the form that screen returns.
        activity.findViewById(R.id.postAttachLocationImageView).performClick();
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpotMapAttachActivity.class.getName(), map.intent.getComponent().getClassName());
        LocationModel place = new LocationModel();
        place.setName("Tokyo Dome");
        place.setAddress("1-3-61 Koraku, Bunkyo");
        place.setLatitude(35.705639);
        place.setLongitude(139.751891);
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("location", (android.os.Parcelable) place));

        // The write button hands the attachments to the progress screen, started for a result with
        // request code 1030.
        activity.findViewById(R.id.writeActivityWriteButton).performClick();
        ShadowActivity.IntentForResult progress = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1030, progress.requestCode);
        MediaUploadStatusViewerActivity viewer = Robolectric.buildActivity(MediaUploadStatusViewerActivity.class, progress.intent).setup().get();
        // With the route held, the viewer shows the first of two files at 0%.
        assertEquals("1", text(viewer, R.id.mediaUploadCurrentIndexTextView));
        assertEquals("2", text(viewer, R.id.mediaUploadTotalIndexTextView));
        assertEquals("0", text(viewer, R.id.mediaUploadCurrentPercentageTextView));
        // Releasing the latch lets both uploads finish. The viewer must then close itself with
        // RESULT_OK and its total bar at 200.
        hold.countDown();
        Await.until(viewer::isFinishing);
        assertEquals(200, ((ProgressBar) viewer.findViewById(R.id.mediaUploadTotalProgressBar)).getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Feeding the viewer's result back makes the write screen post and finish.
        shadowOf(activity).receiveResult(progress.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Await.until(activity::isFinishing);

        // The stored post must carry the second member as owner, the id of the notice board picked
        // above, and the notice flag.
        JsonObject post = rule.server().store.where("posts", "title", "Concert day").get(0);
        assertEquals("u-ken", post.get("owner").getAsString());
        assertEquals(1002, post.get("boardId").getAsLong());
        assertTrue(post.get("notice").getAsBoolean());
        // The object behind the post's first media must hold stored bytes.
        String oid = post.getAsJsonArray("medias").get(0).getAsJsonObject().get("oid").getAsString();
        assertTrue(WriteRoutes.bytes(rule.server().store.find("objects", "oid", oid)).length > 0);
        // The objects collection keeps uploads in arrival order, so index 1 is the second upload,
        // b.jpg. Finding it first in the post shows the dragged order is what was posted.
        assertEquals(rule.server().store.all("objects").get(1).get("oid").getAsString(), oid); // b.jpg, dragged to the front

        // Back on the list: the new post comes first, with its two photos and its place.
        shadowOf(cafe.get()).receiveResult(write.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Resuming brings the list back in front after the write result. The wait below then
        // expects the new post in the first row after the headers.
        cafe.resume();
        // The position of the first item after the header views.
        int at = rows.getHeaderViewsCount();
        Await.until(() -> rows.getItemAtPosition(at) instanceof PostItemModel && "Concert day".equals(((PostItemModel) rows.getItemAtPosition(at)).getTitle()));
        // Builds the row's view from the adapter rather than finding it on screen; it must show
        // two media cells and the place's name.
        View row = rows.getAdapter().getView(at, null, rows);
        assertEquals(2, ((VisibleChildDetectableHorizontalScrollView) row.findViewById(R.id.media_horizontal_list)).getLayout().getChildCount());
        assertEquals("Tokyo Dome", text(row, R.id.location));

        // Its page shows the text, both photos and the place.
        CafeActivity page = CafeScreensTest.openPost(cafe.get(), post.get("id").getAsLong());
        assertTrue(CafeScreensTest.pageTexts(page).containsAll(Arrays.asList("Concert day", "Two photos from the show.", "Tokyo Dome")));
        // The post's page list is the refreshable view inside the ExRefreshableListView.
        ListView detail = ((ExRefreshableListView) page.findViewById(R.id.postDetailListView)).getRefreshableView();
        int photos = 0;
        // Photos are counted as the adapter items that are MediaModel, wherever they sit among the
        // page's other items.
        for (int i = 0; i < detail.getAdapter().getCount(); i++) {
            photos += detail.getAdapter().getItem(i) instanceof MediaModel ? 1 : 0;
        }
        assertEquals(2, photos);
    }

    @Test
    public void resumesAnUploadAtTheOffsetTheServerHolds() throws Exception {
        WritePostActivity activity = open();
        ((TextView) activity.findViewById(R.id.titleEditText)).setText("Resumed");
        // With the route held, the first attempt stops after its opening request, so the test can
        // prepare the server between the two tries.
        hold = WriteRoutes.hold = new CountDownLatch(1);
        pickPhotos(activity, WriteScreens.photo("c.jpg", 800, 600));
        // Waits for that opening request; its body is oid= followed by the object id, which the
        // next line cuts out.
        Await.until(() -> rule.server().received.size() == 1);
        // The first try was cut after half the file: the service holds those bytes.
        String oid = rule.server().received.get(0).body().substring("oid=".length());
        // Reads the file at the uploader's current item path, since that is the file it sends. The
        // halves compared below then match what goes over the wire.
        byte[] file = Files.readAllBytes(new File(MediaUploader.getInstance().getCurrentUploadingItem().getPath()).toPath());
        // Stores a partial object under that id, as a cut upload would leave it. Its data holds
        // only the first half of the file, base64-encoded, while size gives the full length.
        JsonObject partial = new JsonObject();
        partial.addProperty("oid", oid);
        partial.addProperty("space", "p");
        partial.addProperty("type", "image");
        partial.addProperty("name", "c.jpg");
        partial.addProperty("mime", "image/jpeg");
        partial.addProperty("size", file.length);
        partial.addProperty("ctime", 1765000000000L);
        partial.addProperty("data", Base64.getEncoder().encodeToString(Arrays.copyOf(file, file.length / 2)));
        rule.server().store.insert("objects", partial);
        // Releasing the latch lets the uploader carry on; it must take the stored half as its
        // offset and send only the rest.
        hold.countDown();

        Await.until(() -> MediaUploader.getInstance().isComplete());
        // ISO-8859-1 maps each byte to exactly one char. The raw request, binary part included,
        // therefore turns into a string without loss, and its JSON parameters can be searched.
        String params = rule.server().received.stream().filter(q -> q.path.endsWith("upload.nhn"))
                .map(q -> new String(q.raw, StandardCharsets.ISO_8859_1)).findFirst().get();
        // For a 1001-byte file, integer division gives a half of 500. The range sent must then
        // read bytes 500-1000, from the held offset to the last byte.
        assertTrue(params.contains("\"range\":\"bytes " + file.length / 2 + "-" + (file.length - 1)));
        // The object must now hold the whole file: the first half from the store and the rest from
        // the resumed upload.
        assertArrayEquals(file, WriteRoutes.bytes(rule.server().store.find("objects", "oid", oid)));

        // No progress screen is answered here. The upload completed before the click, and the
        // screen is expected to finish directly.
        activity.findViewById(R.id.writeActivityWriteButton).performClick();
        Await.until(activity::isFinishing);
        JsonObject post = rule.server().store.where("posts", "title", "Resumed").get(0);
        assertEquals(oid, post.getAsJsonArray("medias").get(0).getAsJsonObject().get("oid").getAsString());
    }

    @Test
    public void aFailedUploadIsReportedAndNothingIsPosted() throws Exception {
        // Any object over 100 bytes is refused. A 640×480 JPEG is far larger, so this upload must
        // fail.
        WriteRoutes.maxObjectBytes = 100;
        WritePostActivity activity = open();
        ((TextView) activity.findViewById(R.id.titleEditText)).setText("Too big");
        pickPhotos(activity, WriteScreens.photo("d.jpg", 640, 480));
        Await.until(() -> photoCount(activity) == 1);

        activity.findViewById(R.id.writeActivityWriteButton).performClick();
        ShadowActivity.IntentForResult progress = shadowOf(activity).getNextStartedActivityForResult();
        // The viewer closes on its own after the failure, with RESULT_CANCELED as its result.
        MediaUploadStatusViewerActivity viewer = Robolectric.buildActivity(MediaUploadStatusViewerActivity.class, progress.intent).setup().get();
        Await.until(viewer::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        // Passing the cancel back must leave the write screen open, show the upload error dialog,
        // and store no post.
        shadowOf(activity).receiveResult(progress.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        Await.until(() -> true);

        assertEquals(activity.getString(R.string.err_media_upload_failed), dialogMessage());
        assertFalse(activity.isFinishing());
        assertTrue(rule.server().store.where("posts", "title", "Too big").isEmpty());
    }

    @Test
    public void attachesNoMoreThanTwentyPhotosAndVideos() throws Exception {
        WritePostActivity activity = open();
        // Widths 40 to 57 give each photo its own size and colour, so the 18 files are all
        // distinct.
        Uri[] photos = new Uri[18];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = WriteScreens.photo("p" + i + ".jpg", 40 + i, 30);
        }
        pickPhotos(activity, photos);
        Await.until(() -> photoCount(activity) == 18);

        // With 18 attached, the gallery must be asked for at most 2 more (20 − 18), under a limit
        // of 20.
        activity.findViewById(R.id.attachmentModeButtonSecond).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.intent.getIntExtra("maxSelectCount", -1));
        assertEquals(20, picker.intent.getIntExtra("limitSelectCount", -1));
        // Two more photos bring the count to exactly the limit of 20.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(WriteScreens.photo("q1.jpg", 60, 30), WriteScreens.photo("q2.jpg", 61, 30)))));
        Await.until(() -> photoCount(activity) == 20);

        // At 20, the video button's gallery mode must start no gallery and show the over-20 error
        // instead. Every started activity is drained to prove none is the gallery.
        activity.findViewById(R.id.postAttachVideoImageView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        activity.findViewById(R.id.attachmentModeButtonSecond).performClick();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(LineGalleryActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        }
        assertEquals(String.format(activity.getString(R.string.f9_err_cannot_attach_over_20_media), 20), dialogMessage());
    }

    @Test
    public void keepsTheDraftWhenTheScreenIsLeftAndRestoresIt() throws Exception {
        // Builds a second screen from the intent open made, so it carries the same cafe and
        // boards; the screen open itself created is left as it is.
        ActivityController<WritePostActivity> first = Robolectric.buildActivity(WritePostActivity.class, open().getIntent());
        WritePostActivity activity = first.setup().get();
        Await.until(() -> true);
        ((TextView) activity.findViewById(R.id.titleEditText)).setText("Later");
        ((TextView) activity.findViewById(R.id.contentEditText)).setText("Half written.");
        // Leaving the screen through pause, stop and destroy is where the draft must be saved.
        first.pause().stop().destroy();

        // A fresh screen for the same cafe must report the saved draft. Once the dialog is
        // dismissed, it must show the saved title and body.
        WritePostActivity again = Robolectric.buildActivity(WritePostActivity.class, activity.getIntent()).setup().get();
        Await.until(() -> true);
        assertEquals(again.getString(R.string.f3_saved_post_exists), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        Await.until(() -> true);
        assertEquals("Later", ((TextView) again.findViewById(R.id.titleEditText)).getText().toString());
        assertEquals("Half written.", ((TextView) again.findViewById(R.id.contentEditText)).getText().toString());
    }

    @Test
    public void attachesAPhotoFromTheCamera() throws Exception {
        // Set before open, so the screen sees mounted external storage from its creation.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        WritePostActivity activity = open();
        activity.findViewById(R.id.postAttachPhotoImageView).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The first mode button of the photo chooser must start the camera: an IMAGE_CAPTURE
        // intent with request code 1025.
        activity.findViewById(R.id.attachmentModeButtonFirst).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(1025, camera.requestCode);
        // The camera app writes its picture to the file it was given.
        Uri output = camera.intent.getParcelableExtra("output");
        // output is the key MediaStore.EXTRA_OUTPUT names; the test puts a real JPEG at that path.
        Files.copy(new File(WriteScreens.photo("shot.jpg", 640, 480).getPath()).toPath(), new File(output.getPath()).toPath());
        // The result carries no data intent, so the picture can only be found through the output
        // file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Await.until(() -> photoCount(activity) == 1);
        // The shot is uploaded on attach, before any post, and must be the only object stored.
        Await.until(() -> MediaUploader.getInstance().isComplete());
        assertEquals(1, rule.server().store.all("objects").size());
    }

    /**
     * Message text of the most recent dialog; the dialogs checked here must have a messageText
     * view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString();
    }
}
