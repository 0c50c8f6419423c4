/*
 * Shared base for the post, comment and reply writing screens. It inflates the common write layout
 * and enables the write button only while the subclass reports the content as both modified and
 * writable. It also asks before discarding modified content on back or menu navigation. Subclasses
 * supply the length limit, the write handler and the isModified and isWritable checks. Each edit
 * of the content field re-runs checkIfWritable through TextCountWatcher. A write click passes the
 * length check in checkValid before handleOnClickWriteButton is called.
 */
package jp.quatenex.cafe.android.activity.post;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.List;

import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.BaseActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.UniqueRequestable;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.view.HardwareKeyCapturingEditText;

public abstract class AbstractWriteActivity extends BaseActivity {

	/** Cafe item to write article */
	protected CafeItemModel cafe;
	/** Layout pivotal */
	protected LinearLayout writeActivityLayout;
	/** Title text view **/
	protected TextView titleTextView;
	/** Content text area **/
	protected HardwareKeyCapturingEditText contentEditText;
	/** 등록 버튼**/
	protected TextView writeButton;
	/** 이미지, 비디오 첨부 버튼 레이아웃 **/
	protected LinearLayout postAttachButtonsLayout;

	/** 마지막으로 전송한 글 타입 (중복 전송을 막기 위함) */
	protected UniqueRequestable lastPostedContent;
	
	/**
	 * Area and item codes sent with the click statistic on every back press.
	 */
	private static final String NCLICK_AREA_CODE_WRT_HDM = "wrt_hdm";
	private static final String NCLICK_ITEM_CODE_BACK = "back";

	// ////////////////////////////////////////////////////////////////////////////////////
	// region Lifecycle Diagrams
	// ////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_write_post);

		contentEditText = (HardwareKeyCapturingEditText) findViewById(R.id.contentEditText);
		writeActivityLayout = (LinearLayout) findViewById(R.id.writeActivityLayout);
		titleTextView = (TextView) findViewById(R.id.writeActivityTitleTextView);
		writeButton = (TextView) findViewById(R.id.writeActivityWriteButton);
		// Starts disabled; the first text change re-evaluates it through TextCountWatcher and
		// checkIfWritable.
		writeButton.setEnabled(false);

		// The launching screen passes the cafe under the "cafe" extra; the field is null when the
		// extra is missing.
		cafe = (CafeItemModel) getIntent().getParcelableExtra("cafe");
		// getContentLengthLimit is called here inside onCreate, so a subclass's answer must not
		// depend on state it sets up after super.onCreate.
		contentEditText.addTextChangedListener(new TextCountWatcher(getContentLengthLimit()));
		
		postAttachButtonsLayout = (LinearLayout)findViewById(R.id.postAttachButtonsLayout);
		
		// Must come after postAttachButtonsLayout is looked up, because initAttachedIcon
		// dereferences it.
		initAttachedIcon();
	}
	
	/**
	 * post에 들어가는 부착파일(이미지,비디오)의 icon를 start up하는 뷰의 visible여부를 초기화.
	 */
	protected void initAttachedIcon(){
		// Comment and reply screens hide the attach buttons and show the bottom margin view
		// instead; every other subclass shows the buttons and hides the margin.
		if( this instanceof WriteCommentActivity || this instanceof WriteReplyActivity ){
			postAttachButtonsLayout.setVisibility(View.GONE);
			View editLayoutBottomMarginView = findViewById(R.id.editLayoutBottomMarginView);
			editLayoutBottomMarginView.setVisibility(View.VISIBLE);
		} else {
			postAttachButtonsLayout.setVisibility(View.VISIBLE);
			View editLayoutBottomMarginView = findViewById(R.id.editLayoutBottomMarginView);
			editLayoutBottomMarginView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public boolean shouldProvideRefreshButton() {
		return false;
	}

	@Override
	public boolean isRefreshable() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// With modified content, the item is reported as handled at once. The screen is left only
		// after the user confirms, by starting the intent for the item id instead of the default
		// handling.
		if (isModified()) {
			new CafeDialog.Builder(this).setTitle(R.string.alert_dialog_title_confirm)
					.setMessage(R.string.b3_alert_dialog_sure_to_abandon_contents)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(getHardMenuKeyIntent(item.getItemId()));
						}
					}).setNegativeButton(R.string.no, null).show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks for the soft keyboard to be hidden when this window next receives focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		// The statistic is sent before the modified check, so it fires whether or not the user
		// goes on to leave.
		NstatFactory.click(NCLICK_AREA_CODE_WRT_HDM, NCLICK_ITEM_CODE_BACK);
		if (isModified()) {
			// The dialog cannot be cancelled, so the user must choose; "no" simply keeps the
			// screen open.
			new CafeDialog.Builder(AbstractWriteActivity.this)
					.setTitle(R.string.alert_dialog_title_confirm)
					.setMessage(R.string.b3_alert_dialog_sure_to_abandon_contents)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onUserExitConfirmed();
						}
					}).setNegativeButton(R.string.no, null).setCancelable(false).show();
		} else {
			onUserExitConfirmed();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// endregion End of Lifecycle Diagrams
	// ////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////
	// region Private Methods
	// ////////////////////////////////////////////////////////////////////////////////////
	protected void checkIfWritable() {
		// Both checks must pass; modified text on a screen whose isWritable returns false keeps
		// the button disabled and unclickable.
		boolean writable = isModified() && isWritable();

		if (writable) {
			writeButton.setEnabled(true);
			writeButton.setClickable(true);
		} else {
			writeButton.setEnabled(false);
			writeButton.setClickable(false);
		}
	}

	/**
	 * Content EditText 에 등록된 글이 존재하는지 확인
	 */
	protected boolean isTextExist() {
		return !NaverCafeStringUtils.isBlank(contentEditText.getText().toString());
	}

	protected boolean isTextLimitUnder () {
		// Equal to the limit still passes: with a limit of 100, 100 characters is accepted and 101
		// is not.
		return contentEditText.getText().length() <= getContentLengthLimit();
	}
	
	/**
	 * 글자수
	 * @return
	 */
	public abstract int getContentLengthLimit();

	/**
	 * 게시물 등록 버튼 클릭 - 핸들러를 별도의 메서드로 위임.
	 * @param view
	 */
	public abstract void handleOnClickWriteButton(View view);

	/**
	 * 글 쓰기가 가능한 상태인지 체크
	 * 
	 * @return
	 */
	protected abstract boolean isWritable();

	/**
	 * 글이 수정되었는지 체크
	 * 
	 * @return
	 */
	protected abstract boolean isModified();

	protected boolean isIncludeEmptySpace(int prevStart) {
		// The base class always answers false; prevStart is ignored here.
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// endregion
	// ////////////////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////////////////////////
	// region grouping methods
	// ////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the first board marked as the default for posting, or null.
	 * 
	 * @param boardModels
	 * @return
	 */
	public BoardModel findDefaultBoard(List<BoardModel> boardModels) {
		// A null list and a list without a default both give null; when several boards are
		// defaults, the first in list order wins.
		if (null != boardModels) {
			for (BoardModel vo : boardModels) {
				if (vo.getConfiguration().isPostDefault()) {
					return vo;
				}
			}
		}
		return null;
	}

	/**
	 * Preprocessing to be made before requesting API.
	 * 
	 * @param content
	 */
	protected void preprocessRequestContent(UniqueRequestable content) {
		// Handle duplicate appUniqueKey of last posted 
		if (null != lastPostedContent) {
			// Each stored request already carries the key it inherited, so every request from this
			// activity after the first reuses the first request's key.
			content.setAppUniqueKey(lastPostedContent.getAppUniqueKey());
		}

		// The request just prepared becomes the source of the key for the next one.
		lastPostedContent = content;
	}

	/**
	 * When the EditText of Writting screen changes, this class will be called.
	 * 
	 * @see TextWatcher
	 */
	protected class TextCountWatcher implements TextWatcher {

		private final int limit;

		public TextCountWatcher(int limit) {
			this.limit = limit;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit re-evaluates the button; the length limit is not checked here but later
			// in checkValid.
			checkIfWritable();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing.
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Do nothing.
		}

	}

	protected boolean checkValid() {
		boolean result = false;
		String inputString = contentEditText.getText().toString();
		int contentLengthLimit = getContentLengthLimit();
		// Over the limit, the limit is formatted into the message and shown as an info dialog, and
		// false is returned. For example, a limit of 100 and 101 characters shows the dialog.
		if (null != inputString && inputString.length() > contentLengthLimit) {
			String msg = MessageFormat.format(getResources()
					.getString(R.string.exceeded_text_count_limit), contentLengthLimit);
			CafeDialogHelper.showInfo(this, msg);
		} else {
			result = true;
		}
		return result;
	}

	public void onClickWriteButton(View view) {
		// Invalid input stops here, and checkValid has already told the user why.
		if (checkValid() == false) {

		} else {
			handleOnClickWriteButton(view);
		}
	}

	protected void showKeyboardDelayed() {
		// A Handler created without a looper posts to the current thread's looper, so this must be
		// called on the UI thread.
		Handler mHandler = new Handler();
		// After 100 ms, shows the keyboard for whichever view has focus at that moment; with no
		// focused view nothing happens.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View focusedView = getCurrentFocus();
				if (null != focusedView) {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 100);
	}

	/**
	 * When user click 'Yes' to exit writing,
	 * this method will be called.
	 * 
	 * Override for response more than 'finish()'.
	 */
	protected void onUserExitConfirmed() {
		// Both exit paths in onBackPressed end here, with or without the confirmation dialog.
		finish();
	}

}

// ////////////////////////////////////////////////////////////////////////////////////
// endregion
// ////////////////////////////////////////////////////////////////////////////////////
