package jp.quatenex.android.artist.ygfamily.cafe;

import jp.quatenex.android.artist.ygfamily.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.common.android.login.LoginConfig;
import jp.quatenex.cafe.android.activity.cafe.BoardListPickerActivity;
import jp.quatenex.cafe.android.activity.cafe.CategoryListPickerActivity;
import jp.quatenex.cafe.android.activity.post.LikeUserActivity;
import jp.quatenex.cafe.android.activity.post.ShareWebViewActivity;
import jp.quatenex.cafe.android.activity.post.WriteCommentActivity;
import jp.quatenex.cafe.android.activity.post.WritePostActivity;
import jp.quatenex.cafe.android.api.model.cafe.CategoryItemModel;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.activity.post.WriteReplyActivity;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.common.android.widget.ExRefreshableListView;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.StandInServer;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class CafeScreensTest {
    /**
     * The rule's server() gives both the store the tests seed and check and the list of requests
     * it received, which several tests scan from a saved size onward.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Pool threads already busy when this test began, for example still running from an earlier
     * test; awaitQuiet and the move check count only activity above this base.
     */
    private int busyBefore;

    @Before
    public void signedOutOutsideTheCafe() {
        // Read before anything below can start a load, so every load of this test counts above the
        // base.
        busyBefore = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
        // the login statics outlive the test's app: a bean of this app, as in a new process
        LoginConfig.setContext(RuntimeEnvironment.getApplication());
        PersistentLoginInfo signedOut = new PersistentLoginInfo(RuntimeEnvironment.getApplication());
        signedOut.clear();
        BeanContainerImpl.instance().registerBean(LoginInfo.class, signedOut);
        // Not joined and not staff at the start, so the join prompts appear, and a test that needs
        // staff sets that itself.
        OtherAppHelper.setJoined(false);
        OtherAppHelper.setStaff(false);
        // the "All" list shows every board's posts: these tests work on the cafe's seed posts 1-5 alone
        server.server().store.all("posts").stream().filter(p -> p.get("id").getAsLong() > 5)
                .forEach(p -> server.server().store.remove("posts", "id", p.get("id").getAsString()));
    }

    /**
     * Signs in as the login library stores it: the user hash and the NJID_AUT cookie. Written from
     * an object of its own, as the shared bean is reloaded by every pool thread that reads it.
     */
    static void signIn(String userHash, String auth) {
        PersistentLoginInfo info = new PersistentLoginInfo(RuntimeEnvironment.getApplication());
        BasicClientCookie cookie = new BasicClientCookie(PersistentLoginInfo.NJID_AUT_COOKIE, auth);
        cookie.setDomain("localhost");
        cookie.setPath("/");
        info.authCookie = new BasicCookieStore();
        info.authCookie.addCookie(cookie);
        info.userHash = userHash;
        // Nothing takes effect until save; the registered bean and pool threads see the sign-in
        // only through what is saved here.
        info.save();
    }

    @After
    public void screensFinishTheirLoads() throws InterruptedException {
        // Waits against the count taken in the Before step, so threads that were busy before this
        // test do not hold it up.
        awaitQuiet(busyBefore);
    }

    /**
     * Loads a screen started end in this test, not while the next one sets up its app (at most
     * 5 s): the pool stays quiet for 100 ms, since a load's result may start the next load.
     */
    static void awaitQuiet(int busyBefore) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        // Needs five quiet rounds in a row, each after a 20 ms sleep; any busy thread above the
        // base or any queued task resets the count to 0. For example, the counts 1, 2, 0, 1, 2, 3,
        // 4, 5 show one late load. The deadline ends the loop even if the pool never settles.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            // Idling before each check delivers the results the loads posted, and those results
            // may start further loads before the count is read.
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() > busyBefore || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
        }
    }

    /**
     * Collects the text of each visible TextView depth first in child order; a hidden group hides
     * its whole subtree, and a Button or EditText is taken as text, since both extend TextView.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Waits until the activity has recorded a start, takes it off the queue and runs the full
     * setup of the given type from it; the intent's component is not compared with type.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Await.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The post list as the popup menu's "All" entry opens it. */
    static CafeListActivity openCafeList() throws Exception {
        // A bare activity is enough to host startCafe, whose recorded start next() turns into the
        // list; more than three rows, headers included, shows the posts have arrived.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(host, "-1:title_fancafe:cafelist:title-btn-disable");
        CafeListActivity posts = next(host, CafeListActivity.class);
        Await.until(() -> rows(posts).getAdapter() != null && rows(posts).getCount() > 3);
        return posts;
    }

    /**
     * The plain ListView inside the refreshable wrapper, whose positions include header views.
     */
    public static ListView rows(Activity list) {
        return ((ExRefreshableListView) list.findViewById(R.id.listview)).getRefreshableView();
    }

    /**
     * Counts only the rows that hold a PostItemModel, so header and other rows are left out; for
     * example, two headers and 20 posts give 20.
     */
    static int posts(ListView rows) {
        int n = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            n += rows.getItemAtPosition(i) instanceof PostItemModel ? 1 : 0;
        }
        return n;
    }

    /** Taps the list row of the post with this id and opens the post page it starts. */
    public static CafeActivity openPost(CafeListActivity list, long postId) throws Exception {
        ListView rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof PostItemModel && ((PostItemModel) item).getId() == postId) {
                // performItemClick takes the list position and an id; the id passed is the
                // position minus the headers, so it matches the post's index among the adapter
                // rows.
                rows.performItemClick(null, i, i - rows.getHeaderViewsCount());
                CafeActivity page = next(list, CafeActivity.class);
                // A like count with text shows that the page has loaded the post's details.
                Await.until(() -> page.<TextView>findViewById(R.id.likeCountTextView).getText().length() > 0);
                return page;
            }
        }
        // Reached only if no loaded row holds that post id.
        throw new AssertionError("no row for post " + postId);
    }

    /** The texts the post page's list shows, row by row. */
    public static List<String> pageTexts(Activity page) {
        // Each row is built fresh from the adapter with no view to reuse, so it reads what the
        // adapter would show now, including rows that are off screen.
        ListView list = ((ExRefreshableListView) page.findViewById(R.id.postDetailListView)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Types into the write screen the page started, sends it, and hands its result back. */
    static void write(Activity page, Class<? extends Activity> type, String text) throws Exception {
        // The start is only peeked so that next() can still take the same start; its intent is
        // kept to match the result handed back below.
        Intent started = shadowOf(page).peekNextStartedActivityForResult().intent;
        Activity writer = next(page, type);
        EditText edit = writer.findViewById(R.id.contentEditText);
        edit.setText(text);
        writer.findViewById(R.id.writeActivityWriteButton).performClick();
        // The writer finishes once the send's answer comes back and its result is set.
        Await.until(writer::isFinishing);
        // Robolectric does not deliver results between activities, so the writer's result code and
        // data are passed to the page by hand, which makes the page reload.
        shadowOf(page).receiveResult(started, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
    }

    /** The list position (headers counted) of the row showing this text. */
    public static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // The adapter index is shifted by the header count, so callers subtract
                // getHeaderViewsCount again before calling getView, as seeMoreLoadsOlderComments
                // does.
                return i + list.getHeaderViewsCount();
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Picks an entry of the list dialog on screen. */
    static void choose(Activity page, String entry) {
        // Assumes the latest dialog is an AlertDialog with a list. Entries are matched by their
        // string form, and the adapter index is used as both position and id.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                // Idling runs what the pick posts, such as a follow-up dialog or the start of a
                // request.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static void clickDialogButton(Activity page, int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A platform AlertDialog's own button is used when it has one. Otherwise the layout's
        // positiveButton or negativeButton is used, so any which other than BUTTON_POSITIVE
        // selects negativeButton.
        View button = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which) : null;
        if (button == null) {
            button = d.findViewById(which == android.content.DialogInterface.BUTTON_POSITIVE ? R.id.positiveButton : R.id.negativeButton);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupOpensTheFanCafeBoardsThenThePostList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(host, "All:title_fancafe:boardlist");
        CafeBoardListActivity boards = next(host, CafeBoardListActivity.class);
        ListView list = boards.findViewById(R.id.cafeBoardListView);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        // Board rows come at fixed adapter positions in the seeded order: position 3 is yglife,
        // which shows the permission mark, and position 1 shows none.
        View yglife = list.getAdapter().getView(3, null, list);
        assertEquals("yglife", ((TextView) yglife.findViewById(R.id.cafeBoardTitle)).getText().toString());
        assertEquals(View.VISIBLE, yglife.findViewById(R.id.cafeBoardPermission).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.cafeBoardPermission).getVisibility());
        // The first board's tap starts the post list by action, not by class, so the test checks
        // the action and builds CafeListActivity from that intent itself.
        list.performItemClick(null, 0, 0);
        Await.until(() -> shadowOf(boards).peekNextStartedActivity() != null);
        Intent intent = shadowOf(boards).getNextStartedActivity();
        assertEquals("jp.quatenex.android.artist.ygfamily.cafe.cafelist", intent.getAction());
        CafeListActivity posts = Robolectric.buildActivity(CafeListActivity.class, intent).setup().get();
        ListView rows = rows(posts);
        Await.until(() -> rows.getAdapter() != null && rows.getCount() > 3);
        // The list's cafe-name bar takes the title_bg drawable, checked through the resource the
        // drawable was created from.
        assertEquals(R.drawable.title_bg, shadowOf(posts.findViewById(R.id.cafePostListCafeNameLayout).getBackground()).getCreatedFromResId());
        // One post row as the user sees it: its board, writer, date, title and text, three counts,
        // then the first two comments, each with writer and date.
        assertEquals(List.of("ygpress", "Mina", "2025/12/5", "Fan meeting", "Tickets on sale next week.", "1", "2", "1",
                "Mina", "2025/12/5", "See you there!", "Ken", "2025/12/5", "@Mina me too"),
                texts(rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows)));
    }

    @Test
    public void aMemberReadsLikesCommentsRepliesAndDeletesTheirComment() throws Exception {
        signIn("u-ken", "auth-ken");
        CafeActivity page = openPost(openCafeList(), 4);
        assertTrue(pageTexts(page).containsAll(List.of("Fan meeting", "Tickets on sale next week.", "See you there!", "@Mina me too")));
        TextView likes = page.findViewById(R.id.likeCountTextView);
        assertEquals("1", likes.getText().toString());
        // The like button adds this user's like, making two stored likes for post 4 and a filled
        // heart; a second press removes only this user's like and restores the empty heart.
        page.findViewById(R.id.likeButtonLayout).performClick();
        Await.until(() -> likes.getText().toString().equals("2"));
        assertEquals(2, server.server().store.where("likes", "postId", "4").size());
        ImageView heart = page.findViewById(R.id.likeStatusImageView);
        assertEquals(R.drawable.end_btn_icon_heart_02, shadowOf(heart.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.likeButtonLayout).performClick();
        Await.until(() -> likes.getText().toString().equals("1"));
        assertEquals(List.of("u-mina"), server.server().store.where("likes", "postId", "4").stream()
                .map(l -> l.get("userHash").getAsString()).collect(java.util.stream.Collectors.toList()));
        assertEquals(R.drawable.end_btn_icon_heart_01, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The comment button starts the write screen; write() fills and sends it and passes its
        // result back, after which the page shows the new comment and the store records the
        // signed-in user as its owner.
        page.findViewById(R.id.commentButtonLayout).performClick();
        write(page, WriteCommentActivity.class, "Count me in");
        Await.until(() -> pageTexts(page).contains("Count me in"));
        JsonObject comment = server.server().store.find("comments", "text", "Count me in");
        assertEquals("u-ken", comment.get("owner").getAsString());

        ListView list = ((ExRefreshableListView) page.findViewById(R.id.postDetailListView)).getRefreshableView();
        // A tap on the new comment's row starts a reply screen for it; the stored reply's
        // commentId must equal that comment's id.
        list.performItemClick(null, rowOf(list, "Count me in"), 0);
        write(page, WriteReplyActivity.class, "@Mina and me");
        Await.until(() -> pageTexts(page).contains("@Mina and me"));
        JsonObject reply = server.server().store.find("replies", "text", "@Mina and me");
        assertEquals(comment.get("id"), reply.get("commentId"));

        int row = rowOf(list, "Count me in");
        // The long-click listener is called directly, with the list position as both position and
        // id, to open the comment menu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        choose(page, "Delete");
        clickDialogButton(page, android.content.DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> !pageTexts(page).contains("Count me in"));
        // Deleting the comment also removes its reply from the store.
        assertNull(server.server().store.find("comments", "text", "Count me in"));
        assertNull(server.server().store.find("replies", "text", "@Mina and me"));
    }

    @Test
    public void writingAsksToLogInThenToJoin() throws Exception {
        CafeListActivity list = openCafeList();
        // Signed out, the write button shows only the login prompt.
        list.findViewById(R.id.cafePostListWriteButton).performClick();
        assertEquals("Please log in first.", dialogMessage());

        // Signed in but not joined, the write button asks to join. Accepting adds the membership
        // on the server and sets the joined flag, and only then starts the write screen.
        signIn("u-mina", "auth-mina");
        list.findViewById(R.id.cafePostListWriteButton).performClick();
        assertEquals("Join the cafe to do this. Join now?", dialogMessage());
        clickDialogButton(list, android.content.DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(WritePostActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(server.server().store.where("cafeMembers", "userHash", "u-mina").stream().findFirst().orElse(null));
        assertTrue(OtherAppHelper.isJoined());
    }

    static String dialogMessage() {
        // Idles first so that a dialog shown from a posted task exists; the message is read from
        // messageText, so this works only for dialogs built on that layout.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString();
    }

    @Test
    public void likeUsersAndCommentMenuCopiesTextAndOpensLinks() throws Exception {
        // An extra comment on post 4 that contains a link, so its long-click menu offers the link
        // as an entry of its own next to the copy entry.
        JsonObject c = new JsonObject();
        c.addProperty("postId", 4);
        c.addProperty("owner", "u-mina");
        c.addProperty("text", "Photos at http://www.example.com/fan");
        c.addProperty("created", 1764935000000L);
        server.server().store.insert("comments", c);
        signIn("u-ken", "auth-ken");
        CafeActivity page = openPost(openCafeList(), 4);

        Await.until(() -> pageTexts(page).contains("Photos at http://www.example.com/fan")); // the comments come after the post
        ListView list = ((ExRefreshableListView) page.findViewById(R.id.postDetailListView)).getRefreshableView();
        int row = rowOf(list, "Photos at http://www.example.com/fan");
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        choose(page, "Copy the text");
        // The cast to android.text.ClipboardManager works because the clipboard service object
        // also implements that interface.
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Photos at http://www.example.com/fan", clipboard.getText().toString());
        // The menu is opened again for the second pick.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        choose(page, "http://www.example.com/fan");
        // Picking the link records a VIEW intent whose data is the link itself.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/fan", browser.getDataString());

        // The click handler is called with a null view, so this relies on the handler not using
        // its argument.
        page.onClickLikeUsersWrapLayout(null);
        LikeUserActivity likers = next(page, LikeUserActivity.class);
        ListView users = ((ExRefreshableListView) likers.findViewById(R.id.likeUsersListView)).getRefreshableView();
        // At least one row beyond the headers and footers shows that the like users have loaded.
        Await.until(() -> users.getAdapter().getCount() > users.getHeaderViewsCount() + users.getFooterViewsCount());
        assertTrue(texts(users.getAdapter().getView(users.getHeaderViewsCount(), null, users)).contains("Mina"));
    }

    @Test
    public void postMenuCopiesSharesReportsMovesAndDeletes() throws Exception {
        // signed in with a stored account, which the write screen signs in with again
        assertTrue(new LoginHelperImpl().naverLoginAndSaveLoginInfo(RuntimeEnvironment.getApplication(), "ken@example.com", "ken-pass").succeeded());
        OtherAppHelper.setStaff(true);
        CafeListActivity cafe = openCafeList();
        CafeActivity page = openPost(cafe, 3);

        page.findViewById(R.id.postDetailMoreImageView).performClick();
        // The post menu is shown after a load, so the test waits for the AlertDialog before
        // choosing from it.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        choose(page, "Edit");
        // Edit starts the post write screen with the post itself in the post extra; write() then
        // replaces the post's text.
        Intent edit = shadowOf(page).peekNextStartedActivity();
        assertEquals(WritePostActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3L, ((PostItemModel) edit.getParcelableExtra("post")).getId());
        write(page, WritePostActivity.class, "Out on Friday.");
        Await.until(() -> pageTexts(page).contains("Out on Friday."));

        page.findViewById(R.id.postDetailMoreImageView).performClick();
        choose(page, "Copy the address");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:18080/cafe/ygfamily/3", clipboard.getText().toString());

        page.findViewById(R.id.postDetailMoreImageView).performClick();
        choose(page, "Share on Facebook");
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), share.getComponent().getClassName());
        // The share entry opens the in-app web view with a share URL that carries the post's
        // address URL-encoded.
        assertTrue(share.getStringExtra("ShareUrlData").startsWith("http://m.facebook.com/sharer.php?u=http%3A%2F%2Flocalhost%3A18080%2Fcafe%2Fygfamily%2F3"));

        page.findViewById(R.id.postDetailMoreImageView).performClick();
        choose(page, "Move to another board");
        // the post as the edit's answer gave it moves, and the page reloads it with its cafe
        Await.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The picker's start is peeked so its intent can be kept for the result, and then next()
        // takes it off the queue.
        Intent pick = shadowOf(page).peekNextStartedActivity();
        BoardListPickerActivity picker = next(page, BoardListPickerActivity.class);
        ListView boards = picker.findViewById(R.id.boardListPickerListView);
        assertTrue(boards.getAdapter().getCount() > 3);
        long now = SystemClock.uptimeMillis(); // scrolls by finger: the list reuses its rows
        boards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 400, 0));
        // Drags upward from y=400 to y=0 in 40 px steps at increasing times and then lifts, so the
        // row found next may be a reused view.
        for (int y = 360; y >= 0; y -= 40) {
            boards.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        boards.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 50, 0, 0));
        // The ygnotice row is built fresh from the adapter and its layout clicked, which sets the
        // picker's result.
        boards.getAdapter().getView(rowOf(boards, "ygnotice") - boards.getHeaderViewsCount(), null, boards).findViewById(R.id.boardListItemLayout).performClick();
        // Requests from before this point are skipped, so only the reloads that the result
        // triggers are counted.
        int before = server.server().received.size();
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two matching requests, the cafe reload and the post's slide reload, together with the
        // pool back at its base, mark the move as finished.
        Await.until(() -> server.server().received.stream().skip(before).filter(r -> r.path.matches("/api/cafe/\\d+|/api/post/3/slide/.*")).count() == 2
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() <= busyBefore);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored post now carries the picked board's id, and the page shows that board's name.
        assertEquals(1002, server.server().store.find("posts", "id", "3").get("boardId").getAsLong());
        assertTrue(server.server().received.stream().skip(before).anyMatch(r -> r.path.equals("/api/post/3") && r.body().contains("\"type\":\"M\"")));
        assertTrue(pageTexts(page).contains("ygnotice"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no error on reloading the post's cafe

        page.findViewById(R.id.postDetailMoreImageView).performClick();
        choose(page, "Delete");
        clickDialogButton(page, android.content.DialogInterface.BUTTON_POSITIVE);
        // Delete finishes the page; the store keeps post 3 and marks it DELETED.
        Await.until(page::isFinishing);
        assertEquals("DELETED", server.server().store.find("posts", "id", "3").get("status").getAsString());

        // Reporting is checked on post 4, since post 3 is now deleted.
        CafeActivity other = openPost(cafe, 4);
        other.findViewById(R.id.postDetailMoreImageView).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        choose(other, "Report");
        clickDialogButton(other, android.content.DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> !server.server().store.where("reports", "postId", "4").isEmpty());
    }

    @Test
    public void aDeletedPostMembersOnlyBoardAndUnknownCafeShowTheirViews() throws Exception {
        signIn("u-mina", "auth-mina");
        CafeListActivity cafe = openCafeList();
        // The post is marked deleted only after the list loaded, so its row is still there, but
        // the page's own load finds it deleted.
        server.server().store.find("posts", "id", "3").addProperty("status", "DELETED");
        ListView rows = rows(cafe);
        // Every row holding post 3 is clicked; next() then takes the first recorded start.
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof PostItemModel && ((PostItemModel) item).getId() == 3) {
                rows.performItemClick(null, i, i - rows.getHeaderViewsCount());
            }
        }
        CafeActivity page = next(cafe, CafeActivity.class);
        Await.until(() -> texts(page.findViewById(R.id.postDetailContentLayout)).contains("Not available"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // yglife is a members-only board and this user has not joined, so the empty view shows its
        // message and the list is hidden.
        CafeApplication.getInstance().startCafe(host, "1003:yglife:cafelist");
        CafeListActivity board = next(host, CafeListActivity.class);
        Await.until(() -> texts(board.findViewById(R.id.emptyView)).contains("Members only"));
        assertEquals(View.GONE, board.findViewById(R.id.listview).getVisibility());

        // A cafe id the store has no cafe for, started directly, makes the list show its not-found
        // view.
        Intent unknown = new Intent().putExtra("cafeId", 999L).putExtra("postListType", "cafe");
        CafeListActivity none = Robolectric.buildActivity(CafeListActivity.class, unknown).setup().get();
        Await.until(() -> none.findViewById(R.id.notFoundCafeViewWrapper).getVisibility() == View.VISIBLE);
    }

    @Test
    public void categoryPickerReturnsTheTappedCategory() throws Exception {
        // Opened with category 1 preselected; the picker is expected to list exactly two
        // categories.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListPickerActivity.class).putExtra("categoryId", 1L);
        CategoryListPickerActivity picker = Robolectric.buildActivity(CategoryListPickerActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View fashion = list.getAdapter().getView(1, null, list);
        // The category click handler is called directly with the second row's layout, and the
        // right title button then returns that category as the result.
        picker.onClickCategory(fashion.findViewById(R.id.categoryLayout));
        picker.findViewById(R.id.title_btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2L, ((CategoryItemModel) shadowOf(picker).getResultIntent().getParcelableExtra("selectedCategory")).getId());
    }

    /** Pulls the list past its top, as the user refreshes. */
    static void pull(View list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Moves from y=10 down to y=400 in 40 px steps over 400 ms, then lifts at y=400, pulling
        // well past the top so that release starts a refresh.
        for (int y = 40; y <= 400; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void returningShowsNewPostsWithTheirCountAndPullingAsksWithTheETag() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(host, "-1:title_fancafe:cafelist:title-btn-disable");
        Await.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The controller is kept, unlike in openCafeList, so the list can be paused and resumed
        // below.
        ActivityController<CafeListActivity> controller = Robolectric.buildActivity(CafeListActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        CafeListActivity list = controller.get();
        Await.until(() -> rows(list).getCount() > 3);
        // A new post inserted after the list loaded, given without an id and with no media.
        JsonObject post = new JsonObject();
        post.addProperty("boardId", 1001);
        post.addProperty("owner", "u-ken");
        post.addProperty("created", 1764950000000L);
        post.addProperty("title", "Encore");
        post.add("medias", new com.google.gson.JsonArray());
        server.server().store.insert("posts", post);
        // A pause and resume, as when returning to the list, makes it look for new posts: the
        // badge shows 1 and the new post comes first.
        controller.pause().resume();
        Await.until(() -> list.findViewById(R.id.new_count_layout).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) list.findViewById(R.id.new_badge)).getText().toString());
        ListView rows = rows(list);
        assertEquals("Encore", ((PostItemModel) rows.getItemAtPosition(rows.getHeaderViewsCount())).getTitle());

        int before = server.server().received.size();
        // Selection 0 plus idling puts the list at its top edge, where a pull starts a refresh.
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(list.findViewById(R.id.listview));
        // Refreshing is already on right after release, and it ends once the reload returns.
        assertTrue(((ExRefreshableListView) list.findViewById(R.id.listview)).isRefreshing());
        Await.until(() -> !((ExRefreshableListView) list.findViewById(R.id.listview)).isRefreshing());
        // The reload of the all-posts list carries If-None-Match, the ETag from the earlier load.
        StandInServer.Req again = server.server().received.stream().skip(before)
                .filter(r -> r.path.equals("/api/10001/posts/all")).findFirst().get();
        assertNotNull(again.header("If-None-Match"));
        // The list still starts with the new post after the conditional reload.
        assertEquals("Encore", ((PostItemModel) rows.getItemAtPosition(rows.getHeaderViewsCount())).getTitle());
    }

    @Test
    public void messageModeShowsTheWritersThreadsAndSlidesToTheNextPost() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CafeApplication.getInstance().startCafe(host, "1001:ygpress:message");
        CafeListActivity list = next(host, CafeListActivity.class);
        Await.until(() -> rows(list).getCount() > 2);
        // Message mode hides the list's bottom bar.
        assertEquals(View.GONE, list.findViewById(R.id.cafePostListBottomLayout).getVisibility());
        CafeActivity page = openPost(list, 4);
        Await.until(() -> pageTexts(page).contains("See you there!"));
        // The page loads comments and replies through a path that ends with the writer's user
        // hash.
        assertTrue(server.server().received.stream().anyMatch(r -> r.path.equals("/api/artist/4/comments_replies/u-mina")));

        // The next-post button slides the same page on to another post.
        page.findViewById(R.id.toNextPostButton).performClick();
        Await.until(() -> pageTexts(page).contains("New single"));
    }

    @Test
    public void seeMoreLoadsOlderComments() throws Exception {
        // Adds 23 comments to post 2 with ids 201 to 223 and alternating owners, each created 1 ms
        // after the one before, so Comment 23 is the newest.
        for (int i = 1; i <= 23; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", 200 + i);
            c.addProperty("postId", 2);
            c.addProperty("owner", i % 2 == 0 ? "u-ken" : "u-mina");
            c.addProperty("text", "Comment " + i);
            c.addProperty("created", 1764911000000L + i);
            server.server().store.insert("comments", c);
        }
        CafeActivity page = openPost(openCafeList(), 2);
        Await.until(() -> pageTexts(page).contains("Comment 23"));
        // The page first shows the newest twenty, Comment 4 to Comment 23 (23 minus 3), and leaves
        // the rest behind See more.
        assertTrue(pageTexts(page).contains("Comment 4"));
        assertTrue(!pageTexts(page).contains("Comment 3"));
        ListView list = ((ExRefreshableListView) page.findViewById(R.id.postDetailListView)).getRefreshableView();
        int row = rowOf(list, "See more");
        // The handler receives the See more row's view, found by its position minus the headers.
        page.onClickSeeMoreComments(list.getAdapter().getView(row - list.getHeaderViewsCount(), null, list));
        // The older Comment 1 to Comment 3 load, and the See more row goes away.
        Await.until(() -> pageTexts(page).contains("Comment 1"));
        assertTrue(!pageTexts(page).contains("See more"));
    }

    @Test
    public void aRowsLikeAndCommentButtonsLikeAndOpenTheCommentScreen() throws Exception {
        signIn("u-ken", "auth-ken");
        CafeListActivity list = openCafeList();
        ListView rows = rows(list);
        // The second row after the headers, which holds post 4 in the seed order.
        int at = rows.getHeaderViewsCount() + 1;
        View row = rows.getAdapter().getView(at, null, rows);
        // The row's like handler adds this user's like, giving post 4 two stored likes.
        list.onLikeClick(row.findViewById(R.id.like_layout));
        Await.until(() -> server.server().store.where("likes", "postId", "4").size() == 2);
        // Index 5 of the row's texts is the first count after board, writer, date, title and text;
        // it was 1 in the first test's row and is now 2.
        Await.until(() -> texts(rows.getAdapter().getView(at, null, rows)).get(5).equals("2"));

        // The comment handler starts the comment write screen with post 4's id in the postId
        // extra.
        list.onCommentClick(rows.getAdapter().getView(at, null, rows).findViewById(R.id.comment_layout));
        Intent comment = shadowOf(list).getNextStartedActivity();
        assertEquals(WriteCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(4L, comment.getLongExtra("postId", 0));

        // a tap on a comment's text under the row opens the post page with that comment
        View text = rows.getAdapter().getView(at, null, rows).findViewById(R.id.comment1).findViewById(R.id.commentItemCommentTextView);
        ((View) text.getParent()).performClick();
        // The tap records a start of the post page that carries the tapped comment in its comment
        // extra.
        Intent toPage = shadowOf(list).peekNextStartedActivity();
        assertEquals("See you there!", ((CommentItemModel) toPage.getParcelableExtra("comment")).getText());
        CafeActivity page = next(list, CafeActivity.class);
        Await.until(() -> pageTexts(page).contains("See you there!"));
    }

    @Test
    public void aNonMemberIsAskedToJoinBeforeLikingOnThePostPage() throws Exception {
        signIn("u-mina", "auth-mina");
        CafeActivity page = openPost(openCafeList(), 3);
        // For a non-member the like only shows the join prompt, and no like is stored.
        page.findViewById(R.id.likeButtonLayout).performClick();
        assertEquals("Join the cafe to do this. Join now?", dialogMessage());
        Dialog join = ShadowDialog.getLatestDialog();
        assertTrue(server.server().store.where("likes", "postId", "3").isEmpty());
        // Joining shows a toast and adds exactly one membership row, after which the next like is
        // stored.
        join.findViewById(R.id.positiveButton).performClick();
        Await.until(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("You joined the cafe."));
        assertEquals(1, server.server().store.where("cafeMembers", "userHash", "u-mina").size());
        page.findViewById(R.id.likeButtonLayout).performClick();
        Await.until(() -> server.server().store.where("likes", "postId", "3").size() == 1);
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() throws Exception {
        // Adds twenty posts with ids 101 to 120, so the list holds 25 together with the five seed
        // posts.
        for (int i = 1; i <= 20; i++) {
            JsonObject post = new JsonObject();
            post.addProperty("id", 100 + i);
            post.addProperty("boardId", 1001);
            post.addProperty("owner", "u-ken");
            post.addProperty("created", 1764960000000L + i);
            post.addProperty("title", "Report " + i);
            post.add("medias", new com.google.gson.JsonArray());
            server.server().store.insert("posts", post);
        }
        CafeListActivity list = openCafeList();
        ListView rows = rows(list);
        // The first page holds twenty posts; scrolling to the last row loads the remaining five,
        // the last of which is seed post 1.
        Await.until(() -> rows.getItemAtPosition(rows.getHeaderViewsCount() + 19) instanceof PostItemModel);
        assertEquals(20, posts(rows));
        rows.setSelection(rows.getCount() - 1);
        Await.until(() -> posts(rows) == 25);
        assertEquals(1L, ((PostItemModel) rows.getItemAtPosition(rows.getHeaderViewsCount() + 24)).getId());
    }
}
