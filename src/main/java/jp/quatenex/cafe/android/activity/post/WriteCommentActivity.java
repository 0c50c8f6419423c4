/*
 * Lets the user write a comment on a post and send it. onCreate reads the post and board ids from
 * the launching intent. The write button runs PostCommentAsyncTask inside a non-revocable
 * ProgressAsyncTask, which builds a WriteCommentRequestModel from the cafe, the post id and the
 * edited text, then sends it through PostApiImpl. On success, the new comment and the names of
 * users whose summon failed are handed on in one of two ways. If PostDetailActivity launched this
 * screen, they go back as the activity result; otherwise they go in a fresh intent that opens the
 * post detail screen. The write button stays disabled from the tap until onFinally runs.
 */
package jp.quatenex.cafe.android.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.WriteCommentRequestModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;

public class WriteCommentActivity extends AbstractWriteActivity {
	private long postId;
	private long boardId;

	/**
	 * Returned by getContentLengthLimit, which is where the base class takes its cap on comment
	 * text.
	 */
	private static final int MAXIMUM_COMMENT_LENGTH = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra yields 0, and that value is sent as the post id by the task.
		postId = getIntent().getLongExtra("postId", 0);
		boardId = getIntent().getLongExtra("boardId", 0);

		titleTextView.setText(getString(R.string.do_comment));
	}

	@Override
	public void handleOnClickWriteButton(View view) {
		// Disabled before the request starts so a second tap cannot send a duplicate comment;
		// onFinally re-enables it after success or failure.
		writeButton.setEnabled(false);

		hideInputMethodIfNeeded();

		ProgressAsyncTask task = new ProgressAsyncTask(this, new PostCommentAsyncTask());
		task.setRevocableTask(false);
		task.execute();
	}

	@Override
	public int getContentLengthLimit() {
		return MAXIMUM_COMMENT_LENGTH;
	}

	@Override
	protected boolean isModified() {
		// Any text at all counts as a change, and isWritable uses the same test, so an empty
		// editor cannot be sent.
		return super.isTextExist();
	}

	@Override
	protected boolean isWritable() {
		return isModified();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without calling super, so this activity adds no menu items of its own.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Runs the network call through executeExceptionSafely and then dispatches to onSucceeded or
	 * onFailed; result carries the created comment between those steps.
	 */
	private class PostCommentAsyncTask extends DefaultExtAsyncCommand {
		CommentItemModel result;
		PostApi postApi;

		@Override
		public boolean executeExceptionSafely() {
			WriteCommentRequestModel content = new WriteCommentRequestModel();
			content.setCafeId(cafe.getId());
			content.setPostId(postId);
			content.setText(contentEditText.getText().toString());

			// Lets the base class adjust the request before it is sent.
			preprocessRequestContent(content);

			postApi = new PostApiImpl();
			result = postApi.writeComment(content);
			// A null or empty model is reported as failure, so onFailed shows the temporary error
			// instead of onSucceeded running.
			return result != null && !result.isEmpty();
		}

		@Override
		public void onSucceeded() {
			// Flagged as newly added before it is passed to the detail screen by either route
			// below.
			result.setNewlyAdded(true);

			// Copies the names of failed summon users into an array in list order; two failed
			// users give an array of their two names.
			int failSize = result.getSummonResult().getFailUsers().size();
			String[] failUserNames = new String[failSize];
			UserModel failUser;
			for (int i = 0, limit = failSize; i < limit; i++ ) {
			    failUser = (UserModel) result.getSummonResult().getFailUsers().get(i);
			    failUserNames[i] = failUser.getName();
			}

			// The "owner" extra names the launching activity. Only when it equals
			// PostDetailActivity does the comment go back through setResult; any other value
			// starts a new detail screen.
			String callerName = getIntent().getStringExtra("owner");
			if (PostDetailActivity.class.getName().equals(callerName)) {
				// The launching intent is reused as the result data, so its original extras travel
				// back along with the new ones.
				getIntent().putExtra("modified", true);
				getIntent().putExtra("comment", (Parcelable) result);
				getIntent().putExtra("failUsers", failUserNames);
				setResult(RESULT_OK, getIntent());

				finish();
			} else {
				try {
					// The class is resolved by name, so OtherAppHelper can substitute its own
					// detail activity when running inside another app.
					Class<?> postDetailActivity = null;
					if (OtherAppHelper.isInOtherApp()) {
						postDetailActivity = Class.forName(OtherAppHelper.getPostDetailActivityName());
					} else {
						postDetailActivity = Class.forName("jp.quatenex.cafe.android.activity.post.PostDetailActivity");
					}

					Intent intent = new Intent(WriteCommentActivity.this, postDetailActivity);

					intent.putExtra("modified", true);
					intent.putExtra("comment", (Parcelable) result);

					// Listing context is copied from the launching intent so the detail screen can
					// be rebuilt; cafeId and postId fall back to 0 when absent.
					intent.putExtra("slideType", getIntent().getStringExtra("slideType"));
					intent.putExtra("cafeId", getIntent().getLongExtra("cafeId", 0));
					intent.putExtra("postId", getIntent().getLongExtra("postId", 0));
					intent.putExtra("failUsers", failUserNames);

					intent.putExtra("cafeName", cafe.getName());
					intent.putExtra("cafeColor", cafe.getAppColorSetType());

					intent.putExtra("name", getIntent().getStringExtra("name"));
					intent.putExtra("userHash", getIntent().getStringExtra("userHash"));

					intent.putExtra("postListType", getIntent().getStringExtra("postListType"));
					intent.putExtra("listModelObjectName", getIntent().getStringExtra("listModelObjectName"));

					if (OtherAppHelper.isInOtherApp()) {
						intent.putExtra("parameters", getIntent().getStringExtra("parameters"));
					}

					// Zero animations are requested both before and after finish, so the switch to
					// the detail screen shows no transition.
					overridePendingTransition(0, 0);
					finish();
					overridePendingTransition(0, 0);
					startActivity(intent);
				} catch (ClassNotFoundException ignore) {
					ignore.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed() {
			AlertHelper.showTemporalError();
			super.onFailed();
		}

		@Override
		public void onFinally() {
			// Runs after success or failure, undoing the disable done in handleOnClickWriteButton.
			writeButton.setEnabled(true);
		}
	}
}
