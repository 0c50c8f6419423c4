/*
 * Lets the user reply to a comment, with the editor pre-filled with a mention of the person being
 * answered. onCreate reads the parent comment id, post id, board id and recipient name from the
 * intent. It then writes "@name " into the editor and remembers that text so unchanged input is
 * not sendable. The write button runs PostReplyAsyncTask in a non-revocable ProgressAsyncTask,
 * which sends a WriteReplyRequestModel through PostApiImpl. On success, the reply and the failed
 * summon names are returned to the caller as the activity result, and the screen finishes.
 */
package jp.quatenex.cafe.android.activity.post;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.post.WriteReplyRequestModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;

public class WriteReplyActivity extends AbstractWriteActivity {
	private long parentCommentId;
	private long postId;
	private long boardId;
	private String recipientName;
	private String initialContent;

	private static final int MAXIMUM_COMMENT_LENGTH = 1000;
	private static final String SUMMON_USER = "@%s ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "id" extra is the comment being replied to, sent as parentCommentId.
		parentCommentId = getIntent().getLongExtra("id", 0);
		postId = getIntent().getLongExtra("postId", 0);
		boardId = getIntent().getLongExtra("boardId", 0);
		recipientName = getIntent().getStringExtra("name");

		titleTextView.setText(getString(R.string.do_comment));
		contentEditText.setText(String.format(SUMMON_USER, recipientName));
		// Puts the caret after the mention so the user types the reply body directly.
		contentEditText.setSelection(contentEditText.getText().length());
		// Snapshot compared in isModified; it must be taken after the mention is inserted.
		initialContent = contentEditText.getText().toString();
	}

	@Override
	public void handleOnClickWriteButton(View view) {
		writeButton.setEnabled(false);

		ProgressAsyncTask task = new ProgressAsyncTask(this, new PostReplyAsyncTask());
		task.setRevocableTask(false);
		task.execute();
	}

	@Override
	public int getContentLengthLimit() {
		return MAXIMUM_COMMENT_LENGTH;
	}

	@Override
	protected boolean isModified() {
		// Text counts as modified only when it exists and differs from the pre-filled mention, so
		// sending just "@alice " is not allowed.
		return super.isTextExist() && contentEditText.getText().toString().equals(initialContent) == false;
	}

	@Override
	protected boolean isWritable() {
		return isModified();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	private class PostReplyAsyncTask extends DefaultExtAsyncCommand {
		ReplyItemModel result;
		PostApi postApi;

		@Override
		public boolean executeExceptionSafely() {
			WriteReplyRequestModel content = new WriteReplyRequestModel();
			content.setCafeId(cafe.getId());
			content.setParentCommentId(parentCommentId);
			content.setPostId(postId);
			content.setText(contentEditText.getText().toString());

			preprocessRequestContent(content);

			postApi = new PostApiImpl();
			result = postApi.writeReply(content);
			// A null or empty model counts as failure and leads to onFailed.
			return result != null && !result.isEmpty();
		}

		@Override
		public void onSucceeded() {
			// Builds the array of failed summon user names in list order, as the comment screen
			// does.
			int failSize = result.getSummonResult().getFailUsers().size();
			String[] failUserNames = new String[failSize];
			UserModel failUser;
			for (int i = 0, limit = failSize; i < limit; i++ ) {
			    failUser = (UserModel) result.getSummonResult().getFailUsers().get(i);
			    failUserNames[i] = failUser.getName();
			}

			// The launching intent carries the reply and failure names back to the caller through
			// setResult.
			getIntent().putExtra("reply", (Parcelable) result);
			getIntent().putExtra("failUsers", failUserNames);
			setResult(RESULT_OK, getIntent());

			finish();
			// The base success handling runs after finish has been requested.
			super.onSucceeded();
		}

		@Override
		public void onFailed() {
			AlertHelper.showTemporalError();
			super.onFailed();
		}

		@Override
		public void onFinally() {
			// Re-enables the button after success or failure.
			writeButton.setEnabled(true);
		}
	}
}
