package jp.quatenex.cafe.android.activity.post;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.activity.BaseActivity;
import jp.quatenex.cafe.android.activity.applink.LinkInAppActivity;
import jp.quatenex.cafe.android.activity.cafe.CafePostListActivity;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapActivity;
import jp.quatenex.cafe.android.api.command.GetBoardsThenStartActivityAsyncTask;
import jp.quatenex.cafe.android.api.model.CafeListWithPostsModel;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.CommentItemModel;
import jp.quatenex.cafe.android.api.model.post.CommentListModel;
import jp.quatenex.cafe.android.api.model.post.NavigablePostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.post.ReplyItemModel;
import jp.quatenex.cafe.android.api.model.post.ReplyListModel;
import jp.quatenex.cafe.android.api.model.post.RespondModel;
import jp.quatenex.cafe.android.api.model.post.WritePostRequestModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.api.task.user.UserPostApiImpl;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.enums.BoardActivityType;
import jp.quatenex.cafe.android.enums.BoardListPickerMode;
import jp.quatenex.cafe.android.enums.BoardPublicType;
import jp.quatenex.cafe.android.enums.CafeObjectStatus;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.CountType;
import jp.quatenex.cafe.android.enums.ErrorCodes;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.enums.MessageBoardType;
import jp.quatenex.cafe.android.enums.PostDetailViewItemTypes;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.CafeJoinHelper;
import jp.quatenex.cafe.android.helper.CafeListWithPostsHelper;
import jp.quatenex.cafe.android.helper.HandyAsyncTask;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.JapaneseStringUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.MapUtils;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.cafe.android.video.VideoAsyncTask;
import jp.quatenex.cafe.android.view.adapter.PostDetailAdapter;
import jp.quatenex.common.android.image.BackgroundImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.common.android.widget.ExRefreshableListView;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

/**
 * Registers itself with OtherAppHelper in onCreate and unregisters in onDestroy; its only listener
 * callback, onGetCafeInfo, re-evaluates whether the more icon is shown.
 */
public class PostDetailActivity extends BaseActivity implements OtherAppHelper.OnOtherAppInfoChangeListener
{

	/**
	 * Click-tracking codes: each NstatFactory.click call sends one NCLICK_AREA_CODE_* constant
	 * together with one item code, and the refresh path also sends the same pair to
	 * EventCollector.
	 */
	private static final String NCLICK_AREA_CODE_PST_HDM = "pst_hdm";
	private static final String NCLICK_ITEM_CODE_TOP = "top";
	private static final String NCLICK_ITEM_CODE_CAFETITLE = "cafetitle";
	private static final String NCLICK_ITEM_CODE_BACK = "back";
	private static final String NCLICK_ITEM_CODE_POSTFORWARD = "postforward";
	private static final String NCLICK_ITEM_CODE_POSTBACK = "postback";
	private static final String NCLICK_ITEM_CODE_COMMENTITEM = "commentitem";
	private static final String NCLICK_ITEM_CODE_USERTHUMB = "userthumb";
	private final static String NCLICK_ITEM_CODE_BOARD_NAME = "boardname";
	private static final String NCLICK_AREA_CODE_PST_MAI = "pst_mai";
	private static final String NCLICK_ITEM_CODE_BODYVIDEO = "bodyvideo";
	private static final String NCLICK_ITEM_CODE_BODYIMAGE = "bodyimage";
	private static final String NCLICK_ITEM_CODE_BODYSPOT = "bodyspot";
	private static final String NCLICK_ITEM_CODE_COMMENT = "comment";
	private static final String NCLICK_ITEM_CODE_LIKE = "like";
	private static final String NCLICK_ITEM_CODE_REFRESH = "refresh";
	private static final String NCLICK_ITEM_CODE_MOTHERCMTVIEWMORE = "mothercmtviewmore";
	private static final String NCLICK_ITEM_CODE_COMMENTUSER = "commentuser";
	private static final String NCLICK_ITEM_CODE_BABYCMTVIEWMORE = "babycmtviewmore";
	private static final String NCLICK_AREA_CODE_PST_FOT = "pst_fot";
	private static final String NCLICK_ITEM_CODE_COPYADDRESS = "copyaddress";
	private static final String NCLICK_ITEM_CODE_MOVE = "move";
	private static final String NCLICK_ITEM_CODE_EDIT = "edit";
	private static final String NCLICK_ITEM_CODE_REMOVE = "remove";
	private static final String NCLICK_ITEM_CODE_REPORT = "report";
	private static final String NCLICK_AREA_CODE_PST_FDB = "pst_fdb";
	private static final String NCLICK_ITEM_CODE_LIKEUSERITEM = "likeuseritem";
	private static final String NCLICK_AREA_CODE_PST_TTB = "pst_ttb";
	private static final String NCLICK_ITEM_CODE_COPYTEXT = "copytext";
	private static final String NCLICK_ITEM_CODE_REMOVEACOMMENT = "removeacomment";
	private static final String NCLICK_ITEM_CODE_FACEBOOK = "facebook";
	private static final String NCLICK_ITEM_CODE_TWITTER = "twitter";

	private static final int BASE_LIST_INDEX = 1;
	/**
	 * Request codes for startActivityForResult, handled in onActivityResult. WRITE_A_REPLY and
	 * WRITE_A_REPLY_MESSAGE share one branch, which differs only in whether the scroll target is
	 * searched among the message threads.
	 */
	private static final int CALL_ACTIVITY_PICK_BOARD = 1024;
	private static final int CALL_ACTIVITY_WRITE_A_COMMENT = 1;
	private static final int CALL_ACTIVITY_WRITE_A_REPLY = 2;
	private static final int CALL_ACTIVITY_MODIFY_POST = 3;
	private static final int CALL_ACTIVITY_WRITE_A_REPLY_MESSAGE = 4;
	private TextView commentCountTextView;
	private TextView likeCountTextView;
	/**
	 * Each task field below holds the last started fetch of one kind. Request methods start a new
	 * one only when the field is null or its status is FINISHED, and stopAsyncTasks cancels and
	 * nulls all six.
	 */
	private ProgressAsyncTask getCurrentCafeByUrlTask;
	private FrameLayout likeButtonLayout;
	private AsyncTask<Void, Void, Boolean> getCurrentPostTask;
	private ProgressAsyncTask getCurrentCafeTask;
	private ProgressAsyncTask getCommentsTask;
	private ProgressAsyncTask getRepliesTask;
	private ProgressAsyncTask getMessageThreadTask;
	private ImageView likeStatusImageView;
	private FrameLayout commentButtonLayout;
	private RelativeLayout titleLayout;
	private TextView titleTextView;
	private ListView listView;
	private ExRefreshableListView refreshView;
	private ImageButton toPreviousPostButton;
	private ImageButton toNextPostButton;
	private LinearLayout navigationButtonLayout;
	private FrameLayout contentLayout;
	private ImageView moreImageView;
	private ProgressBar loadingProgressBar;

	/**
	 * Central post state, replaced by prev/next navigation, by each successful GetCurrentPostTask
	 * and by the edit and move results; it and currentCafe are the only fields saved across
	 * instance-state recreation.
	 */
	private PostItemModel currentPost;
	/**
	 * Either the cafe embedded in the post's board or a full cafe from the cafe API;
	 * currentCafeFromCafeApi records which, and onResultSuccess overwrites it with the board's
	 * cafe only when it did not come from the API.
	 */
	private CafeItemModel currentCafe;
	/**
	 * Last response of the slide endpoint; onClickNextPost and onClickPreviousPost read the
	 * neighbouring posts and their notification types from it.
	 */
	private NavigablePostItemModel navigable;
	private PostDetailAdapter listViewAdapter;
	private View errorLayout;
	private CafePostListType postListType;

	private Dialog modalProgressDialog;
	/**
	 * Id used for every post fetch; 0 (no postId extra) makes GetCurrentPostTask skip the request
	 * and report that there is no post.
	 */
	private long currentPostId;
	private String listModelObjectName;
	/**
	 * Passed unchanged to the NOTIFICATION slide request; it defaults to a space when the intent
	 * has no notificationType extra and is replaced from navigable when paging.
	 */
	private char notificationType;
	private SlideType slideType;
	/**
	 * Neighbour cursors copied from the last successful fetch; checkNavigable disables the
	 * previous or next button whenever the matching value is 0.
	 */
	private long previousItemId = 0;
	private long nextItemId = 0;
	private int cafeColor;
	private String cafeName;
	private boolean currentCafeFromCafeApi;
	private BackgroundImageDownloader imageBackgroundDownloader;
	/**
	 * Id threshold for the new mark: any comment, reply or message with a greater id is flagged as
	 * newly added. It starts at -1 and advances to the post's latest comment after each successful
	 * load, so a later refresh flags only what arrived since.
	 */
	private long highlightRespondId = -1;
	private BeanContainer container;
	/**
	 * Comment from the intent to scroll to after the first load; resetScrollInfo clears it
	 * together with the matching intent extra.
	 */
	private RespondModel selectedComment;
	/**
	 * Role flags that decide which menu items appear and whether a comment may be deleted.
	 * isWriter follows the post owner; the other two follow the loaded cafe and are cleared by
	 * resetPrevileges outside BOARD and SUBETE slides.
	 */
	private boolean isWriter = false;
	private boolean isCafeOwner = false;
	private boolean isCafeManager = false;
	/**
	 * Set when the more icon is tapped before the cafe is loaded; both cafe task callbacks open
	 * the menu if it is set and then clear it.
	 */
	private boolean isMoreButtonPressed = false;
	private long cafeId;
	private String cafeUrl;
	private String boardName;
	private String writerUserHash;
	/**
	 * Title text for the POSTED_POST, COMMENTED_POST and LIKED_POST slide types, taken from the
	 * name extra.
	 */
	private String tsukutamonoKeyName;
	/**
	 * Not assigned in this class, so it keeps the default 0 and setSelectionWithDefaultOffset puts
	 * the chosen row flush with the list top.
	 */
	private int defaultScrollAnchorOffset;
	/**
	 * True from the start of a pull-to-refresh until the post fetch reports back. While it is set,
	 * comment, like and see-more taps are ignored and the fetch re-flags new comments.
	 */
	private boolean isInHeaderRefresh = false;
	/**
	 * Set by onLoginSucceeded so the following refresh does not try to keep the scroll position;
	 * onRefresh clears it once it has started the fetch.
	 */
	private boolean isRefreshByLogin = false;
	/**
	 * SIMPLE or FULL view of the writer's message threads. It chooses which thread request is
	 * made, is switched by the thread callbacks and is reset to SIMPLE on navigation.
	 */
	private MessageBoardType messageBoardType = MessageBoardType.SIMPLE;
	/**
	 * Re-entry guard for onRefresh, cleared in GetCurrentPostTask.onResult.
	 */
	private boolean isOnRefresh = false;

	/**
	 * Protected, so subclasses can send the board-name tap to another screen; the default opens
	 * the cafe post list for the given board and passes currentCafe even while it is still null.
	 */
	protected Intent createOnClickBoardNameIntent(BoardModel currentBoard)
	{
		Intent intent = new Intent(this, CafePostListActivity.class);
		intent.putExtra("cafe", (Parcelable) currentCafe);
		intent.putExtra("selectedBoard", (Parcelable) currentBoard);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_post_detail);

		ViewGroup vgTitle = (ViewGroup) findViewById(R.id.title_description);
		View custom = getTitleDescriptionView();
		// Either the container or the custom view may be absent; a subclass returning null from
		// getTitleDescriptionView simply adds nothing.
		if (vgTitle != null && custom != null)
		{
			vgTitle.addView(custom);
		}

		// Order matters: initData must run before initView because the adapter is built from
		// slideType and postListType read there, and initView must run before
		// initViewOfCurrentPost, which refreshes the list initView created.
		initDialog();
		initData();
		initView();
		OtherAppHelper.registerListener(this);
		// With a cafe url, the post view is built only after GetCurrentCafeByUrlTask returns. Its
		// callback calls initViewOfCurrentPost on success and failure alike, and on success has
		// already filled cafeId, cafeName and cafeColor for the title and the fetch.
		if (!NaverCafeStringUtils.isBlank(cafeUrl))
		{
			requestGetCurrentCafeByUrlTask();
		}
		else
		{
			initViewOfCurrentPost(currentPostId);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the post and the cafe are saved; everything else is rebuilt from the intent extras
		// by initData on recreation.
		outState.putParcelable("post", currentPost);
		outState.putParcelable("cafe", currentCafe);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Runs after onCreate, so these values replace the post and cafe that initData read from
		// the intent, after the first fetch has already been started.
		currentPost = savedInstanceState.getParcelable("post");
		currentCafe = savedInstanceState.getParcelable("cafe");

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Default title content, inflated without a parent; onCreate adds it to the title_description
	 * container.
	 */
	protected View getTitleDescriptionView()
	{
		LayoutInflater inflater = getLayoutInflater();

		return inflater.inflate(R.layout.screen_post_detail_default_title, null);
	}

	private void initDialog()
	{
		// Cancelling the modal progress finishes the screen. The dialog is shown only while a
		// first load runs with no post to draw, so cancelling means leaving the empty screen.
		modalProgressDialog = new CafeProgressDialog(this);
		modalProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!isFinishing()) {
					finish();
				}
			}
		});
	}

	private void initData()
	{
		// Missing extras fall back to 0 for postId, cafeId and cafeColor and to a space for
		// notificationType. currentPost is non-null only when the caller passed the whole post,
		// which lets the screen draw before any fetch.
		container = BeanContainerImpl.instance();
		listModelObjectName = getIntent().getStringExtra("listModelObjectName");
		slideType = SlideType.fromCode(getIntent().getStringExtra("slideType"));
		writerUserHash = getIntent().getStringExtra("userHash");
		notificationType = getIntent().getCharExtra("notificationType", ' ');
		currentPostId = getIntent().getLongExtra("postId", 0);
		selectedComment = getIntent().getParcelableExtra("comment");
		postListType = CafePostListType.fromType(getIntent().getStringExtra("postListType"));
		currentPost = getIntent().getParcelableExtra("post");
		cafeId = getIntent().getLongExtra("cafeId", 0);
		boardName = getIntent().getStringExtra("boardName");
		cafeName = getIntent().getStringExtra("cafeName");
		cafeColor = getIntent().getIntExtra("cafeColor", 0);
		tsukutamonoKeyName = getIntent().getStringExtra("name");
		cafeUrl = getIntent().getStringExtra("cafeUrl");
	}

	private void initView()
	{
		refreshView = (ExRefreshableListView) findViewById(R.id.postDetailListView);
		listView = refreshView.getRefreshableView();
		listViewAdapter = new PostDetailAdapter(this, slideType, postListType);
		// A pull-to-refresh disables both navigation buttons and cancels every running fetch
		// before refreshing; checkNavigable re-enables the buttons once the post is redrawn.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_REFRESH);
				isInHeaderRefresh = true;
				toNextPostButton.setEnabled(false);
				toPreviousPostButton.setEnabled(false);
				stopAsyncTasks();
				onlistViewRefresh();
			}
		});
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new ListItemClickListener());
		listView.setOnItemLongClickListener(new ListItemLongClickListener());
		// Non-selectable spacer footer with no data. Because a footer is added,
		// listView.getAdapter() returns a wrapper whose count includes it.
		listView.addFooterView(getLayoutInflater().inflate(R.layout.list_item_header_common_empty_space, listView, false), null, false);

		// The shared large-image listener keeps this activity as its context. releaseBitmap sets
		// it to null and restoreBitmap sets it back, so it follows the pause/resume cycle.
		container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class).setCurrentContext(this);
	}
	private void onlistViewRefresh()
	{
		onRefresh();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Coming back from video playback started inside the other app: the flag is cleared first
		// so the broadcast is sent once, and setPackage limits delivery to receivers in this app.
		if (OtherAppHelper.isInOtherApp() && OtherAppHelper.isVideoPlay())
		{
			OtherAppHelper.setVideoPlay(false);
			Intent intent = new Intent();
			intent.setAction("jp.quatenex.cafe.android.VIDEO_PLAY_END").setPackage(getPackageName());
			this.sendBroadcast(intent);
		}
		// Reloads the bitmaps that onPause released.
		restoreBitmap();
	}

	@Override
	public void onDestroy()
	{
		// Unregisters before cancelling tasks so no cafe-info callback reaches a destroyed screen;
		// the progress dialog is dismissed so its window does not outlive the activity.
		OtherAppHelper.unregisterListener(this);
		stopAsyncTasks();
		if (modalProgressDialog != null && modalProgressDialog.isShowing())
		{
			modalProgressDialog.dismiss();
			modalProgressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// setResult and updateListCache run before super.onBackPressed, which finishes the screen,
		// so the caller receives RESULT_OK and a list model already holding the edited post.
		NstatFactory.click(NCLICK_AREA_CODE_PST_HDM, NCLICK_ITEM_CODE_BACK);
		setResult(RESULT_OK);
		updateListCache();
		super.onBackPressed();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Drops any pending selection message so setSelectionFromTop is not run against a paused
		// list.
		releaseBitmap();
		listViewSelectionHandler.removeMessages(0);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onRefresh()
	{
		// Reached from pull-to-refresh through onlistViewRefresh and from DeleteReplyItemTask.
		// super is called first, then a second call is dropped while a refresh or a post fetch is
		// still RUNNING.
		super.onRefresh();
		if ( isOnRefresh ||
				(getCurrentPostTask != null && getCurrentPostTask.getStatus().equals(AsyncTask.Status.RUNNING) ))
		{
			// For quick touch
			return;
		}
		isOnRefresh = true;

		EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
				new CafeEvent(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_REFRESH));

		// A pull-to-refresh starts again from the top and forgets any comment the screen was
		// opened to show.
		if ( isInHeaderRefresh )
		{
			resetScrollInfo();
		}

		// Drops the cafe and role state, except on BOARD and SUBETE slides, so that
		// requestGetCurrentCafeTask below reloads them.
		resetPrevileges();

		boolean rememberScrollPosition = false;

		// Only a refresh that is neither a pull-down nor login-triggered keeps its place and shows
		// the small loading bar. For example, with row 5 first on screen the fetch carries 5 and
		// the first child's top pixel, and restores both with setSelectionFromTop.
		if (!isInHeaderRefresh && !isRefreshByLogin)
		{

			int currentPosition = 0;
			if ( listView != null)
				currentPosition = listView.getFirstVisiblePosition();

			if (loadingProgressBar != null && !loadingProgressBar.isShown())
				loadingProgressBar.setVisibility(View.VISIBLE);

			if ( currentPosition > 0)
			{
				rememberScrollPosition = true;
			}
		}

		// Raises the new-mark threshold to the latest known comment before fetching, so only
		// comments added since are flagged.
		updateHighlightRespondId();

		requestGetCurrentCafeTask();
		// refresh=true makes the fetch start from the first loaded comment's cursor and re-flag
		// new comments.
		requestGetCurrentPostTask(rememberScrollPosition, true);
		isRefreshByLogin = false;
	}

	@Override
	public void onLoginSucceeded() {
		// Set before the base handler runs, so it is already true if that handler leads into
		// onRefresh; onRefresh clears it at its end.
		isRefreshByLogin = true;
		super.onLoginSucceeded();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. scrollTo stays -1 for the write and board-pick cases, whose
		// own fetches handle the scrolling.
		if (RESULT_OK == resultCode)
		{
			int scrollTo = -1;
			switch (requestCode)
			{
			case CALL_ACTIVITY_WRITE_A_COMMENT: {
				// Reloads the post and scrolls to the new comment by id. The request method always
				// returns true, so the loading bar is always shown.
				if (requestGetCurrentPostTaskWithTargetReplyID((CommentItemModel) data.getParcelableExtra("comment"), true, false))
				{
					showProgressBar();
				}
				break;
			}
			case CALL_ACTIVITY_WRITE_A_REPLY: // fall through
			case CALL_ACTIVITY_WRITE_A_REPLY_MESSAGE: {
				// Same as a comment, but the target is the new reply; when the reply came from a
				// message thread, the scroll target is searched among the writer's threads.
				if (requestGetCurrentPostTaskWithTargetReplyID((ReplyItemModel) data.getParcelableExtra("reply"), true, requestCode == CALL_ACTIVITY_WRITE_A_REPLY_MESSAGE))
				{
					showProgressBar();
				}
				break;
			}
			case CALL_ACTIVITY_PICK_BOARD: {
				// Moves the post by resubmitting it unchanged except for the picked board;
				// ModifyArticleAsyncTask rebuilds the view on success.
				BoardModel pickedBoard = data.getParcelableExtra("selectedBoard");
				WritePostRequestModel content = WritePostRequestModel.fromPostItemModel(currentPost, pickedBoard, currentCafe);

				ProgressAsyncTask progressTask = new ProgressAsyncTask(this, new ModifyArticleAsyncTask(currentPostId, content), false);
				progressTask.execute();
				break;
			}
			case CALL_ACTIVITY_MODIFY_POST: {
				// The edit screen received a copy without comments or message threads. So like
				// users, comments and, in other-app mode, threads are copied back from the current
				// post, and the comments are re-flagged against highlightRespondId.
				PostItemModel result = data.getParcelableExtra("post");
				if (result != null)
				{
					if (currentPost != null)
					{
						result.setLikeUsers(currentPost.getLikeUsers());
						if (OtherAppHelper.isInOtherApp())
						{
							result.setWriterCommentThreads(currentPost.getWriterCommentThreads());
						}
						checkNewlyAddedComments(this.highlightRespondId, currentPost.getComments());
						result.setComments(currentPost.getComments());
					}

					// A board change rebuilds the whole view and refetches; otherwise the adapter
					// is refreshed in place with the edited content.
					if (!result.getBoard().equals(currentPost.getBoard()))
					{
						currentPost = result;
						initViewOfCurrentPost(currentPost.getId());
					}
					else
					{
						currentPost = result;
						listViewAdapter.setContent(currentPost);
						if (OtherAppHelper.isInOtherApp() && CafePostListType.MESSAGE.equals(postListType))
						{
							listViewAdapter.setWriterCommentThreads(currentPost.getWriterCommentThreads(), messageBoardType);
						}

						listViewAdapter.notifyDataSetChanged();
					}
					scrollTo = 0;
				}
				break;
			}
			// Any other request code that returns RESULT_OK scrolls to the top.
			default: {

				scrollTo = 0;
				break;
			}
			}
			// Posted so the selection applies after the list has laid out the new data.
			if (-1 != scrollTo)
			{
				final int finalNewScrollPosParam = scrollTo;
				listView.clearFocus();
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(finalNewScrollPosParam);
					}
				});
			}
			// Shows the failed-summon dialog if the returned data carries failUsers;
			// checkIfSummonFailed removes that extra once shown.
			checkIfSummonFailed(data);
		}
	}

	private void updateHighlightRespondId() {

		// Keeps the old threshold when the post has no latest comment or only an empty one.
		if (currentPost != null && currentPost.getLatestComment() != null && !currentPost.getLatestComment().isEmpty())
		{

			highlightRespondId = currentPost.getLatestComment().getId();
		}
	}

	public void onClickAttachedImageView(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_BODYIMAGE);

		// The tapped view's tag must be an Integer index into the post's media list; the full list
		// and the index go to the image screen.
		int index = (Integer) view.getTag();
		Intent intent = new Intent(this, PostDetailImageEndActivity.class);
		intent.putExtra("id", index);
		intent.putParcelableArrayListExtra("media", currentPost.getMediaList());
		startActivity(intent);
	}

	public void onClickAttachedVideoView(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_BODYVIDEO);

		int index = (Integer) view.getTag();
		// Same tag contract as for images; the cafe id, post id and media item go to
		// VideoAsyncTask, which runs behind a progress wrapper.
		MediaModel media = currentPost.getMediaList().get(index);
		long cafeId = currentPost.getBoard().getCafe().getId();
		long postId = currentPost.getId();
		ProgressAsyncTask asyncTask = new ProgressAsyncTask(this, new VideoAsyncTask(this, cafeId, postId, media));
		asyncTask.execute();
	}

	public void onClickBoardNameTextView(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_BOARD_NAME);

		// Does nothing until both the post and its board are known.
		BoardModel currentBoard = null;
		if (currentPost != null)
		{
			currentBoard = currentPost.getBoard();
		}

		if (currentBoard != null)
		{
			Intent intent = createOnClickBoardNameIntent(currentBoard);
			startActivity(intent);
		}

	}

	public void onClickCafeNameLayout(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_CAFETITLE);
		Intent intent = new Intent(this, CafePostListActivity.class);

		// Prefers the loaded cafe and falls back to the post's board cafe only while currentCafe
		// is null; if both are missing, a null cafe extra is sent.
		if (currentPost != null && currentCafe == null)
		{
			intent.putExtra("cafe", (Parcelable) currentPost.getBoard().getCafe());
		}
		else
		{
			intent.putExtra("cafe", (Parcelable) currentCafe);
		}
		startActivity(intent);
	}

	public void onClickCafeTopBar(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_TTB, NCLICK_ITEM_CODE_TOP);
		listView.setSelection(0);
	}

	public void onClickCommentButton(View view)
	{
		if (isInHeaderRefresh)
		{
			return;
		}
		// Made unclickable at once to swallow a quick second tap; the login and post branches
		// below restore it.
		commentButtonLayout.setClickable(false);
		NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_COMMENT);

		if (isErrorDisplaying())
		{
			commentButtonLayout.setClickable(true);
			return;
		}

		// With no logged-in user hash, shows the dialog registered under id 1011 instead of the
		// compose screen.
		if (LoginFacade.getUserHash() == null)
		{
			onCreateDialog(1011).show();
			commentButtonLayout.setClickable(true);
		}
		else if (currentPost != null)
		{
			commentButtonLayout.setClickable(true);

			// When the join check returns true, the compose screen is not opened.
			if (CafeJoinHelper.checkJoinRequired(this, currentPost))
			{
				return;
			}

			// The owner extra names this class; the result comes back under
			// CALL_ACTIVITY_WRITE_A_COMMENT with the new comment.
			Intent intent = new Intent(this, WriteCommentActivity.class);
			intent.putExtra("cafe", (Parcelable) currentCafe);
			intent.putExtra("owner", PostDetailActivity.class.getName());
			intent.putExtra("postId", currentPost.getId());
			intent.putExtra("boardId", currentPost.getBoard().getId());
			startActivityForResult(intent, CALL_ACTIVITY_WRITE_A_COMMENT);
		}
	}

	public void onClickLikeButton(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_LIKE);

		// Stays unclickable until a branch below or the like/unlike task callback re-enables it.
		likeButtonLayout.setClickable(false);

		if (isErrorDisplaying())
		{
			return;
		}

		if (isInHeaderRefresh)
		{
			return;
		}

		if (LoginFacade.getUserHash() == null)
		{
			likeButtonLayout.setClickable(true);
			onCreateDialog(1011).show();
		}
		else if (currentPost != null)
		{
			likeButtonLayout.setClickable(true);
			if (CafeJoinHelper.checkJoinRequired(this, currentPost))
			{
				return;
			}

			// Toggles the like: an unliked post gets DoLikeTask and a liked one DoUnlikeTask. Both
			// update the counts locally instead of refetching.
			if (!currentPost.isLiked())
			{
				doLike();
			}
			else
			{
				ProgressAsyncTask asyncTask = new ProgressAsyncTask(this, new DoUnlikeTask(currentPost.getId()));
				asyncTask.execute();
			}
		}
	}

	public void onClickLikeUsersWrapLayout(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_FDB, NCLICK_ITEM_CODE_LIKEUSERITEM);
		// Needs a loaded post; passes its id, cafe id, like count and colour set type.
		Intent intent = new Intent(this, LikeUserActivity.class);
		intent.putExtra("id", currentPost.getId());
		intent.putExtra("cafeId", currentPost.getBoard().getCafe().getId());
		intent.putExtra("count", currentPost.getLikeCount());
		intent.putExtra("appColorSetType", currentPost.getBoard().getCafe().getAppColorSetType());
		startActivity(intent);
	}

	public void onClickLocationText(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_BODYSPOT);

		Intent mapIntent = new Intent(this, SpotMapActivity.class);
		mapIntent.putExtra("location", (Parcelable) currentPost.getLocation());
		startActivity(mapIntent);
	}

	public void onClickMessageReload(View view)
	{
		// Reloads the writer's threads in the current mode, only when a post and a writer hash
		// exist and no thread fetch is running. FULL mode restarts from the first thread's id with
		// isMoreRequest false.
		if (currentPost != null && writerUserHash != null && (getMessageThreadTask == null || AsyncTask.Status.FINISHED.equals(getMessageThreadTask.getStatus())))
		{
			HandyAsyncCommand cmd;
			if (MessageBoardType.SIMPLE.equals(messageBoardType))
			{
				cmd = new GetSimpleMessageThreadsTask(currentPost.getId(), writerUserHash, highlightRespondId);
			}
			else
			{
				long messageCursor = 0;
				if (currentPost != null && currentPost.getWriterCommentThreads().size() > 0)
				{
					messageCursor = currentPost.getWriterCommentThreads().get(0).getId();
				}
				cmd = new GetFullMessageThreadsTask(currentPost.getId(), writerUserHash, messageCursor, false, highlightRespondId);
			}
			getMessageThreadTask = new ProgressAsyncTask(this, cmd);
			getMessageThreadTask.execute();
		}
	}

	public void onClickMessageSeeAll(View view)
	{
		// Switches mode: from SIMPLE it loads the full list from cursor 0, from FULL it goes back
		// to the simple list. highlightRespondId 0 makes the callbacks skip the new-mark step.
		if (currentPost != null && writerUserHash != null && currentPost.getWriterCommentThreads().size() != 0 && (getMessageThreadTask == null || AsyncTask.Status.FINISHED.equals(getMessageThreadTask.getStatus())))
		{
			if (messageBoardType == MessageBoardType.SIMPLE)
			{
				getMessageThreadTask = new ProgressAsyncTask(this, new GetFullMessageThreadsTask(currentPost.getId(), writerUserHash, 0, false, 0));
			}
			else
			{
				getMessageThreadTask = new ProgressAsyncTask(this, new GetSimpleMessageThreadsTask(currentPost.getId(), writerUserHash, 0));
			}
			getMessageThreadTask.execute();
		}
	}

	public void onClickMoreImageView(View view)
	{
		// The menu is blocked while the error layout is visible. Without a cafe, the cafe is
		// fetched and GetCurrentCafeTask opens the menu through isMoreButtonPressed.
		if (isErrorDisplaying() )
		{
			return;
		}
		if (currentCafe != null)
		{
			showMoreContextMenu();
		}
		else
		{
			if (requestGetCurrentCafeTask())
			{
				showProgressBar();
				isMoreButtonPressed = true;
			}
		}
	}

	/**
	 * Returns whether a fetch was started: false when there is no post or a cafe fetch is still
	 * running. The cafe id comes from the post's board.
	 */
	private boolean requestGetCurrentCafeTask()
	{
		boolean request = false;

		if (currentPost != null && (getCurrentCafeTask == null || getCurrentCafeTask.getStatus() == AsyncTask.Status.FINISHED))
		{
			getCurrentCafeTask = new ProgressAsyncTask(this, new GetCurrentCafeTask(currentPost.getBoard().getCafe().getId()), true);
			getCurrentCafeTask.execute();
			request = true;
		}

		return request;
	}

	/**
	 * Starts only for a non-blank cafeUrl when no lookup is already running.
	 */
	private void requestGetCurrentCafeByUrlTask()
	{
		if (!NaverCafeStringUtils.isBlank(cafeUrl) && (getCurrentCafeByUrlTask == null || getCurrentCafeByUrlTask.getStatus() == AsyncTask.Status.FINISHED))
		{
			getCurrentCafeByUrlTask = new ProgressAsyncTask(this, new GetCurrentCafeByUrlTask(cafeUrl), true);
			getCurrentCafeByUrlTask.execute();
		}
	}

	public void onClickNextPost(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_TTB, NCLICK_ITEM_CODE_POSTFORWARD);

		// Replaces the post with its neighbour from the last slide response. A neighbour whose
		// board cafe id is 0 borrows the current item's cafe, and the neighbour's notification
		// type is used for its fetch.
		if (navigable != null)
		{
			currentPost = navigable.getNextItem();
			if (currentPost.getBoard().getCafe().getId() == 0)
			{
				currentPost.getBoard().setCafe(navigable.getItem().getBoard().getCafe());
			}
			notificationType = navigable.getNextNotificationType().getTypeParam();
			navigateToAdjacent();
		}
	}

	public void onClickPreviousPost(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_TTB, NCLICK_ITEM_CODE_POSTBACK);

		// Mirror of onClickNextPost, using the previous neighbour.
		if (navigable != null)
		{
			currentPost = navigable.getPrevItem();
			if (currentPost.getBoard().getCafe().getId() == 0)
			{
				currentPost.getBoard().setCafe(navigable.getItem().getBoard().getCafe());
			}
			notificationType = navigable.getPrevNotificationType().getTypeParam();
			navigateToAdjacent();
		}
	}

	/**
	 * Resets every per-post field: cursors, threshold, cafe url, message mode, comments, images,
	 * roles and scroll. It cancels the previous post's fetches, draws the neighbour's cached data
	 * at once, then fetches it afresh with refresh=false, so comments load from cursor 0.
	 */
	private void navigateToAdjacent()
	{
		if (currentPost != null)
		{
			currentPostId = currentPost.getId();
			previousItemId = 0;
			nextItemId = 0;
			highlightRespondId = -1;
			cafeUrl = "";
			messageBoardType = MessageBoardType.SIMPLE;
			listViewAdapter.setMoreCommentEnabled(false);
			listViewAdapter.removeComments();
			stopAsyncTasks();
			releaseBitmap();
			drawCurrentPost();
			listViewAdapter.showEndlessFooterView();
			listViewAdapter.notifyDataSetChanged();
			resetPrevileges();
			resetScrollInfo();
			requestGetCurrentCafeTask();
			requestGetCurrentPostTask(false, false);
		}
	}

	/**
	 * Id of comments[0], or 0 when none are loaded. Comments are kept oldest first because
	 * GetCommentsTask inserts each new page at the front, so this is the oldest loaded comment.
	 */
	long getFirstCommentCursor()
	{
		long commentCursor = 0;
		if (currentPost != null
				&& currentPost.getComments().size() > 0 && currentPost.getComments().get(0) != null)
		{
			commentCursor = currentPost.getComments().get(0).getId();
		}

		return commentCursor;
	}
	public void onClickSeeMoreComments(View view)
	{
		// The tag is a map built for the see-more row. "item" holds the row type code; for reply
		// rows, "position", "nextCursor" and "parentComment" are also read, and absent keys
		// default to 0.
		Map<String, Object> tag = (Map<String, Object>) view.getTag();
		PostDetailViewItemTypes itemType = PostDetailViewItemTypes.fromTypeCode(MapUtils.getInteger(tag, "item"));

		if (currentPost != null && !isInHeaderRefresh)
		{
			if (PostDetailViewItemTypes.SEE_MORE_COMMENT.equals(itemType))
			{
				// One comment page at a time, continuing from the oldest loaded comment's id.
				if (getCommentsTask == null || AsyncTask.Status.FINISHED == getCommentsTask.getStatus())
				{
					NstatFactory.click(NCLICK_AREA_CODE_PST_FDB, NCLICK_ITEM_CODE_MOTHERCMTVIEWMORE);
					long commentCursor = getFirstCommentCursor();

					// comment after cursor
					getCommentsTask = new ProgressAsyncTask(this, new GetCommentsTask(currentPost.getId(), commentCursor, highlightRespondId));
					getCommentsTask.execute();
				}

			}
			else if (PostDetailViewItemTypes.SEE_MORE_MESSAGE.equals(itemType))
			{
				// Older message threads: the first thread's id is the cursor, and isMoreRequest
				// true makes the callback append instead of replace.
				if (writerUserHash != null && (getMessageThreadTask == null || AsyncTask.Status.FINISHED == getMessageThreadTask.getStatus()))
				{
					long messageCursor = 0;
					if (currentPost.getWriterCommentThreads().size() > 0)
					{
						messageCursor = currentPost.getWriterCommentThreads().get(0).getId();
					}

					HandyAsyncCommand cmd = new GetFullMessageThreadsTask(currentPost.getId(), writerUserHash, messageCursor, true, highlightRespondId);
					getMessageThreadTask = new ProgressAsyncTask(this, cmd);
					getMessageThreadTask.execute();
				}
			}
			else
			{
				// replies
				if (getRepliesTask == null || AsyncTask.Status.FINISHED == getRepliesTask.getStatus())
				{
					NstatFactory.click(NCLICK_AREA_CODE_PST_FDB, NCLICK_ITEM_CODE_BABYCMTVIEWMORE);
					int pos = MapUtils.getInteger(tag, "position", 0);
					long cursor = MapUtils.getLong(tag, "nextCursor", 0L);
					long parentComment = MapUtils.getLong(tag, "parentComment", 0L);

					// The row type is mapped to the kind of row the replies become, MESSAGE_THREAD
					// for message replies and COMMENT_OR_REPLY otherwise, and passed to the
					// adapter with the row position.
					if (PostDetailViewItemTypes.SEE_MORE_MESSAGE_REPLY.equals(itemType))
					{
						itemType = PostDetailViewItemTypes.MESSAGE_THREAD;
						getRepliesTask = new ProgressAsyncTask(this, new GetRepliesTask(parentComment, cursor, highlightRespondId, pos, itemType));
					}
					else
					{
						itemType = PostDetailViewItemTypes.COMMENT_OR_REPLY;
						getRepliesTask = new ProgressAsyncTask(this, new GetRepliesTask(parentComment, cursor, highlightRespondId, pos, itemType));
					}
					getRepliesTask.execute();
				}
			}
		}
	}

	public void onClickWriterPortraitImageView(View view)
	{
		NstatFactory.click(NCLICK_AREA_CODE_PST_MAI, NCLICK_ITEM_CODE_USERTHUMB);

		if (currentPost != null && currentCafe != null)
		{
			toOtherUserProfileScreen(currentPost.getOwner().getUserHash(), currentCafe.getId(), currentPost.getStatus());
		}
	}

	/**
	 * The button state mirrors the cursors, where 0 means there is no neighbour; previousItemId 0
	 * with nextItemId 812 leaves only the next button enabled.
	 */
	private void checkNavigable()
	{
		if (0 == previousItemId)
		{
			toPreviousPostButton.setEnabled(false);
		}
		else
		{
			toPreviousPostButton.setEnabled(true);
		}

		if (0 == nextItemId)
		{
			toNextPostButton.setEnabled(false);
		}
		else
		{
			toNextPostButton.setEnabled(true);
		}
	}

	/**
	 * Acts only in other-app mode: there the icon shows for CAFE list types or for staff and is
	 * hidden otherwise. Outside that mode its visibility is left as it is.
	 */
	public void updateMoreMenuView()
	{
		// update more tab
		if (OtherAppHelper.isInOtherApp())
		{
			isCafeManager = OtherAppHelper.isStaff();
			int visibility = View.GONE;

			if (CafePostListType.CAFE.equals(postListType) || isCafeManager)
			{
				visibility = View.VISIBLE;
			}

			moreImageView.setVisibility(visibility);
		}
	}

	private void doLike()
	{
		if (currentPost != null)
		{
			ProgressAsyncTask asyncTask = new ProgressAsyncTask(this, new DoLikeTask(currentPost.getId()), false);
			asyncTask.execute();
		}
	}

	private void drawCurrentPost()
	{
		// Deleted, admin-deleted and blinded posts clear the list and show the unavailable layout.
		// NO_AUTH posts are still drawn here and are caught later by GetCurrentPostTask.isDeleted.
		checkNavigable();

		if (!CafeObjectStatus.DELETED.equals(currentPost.getStatus()) && !CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR.equals(currentPost.getStatus()) && !CafeObjectStatus.BLIND.equals(currentPost.getStatus()))
		{
			listViewAdapter.setContent(currentPost);
			listViewAdapter.setLikeUsers(currentPost.getLikeUsers());

			drawCountOrText(likeCountTextView, currentPost.getLikeCount(), getString(R.string.do_like));
			drawCountOrText(commentCountTextView, currentPost.getCommentReplyTotalCount(), getString(R.string.do_comment));
		}
		else
		{
			listViewAdapter.clear();
			showUnavailableLayout();
		}
	}

	private void drawCountOrText(TextView textView, int count, String defaultText)
	{
		// Counts above 0 show the formatted number at 15sp, otherwise the default label at 13sp; 0
		// likes, for example, shows the do_like text.
		if (count > 0)
		{
			textView.setTextSize(15);
			textView.setText(JapaneseStringUtils.getCountStringOf(count, CountType.TYPE_A));
		}
		else
		{
			textView.setTextSize(13);
			textView.setText(defaultText);
		}
	}

	private void drawLikeStatus()
	{
		// Uses heart_02 for a liked post and heart_01 otherwise; the like count and the like-user
		// row are redrawn alongside.
		int leftDrawable;
		if (currentPost != null && currentPost.isLiked())
		{
			leftDrawable = R.drawable.end_btn_icon_heart_02;
		}
		else
		{
			leftDrawable = R.drawable.end_btn_icon_heart_01;
		}

		drawCountOrText(likeCountTextView, currentPost.getLikeCount(), getString(R.string.do_like));
		likeStatusImageView.setImageResource(leftDrawable);
		listViewAdapter.setLikeUsers(currentPost.getLikeUsers());
		listViewAdapter.notifyDataSetChanged();
	}

	private void moveToLike()
	{
		// Jumps to the first like-portrait row after a like. The header count turns the adapter
		// index into a list position, and the clamp keeps it in range; for example, index -1 with
		// one header gives position 0.
		final int index = listViewAdapter.findItemTypeFirstIndex(PostDetailViewItemTypes.LIKE_USER_PORTRAITS);
		setSelectionWithDefaultOffset(getValidatedItemPosition(index + listView.getHeaderViewsCount()), false);
	}

	private int getValidatedItemPosition(int pos)
	{
		// Clamps into the list's range including headers: with 5 adapter items and 1 header the
		// range is 0 to 5, so 9 becomes 5 and -2 becomes 0.
		return Math.max(0, Math.min(pos, listViewAdapter.getCount() + listView.getHeaderViewsCount() - 1));
	}

	private boolean isValidItemPosition(int pos)
	{
		// Adapter-relative: callers subtract the header count first.
		return pos >= 0 && pos < listViewAdapter.getCount();
	}

	private void setSelectionWithDefaultOffset(int pos, boolean nextLoop)
	{
		// Selection errors are ignored, so a failed scroll attempt never breaks the caller.
		try {
			listView.setSelectionFromTop(pos, defaultScrollAnchorOffset);
		}
		catch (Exception e)
		{
		}
	}

	private void setSelectionOnNextLoop(int pos, int anchotOffset)
	{
		// Keeps only the latest request: an older pending selection is dropped, and the position
		// and offset travel in arg1 and arg2 to listViewSelectionHandler.
		if (listViewSelectionHandler.hasMessages(0))
		{
			listViewSelectionHandler.removeMessages(0);
		}
		listViewSelectionHandler.sendMessage(Message.obtain(listViewSelectionHandler, 0, pos, anchotOffset));
	}

	private void hideErrorLayout()
	{
		// Re-enables the three buttons that showErrorLayout and showUnavailableLayout disabled;
		// the error view is hidden rather than removed.
		likeButtonLayout.setClickable(true);
		commentButtonLayout.setClickable(true);
		moreImageView.setClickable(true);

		if (errorLayout != null)
		{
			if (listView != null)
				listView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the title, count and button views again on every call, since it also runs after retry,
	 * the cafe-url lookup and edits. It styles the title from slideType unless in other-app mode,
	 * draws any post already at hand and always starts a fresh fetch; with no post yet, the modal
	 * progress dialog covers the screen until that fetch returns.
	 */
	private void initViewOfCurrentPost(long postId)
	{
		contentLayout = (FrameLayout) findViewById(R.id.postDetailContentLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.postDetailTitleLayout);
		titleTextView = (TextView) findViewById(R.id.postDetailTitleTextView);

		likeCountTextView = (TextView) findViewById(R.id.likeCountTextView);
		commentCountTextView = (TextView) findViewById(R.id.commentCountTextView);
		toPreviousPostButton = (ImageButton) findViewById(R.id.toPreviousPostButton);
		toNextPostButton = (ImageButton) findViewById(R.id.toNextPostButton);
		likeButtonLayout = (FrameLayout) findViewById(R.id.likeButtonLayout);
		commentButtonLayout = (FrameLayout) findViewById(R.id.commentButtonLayout);
		likeStatusImageView = (ImageView) findViewById(R.id.likeStatusImageView);
		navigationButtonLayout = (LinearLayout) findViewById(R.id.navigationButtonLayout);
		moreImageView = (ImageView) findViewById(R.id.postDetailMoreImageView);
		loadingProgressBar = (ProgressBar) findViewById(R.id.postDetailProgressBar);

		hideErrorLayout();


		if (OtherAppHelper.isInOtherApp())
		{
			titleLayout.setBackgroundResource(OtherAppHelper.getTitleBackgroundImg());
			moreImageView.setVisibility(View.GONE);
		}
		else
		{
			// 타이틀 레이아웃 배경 색 결정
			switch (slideType)
			{
				case NOTIFICATION:
					titleTextView.setText(R.string.notification);
					titleLayout.setBackgroundResource(R.drawable.bg_gnb_bar);
					break;
				case HIROBA_HOT:
				case HIROBA_NEW:
				case MINNANO_HOT:
				case MINNANO_NEW:
					titleLayout.setBackgroundResource(GraphicUtils.getCafeColourBackgroundImageId(cafeColor));
					break;
				case POSTED_POST:
				case COMMENTED_POST:
				case LIKED_POST:
					titleTextView.setText(tsukutamonoKeyName);
					titleLayout.setBackgroundResource(R.drawable.bg_gnb_bar);
					break;
				default:
					titleTextView.setText(cafeName);
					titleLayout.setBackgroundResource(GraphicUtils.getCafeColourBackgroundImageId(cafeColor));
					break;
			}
		}
		updateMoreMenuView();

		if (currentPost != null)
		{
			requestGetCurrentCafeTask();
			drawCurrentPost();
			drawLikeStatus();
			// Shows the failed-summon dialog carried by the opening intent, once.
			checkIfSummonFailed(getIntent());
		}
		else
			modalProgressDialog.show();

		listViewAdapter.showEndlessFooterView();
		listViewAdapter.notifyDataSetChanged();
		requestGetCurrentPostTask(false, false);
 	}

	/**
	 * Builds a GetCurrentPostTask for currentPostId and starts it. refresh takes the first loaded
	 * comment as the cursor and turns on the new-mark pass; rememberScrollPosition captures the
	 * first visible row and its top pixel so the result can restore them. Always returns true.
	 */
	private boolean requestGetCurrentPostTask(boolean rememberScrollPosition, boolean refresh)
	{
		LinkedList<UserModel> likeUsers = null;
		long commentCursor = 0;

		if (refresh)
		{
			commentCursor = getFirstCommentCursor();
		}

		if(currentPost != null && currentPost.getLikeUsers().size() > 0)
		{
			likeUsers = currentPost.getLikeUsers();
		}

		GetCurrentPostTask task;
		if (rememberScrollPosition)
		{
			// Needs a visible child row; with row 7 first on screen and scrolled 30 pixels up, the
			// task gets 7 and -30.
			int scrollPos = listView.getFirstVisiblePosition();
			View startView = listView.getChildAt(0);
			task = new GetCurrentPostTask(currentPostId, likeUsers, notificationType, commentCursor, highlightRespondId, scrollPos, startView.getTop());
		}
		else
		{
			task = new GetCurrentPostTask(currentPostId, likeUsers, notificationType, commentCursor, highlightRespondId);
		}
		if (refresh)
		{
			task.setCheckNewly(true);
		}
		getCurrentPostTask = new HandyAsyncTask(this, task, false);
		getCurrentPostTask.execute();
		return true;
	}

	/**
	 * Reload after writing a comment or reply, scrolling to targetModel by id. In the other-app
	 * message list, a new comment is fetched with its own id as the cursor through the after-write
	 * slide call; every other case starts from the first loaded comment.
	 */
	private boolean requestGetCurrentPostTaskWithTargetReplyID(RespondModel targetModel, boolean refresh, boolean isMessage)
	{
		LinkedList<UserModel> likeUsers = null;
		long commentCursor = 0;

		if (refresh)
		{
			commentCursor = getFirstCommentCursor();
		}

		if(currentPost != null && currentPost.getLikeUsers().size() > 0)
		{
			likeUsers = currentPost.getLikeUsers();
		}

		GetCurrentPostTask task;
		if ( OtherAppHelper.isInOtherApp() && CafePostListType.MESSAGE.equals(postListType) && targetModel.isComment())
		{
			task = new GetCurrentPostTask(currentPostId, likeUsers, notificationType, targetModel.getId(), highlightRespondId);
			task.setAfterWriteCommentInMessage(true);
		}
		else
		{
			task = new GetCurrentPostTask(currentPostId, likeUsers, notificationType, commentCursor, highlightRespondId);
		}
		task.setTargetScrollReplyID(targetModel.getId(), isMessage);
		task.setCheckNewly(true);
		getCurrentPostTask = new HandyAsyncTask(this, task, false);
		getCurrentPostTask.execute();
		return true;
	}

	/**
	 * Reload after a delete: offset is the removed row's top pixel, parentID the comment id and
	 * itemID the deleted reply id or 0. moveToTargetDeleteID uses them to find the row now in its
	 * place.
	 */
	private boolean requestGetCurrentPostTaskWithTargetDeleted(int offset, long parentID, long itemID, boolean refresh, boolean isMessage)
	{
		LinkedList<UserModel> likeUsers = null;
		long commentCursor = 0;

		if (refresh)
		{
			commentCursor = getFirstCommentCursor();
		}

		if(currentPost != null && currentPost.getLikeUsers().size() > 0)
		{
			likeUsers = currentPost.getLikeUsers();
		}

		GetCurrentPostTask task = new GetCurrentPostTask(currentPostId, likeUsers, notificationType, commentCursor, highlightRespondId);
		task.setTargetScrollDeleteID(offset, isMessage, parentID, itemID);

		task.setCheckNewly(true);

		getCurrentPostTask = new HandyAsyncTask(this, task);
		getCurrentPostTask.execute();
		return true;
	}

	/**
	 * Loads one post through the slide request that matches slideType, plus the writer's message
	 * threads in the other-app message list, and keeps everything in its own fields until onResult
	 * copies it into the activity. Several fields share names with activity fields, so the success
	 * path writes the activity's copies through PostDetailActivity.this. Setters choose a scroll
	 * target: a new respond id or a deleted item; a remembered position comes through the
	 * constructor.
	 */
	private class GetCurrentPostTask implements HandyAsyncCommand
	{
		long postId;
		LinkedList<UserModel> likeUsers;
		char notificationType;
		long commentCursor;
		long highlightRespondId;
		NavigablePostItemModel resultNavigable;
		PostItemModel resultPost;
		long previousItemId = 0;
		long nextItemId = 0;
		boolean isWriter = false;
		int scrollTo = 0;
		int scrollToY = 0;
		long targetScrollReplyID;
		private boolean targetScrollToMessage;
		private long previousMessageCursor;
		private boolean isAfterWriteComment = false;
		int positionOffset;
		long deleteCommentItemID;
		long deleteReplyItemID;

		/**
		 * Turns on re-flagging of new comments and replies in the success path.
		 */
		boolean checkNewly;

		public GetCurrentPostTask(long postId, LinkedList<UserModel> likeUsers, char notificationType, long commentCursor, long highlightRespondId)
		{
			this(postId, likeUsers, notificationType, commentCursor, highlightRespondId, 0, 0);
		}

		public GetCurrentPostTask(long postId, LinkedList<UserModel> likeUsers, char notificationType, long commentCursor, long highlightRespondId, int scrollTo, int scrollToY)
		{
			this.postId = postId;
			this.likeUsers = likeUsers;
			this.notificationType = notificationType;
			this.commentCursor = commentCursor;
			this.highlightRespondId = highlightRespondId;
			this.scrollTo = scrollTo;
			this.scrollToY = scrollToY;
		}

		public void setCheckNewly(boolean check)
		{
			this.checkNewly = check;
		}

		public void setTargetScrollReplyID(long targetReplyID, boolean isMessage)
		{
			this.targetScrollReplyID = targetReplyID;
			this.targetScrollToMessage = isMessage;
		}

		public void setTargetScrollDeleteID(int offsetTop, boolean isMessage, long parentItemID, long itemID)
		{
			this.positionOffset = offsetTop;
			this.targetScrollToMessage = isMessage;
			this.deleteCommentItemID = parentItemID;
			this.deleteReplyItemID = itemID;
		}

		public void setAfterWriteCommentInMessage(boolean isAfterWriteComment)
		{
			this.isAfterWriteComment = isAfterWriteComment;
		}

		@Override
		public boolean executeExceptionSafely() {
			// postId 0 skips all requests and yields false.
			boolean hasPost = false;
			PostApi postApi = new PostApiImpl();
			if (0 != postId)
			{
				// Each slide type has its own request form. The cafe id comes from the current
				// post when one is loaded and from the intent's cafeId otherwise, and any other
				// type falls back to SUBETE.
				switch (slideType)
				{
					case NOTIFICATION:
						if (currentPost == null)
						{
							resultNavigable = postApi.getSlidePost(cafeId, postId, notificationType, commentCursor);
						}
						else
						{
							resultNavigable = postApi.getSlidePost(currentPost.getBoard().getCafe().getId(), postId, notificationType, commentCursor);
						}
						break;
					case HIROBA_HOT: // fall through
					case HIROBA_NEW: // fall through
					case MINNANO_HOT: // fall through
					case MINNANO_NEW: // fall through
					case BOARD_HOT: // fall through
					case BOARD: // fall through
					case SUBETE_HOT: // fall through
					case SUBETE:
					case SUBETE_COMMENT_NEW:
						// One-shot: the after-write variant is used once and the flag is cleared,
						// so later refreshes use the plain call.
						if (isAfterWriteComment)
						{
							if (currentPost == null)
							{
								resultNavigable = postApi.getSlidePostAfterWriteComment(cafeId, postId, slideType, commentCursor);
							}
							else
							{
								resultNavigable = postApi.getSlidePostAfterWriteComment(currentPost.getBoard().getCafe().getId(), postId, slideType, commentCursor);
							}
							isAfterWriteComment = false;
						}
						else
						{
							if (currentPost == null)
							{
								resultNavigable = postApi.getSlidePost(cafeId, postId, slideType, commentCursor);
							}
							else
							{
								resultNavigable = postApi.getSlidePost(currentPost.getBoard().getCafe().getId(), postId, slideType, commentCursor);
							}
						}
						break;
					case POSTED_POST: // fall through
					case COMMENTED_POST: // fall through
					case LIKED_POST:
						if (currentPost == null)
						{
							resultNavigable = postApi.getSlidePost(cafeId, postId, writerUserHash, commentCursor, slideType);
						}
						else
						{
							resultNavigable = postApi.getSlidePost(currentPost.getBoard().getCafe().getId(), postId, writerUserHash, commentCursor, slideType);
						}
						break;
					default:
						if (currentPost == null)
						{
							resultNavigable = postApi.getSlidePost(cafeId, postId, SlideType.SUBETE, commentCursor);
						}
						else
						{
							resultNavigable = postApi.getSlidePost(currentPost.getBoard().getCafe().getId(), postId, SlideType.SUBETE, commentCursor);
						}
						break;
				}

				Logger.d("Fetching document for slide type " + slideType);
				if (resultNavigable != null)
				{
					// The neighbour cursors and the writer flag are computed here but applied to
					// the activity only on success.
					previousItemId = resultNavigable.getPreviousCursor();
					nextItemId = resultNavigable.getNextCursor();
					resultPost = resultNavigable.getItem();
					isWriter = resultPost.getOwner().getUserHash().equals(LoginFacade.getUserHash());
					likeUsers = resultPost.getLikeUsers();
					if (resultPost != null)
					{
						if (likeUsers != null)
							resultPost.setLikeUsers(likeUsers);

						// In the other-app message list the threads are fetched in the same step,
						// and writerUserHash is set to the post owner, which later thread reloads
						// use.
						if (OtherAppHelper.isInOtherApp() && CafePostListType.MESSAGE.equals(postListType))
						{
							List<CommentItemModel> comments;
							writerUserHash = resultPost.getOwner().getUserHash();

							if (MessageBoardType.SIMPLE.equals(messageBoardType))
							{
								CommentListModel list = postApi.getSimpleMessageThreads(resultPost.getBoard().getCafe().getId(), postId, writerUserHash);
								comments = list.getItems();
								resultPost.setLatestMessageComment(list.getLatestComment());
							}
							else
							{
								long messageCursor = 0;
								if (resultPost != null && resultPost.getWriterCommentThreads().size() > 0)
								{
									messageCursor = resultPost.getWriterCommentThreads().get(0).getId();
								}
								CommentListModel list = postApi.getFullMessageThreads(resultPost.getBoard().getCafe().getId(), postId, writerUserHash, messageCursor, false);
								resultPost.setLatestMessageComment(list.getLatestComment());
								comments = list.getItems();
								// Only the FULL call yields a previous cursor; in SIMPLE mode it
								// stays 0, which turns the more-messages row off.
								previousMessageCursor = list.getPreviousCursor();
							}
							resultPost.setWriterCommentThreads(comments);
						}
					}
				}

				// Success needs a non-empty post.
				hasPost = resultPost != null && !resultPost.isEmpty();
			}
			return hasPost;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			// The loading indicators are cleared first, whatever the outcome.
			if (loadingProgressBar != null && loadingProgressBar.isShown())
				loadingProgressBar.setVisibility(View.GONE);
			listViewAdapter.hideEndlessFooterView();
			listViewAdapter.notifyDataSetChanged();
			if (!isFinishing())
			{
				if (modalProgressDialog != null && modalProgressDialog.isShowing()) {

					// If dismissing fails, the handler returns at once and none of the steps below
					// run.
					try {
						modalProgressDialog.dismiss();
					} catch (Exception ex) {
						return;
					}
				}

				hideProgressBar();
			}
			checkIfSummonFailed(getIntent());
			// Removes a leftover error view before drawing either outcome.
			hideErrorLayout();
			if (result) {
				onResultSuccess(e);
			} else {
				onResultFail(e);
			}

			// Both refresh flags are cleared last, so the click guards stay active until the
			// result is fully drawn; then the pull-to-refresh animation is stopped.
			if (isInHeaderRefresh)
			{
				isInHeaderRefresh = false;
			}
			isOnRefresh = false;

			refreshView.onRefreshCompleteEnd();
		}

		/**
		 * Copies the fetched post, neighbour cursors and writer flag into the activity and
		 * redraws. It restores threads and comments with new marks as requested, picks a scroll
		 * target and starts thumbnail downloads, or shows the unavailable view for deleted,
		 * no-auth and blinded posts.
		 */
		private void onResultSuccess(Exception e) {
			navigable = resultNavigable;
			currentPost = resultPost;
			PostDetailActivity.this.previousItemId = previousItemId;
			PostDetailActivity.this.nextItemId = nextItemId;
			PostDetailActivity.this.isWriter = isWriter;
			// Read before the redraw so that a negative previous cursor can keep the more-messages
			// row as it was.
			boolean isMesssageMoreShow = listViewAdapter.isMessageMoreShow();

			listViewAdapter.removeComments();
			// Images are released only on a refresh, before the redraw loads them again.
			if ( isOnRefresh )
				releaseBitmap();
			drawCurrentPost();
			drawLikeStatus();

			if (OtherAppHelper.isInOtherApp() && CafePostListType.MESSAGE.equals(postListType))
			{
				List<CommentItemModel> commentList = currentPost.getWriterCommentThreads();
				if (checkNewly)
					commentList = checkNewlyAddedComments(highlightRespondId, currentPost.getWriterCommentThreads());

				listViewAdapter.setWriterCommentThreads(commentList, messageBoardType);
				listViewAdapter.setMessageThreadStatus(messageBoardType);
				// previousMessageCursor 0 hides the more-messages row, 42 shows it, and a negative
				// value keeps the earlier state.
				if ( previousMessageCursor == 0)
					listViewAdapter.setMoreMessageEnabled(false);
				else if ( 0 < previousMessageCursor)
					listViewAdapter.setMoreMessageEnabled(true);
				else
				{
					listViewAdapter.setMoreMessageEnabled(isMesssageMoreShow);
				}
			}


			if( !isDeleted() && !CafeObjectStatus.BLIND.equals(currentPost.getStatus()) )
			{
				CommentListModel commentList = new CommentListModel();
				// A plain copy only for a normal load with no remembered scroll and no new-mark
				// pass; a pull-to-refresh, a restored position or checkNewly each re-flag the
				// comments against highlightRespondId.
				if ( !isInHeaderRefresh && (scrollTo == 0 || scrollToY == 0) && !checkNewly)
				{
					commentList.getItems().addAll(currentPost.getComments());
				}
				else
				{
					commentList.getItems().addAll(checkNewlyAddedComments(highlightRespondId, currentPost.getComments()));
				}

				// The more-comments row appears while the post reports more comments than are
				// loaded, for example 30 against 20.
				if (currentPost.getCommentCount() > currentPost.getComments().size())
				{
					listViewAdapter.setMoreCommentEnabled(true);
				}
				else
				{
					listViewAdapter.setMoreCommentEnabled(false);
				}

                listViewAdapter.setComments(commentList);
                listViewAdapter.notifyDataSetChanged();

				// Scroll priority: a target respond id first. Then, if no delete target is set,
				// the opening comment, the moreComment flag or a remembered position; otherwise
				// the row that replaced a deleted item.
				if ( 0 != targetScrollReplyID)
				{
					moveToTargetScrollReplyID(currentPost.getWriterCommentThreads(), commentList);
				}
				else if ( 0 == deleteCommentItemID && 0 == deleteReplyItemID)
				{
					if (selectedComment != null)
					{
						// The opening comment's adapter index plus the headers, clamped.
						int pos = getValidatedItemPosition(listViewAdapter.indexOfRespond(selectedComment) + listView.getHeaderViewsCount());
						setSelectionWithDefaultOffset(pos, true);
					}
					// to show more comment button, comment notification arrive
					else if (getIntent().getBooleanExtra("moreComment", false))
					{
						// set next to top comment position
						int pos = getValidatedItemPosition(listViewAdapter.getPossibleCommentTopIndex() + listView.getHeaderViewsCount());
                        // For example, a top comment at adapter index 3 with one header gives 4,
                        // so row 3 is selected; the extra is removed so later loads do not repeat
                        // the jump.
                        setSelectionWithDefaultOffset(pos - 1, false);
                        getIntent().removeExtra("moreComment");
                    }
					else if (scrollTo != 0 && scrollToY != 0)
					{
						listView.setSelectionFromTop(scrollTo,scrollToY);
					}
				}
				else
				{
					moveToTargetDeleteID(currentPost.getWriterCommentThreads(), commentList);
				}

				// A cafe loaded from the cafe API is kept rather than replaced by the board's
				// cafe.
				if (currentCafe == null || !currentCafeFromCafeApi)
				{
					currentCafe = currentPost.getBoard().getCafe();
				}

				// initialize image downloader
				imageBackgroundDownloader = container.getBean(BackgroundImageDownloader.class);

				// Reserves a thumbnail download for every media item.
				for(MediaModel model : currentPost.getMediaList())
				{
					reserveMediaDownload(model);
				}

				commentButtonLayout.setClickable(true);

				// Advances the threshold so the next refresh flags only newer comments.
				if (currentPost.getLatestComment() != null)
				{
					PostDetailActivity.this.highlightRespondId = currentPost.getLatestComment().getId();
				}

				// With no slide type, the title comes from the cafe itself.
				if (slideType == SlideType.UNDEFINED)
				{
					titleTextView.setText(currentCafe.getName());
					// 타이틀 레이아웃 배경 색 결정
					titleLayout.setBackgroundResource(GraphicUtils.getCafeColourBackgroundImageId(currentCafe.getAppColorSetType()));
				}
			} else {
				removeCurrentPostInList(); // 현재 글을 리스트에서 삭제
				// The unavailable view is added only when no error view is already showing.
				if (!isErrorDisplaying())
				{
					showUnavailableLayout();
				}
			}
		}

		private void reserveMediaDownload(MediaModel media) {
			// The media type picks the video or the image thumbnail size.
			String url = ImageUrlBuilder.buildMediaThumbnail(MediaType.VIDEO == media.getType() ? DownloadImageType.Media._568x960_v : DownloadImageType.Media._568x960, media);
			imageBackgroundDownloader.reserveDownload(url, 2);
		}

		/**
		 * Scrolls to the respond whose id is targetScrollReplyID. It searches the message threads
		 * when the target is a message and threads exist, otherwise the loaded comments; a match
		 * on a comment or on any of its replies ends both loops through the labelled break.
		 */
		private void moveToTargetScrollReplyID(List<CommentItemModel> messageList, CommentListModel commentList)
		{
			RespondModel item = null;

			Collection<CommentItemModel> checkList = commentList.getItems();
			if (targetScrollToMessage && messageList != null && messageList.size() > 0)
			{
				checkList = messageList;
			}

			search:
			for (CommentItemModel comment : checkList)
			{
				if (comment.getId() == targetScrollReplyID)
				{
					item = comment;
					break;
				}
				else
				{
					for (ReplyItemModel reply : comment.getReplies())
					{
						if (reply.getId() == targetScrollReplyID)
						{
							item = reply;
							break search;
						}
					}
				}
			}

			if (item != null)
			{
				int pos;
				// Message rows are found with indexOfRespond and comment rows with
				// lastIndexOfRespond, then shifted by the header count and clamped.
				if (targetScrollToMessage)
				{
					pos = listViewAdapter.indexOfRespond(item);
				}
				else
				{
					pos = listViewAdapter.lastIndexOfRespond(item);
				}
				pos = getValidatedItemPosition(listView.getHeaderViewsCount() + pos);
				setSelectionWithDefaultOffset(pos, false);
			}
		}

		/**
		 * Picks the row that now sits where a deleted item was, assuming ids rise in list order,
		 * and scrolls it to the stored top offset. With comments 10, 20 and 30 and 20 gone, 30 is
		 * the first id above 20 and is chosen. With replies 21 and 25 under comment 20, deleting
		 * 23 chooses 25; deleting 27 finds nothing larger, so the row after 25 is used.
		 */
		private void moveToTargetDeleteID(List<CommentItemModel> messageList, CommentListModel commentList)
		{
			RespondModel item = null;
			RespondModel lastAccessItem = null;
			boolean targetIsNext = false;

			Collection<CommentItemModel> checkList = commentList.getItems();

			if (targetScrollToMessage && messageList != null && messageList.size() > 0)
			{
				checkList = messageList;
			}

			for (CommentItemModel comment : checkList)
			{
				// Tracks the last visited respond, the fallback when nothing later exists.
				lastAccessItem = comment;

				if (comment.getId() == deleteCommentItemID)
				{
					if (0 != deleteReplyItemID)
					{
						for (ReplyItemModel reply : comment.getReplies())
						{
							lastAccessItem = reply;

							if (reply.getId() > deleteReplyItemID)
							{
								item = reply;
								break;
							}
						}

						// no reply after the deleted one: scroll to the item after the last one
						if (item == null)
						{
							targetIsNext = true;
						}
						break;
					}
					else
					{
						// A comment still listed under the deleted id keeps its own row.
						item = comment;
						break;
					}
				}

				if (deleteCommentItemID < comment.getId())
				{
					item = comment;
					break;
				}
			}

			if (item == null)
			{
				item = lastAccessItem;
			}

			if (item != null)
			{
				int pos;
				if (targetScrollToMessage)
				{
					pos = listViewAdapter.indexOfRespond(item);
				}
				else
				{
					pos = listViewAdapter.lastIndexOfRespond(item);
				}
				pos = pos + listView.getHeaderViewsCount();
				// One past the last reply, the row that follows the deleted reply's thread.
				if (targetIsNext)
				{
					pos++;
				}
				pos = getValidatedItemPosition(pos);
				listView.setSelectionFromTop(pos, positionOffset);
			}
		}

		private void onResultFail(Exception e) {
			// Resets this task's own cursor copies; the activity's values are left unchanged.
			previousItemId = 0;
			nextItemId = 0;

			if (e instanceof InvalidStatusCodeException)
			{
				InvalidStatusCodeException error = (InvalidStatusCodeException) e;
				// The membership, read-privilege, missing-post and missing-notification codes are
				// treated as an unavailable post: it is removed from the caller's list and the
				// unavailable view is shown.
				if (error != null &&
						(ErrorCodes.MEMBERSHIP_NOT_A_MEMBER_90104.getCode() == error.actualCode
						|| ErrorCodes.AUTHORISATION_NO_READ_PRIVILEGES.getCode() == error.actualCode
						|| ErrorCodes.POST_NOT_EXIST.getCode() == error.actualCode
						|| ErrorCodes.NOTIFICATION_NOT_EXIST.getCode() == error.actualCode))
				{
					removeCurrentPostInList(); // 현재 글을 리스트에서 삭제
					showUnavailableLayout();
					checkNavigable();
					return;
				}
			}

			// Any other failure empties the list, shows the error and offers a retry through
			// showErrorLayout.
			listViewAdapter.clear();
			AlertHelper.showException(PostDetailActivity.this, e);
			showErrorLayout();
		}

		/**
		 * Deleted, no-auth or admin-deleted; blind is checked separately by the caller.
		 */
		private boolean isDeleted()
		{
			return (CafeObjectStatus.DELETED.equals(currentPost.getStatus())
					|| CafeObjectStatus.NO_AUTH.equals(currentPost.getStatus())
					|| CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR.equals(currentPost.getStatus())
					);
		}
	}

	/*
	 * Loads the cafe of the current post.
	 */
	private class GetCurrentCafeTask implements HandyAsyncCommand {
		/**
		 * Full cafe loaded by id. On success it becomes currentCafe with the owner and manager
		 * flags, mirrors the manager state into OtherAppHelper in other-app mode and opens a menu
		 * the user asked for. On failure the task field is cleared and the error shown; the
		 * pending-menu flag is cleared either way.
		 */
		CafeItemModel resultCafe;
		private CafeApi cafeApi;

		long cafeId;

		GetCurrentCafeTask(long myCafeId) {
			cafeId = myCafeId;
		}

		@Override
		public boolean executeExceptionSafely() {
			cafeApi = new CafeApiImpl();
			resultCafe = cafeApi.getCafe(cafeId);
			return resultCafe != null;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			if (!isFinishing()) {
				hideProgressBar();
			}
			if (result) {
				currentCafe = resultCafe;
				currentCafeFromCafeApi = true;
				isCafeOwner = currentCafe.getOwner().getUserHash().equals(
						LoginFacade.getUserHash());
				isCafeManager = currentCafe.isManager();
				if (OtherAppHelper.isInOtherApp()) {
					OtherAppHelper.setStaff(isCafeManager);
				}
				if (isMoreButtonPressed) {
					showMoreContextMenu();
				}
			} else {
				AlertHelper.showException(PostDetailActivity.this, e);
				getCurrentCafeTask = null;
			}
			isMoreButtonPressed = false;
		}
	}
	/*
	 * Loads the cafe by its url before the post is shown.
	 */
	private class GetCurrentCafeByUrlTask implements HandyAsyncCommand {
		/**
		 * Cafe looked up by url before the post is drawn. On success it also fills cafeId,
		 * cafeColor and cafeName, which the title and the post fetch use. Success or not,
		 * initViewOfCurrentPost runs afterwards, so the post still loads.
		 */
		CafeItemModel resultCafe;
		String cafeUrl;
		private CafeApi cafeApi;

		GetCurrentCafeByUrlTask(String myCafeUrl) {
			cafeUrl = myCafeUrl;
		}

		@Override
		public boolean executeExceptionSafely() {
			cafeApi = new CafeApiImpl();
			resultCafe = cafeApi.getCafeByUrl(cafeUrl);
			return resultCafe != null;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			if (!isFinishing()) {
				hideProgressBar();
			}
			if (result) {
				currentCafe = resultCafe;
				cafeId = resultCafe.getId();
				cafeColor = resultCafe.getAppColorSetType();
				cafeName = resultCafe.getName();
				currentCafeFromCafeApi = true;
				isCafeOwner = currentCafe.getOwner().getUserHash().equals(LoginFacade.getUserHash());
				isCafeManager = currentCafe.isManager();
				if (OtherAppHelper.isInOtherApp()) {
					OtherAppHelper.setStaff(isCafeManager);
				}
				if (isMoreButtonPressed) {
					showMoreContextMenu();
				}
			} else {
				getCurrentCafeTask = null;
			}
			isMoreButtonPressed = false;
			initViewOfCurrentPost( currentPostId );
		}
	}

	/**
	 * Base for comment and reply deletion: subclasses supply the request and the success step. A
	 * success reloads the post aimed at the deleted item's place, using the row offset captured
	 * when the menu opened. An already-deleted response also counts as success, so the list is
	 * still refreshed.
	 */
	private abstract class DeleteRespondTask implements AsyncCommand {
		protected long id;
		protected int positionOfAdapter;
		private int itemOffset;
		private boolean isMessage;

		public DeleteRespondTask(long id, int positionOfAdapter, boolean isMessage, int positionOffset)
		{
			this.id = id;
			this.positionOfAdapter = positionOfAdapter;
			this.isMessage = isMessage;
			this.itemOffset = positionOffset;
		}

		@Override
		public boolean executeExceptionSafely() {
			boolean result = request();
			return result;
		}

		@Override
		public void onFailed() {
			// A false result is routed through onException as a generic error.
			onException(new IllegalArgumentException(), "Unparsable result");
		}

		@Override
		public void onException(Exception e, String fromTag) {
			if (e instanceof InvalidStatusCodeException)
			{
				InvalidStatusCodeException error = (InvalidStatusCodeException) e;
				if (error != null && ErrorCodes.COMMENT_ALREADY_DELETED.getCode() == error.actualCode )
				{
					onSucceeded();
				}
				else
				{
					AlertHelper.showException(PostDetailActivity.this, e);
				}
			}
			else
			{
				AlertHelper.showException(PostDetailActivity.this, e);
			}
		}

		protected void refreshAfterDelete(long parentID, long itemID)
		{

			// refresh=true reloads from the first loaded comment and re-flags new items.
			requestGetCurrentPostTaskWithTargetDeleted(this.itemOffset, parentID, itemID, true, isMessage);
		}

		protected abstract boolean request();
	}

	/**
	 * Deletes a comment; the reload after success targets the comment id with no reply id.
	 */
	private class DeleteCommentItemTask extends DeleteRespondTask {
		public DeleteCommentItemTask(long id, int positionOfAdapter, boolean isMessage, int positionOffset)
		{
			super(id, positionOfAdapter, isMessage, positionOffset);
		}

		@Override
		protected boolean request()
		{
			PostApi postApi = new PostApiImpl();
			return postApi.deleteComment(currentPost.getBoard().getCafe().getId(), id);
		}

		@Override
		public void onSucceeded() {
			refreshAfterDelete(id,0);
		}
	}

	/**
	 * Deletes a reply. The parent comment is looked up from the adapter position taken at
	 * long-press time, and if none is found the whole screen refreshes.
	 */
	private class DeleteReplyItemTask extends DeleteRespondTask {
		public DeleteReplyItemTask(long id, int positionOfAdapter, boolean isMessage, int positionOffset)
		{
			super(id, positionOfAdapter, isMessage, positionOffset);
		}

		@Override
		protected boolean request()
		{
			PostApi postApi = new PostApiImpl();
			return postApi.deleteReply(currentPost.getBoard().getCafe().getId(), id);
		}

		@Override
		public void onSucceeded() {
			CommentItemModel parent = listViewAdapter.findParentComment(positionOfAdapter);
			if (!parent.isEmpty())
			{
				refreshAfterDelete(parent.getId(), id);
			}
			else
			{
				// parent comment not found: refresh everything
				onRefresh();
			}
		}
	}

	/**
	 * Resubmits the post with new content; here it is used to move the post to a picked board. A
	 * non-empty result replaces currentPost and boardName and rebuilds the view. When the summon
	 * result lists fail users, their names are shown first and the rebuild waits for that dialog
	 * to close.
	 */
	public class ModifyArticleAsyncTask implements AsyncCommand {
		private WritePostRequestModel content;
		private long postId;
		protected PostApi postApi = new PostApiImpl();
		protected PostItemModel result;

		public ModifyArticleAsyncTask(long postId, WritePostRequestModel content) {
			this.content = content;
			this.postId = postId;
		}

		@Override
		public boolean executeExceptionSafely() {
			result = postApi.modifyPost(content, postId);
			return result != null && !result.isEmpty();
		}

		@Override
		public void onSucceeded() {
			if ( result != null && !result.isEmpty() )
			{

				currentPost = result;
				boardName = currentPost.getBoard().getName();
				int failSize = result.getSummonResult().getFailUsers().size();
				if(failSize > 0)
				{
					String[] failUserNames = new String[failSize];
					for(int i = 0, limit = failSize; i < limit; i++)
					{
						UserModel failUser = result.getSummonResult().getFailUsers().get(i);
						failUserNames[i] = failUser.getName();
					}
					Dialog dialog = showSummonFailedDialogIfExist(failUserNames);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							initViewOfCurrentPost(currentPost.getId());
						}
					});
				}
				else
				{
					initViewOfCurrentPost(currentPost.getId());
				}
			}
			else
			{
				// An empty result is reported as an unexpected response.
				onFailed();
			}
		}

		@Override
		public void onFailed() {
			onException(new IllegalStateException("Unexpected response"), "");
		}

		@Override
		public void onException(Exception e, String fromTag) {
			AlertHelper.showException(PostDetailActivity.this, e);
		}
	}

	/**
	 * Unlikes the post and updates it locally. The count drops by one, liked is cleared, and the
	 * user's own entry, matched by the user hash stored in preferences, is removed from the like
	 * users. The button is re-enabled on every outcome.
	 */
	private class DoUnlikeTask implements AsyncCommand {
		private long postId;
		private PostApi postApi;

		public DoUnlikeTask(long postId) {
			this.postId = postId;
		}

		@Override
		public boolean executeExceptionSafely() {
			postApi = new PostApiImpl();
			return postApi.doUnlike(currentPost.getBoard().getCafe().getId(), postId);
		}

		@Override
		public void onSucceeded() {
			if (currentPost != null)
			{
				currentPost.setLikeCount(currentPost.getLikeCount() - 1);
				currentPost.setLiked(false);
				int likeUserIndex = -1;
				String myUserHash = PreferenceUtils.getMyInfoPref(PostDetailActivity.this).getUserHash();
				// If the hash appears more than once, the last match is the one removed.
				for(int i = 0, limit = currentPost.getLikeUsers().size(); i < limit; i++) {
					if (currentPost.getLikeUsers().get(i).getUserHash().equals(myUserHash))
					{
						likeUserIndex = i;
					}
				}
				if(likeUserIndex != -1) {
					currentPost.getLikeUsers().remove(likeUserIndex);
				}
			}
			likeButtonLayout.setClickable(true);
			drawLikeStatus();
		}

		@Override
		public void onFailed() {
			onException(new Exception(), "");
		}

		@Override
		public void onException(Exception e, String fromTag) {
			likeButtonLayout.setClickable(true);
			AlertHelper.showException(PostDetailActivity.this, e);
		}
	}

	/**
	 * Deletes the post, then removes it from the caller's cached list and closes the screen.
	 */
	private class DeletePostTask implements AsyncCommand {
		private long postId;
		private PostApi postApi;

		public DeletePostTask(long postId) {
			this.postId = postId;
		}

		@Override
		public boolean executeExceptionSafely() {
			postApi = new PostApiImpl();
			return postApi.deletePost(currentPost.getBoard().getCafe().getId(), postId);
		}

		@Override
		public void onSucceeded()
		{
			removeCurrentPostInList();
			finish();
		}

		@Override
		public void onFailed() {
			onException(new Exception(), "");
		}

		@Override
		public void onException(Exception e, String fromTag) {
			AlertHelper.showException(PostDetailActivity.this, e);
		}
	}

	/**
	 * Likes the post. The user's own info is read from preferences and fetched by user hash when
	 * missing. On success that user is put first in the like users, the count rises by one and the
	 * list scrolls to the like row.
	 */
	private class DoLikeTask implements AsyncCommand {
		private long postId;
		private boolean result;
		private PostApi postApi;
		private MyInfoModel myInfo;

		public DoLikeTask(long postId) {
			this.postId = postId;
		}

		@Override
		public boolean executeExceptionSafely() {
			myInfo = PreferenceUtils.getMyInfoPref(PostDetailActivity.this);
			if (myInfo == null)
			{
				UserPostApiImpl userApi = new UserPostApiImpl();
				myInfo = userApi.getMyInfo(LoginFacade.getUserHash());
			}
			postApi = new PostApiImpl();
			result = postApi.doLike(currentPost.getBoard().getCafe().getId(), postId);
			return result;
		}

		@Override
		public void onSucceeded() {
			if (result && currentPost != null)
			{
				currentPost.setLikeCount(currentPost.getLikeCount() + 1);
				currentPost.setLiked(true);
				currentPost.getLikeUsers().addFirst(UserModel.fromMyInfoModel(myInfo));
			}
			likeButtonLayout.setClickable(true);
			drawLikeStatus();
			moveToLike();
		}

		@Override
		public void onFailed() {
			onException(new Exception(), "");
		}

		@Override
		public void onException(Exception e, String fromTag) {
			likeButtonLayout.setClickable(true);
			AlertHelper.showException(PostDetailActivity.this, e);
		}
	}
	/**
	 * Loads a page of replies for one comment from the cursor and inserts it at the see-more row's
	 * position under the given row type, flagging replies newer than highlightRespondId; an empty
	 * page goes down the error path.
	 */
	private class GetRepliesTask implements HandyAsyncCommand {
		long parentCommentId;
		long cursor;
		int position;
		private ReplyListModel result;
		private long highlightRespondId;
		private PostDetailViewItemTypes seeMoreType;

		public GetRepliesTask(long parentCommentId, long cursor, long highlightRespondId, int position, PostDetailViewItemTypes type) {
			this.parentCommentId = parentCommentId;
			this.cursor = cursor;
			this.highlightRespondId = highlightRespondId;
			this.position = position;
			this.seeMoreType = type;
		}

		@Override
		public boolean executeExceptionSafely() {
			PostApi postApi = new PostApiImpl();
			result = postApi.getReplies(currentPost.getBoard().getCafe().getId(),
					parentCommentId, cursor);
			return !result.isEmpty();
		}

		@Override
		public void onResult(boolean result, Exception e) {
			if (result && this.result != null && !this.result.isEmpty() && this.result.getItems().size() > 0)
			{
				checkNewlyAddedReplies(highlightRespondId, this.result.getItems());
				listViewAdapter.addReplies(position, this.result, seeMoreType);
				listViewAdapter.notifyDataSetChanged();
			}
			else
			{
				AlertHelper.showException(PostDetailActivity.this, e);
			}
		}
	}

	/**
	 * Loads the short form of the writer's threads; fetch errors are caught, so they surface only
	 * as a false result. On success it switches the mode to SIMPLE, replaces the threads on the
	 * post and in the adapter, and updates the latest message comment.
	 */
	private class GetSimpleMessageThreadsTask implements HandyAsyncCommand {
		private List<CommentItemModel> writerThreads;
		private long postId;
		private String userHash;
		private long highlightRespondId;
		RespondModel latestMessageComment;

		public GetSimpleMessageThreadsTask(long postId, String userHash, long highlightRespondId) {
			this.postId = postId;
			this.userHash = userHash;
			this.highlightRespondId = highlightRespondId;
		}

		@Override
		public boolean executeExceptionSafely() {
			PostApi postApi = new PostApiImpl();
			boolean hasThreads = false;
			try
			{
				CommentListModel list = postApi.getSimpleMessageThreads(currentPost.getBoard().getCafe().getId(), postId, userHash);
				writerThreads = list.getItems();
				latestMessageComment = list.getLatestComment();
				hasThreads = writerThreads != null;
			}
			catch (Exception e)
			{

			}
			return hasThreads;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			if (result)
			{
				currentPost.setLatestMessageComment(latestMessageComment);
				messageBoardType = MessageBoardType.SIMPLE;

				// checking new comments
				if (0 < highlightRespondId)
				{
					// Marking runs only for a positive threshold, so calls made with 0 leave the
					// flags as they came.
					writerThreads = checkNewlyAddedComments(highlightRespondId, writerThreads);
				}

				currentPost.setWriterCommentThreads(writerThreads);
				listViewAdapter.setWriterCommentThreads(writerThreads, messageBoardType);
				listViewAdapter.setMessageThreadStatus(messageBoardType);
				listViewAdapter.notifyDataSetChanged();
			}
			else
			{
				AlertHelper.showException(PostDetailActivity.this, e);
			}
		}
	}

	/**
	 * Loads the full thread list. With isMoreRequest, an older page is appended to the post's
	 * threads and to the adapter at the post's new thread count; otherwise the list is replaced. A
	 * positive previous cursor shows the more row, 0 hides it and a negative one leaves it.
	 */
	private class GetFullMessageThreadsTask implements HandyAsyncCommand {
		private List<CommentItemModel> writerThreads;
		private long previsouCursor;
		private long postId;
		private String userHash;
		private long messageCursor;
		private boolean isMoreRequest;
		private long highlightRespondId;
		RespondModel latestMessageComment;

		public GetFullMessageThreadsTask(long postId, String userHash, long commentCursor, boolean isMoreRequest, long highlightRespondId) {
			this.postId = postId;
			this.userHash = userHash;
			this.messageCursor = commentCursor;
			this.isMoreRequest = isMoreRequest;
			this.highlightRespondId = highlightRespondId;
		}

		@Override
		public boolean executeExceptionSafely() {
			PostApi postApi = new PostApiImpl();
			boolean hasThreads = false;
			try
			{
				CommentListModel list = postApi.getFullMessageThreads(currentPost.getBoard().getCafe().getId(), postId, userHash, messageCursor, isMoreRequest);
				writerThreads = list.getItems();
				previsouCursor = list.getPreviousCursor();
				latestMessageComment = list.getLatestComment();
				hasThreads = writerThreads != null;
			}
			catch (Exception e)
			{

			}
			return hasThreads;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			if (result)
			{
				currentPost.setLatestMessageComment(latestMessageComment);
				messageBoardType = MessageBoardType.FULL;

				if (0 < highlightRespondId)
					writerThreads = checkNewlyAddedComments(highlightRespondId, writerThreads);

				if (isMoreRequest)
				{
					currentPost.addWriterCommentThreads(writerThreads);
					listViewAdapter.addWriterCommentThreads(currentPost.getWriterCommentThreads().size(), writerThreads, messageBoardType);
				}
				else
				{
					currentPost.setWriterCommentThreads(writerThreads);
					listViewAdapter.setWriterCommentThreads(writerThreads, messageBoardType);
				}

				if ( 0 < previsouCursor)
				{
					listViewAdapter.setMoreMessageEnabled(true);
				}
				else if ( 0 == previsouCursor)
				{
					listViewAdapter.setMoreMessageEnabled(false);
				}
				listViewAdapter.setMessageThreadStatus(messageBoardType);
				listViewAdapter.notifyDataSetChanged();
			}
			else
			{
				AlertHelper.showException(PostDetailActivity.this, e);
			}
		}
	}

	/**
	 * Loads the next comment page from commentCursor and puts it in front of the loaded comments,
	 * keeping the page order: loaded 50 and 60 plus a page of 30 and 40 gives 30, 40, 50, 60. The
	 * page's previous cursor decides the more row, and the adapter gets that page.
	 */
	private class GetCommentsTask implements HandyAsyncCommand {
		private long postId;
		private long commentCursor;
		private CommentListModel newCommentsModel;
		private long highlightRespondId;

		public GetCommentsTask(long postId, long commentCursor, long highlightRespondId) {
			this.postId = postId;
			this.commentCursor = commentCursor;
			this.highlightRespondId = highlightRespondId;
		}
		@Override
		public boolean executeExceptionSafely() {
			PostApi postApi = new PostApiImpl();
			newCommentsModel = postApi.getCommentsAfterCursor(currentPost.getBoard().getCafe().getId(), postId, commentCursor);
			// Always true; an empty or null page is handled in onResult.
			return true;
		}

		@Override
		public void onResult(boolean result, Exception e) {

			listViewAdapter.hideEndlessFooterView();
			if (result && newCommentsModel != null && !newCommentsModel.isEmpty())
			{
				int index = 0;
				for(CommentItemModel comment : newCommentsModel.getItems())
				{
					currentPost.getComments().add(index++, comment);
				}

				commentCursor = newCommentsModel.getPreviousCursor();
				if ( commentCursor > 0)
				{
					listViewAdapter.setMoreCommentEnabled(true);
				}
				else
				{
					listViewAdapter.setMoreCommentEnabled(false);
				}

				checkNewlyAddedComments(highlightRespondId, newCommentsModel.getItems());

				listViewAdapter.setComments(newCommentsModel);
			}
			else
			{
				AlertHelper.showException(PostDetailActivity.this, e);
			}
			listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reports the post using the loaded cafe's id; the menu that offers this is only built once
	 * currentCafe is present.
	 */
	public class ReportAsyncCommand implements AsyncCommand {
		private PostApi postApi;

		@Override
		public boolean executeExceptionSafely() {
			postApi = new PostApiImpl();
			return postApi.reportContents(currentCafe.getId(), currentPostId);
		}

		@Override
		public void onException(Exception e, String fromTag) {
			AlertHelper.showException(PostDetailActivity.this, e);
		}

		@Override
		public void onFailed() {
			AlertHelper.showTemporalError();
		}

		@Override
		public void onSucceeded() {
			AlertHelper.showCompleteToast(R.string.done);
		}
	}

	/**
	 * A long press on a comment, reply or message that is not deleted or blinded opens its menu.
	 * The position is turned into an adapter index by subtracting the header rows; any other row
	 * returns false.
	 */
	private class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			position -= listView.getHeaderViewsCount();

			if (!isValidItemPosition(position))
			{
				return false;
			}

			PostDetailViewItemTypes itemType;
			boolean isMessage;

			try {
				int itemTypeCode = listViewAdapter.getItemViewType(position);
				itemType = PostDetailViewItemTypes.fromTypeCode(itemTypeCode);
				isMessage = PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}

			if (PostDetailViewItemTypes.COMMENT_OR_REPLY.equals(itemType) || PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType)){
				RespondModel respond = (RespondModel) listViewAdapter.getItem(position);

				boolean isDeleted = false;
				if (CafeObjectStatus.DELETED.equals(respond.getStatus())|| CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR.equals(respond.getStatus())
						|| CafeObjectStatus.BLIND.equals(respond.getStatus()) || CafeObjectStatus.TOP_BLIND.equals(respond.getStatus()))
				{
					isDeleted = true; // 댓글이나 답글이 삭제되었는지, 블라인드라면 아무것도 안띄워준다.
				}

				if (!isDeleted )
				{
					List<String> linkList;

					String text = respond.getText();
					linkList = NaverCafeStringUtils.extractRegexTokens("(?i)((?:(?:https?)://|www[.])[a-z0-9-]+(?:[.][a-z0-9-]+)+(?::[0-9]+)?)((?:/[^/?\\s\u3000]*)*)(?:[?]([^\\s\u3000]*))?", respond.getText());

					long parentCommentId = 0;
					long replyId = 0;
					// A comment is its own parent and has no reply id; a reply keeps its id and
					// takes the parent from the adapter, leaving 0 if none is found.
					if (respond.isComment()) {
						parentCommentId = respond.getId();
					} else {
						replyId = respond.getId();
						CommentItemModel parentComment = listViewAdapter.findParentComment(position);
						if (!parentComment.isEmpty()) {
							parentCommentId = parentComment.getId();
						}
					}

					if (OtherAppHelper.isInOtherApp()) {
						isCafeManager = OtherAppHelper.isStaff();
					}

					// Deletable by the cafe owner, a manager, the post writer or the respond's own
					// author.
					boolean deletable = false;
					if (!isDeleted
							&& (isCafeOwner || isCafeManager || isWriter || respond.getOwner().getUserHash().equals(LoginFacade.getUserHash()))) {
						deletable = true;
					}

					List<String> tagList = new ArrayList<String>();

					// Mention entries are built as @name for each linkable user, only outside
					// other-app mode.
					if (!OtherAppHelper.isInOtherApp()) {
						List<UserModel> userList = respond.getLinkableUsers();

						for (UserModel user : userList) {
							tagList.add(new StringBuffer().append("@").append(user.getName()).toString());
						}
					}
					showCommentContextMenu(deletable, parentCommentId, replyId, text, linkList, tagList, position, isMessage, view);
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * Menu entries in order: delete when allowed, copy text, each URL, each mention; a tap is
	 * matched by its label text. Delete asks for confirmation, then picks a comment or reply
	 * delete by whether replyId is 0, and keeps the row's top pixel for restoring the scroll.
	 */
	private void showCommentContextMenu(final boolean deletable, final long commentId, final long replyId, final String text, List<String> urlList, final List<String> tagList, final int position, final boolean isMessage, final View itemView)
	{
		final boolean isCommentCopy = replyId == 0;
		final List<String> menuItems = new ArrayList<String>();
		if (deletable)
		{
			menuItems.add(getString(R.string.post_delete));
		}
		menuItems.add(getString(R.string.copy_all_text));
		menuItems.addAll(urlList);
		menuItems.addAll(tagList);
		String[] menuItemsArray = new String[menuItems.size()];

		if (menuItemsArray.length == 0)
			return;

		int offset = 0;
		if (itemView != null)
		{
			// Top pixel of the pressed row, later used as the offset of the row that replaces it.
			offset =  itemView.getTop();
		}

		final int itemViewOffsetCopy = offset;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(menuItems.toArray(menuItemsArray), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String menuItem = menuItems.get(which);
				if (getString(R.string.post_delete).equals(menuItem))
				{
					DeleteRespondTask _task;
					if ( isCommentCopy )
						_task = new DeleteCommentItemTask(commentId, position, isMessage, itemViewOffsetCopy);
					else
						_task = new DeleteReplyItemTask(replyId, position, isMessage, itemViewOffsetCopy);

					final DeleteRespondTask task = _task;
					new CafeDialog.Builder(PostDetailActivity.this)
							.setTitle(R.string.alert_dialog_title_confirm)
							.setMessage(R.string.f19_alert_dialog_sure_to_delete_comment)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									NstatFactory.click(NCLICK_AREA_CODE_PST_FDB, NCLICK_ITEM_CODE_REMOVEACOMMENT);

									showProgressBar();
									ProgressAsyncTask taskRunner = new ProgressAsyncTask(PostDetailActivity.this, task, true);
									taskRunner.execute();
								}
							})
							.setNegativeButton(R.string.no, null)
							.show();
				} else if (getString(R.string.copy_all_text).equals(menuItem))
				{
					NstatFactory.click(NCLICK_AREA_CODE_PST_FDB, NCLICK_ITEM_CODE_COPYTEXT);

					ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(text);
					CafeDialogHelper.showInfo(PostDetailActivity.this, R.string.f23_alert_dialog_comment_text_copied);
				} else if (menuItem.matches("(?i)((?:(?:https?)://|www[.])[a-z0-9-]+(?:[.][a-z0-9-]+)+(?::[0-9]+)?)((?:/[^/?\\s\u3000]*)*)(?:[?]([^\\s\u3000]*))?"))
				{
					// URL entries open in the in-app link screen, or in an external browser inside
					// the other app.
					if (!OtherAppHelper.isInOtherApp())
					{
						Intent intent = new Intent(PostDetailActivity.this, LinkInAppActivity.class);
						intent.setData(Uri.parse(menuItem));
						intent.putExtra("slideType", PostDetailActivity.class.getCanonicalName());
						startActivity(intent);
					}
					else
					{
						startBrowser(JapaneseStringUtils.getHttpUrl(menuItem));
					}
				} else if ((menuItem.startsWith("@") || menuItem.startsWith("＠")) && !OtherAppHelper.isInOtherApp())
				{
					// Both the ASCII and the full-width at sign count as a mention, which becomes
					// an inapplink URI for the in-app link screen.
					Intent intent = new Intent(PostDetailActivity.this, LinkInAppActivity.class);
					intent.setData(Uri.parse("inapplink://" + menuItem));
					intent.putExtra("slideType", PostDetailActivity.class.getCanonicalName());
					startActivity(intent);
				}
			}
		});
		builder.show();
	}

	private void startBrowser(String url)
	{
		if (URLUtil.isHttpUrl(url) && !url.startsWith("http://"))
		{
			url = "http://" + url.substring("http://".length(), url.length());
		}
		else if (URLUtil.isHttpsUrl(url))
		{
			url = "https://" + url.substring("https://".length(), url.length());
		}

		Uri uri = Uri.parse((url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Tapping a comment, reply or message opens the reply screen for its parent comment after the
	 * login and join checks. Deleted and blinded rows are ignored, and so are message rows in
	 * SIMPLE message mode.
	 */
	private class ListItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			position -= listView.getHeaderViewsCount();
			if (!isValidItemPosition(position))
			{
				return;
			}

			PostDetailViewItemTypes itemType;
			try {
				int itemTypeCode = listViewAdapter.getItemViewType(position);
				itemType = PostDetailViewItemTypes.fromTypeCode(itemTypeCode);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}

			if (PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType)
					&& messageBoardType == MessageBoardType.SIMPLE) {
				return;
			}

			if (PostDetailViewItemTypes.COMMENT_OR_REPLY.equals(itemType) || PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType)) {
				NstatFactory.click(NCLICK_AREA_CODE_PST_HDM, NCLICK_ITEM_CODE_COMMENTITEM);
				if (!LoginFacade.isLogined()) {
					onCreateDialog(1011).show();
				} else if (!isRespondDeleted((RespondModel) listViewAdapter.getItem(position)) && !isRespondBlind((RespondModel) listViewAdapter.getItem(position))) {
					CommentItemModel parentComment = listViewAdapter.findParentComment(position);

					if (!parentComment.isEmpty()) {
						if (CafeJoinHelper.checkJoinRequired(PostDetailActivity.this, currentPost)) {
							return;
						}

						Intent intent = new Intent(PostDetailActivity.this, WriteReplyActivity.class);
						intent.putExtra("cafe", (Parcelable) currentCafe);
						intent.putExtra("name", ((RespondModel) listViewAdapter.getItem(position)).getOwner().getName());
						intent.putExtra("id", parentComment.getId());
						intent.putExtra("postId", currentPost.getId());
						intent.putExtra("boardId", currentPost.getBoard().getId());
						// The position extra is the parent's row plus its reply count, the row
						// just past its replies; message rows use indexOfRespond and comment rows
						// lastIndexOfRespond.
						if (PostDetailViewItemTypes.MESSAGE_THREAD.equals(itemType))
						{
							// When click MESSAGE spot, write a reply to messages
							intent.putExtra("position", listViewAdapter.indexOfRespond(parentComment) + listViewAdapter.getReplyCount(listViewAdapter.indexOfRespond(parentComment)));
							startActivityForResult(intent, CALL_ACTIVITY_WRITE_A_REPLY_MESSAGE);
						}
						else
						{
							intent.putExtra("position", listViewAdapter.lastIndexOfRespond(parentComment) + listViewAdapter.getReplyCount(listViewAdapter.lastIndexOfRespond(parentComment)));
							startActivityForResult(intent, CALL_ACTIVITY_WRITE_A_REPLY);
						}
					}
				}
			}
		}

	}

	/**
	 * NO_AUTH counts as deleted for responds; the blind states are checked by isRespondBlind.
	 */
	private boolean isRespondDeleted(RespondModel respondItem) {
		CafeObjectStatus status = respondItem.getStatus();
		return CafeObjectStatus.DELETED.equals(status)
				|| CafeObjectStatus.DELETED_BY_CAFE_ADMINISTRATOR.equals(status)
				|| CafeObjectStatus.NO_AUTH.equals(status);
	}

	private boolean isRespondBlind(RespondModel respondItem)
	{
		CafeObjectStatus status = respondItem.getStatus();
		return CafeObjectStatus.BLIND.equals(status)
				|| CafeObjectStatus.TOP_BLIND.equals(status);
	}

	private boolean isErrorDisplaying()
	{
		return errorLayout != null && errorLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Removes the position and comment extras and the selected comment so a later load does not
	 * jump back, then scrolls to the top.
	 */
	private void resetScrollInfo()
	{
		Intent intent = getIntent();
		intent.removeExtra("position");
		intent.removeExtra("comment");
		selectedComment = null;
		listView.setSelection(0);
	}

	/**
	 * BOARD and SUBETE slides keep the cafe and its roles across posts; other types clear them so
	 * the next cafe fetch sets them for the new post's cafe. isWriter is recomputed from the post
	 * owner and is false with no post or no login.
	 */
	private void resetPrevileges()
	{
		if (!SlideType.BOARD.equals(slideType) && !SlideType.SUBETE.equals(slideType))
		{
			isCafeOwner = false;
			isCafeManager = false;
			currentCafe = null;
			currentCafeFromCafeApi = false;
		}

		if (currentPost != null && LoginFacade.getUserHash() != null) {
			isWriter = currentPost.getOwner().getUserHash().equals(LoginFacade.getUserHash());
		} else {
			isWriter = false;
		}
	}

	/**
	 * Removes the post from the list model the caller shared under listModelObjectName. For a
	 * PostListModel the entry with the same id is removed and the model marked modified; a
	 * CafeListWithPostsModel is handled by CafeListWithPostsHelper. RESULT_OK is set only when
	 * something changed.
	 */
	private void removeCurrentPostInList()
	{
		if (!TextUtils.isEmpty(listModelObjectName) && currentPost != null)
		{
			if (container.getNullableBean(listModelObjectName) instanceof PostListModel)
			{
				PostListModel listModel = (PostListModel) container.getNullableBean(listModelObjectName);
				if ( !listModel.isEmpty())
				{
					int index = -1;
					for (int i= 0; i < listModel.getItems().size(); i++)
					{
						if (currentPost.getId() == listModel.getItems().get(i).getId())
						{
							index = i;
							break;
						}
					}

					if ( -1 != index)
					{
						container.getBean(listModelObjectName, PostListModel.class).setSourceModified(true);
						container.getBean(listModelObjectName, PostListModel.class).getItems().remove(index);
						setResult(RESULT_OK);
					}
				}
				else
				{
					Logger.w("Cannot find cache object! Key: " + listModelObjectName);
				}
			}
			else if (container.getNullableBean(listModelObjectName) instanceof CafeListWithPostsModel)
			{
				CafeListWithPostsModel cafeListModel ;
				cafeListModel = (CafeListWithPostsModel) container.getNullableBean(listModelObjectName);
				if (CafeListWithPostsHelper.applyRemovedContent(currentPost, cafeListModel))
				{
					setResult(RESULT_OK);
				}
			}
		}
	}

	public void setFooterView(View footerView)
	{
		listViewAdapter.setFooterView(footerView);
	}

	/**
	 * Builds the post menu from the roles and the board settings. The writer gets modify, and the
	 * writer, owner or manager get delete. On public activity boards, share and copy are offered
	 * for CAFE lists or to viewers who are neither writer nor manager, and report to logged-in
	 * non-writers; elsewhere outside the other app, only copy. Managers also get move.
	 */
	private void showMoreContextMenu()
	{
		String[] menuItemsArray;
		final List<String> menuItems = new ArrayList<String>();
		if (isWriter)
		{
			menuItems.add(getString(R.string.post_modify));
		}
		if (isWriter || isCafeOwner || isCafeManager)
		{
			menuItems.add(getString(R.string.post_delete));
		}
		if (currentPost.getBoard().getConfiguration().getActivityType() == BoardActivityType.ACTIVITY
				&& currentPost.getBoard().getConfiguration().getPublicType() == BoardPublicType.PUBLIC)
		{
			if (CafePostListType.CAFE.equals(postListType) || (!isWriter && !isCafeManager))
			{
				menuItems.add(getString(R.string.post_share_facebook));
				menuItems.add(getString(R.string.post_share_twitter));
				menuItems.add(getString(R.string.copy_post_url));
			}
			if ( LoginFacade.isLogined() && !isWriter)
			{
				menuItems.add(getString(R.string.report));
			}
		}
		else if (!OtherAppHelper.isInOtherApp())
		{
			menuItems.add(getString(R.string.copy_post_url));
		}

		if (isCafeManager) {
			menuItems.add(getString(R.string.post_move));
		}

		menuItemsArray = new String[menuItems.size()];
		if (menuItemsArray.length == 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(menuItems.toArray(menuItemsArray), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String menuItem = menuItems.get(which);

				if (getString(R.string.post_share_facebook).equals(menuItem) || getString(R.string.post_share_twitter).equals(menuItem))
				{
					String url;
					if (getString(R.string.post_share_twitter).equals(menuItem) && currentCafe != null)
					{
						NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_TWITTER);
						// The text is form-encoded as UTF-8, which turns spaces into +, so each +
						// is then replaced with %20.
						String text = String.format("%s : %s - LINE Cafe", getBodyText(), currentCafe.getName());
						try
						{
							text = URLEncoder.encode(text, "utf-8").replaceAll("\\+", "%20");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						url = String.format("http://twitter.com/share?url=%s&text=%s", getCurrentPermLink(), text);
					}
					else
					{
						NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_FACEBOOK);
						String baseUrl = "http://m.facebook.com/sharer.php?u=%s";
						url = String.format(baseUrl, getCurrentPermLink());
					}

					Intent intent = new Intent(PostDetailActivity.this, ShareWebViewActivity.class);
					intent.putExtra("ShareUrlData", url);
					startActivity(intent);
				}
				else if (getString(R.string.post_delete).equals(menuItem))
				{
					showDeletePostCafeDialog();
				} else if (getString(R.string.post_modify).equals(menuItem))
				{
					if (currentPost != null)
					{
						// Editing waits until the cafe is loaded and the post fetch has FINISHED.
						// The copy sent to the editor has empty comments and threads, which the
						// MODIFY_POST result branch copies back.
						if (currentCafe == null || getCurrentPostTask == null || AsyncTask.Status.FINISHED != getCurrentPostTask.getStatus())
						{
							AlertHelper.showToast(R.string.please_wait_a_while);
						}
						else
						{
							NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_EDIT);
							Intent intent = new Intent(PostDetailActivity.this, WritePostActivity.class);
							intent.putExtra("cafe", (Parcelable) currentCafe);
							try {
								PostItemModel modifyPost = (PostItemModel)currentPost.clone();
								modifyPost.setComments(new ArrayList<CommentItemModel>());
								modifyPost.setWriterCommentThreads(new ArrayList<CommentItemModel>());
								intent.putExtra("post", (Parcelable) modifyPost);
								startActivityForResult(intent, CALL_ACTIVITY_MODIFY_POST);
							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (getString(R.string.copy_post_url).equals(menuItem) && currentPost != null) {
					NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_COPYADDRESS);

					// The post address is the service URL, then the cafe url with normal and
					// ideographic spaces percent-encoded, then the post id, joined by slashes.
					String cafeURL = currentPost.getBoard().getCafe().getUrl();
					String serviceURL = ConstFields.buildPhase.getServiceURL();
					cafeURL = cafeURL.replaceAll(" ", "%20").replaceAll("\u3000", "%E3%80%80");
					String postURL = serviceURL + String.format("/%s/%s", cafeURL, currentPost.getId());
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(postURL);
					CafeDialogHelper.showInfo(PostDetailActivity.this, R.string.alert_dialog_post_url_copied);
				} else if (getString(R.string.post_move).equals(menuItem) && currentPost != null) {
					NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_MOVE);
					ProgressAsyncTask task = new ProgressAsyncTask(PostDetailActivity.this,
							new GetBoardsThenStartActivityAsyncTask(PostDetailActivity.this, currentCafe, currentPost.getBoard().getId(), BoardListPickerMode.BROWSING, isCafeManager) {

								// Adds the showAlert extra to the picker intent before the base
								// class starts it.
								@Override
								public void onSucceeded() {
									// show alert dialog if needed
									intent.putExtra("showAlert", true);
									super.onSucceeded();
								}
					});
					task.execute();
				} else if (getString(R.string.report).equals(menuItem) && currentPost != null) {
					new CafeDialog.Builder(PostDetailActivity.this)
							.setTitle(R.string.alert_dialog_title_confirm)
							.setMessage(R.string.f24_confirm_report)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_REPORT);

									ProgressAsyncTask task = new ProgressAsyncTask(PostDetailActivity.this,
											new ReportAsyncCommand());
									task.execute();
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							})
							.show();
				}
			}

			// Permalink used in the share URLs, empty without a cafe and a post. The cafe url is
			// encoded with %20 for spaces, then the whole link is encoded again because it travels
			// as a query value, so a cafe url "a b" becomes a%20b and then a%2520b.
			private String getCurrentPermLink()
			{
				String url;
				if (currentCafe == null || currentPost == null)
				{
					url = "";
				}
				else
				{
					String cafeUrl = "";
					try
					{
						cafeUrl = URLEncoder.encode(currentCafe.getUrl(), "utf-8").replaceAll("\\+", "%20");
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					url = String.format("%s/%s/%s", ConstFields.buildPhase.getServiceURL(), cafeUrl, currentPost.getId());
					try
					{
						url = URLEncoder.encode(url, "utf-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}

				return url;
			}

			// Share text: the title when the board uses titles, else the body, with the default
			// text when empty. Anything longer than 50 characters is cut to 50 plus "...", so a
			// 60-character title becomes 53 characters.
			private String getBodyText()
			{
				String text;
				if (currentPost.getBoard().getConfiguration().isTitleUsable())
				{
					text = currentPost.getTitle();
				}
				else
				{
					text = currentPost.getText();
				}

				if (NaverCafeStringUtils.isEmpty(text))
				{
					text = getString(R.string.text_default);
				}

				if (text.length() > 50)
				{
					text = text.substring(0, 50) + "...";
				}

				return text;
			}
		});
		builder.show();
	}

	/**
	 * Confirms before deleting the post; nothing happens without a post.
	 */
	private void showDeletePostCafeDialog()
	{
		if (currentPost != null)
		{
			new CafeDialog.Builder(this).setTitle(R.string.alert_dialog_title_confirm)
					.setMessage(R.string.f18_alert_dialog_sure_to_delete_post)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							NstatFactory.click(NCLICK_AREA_CODE_PST_FOT, NCLICK_ITEM_CODE_REMOVE);
							ProgressAsyncTask task = new ProgressAsyncTask(PostDetailActivity.this, new DeletePostTask(currentPost.getId()));
							task.execute();
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
		}
	}

	/**
	 * Hides the list, adds a fresh failure view to the content frame, disables the buttons and
	 * re-checks navigation. Retry drops the post extra from the intent and rebuilds the view with
	 * a new fetch.
	 */
	private void showErrorLayout() {
		if (modalProgressDialog != null && modalProgressDialog.isShowing()) {
			modalProgressDialog.dismiss();
		}
		listViewAdapter.hideEndlessFooterView();
		listViewAdapter.clear();
		listViewAdapter.notifyDataSetChanged();
		likeButtonLayout.setClickable(false);
		commentButtonLayout.setClickable(false);
		moreImageView.setClickable(false);
		checkNavigable();

		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		LayoutInflater inflater = getLayoutInflater();
		errorLayout = inflater.inflate(R.layout.common_fail, null);
		contentLayout.addView(errorLayout);
		Button errRetryButton = (Button) errorLayout.findViewById(R.id.retryButton);
		errRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIntent().removeExtra("post");
				initViewOfCurrentPost(currentPostId);
			}
		});
	}

	/**
	 * Same teardown as the error view, but with the unavailable layout and without a retry or a
	 * navigation check.
	 */
	private void showUnavailableLayout() {
		if (modalProgressDialog != null && modalProgressDialog.isShowing()) {
			modalProgressDialog.dismiss();
		}
		listViewAdapter.hideEndlessFooterView();
		listViewAdapter.clear();
		listViewAdapter.notifyDataSetChanged();
		likeButtonLayout.setClickable(false);
		commentButtonLayout.setClickable(false);
		moreImageView.setClickable(false);
		listView.setVisibility(View.GONE);
		LayoutInflater inflater = getLayoutInflater();
		errorLayout = inflater.inflate(R.layout.common_unavailable, null);
		contentLayout.addView(errorLayout);
	}

	/**
	 * Cancels each task through the base class helper, then nulls every field so the
	 * null-or-FINISHED guards let new fetches start.
	 */
	private void stopAsyncTasks()
	{
		stopAsyncTaskQuietly(getCurrentPostTask);
		stopAsyncTaskQuietly(getCurrentCafeTask);
		stopAsyncTaskQuietly(getCommentsTask);
		stopAsyncTaskQuietly(getRepliesTask);
		stopAsyncTaskQuietly(getMessageThreadTask);
		stopAsyncTaskQuietly(getCurrentCafeByUrlTask);

		getCurrentPostTask = null;
		getCurrentCafeTask = null;
		getCommentsTask = null;
		getRepliesTask = null;
		getMessageThreadTask = null;
		getCurrentCafeByUrlTask = null;
	}

	@Override
	public void onGetCafeInfo() {
		updateMoreMenuView();
	}

	private void toOtherUserProfileScreen(String userId, long cafeId, CafeObjectStatus status)
	{
	}

	/**
	 * Applies a queued selection, with arg1 as the position and arg2 as the offset. It is skipped
	 * when the list or adapter is gone or the position is past the wrapped adapter's count, which
	 * includes header and footer rows.
	 */
	private Handler listViewSelectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try
			{
				final int position = msg.arg1,
						offset = msg.arg2;
				if (listView != null && listView.getAdapter() != null && listView.getAdapter().getCount() > position)
				{
						listView.setSelectionFromTop(position, offset);
				}
			}
			catch(Exception e)
			{
			}
		}
	};

	/**
	 * Writes the current post back into the caller's cached list as the screen closes. For a
	 * PostListModel, the matching entry is replaced by the post trimmed to its last two comments
	 * and the last two replies of each; the post takes the entry's cafe and, on HOT slides, its
	 * hot flag. A CafeListWithPostsModel is updated by CafeListWithPostsHelper.
	 */
	private void updateListCache() {
		//check if we can notify target list
		if (listModelObjectName != null) {
			if (container.getNullableBean(listModelObjectName) instanceof PostListModel) {
				PostListModel listModel = (PostListModel) container.getNullableBean(listModelObjectName);
				if (!listModel.isEmpty() && currentPost != null) {
					Logger.d("Cache reference key: " + listModelObjectName + ", List size: " + listModel.getItems().size());
					for (int i = 0; i < listModel.getItems().size(); i++) {
						if (currentPost.getId() == listModel.getItems().get(i).getId()) {
							if (SlideType.HIROBA_HOT.equals(slideType) || SlideType.MINNANO_HOT.equals(slideType)) {
								currentPost.setHotRegistered(listModel.getItems().get(i).getHotRegistered());
							}

							currentPost.getBoard().setCafe(listModel.getItems().get(i).getBoard().getCafe());

							// update and return modified info to list
							container.getBean(listModelObjectName, PostListModel.class).setSourceModified(true);

							// 최신의 1개 또는 2개의 글만 남긴다.
							List<CommentItemModel> newComments = new ArrayList<CommentItemModel>();
							// For example, five comments c1 to c5 keep only c4 and c5; a single
							// comment is kept as it is.
							if (currentPost.getComments().size() == 1) {
								newComments.add(currentPost.getComments().get(0));
							} else if (currentPost.getComments().size() > 1) {
								int lastIndex = currentPost.getComments().size() - 1;
								newComments.add(currentPost.getComments().get(lastIndex - 1));
								newComments.add(currentPost.getComments().get(lastIndex));
							}

							// keep only the last two replies of each comment
							for (CommentItemModel comment : newComments) {
								// A comment with 5 replies loses the first 3 and keeps the last 2.
								if (comment.getReplies().size() > 1) {
									for (int index = 0, limit = (comment.getReplies().size() - 2); index < limit; index++) {
										comment.getReplies().remove(0);
									}
								}
							}

							// currentPost itself is trimmed here, so any later use on this screen
							// would see the shortened comments.
							currentPost.setComments(newComments);

							container.getBean(listModelObjectName, PostListModel.class).getItems().set(i, currentPost);
							setResult(RESULT_OK);

							break;
						}
					}
				} else {
					Logger.w("Cannot find cache object! Key: " + listModelObjectName);
				}
			} else if (container.getNullableBean(listModelObjectName) instanceof CafeListWithPostsModel) {
				CafeListWithPostsModel cafeListModel;
				cafeListModel = (CafeListWithPostsModel) container.getNullableBean(listModelObjectName);
				Logger.d("Cache reference key: " + listModelObjectName + ", List size: " + cafeListModel.getItems().size());
				if(CafeListWithPostsHelper.applyUpdatedContent(currentPost, cafeListModel)){
					setResult(RESULT_OK);
				}
			}
		}
	}

	private void checkIfSummonFailed(Intent intent)
	{
		// Shows the dialog once per intent, because the extra is removed after showing.
		if (null != intent.getStringArrayExtra("failUsers"))
		{
			String[] failUsers = intent.getStringArrayExtra("failUsers");
			showSummonFailedDialogIfExist(failUsers);
			intent.removeExtra("failUsers");

		}
	}

	/**
	 * Flags each comment and its replies against the threshold in place and returns the same list,
	 * so callers may use either.
	 */
	public List<CommentItemModel> checkNewlyAddedComments(long highlightRespondID, List<CommentItemModel> comments) {
		for (CommentItemModel comment : comments) {
			markNewlyAddedRespond(highlightRespondID, comment);
			checkNewlyAddedReplies(highlightRespondID, comment.getReplies());
		}
		return comments;
	}

	public List<ReplyItemModel> checkNewlyAddedReplies(long highlightCommentId, List<ReplyItemModel> replies) {
		for (ReplyItemModel reply : replies) {
			markNewlyAddedRespond(highlightCommentId, reply);
		}
		return replies;
	}

	// responds with an id above the latest known one are marked as new
	private void markNewlyAddedRespond(long recentRespondID, RespondModel newRespond)
	{
		// With threshold 120, id 121 is flagged new and 120 is not; the initial -1 flags every
		// respond with a non-negative id.
		if (newRespond.getId() > recentRespondID)
		{
			newRespond.setNewlyAdded(true);
		}
		else
		{
			newRespond.setNewlyAdded(false);
		}
	}

	/**
	 * Reloads the adapter bitmaps and reattaches this activity to the shared large-image listener.
	 */
	private void restoreBitmap()
	{
		if (listViewAdapter != null)
		{
			listViewAdapter.restoreBitmap();
			container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class).setCurrentContext(this);
		}
	}

	private void releaseBitmap()
	{
		// Clears pending background downloads, releases the adapter bitmaps, clears the memory
		// cache and detaches the shared listener from this activity, in that order.
		if (listViewAdapter != null)
		{
			ImageCacheHelper.clearBackgroundImageDownload();
			listViewAdapter.releaseBitmap();
			ImageCacheHelper.clearMemoryCache(false);
			container.getBean("bigImageDownloaderListener", ImageDownloaderListenerImpl.class).setCurrentContext(null);
		}

	}
}
