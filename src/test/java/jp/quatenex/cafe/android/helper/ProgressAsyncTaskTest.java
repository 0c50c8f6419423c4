/*
 * Runs a LoadPostsCommand through ProgressAsyncTask for a board with posts, an emptied board and
 * an unknown board. It records the order of the callbacks. run() starts the task, checks that the
 * progress dialog is showing, then pumps the main looper until the first callback lands. It
 * finally checks that the dialog has been dismissed. The expected lists show that the super
 * implementations of onSucceeded and onFailed go on to call onFinally. onException calls onFinally
 * itself.
 */
package jp.quatenex.cafe.android.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.enums.PostFilterType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServerRule;

/**
 * The runner shows its progress dialog, runs the command off the main thread and reports success,
 * failure or the exception on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressAsyncTaskTest {

    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    /** Loads a board's first page as the post list's loading command does; no posts is a failure. */
    private static class LoadPostsCommand extends DefaultExtAsyncCommand {
        /**
         * Set by the test's constructor.
         */
        final long boardId;
        /**
         * Callback names in the order they ran, read by the test after run() returns.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * The thread that ran executeExceptionSafely, compared in onFinally to prove the callbacks
         * run elsewhere.
         */
        Thread worker;
        /**
         * Kept so the test can read the error code after the task ends.
         */
        Exception exception;

        LoadPostsCommand(long boardId) {
            this.boardId = boardId;
        }

        @Override
        public boolean executeExceptionSafely() {
            worker = Thread.currentThread();
            PostListModel page = new PostApiImpl().getPostsByBoardId(10001, boardId, PostFilterType.NEWPOST, null);
            // An empty first page returns false, which routes to onFailed rather than onException.
            return !page.getItems().isEmpty();
        }

        @Override
        public void onSucceeded() {
            calls.add("succeeded");
            super.onSucceeded();
        }

        @Override
        public void onFailed() {
            calls.add("failed");
            super.onFailed();
        }

        @Override
        public void onException(Context context, Exception e, String errorMessage) {
            calls.add("exception");
            exception = e;
            // Unlike the other two outcomes, this override calls onFinally directly to close the
            // sequence.
            onFinally();
        }

        @Override
        public void onFinally() {
            assertTrue(Thread.currentThread() != worker);
            calls.add("finally");
        }
    }

    private static LoadPostsCommand run(long boardId) throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadPostsCommand command = new LoadPostsCommand(boardId);
        new ProgressAsyncTask(activity, command).execute();
        // The dialog must exist and be showing as soon as execute() returns, before any work
        // finishes.
        CafeProgressDialog dialog = (CafeProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The deadline is ten seconds. Each pass sleeps so the worker can progress, then idles the
        // main looper so the posted result runs. The loop stops at the first recorded name, but
        // "finally" is added in that same main-thread pass.
        long end = System.currentTimeMillis() + 10000;
        while (command.calls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // By the time a callback has run, the dialog is gone.
        assertFalse(dialog.isShowing());
        return command;
    }

    @Test
    public void aBoardWithPostsSucceeds() throws InterruptedException {
        assertEquals("[succeeded, finally]", run(1001).calls.toString());
    }

    @Test
    public void aBoardWithoutPostsFails() throws InterruptedException {
        // Removing board 1002's posts makes its page empty, which turns the same request into a
        // failure.
        rule.server().store.remove("posts", "boardId", "1002");
        assertEquals("[failed, finally]", run(1002).calls.toString());
    }

    @Test
    public void anErrorReplyReachesOnException() throws InterruptedException {
        // Board 9999 makes the server send error 40404, which must reach onException as
        // InvalidStatusCodeException.
        LoadPostsCommand command = run(9999);

        assertEquals("[exception, finally]", command.calls.toString());
        assertEquals(40404, ((InvalidStatusCodeException) command.exception).actualCode);
    }
}
