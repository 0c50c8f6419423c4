/*
 * Shows the post list of one cafe and the cafe's write and join controls. On create it reads the
 * cafe, board and filter from the intent, builds the sliding layout and wires the list listeners.
 * Each resume, except a return from the photo end view, runs GetCafeThenGetBoardsAsyncTask, which
 * fetches the cafe with its boards, updates the buttons and then loads posts through
 * IndividualCafePostListDataLoadingCommand, either as a cold start or as a header reload.
 * Pull-down, reaching the last item and tapping a folded item each start a header, footer or
 * folded load on the shared postListModel and postListAdapter. Error codes from either task choose
 * among the not-member, unavailable, not-found and fail views, and etagMap is shared by the header
 * loads and reset after failures.
 */
package jp.quatenex.cafe.android.activity.cafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.AwarePosition;
import jp.quatenex.cafe.android.activity.AbstractPostListWithoutResumeActivity;
import jp.quatenex.cafe.android.activity.post.PostDetailImageEndActivity;
import jp.quatenex.cafe.android.activity.post.WritePostActivity;
import jp.quatenex.cafe.android.api.command.CafeJoinTask;
import jp.quatenex.cafe.android.api.command.PostListDataLoadingCommand;
import jp.quatenex.cafe.android.api.command.PostListDataLoadingCommandWithNewLayoutProcess;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeAndBoardListModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.api.model.user.MyInfoModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.CafePublicType;
import jp.quatenex.cafe.android.enums.CafeType;
import jp.quatenex.cafe.android.enums.ErrorCodes;
import jp.quatenex.cafe.android.enums.PostFilterType;
import jp.quatenex.cafe.android.enums.SlideType;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.ActivityUtils;
import jp.quatenex.cafe.android.util.BeanContainerUtil;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.ListUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.cafe.android.view.SlidingFrameLayout;
import jp.quatenex.cafe.android.view.adapter.PostListAdapter;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.common.android.widget.ExRefreshableListView;

public class CafePostListActivity extends AbstractPostListWithoutResumeActivity implements AwarePosition {
	private static final int COMMENT_BUTTON = 1;
	private static final int JOIN_BUTTON = 0;
	private static final int LIKE_BUTTON = 2;
	/**
	 * Key under which initAdapter registers the post list model in the container; onDestroy passes
	 * the same key to BeanContainerUtil.removeUselessCafeModel.
	 */
	private static final String LIST_MODEL_OBJ_NAME = "cafePostList";

	/**
	 * Area codes and item codes are passed in pairs to NstatFactory.click, one pair per user
	 * action; for example, pull-down sends area "caf_mai" with item "refresh".
	 */
	public static final String NCLICK_AREA_CODE_CAF_FOT = "caf_fot";
	public static final String NCLICK_AREA_CODE_CAF_TTB = "caf_ttb";
	public static final String NCLICK_AREA_CODE_CAF_HED = "caf_hed";
	
    private static final String NCLICK_AREA_CODE_CAF_HDM = "caf_hdm";
    private static final String NCLICK_ITEM_CODE_CAF_HDM_BACK = "back";
	private static final String NCLICK_ITEM_CODE_CAF_TTB_TOP = "top";
	private static final String NCLICK_ITEM_CODE_CAF_FOT_JOIN = "join";
	private static final String NCLICK_ITEM_CODE_CAF_FOT_POST = "post";
	private static final String NCLICK_ITEM_CODE_CAF_HED_CAFE_THUMB = "cafethumb";
	private static final String NCLICK_ITEM_CODE_CAF_HED_HEADER = "header";
	private static final String NCLICK_ITEM_CODE_CAF_HED_VIEW_DETAIL = "viewdetail";
	public static final String NCLICK_AREA_CODE_CAF_MAI = "caf_mai";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_POST_ITEM = "postitem";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_VIEW_INNER = "viewinner";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_BODY_LINK = "bodylink";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_BODY_VIDEO = "bodyvideo";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_BODY_IMAGE = "bodyimage";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_BODY_SPOT = "bodyspot";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_REFRESH = "refresh";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_VIEWMORE = "viewmore";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_LIKE = "like";
	private static final String NCLICK_ITEM_CODE_CAF_MAI_COMMENT = "comment";
	private static final String NCLICK_AREA_CODE_CAF_FDB = "caf_fdb";
	private static final String NCLICK_ITEM_CODE_LIKEUSERITEM = "likeuseritem";
	private static final String NCLICK_ITEM_CODE_COMMENTITEM = "commentitem";
	private static final String NCLICK_ITEM_CODE_VIEWMORECOMMENT = "viewmorecomment";

	/**
	 * Used to fetch the cafe only when cafeId is 0; when the intent gives a cafeId, the model
	 * built in initData carries no URL.
	 */
	private String cafeUrl;
	/**
	 * Taken from the intent; doThingAfterCafeJoinForCafeHome clears it after a join into a
	 * non-public cafe, so that reload path runs only once.
	 */
	private String invitationKey;
	/**
	 * Set by CheckIsCafeStaffAsyncTask or checkOtherAppWritable; startWritePostActivity uses it to
	 * pass the current board even when that board needs ADMINISTRATOR to write.
	 */
	private boolean isCafeStaff;
	/**
	 * Set just before the write screen opens; the next cafe load then calls headerLoading(0)
	 * instead of headerLoading(1) and clears it. A cancelled write or a restored process also
	 * clears it.
	 */
	private boolean isResumeAfterSpecialAction;
	private RelativeLayout cafePostListScreen;
	private RelativeLayout cafePostListBottomLayout;
	private LinearLayout writeButton, joinButton;
	private LinearLayout privateAndNotParticipatedCafeLayout;
	private ImageView cafeThumbnail;
	private ProgressBar titleProgress;
	/**
	 * Handles are kept so that onDestroy and onProgressCancelEvent can stop the tasks, and so that
	 * click handlers can check whether the header load has FINISHED.
	 */
	private ProgressAsyncTask unfoldingTask;
	private ProgressAsyncTask getHeaderLoadingTask;
	private ProgressAsyncTask getBoardAsynkTask;
	/**
	 * Parsed from the "postListType" extra; inside the other app, MESSAGE and STAFF hide the
	 * bottom bar unless the user is staff.
	 */
	private CafePostListType postListType;

	private ImageDownloaderListenerImpl imageCafeDownloaderListenerImpl;
	private ImageDownloaderListenerImpl imageUserDownloaderListenerImpl;

	/**
	 * Sent as the date argument with every post query made by the loading command.
	 */
	private String pastDate = "";

	/**
	 * Assigned only when the cafe response has two or more boards; otherwise it keeps its old
	 * value, null at first. putBoardsParamToIntent filters it into the writable boards.
	 */
	private List<BoardModel> visibleBoards;
	/**
	 * Gates the write button. Only true is ever assigned (in loadFirstData, or when the response
	 * has a non-empty default board), so once set it stays set for the activity's life.
	 */
	private boolean isDefaultBoardExist = false;
	/**
	 * Read by the delayed runnable from onPause, so bitmaps are released only if the activity is
	 * still paused when it runs; onResume sets it back to false.
	 */
	private boolean paused = false;
	private SlidingFrameLayout rootLayout;
	/**
	 * Handed to PostApi.useEtag by the header and entire loads. It is replaced with an empty map
	 * by clearEtag, by each failure or exception of the loading command, and when a header load
	 * starts on an empty list.
	 */
	private HashMap<String, String> etagMap = new HashMap<String, String>();

	/**
	 * Pull-down first reloads cafe info with isNeedGetList false and then starts a header load
	 * from 0. For a private joined cafe, the cafe reload's onSucceeded starts its own list load as
	 * well, so two loads can run.
	 */
	protected PullToRefreshBase.OnRefreshListener headerRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		public void onRefresh() {
			NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_REFRESH);
			loadDataCafeInfo(false);
			headerLoading(0);
		}
	};

	/**
	 * Runs only while the list view reports more data. It shows the footer spinner and starts
	 * FOOTER_LOADING with position 0, which pages forward from the model's next cursor.
	 */
	protected PullToRefreshBase.OnLastItemVisibleListener footerRefreshListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		public void onLastItemVisible() {
			if (refreshListView.isMoreDataExist()) {
				NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_VIEWMORE);
				refreshListView.showFooterView();
				ProgressAsyncTask task = new ProgressAsyncTask(CafePostListActivity.this,
						new IndividualCafePostListDataLoadingCommand(CafePostListActivity.this, PostListDataLoadingCommand.LoadingType.FOOTER_LOADING,
								postListModel, postListAdapter, refreshListView, 0, null), true);
				task.execute();
			}
		}
	};

	@Override
	public String getListModelObjectName() {
		return LIST_MODEL_OBJ_NAME;
	}

	/**
	 * Order matters: initUI must create cafePostListScreen before configMainViews looks up views
	 * in it, and initData must set postListType before configMainViews reads it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkProcessRestarted(savedInstanceState);
		initUI();
		this.initData();
		this.configMainViews();
	}

	/**
	 * A non-null bundle means the activity was recreated, so any pending "back from write screen"
	 * state is dropped.
	 */
	private void checkProcessRestarted(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      isResumeAfterSpecialAction = false;
    }
	}

	protected void onResume() {
		super.onResume();
		paused = false;

		// Listeners were given a null context in onPause; they get it back here before bitmaps are
		// restored.
		imageCafeDownloaderListenerImpl.setCurrentContext(this);
		imageUserDownloaderListenerImpl.setCurrentContext(this);

		restoreBitmap();

		// After a video played in the other app, the flag is cleared and a VIDEO_PLAY_END
		// broadcast is sent; setPackage limits delivery to this app's package.
		if (OtherAppHelper.isInOtherApp() && OtherAppHelper.isVideoPlay()) {
			OtherAppHelper.setVideoPlay(false);

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("jp.quatenex.cafe.android.VIDEO_PLAY_END").setPackage(getPackageName());
			sendBroadcast(broadcastIntent);
		}

		// A return from the photo end view skips the cafe reload. The flag is cleared on every
		// resume, so only that one return is skipped.
		if (!isPhotoEndViewLaunched) {
			loadDataCafeInfo(true);
		}
		isPhotoEndViewLaunched = false;
	}

	/**
	 * Used by onRefresh when the last load did not fully succeed; it assumes a default board
	 * exists. Staff status comes from OtherAppHelper directly, or else from an async manager
	 * check.
	 */
	private void loadFirstData() {
		isDefaultBoardExist = true;
		loadDataCafeInfo(true);

		if (OtherAppHelper.isStaff()) {
			processVisibilityOfWriteAndJoinButton(cafeModel, true);
		} else {
			new ProgressAsyncTask(CafePostListActivity.this, new CheckIsCafeStaffAsyncTask()).execute();
		}
	}

	/**
	 * The cafe comes from the "cafe" parcelable or from "cafeId". If both are missing, an info
	 * dialog is shown and the activity finishes on dismiss. A non-zero cafeId replaces any
	 * parcelable with a model holding only the id, so the later fetch goes by id.
	 */
	private void initData() {
		cafeModel = getIntent().getParcelableExtra("cafe");
		cafeId = getIntent().getLongExtra("cafeId", 0);
		invitationKey = getIntent().getStringExtra("invitationKey");

		if (cafeModel == null && cafeId == 0) {
			Dialog d = CafeDialogHelper.showInfo(this, R.string.noSelectedCafe);
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			return;
		}
		if (cafeId != 0) {
			cafeModel = new CafeItemModel();
			cafeModel.setId(cafeId);
		}

		// This slideType extra is overwritten below: SUBETE when no board was passed, BOARD
		// otherwise.
		slideType = SlideType.fromCode(getIntent().getStringExtra("slideType"));
		this.currentBoard = getIntent().getParcelableExtra("selectedBoard");
		postListType = CafePostListType.fromType(getIntent().getStringExtra("postListType"));

		cafeId = cafeModel.getId();
		cafeUrl = cafeModel.getUrl();

		if (currentBoard == null) {
			slideType = SlideType.SUBETE;
		} else {
			slideType = SlideType.BOARD;
		}

		// When fromValue yields null for a missing or unmatched extra, the filter falls back to
		// NEWPOST.
		currentFilter = PostFilterType.fromValue(getIntent().getStringExtra("cafeFilter"));
		if (currentFilter == null) {
			currentFilter = PostFilterType.NEWPOST;
		}
	}

	/**
	 * Builds the sliding frame from the post-list layout and the slide-menu layout. The title view
	 * from getTitleView, which subclasses may override, is added only when both it and its
	 * container exist.
	 */
	private void initUI() {
		imageDownloader = container.getBean(ImageDownloader.class);
		imageCafeDownloaderListenerImpl = new ImageDownloaderListenerImpl(R.drawable.cafeprofile_default2, this);
		imageUserDownloaderListenerImpl = new ImageDownloaderListenerImpl(R.drawable.userprofile_default2, this);

		rootLayout = new SlidingFrameLayout(this, R.layout.individual_cafe_post_list, R.layout.screen_slidemenu_list);
		setContentView(rootLayout);
		cafePostListScreen = (RelativeLayout) rootLayout.findViewById(R.id.topRootView);

		ViewGroup titleViewGroup = (ViewGroup) cafePostListScreen.findViewById(R.id.cafePostListCafeNameLayout);
		View titleView = getTitleView();
		if (titleViewGroup != null && titleView != null) {
			titleViewGroup.addView(titleView);
		}

		cafePostListBottomLayout = (RelativeLayout) cafePostListScreen.findViewById(R.id.cafePostListBottomLayout);
		writeButton = (LinearLayout) cafePostListScreen.findViewById(R.id.cafePostListWriteButton);
		joinButton = (LinearLayout) cafePostListScreen.findViewById(R.id.cafePostListJoinButton);
	}

	/**
	 * 타이틀 레이아웃을 반환한다.
	 *
	 * @return 타이틀 레이아웃
	 */
	protected View getTitleView() {
		// Inflated without a parent; initUI attaches it to the title container.
		LayoutInflater inflater = getLayoutInflater();
		return inflater.inflate(R.layout.individual_cafe_post_list_default_title, null);
	}

	/**
	 * The title bar background resource comes from OtherAppHelper.
	 */
	private void processArtisInit() {
		View layout = (View) cafePostListScreen.findViewById(R.id.cafePostListCafeNameLayout);
		layout.setBackgroundResource(OtherAppHelper.getTitleBackgroundImg());
	}

	/**
	 * Looks up the list, empty, fail and not-member views and wires the list listeners. Write and
	 * join start hidden because no cafe model has been loaded yet.
	 */
	private void configMainViews() {
		titleProgress = (ProgressBar) cafePostListScreen.findViewById(R.id.titleProgress);
		// Looked up again from the activity root, replacing the reference set in initUI.
		cafePostListBottomLayout = (RelativeLayout) findViewById(R.id.cafePostListBottomLayout);

		if (OtherAppHelper.isInOtherApp()) {
			if (CafePostListType.MESSAGE.equals(postListType) || CafePostListType.STAFF.equals(postListType)) {
				cafePostListBottomLayout.setVisibility(View.GONE);
			}
		}

		// init cafe informations
		processArtisInit();
		processVisibilityOfWriteAndJoinButton(null, isDefaultBoardExist);
		// init ListView
		refreshListView = (ExRefreshableListView) cafePostListScreen.findViewById(R.id.listview);
		refreshListView.setOnRefreshListener(headerRefreshListener);
		refreshListView.setOnLastItemVisibleListener(footerRefreshListener);

		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(this);

		notFoundCafeView = (LinearLayout) cafePostListScreen.findViewById(R.id.notFoundCafeViewWrapper);
		emptyView = (LinearLayout) cafePostListScreen.findViewById(R.id.emptyView);
		privateAndNotParticipatedCafeLayout = (LinearLayout) cafePostListScreen.findViewById(R.id.cafe_private_and_not_participated_wrapper);
		failView = (LinearLayout) cafePostListScreen.findViewById(R.id.failViewWrapper);
		failView.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retry();
			}
		});

		//
		// 게시글 목록 하단에 공백을 위함
		//
		LinearLayout emptyParent = new LinearLayout(this);
		emptyParent.setLayoutParams(new android.widget.AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				GraphicUtils.dipsToPixels(10)));
		listView.addFooterView(emptyParent);

		//-- 리스트 하단 Empty View
		noItemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.cafe_no_item, emptyView, false);
		emptyView.addView(noItemLayout);

		noItemTextBody = (TextView) noItemLayout.findViewById(R.id.message);
		noItemTextTitle = (TextView) noItemLayout.findViewById(R.id.message_title);
		noItemArrow = (ImageView) noItemLayout.findViewById(R.id.arrow);
		noItemActionBtn = (Button) noItemLayout.findViewById(R.id.actionButton);
	}

	/**
	 * Each call replaces the getBoardAsynkTask handle. The flag tells onSucceeded whether a public
	 * cafe should load posts; a private joined cafe loads them either way.
	 */
	private void loadDataCafeInfo(boolean isNeedGetList) {
		getBoardAsynkTask = new ProgressAsyncTask(this, new GetCafeThenGetBoardsAsyncTask(isNeedGetList), true);
		getBoardAsynkTask.execute();
	}

	/**
	 * When the current list is empty, the ETags are cleared first. More-data and the footer are
	 * reset before the header task starts. The from value is passed to the command: 0 from
	 * pull-down or after the write screen, 1 for an ordinary refresh.
	 */
	protected void headerLoading(int from) {
		if (postListModel != null && postListModel.getItems().size() == 0) {
			clearEtag();
		}
		refreshListView.hideFooterView();
		refreshListView.setIsMoreDataExist(false);

		// Any exception thrown while building or starting the task is caught and the call simply
		// returns.
		try {
			getHeaderLoadingTask = new ProgressAsyncTask(this, new IndividualCafePostListDataLoadingCommand(this, PostListDataLoadingCommand.LoadingType.HEADER_LOADING,
					postListModel, postListAdapter, refreshListView, 0, from, null), true);
			getHeaderLoadingTask.execute();
		} catch (Exception e) {
			// ignore it.
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The listeners lose their context while paused. The delayed release checks paused, so a
		// quick resume keeps the bitmaps.
		imageCafeDownloaderListenerImpl.setCurrentContext(null);
		imageUserDownloaderListenerImpl.setCurrentContext(null);
		ImageCacheHelper.clearBackgroundImageDownload();
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
			@Override
			public void run() {
				if (paused) {
					releaseBitmap();
				}
			}
		});

		paused = true;
		titleProgress.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_HDM, NCLICK_ITEM_CODE_CAF_HDM_BACK);
		super.onBackPressed();
	}

	// Cold Start
	private void loadDataAtFirst() {
		// A cold start builds a fresh model and adapter, then runs HEADER_LOADING through the
		// constructor that passes from as 0.
		refreshListView.hideFooterView();
		refreshListView.setIsMoreDataExist(false);
		initAdapter();

		if (!isProgressBarShow()) {
			titleProgress.setVisibility(View.VISIBLE);
		}

		getHeaderLoadingTask = new ProgressAsyncTask(this, new IndividualCafePostListDataLoadingCommand(this, PostListDataLoadingCommand.LoadingType.HEADER_LOADING,
				postListModel, postListAdapter, refreshListView, 0, null), true);
		getHeaderLoadingTask.execute();
	}

	/**
	 * Each call registers a new model under the list key and releases the old adapter's bitmaps.
	 * In every-board mode with more than one public board or board, the adapter gets 2; otherwise
	 * it gets 3. For example, publicBoardCount 1 with 3 boards gives 2.
	 */
	private void initAdapter() {
		postListModel = new PostListModel();
		container.registerBean(getListModelObjectName(), postListModel);

		if (postListAdapter != null) {
			postListAdapter.releaseBitmap();
			postListAdapter = null;
		}

		if (isEveryBoardMode()) {
			if (cafeModel.getPublicBoardCount() > 1 || cafeModel.getBoards().size() > 1) {
				postListAdapter = new PostListAdapter(this, postListModel.getItems(), 2, postListType);
			} else {
				postListAdapter = new PostListAdapter(this, postListModel.getItems(), 3, postListType);
			}
		} else {
			postListAdapter = new PostListAdapter(this, postListModel.getItems(), 3, postListType);
		}

		listView.setAdapter(postListAdapter);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1028 is the request code used by startWritePostActivity; a cancelled write clears the
		// flag, so the next cafe load takes the headerLoading(1) path.
		if (requestCode == 1028) {
			if (resultCode == Activity.RESULT_CANCELED) {
				isResumeAfterSpecialAction = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onLoginSucceeded() {
		loadDataCafeInfo(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Negative ids are ignored.
		if (id < 0) {
			return;
		}

		// 접는글 펼치기 로딩 중에는 다시 로딩하지 않음
		if (postListAdapter.getItemViewType((int) id) == 1) {
			// Unfolding starts only when the header load has finished and no unfold is running.
			// The item is marked FOLDED_LOADING and redrawn, and the command gets position id + 1.
			// getFoldedData reads index position - 1, which is the tapped item: id 4 gives
			// position 5, which reads item 4's folded cursor.
			if (getHeaderLoadingTask != null && getHeaderLoadingTask.getStatus().equals(AsyncTask.Status.FINISHED)	&&
					!isAsyncTaskRunning(unfoldingTask)) {
						NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_VIEW_INNER);
						postListAdapter.getItem((int) id).setItemType(PostItemModel.ItemType.FOLDED_LOADING);
						postListAdapter.notifyDataSetChanged();
						unfoldingTask = new ProgressAsyncTask(this, new IndividualCafePostListDataLoadingCommand(this,
								PostListDataLoadingCommand.LoadingType.FOLDED_LOADING, postListModel, postListAdapter, refreshListView, (int) id + 1, null), true);
						unfoldingTask.execute();
			}
		}	else {
			NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_POST_ITEM);
		}
	}

	/**
	 * A private cafe the user has not joined gets the not-member view; every other case shows the
	 * list.
	 */
	private void processVisibilityOfPrivateAndNotParticipatedCafeLayout() {
		if (cafeModel.getPublicType() == CafePublicType.PRIVATE && !cafeModel.isJoined()) {
			processNotMemberView();
		} else {
			processMemberView();
		}
	}

	private void processMemberView() {
		privateAndNotParticipatedCafeLayout.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		failView.setVisibility(View.GONE);
	}

	private void processNotMemberView() {
		privateAndNotParticipatedCafeLayout.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);

		hideProgressBar();
	}

	private void processNotExistCafe() {
		refreshListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		notFoundCafeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the list and shows the empty view. The text changes are posted to the Handler, so they
	 * run on a later pass of the message loop, after setNoItemViewGone has run.
	 */
	private void processUnavailableCafe() {
		refreshListView.setVisibility(View.GONE);
		notFoundCafeView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		setNoItemViewGone();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				noItemLayout.getHeight();
				noItemTextTitle.setText(R.string.error_post_browsing_unavailable_title);
				noItemTextBody.setText(R.string.error_post_browsing_unavailable);
				noItemTextTitle.setVisibility(View.VISIBLE);
				noItemTextBody.setVisibility(View.VISIBLE);
				noItemArrow.setVisibility(View.GONE);
				noItemActionBtn.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Like processUnavailableCafe, but it keeps the arrow visible and leaves the action button as
	 * setNoItemViewGone left it. It also hides the not-member layout and the progress bar.
	 */
	private void processNotMemberViewForApproveCafe() {
		setNoItemViewGone();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				noItemLayout.getHeight();
				noItemTextTitle.setText(R.string.not_member_no_posts);
				noItemTextBody.setText(R.string.not_member_no_posts_body);
				noItemTextTitle.setVisibility(View.VISIBLE);
				noItemTextBody.setVisibility(View.VISIBLE);
				noItemArrow.setVisibility(View.VISIBLE);
			}
		});
		privateAndNotParticipatedCafeLayout.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		failView.setVisibility(View.GONE);

		hideProgressBar();
	}

	/**
	 * The parameters shadow the fields of the same name. A null model hides both buttons. A
	 * private, unjoined cafe shows only join. Otherwise write depends on the default-board flag,
	 * and checkOtherAppWritable may then override the whole bottom bar.
	 */
	private void processVisibilityOfWriteAndJoinButton(CafeItemModel cafeModel, boolean isDefaultBoardExist) {
		if (joinButton == null || writeButton == null) {
			return;
		}

		if (cafeModel == null) {
			writeButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
			return;
		}

		if (cafeModel.getPublicType() == CafePublicType.PRIVATE && !cafeModel.isJoined()) {
			writeButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.VISIBLE);
			joinButton.setEnabled(true);
		} else {
			joinButton.setVisibility(View.GONE);

			//default board 가 있을 때만 write 가능, 아닌경우는 글쓰기 버튼 안보임
			if (isDefaultBoardExist) {
				writeButton.setVisibility(View.VISIBLE);
				writeButton.setEnabled(true);
			} else {
				writeButton.setVisibility(View.GONE);
			}
			checkOtherAppWritable();
		}
	}

	/**
	 * Refreshes isCafeStaff from OtherAppHelper. For MESSAGE or STAFF lists it shows the bottom
	 * bar only to staff; other list types keep their current visibility.
	 */
	private void checkOtherAppWritable() {
		if (OtherAppHelper.isInOtherApp()) {
			isCafeStaff = OtherAppHelper.isStaff();

			if (CafePostListType.MESSAGE.equals(postListType) || CafePostListType.STAFF.equals(postListType)) {
				if (isCafeStaff) {
					cafePostListBottomLayout.setVisibility(View.VISIBLE);
				} else {
					cafePostListBottomLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Delegates to the superclass; the loading command's onFinally calls it with its isFailed
	 * flag.
	 */
	protected void processVisibilityOfListAndEmptyViewAndFailVew(boolean isFailed) {
		super.processVisibilityOfListAndEmptyViewAndFailVew(isFailed);
	}

	/**
	 * 카페홈에서 카페에 가입 후 해야 할 일들 수행 ( 초대 카페 정보 재조회 / 글쓰기 )
	 *
	 * @param from 0 이면 글쓰기 화면으로 이동
	 */
	protected void doThingAfterCafeJoinForCafeHome(int from) {
		// With an invitation key and a non-public cafe, the cafe info is reloaded once and the key
		// is dropped. Otherwise from 0 opens the write screen. The join button's task leaves from
		// at its default 0, so joining a public cafe goes straight to writing.
		if (invitationKey != null && cafeModel.getPublicType() != CafePublicType.PUBLIC) {
			loadDataCafeInfo(true);
			invitationKey = null;
		} else {
			if (cafeModel != null && from == 0) {
				startWritePostActivity(cafeModel);
			}
		}
	}

	/**
	 * The board extra is added only in board mode, and only when the user is opener or staff or
	 * the board's writable type is not "ADMINISTRATOR". The special-action flag is set before
	 * launching with request 1028.
	 */
	private void startWritePostActivity(CafeItemModel cafeModel) {
		Intent intent = new Intent(CafePostListActivity.this, WritePostActivity.class);
		intent.putExtra("cafe", (Parcelable) cafeModel);
		intent.putExtra("postListType", postListType.getType());
		putBoardsParamToIntent(intent);
		// 운영자 or 운영진 or 공개글쓰기
		if (!isEveryBoardMode() && (isOpener() || isCafeStaff || !currentBoard.getAuthorization().getWritableMembershipType().equals("ADMINISTRATOR"))) {
			intent.putExtra("board", (Parcelable) currentBoard);
		}

		isResumeAfterSpecialAction = true;
		startActivityForResult(intent, 1028);
	}
	
	/**
	 * 쓰기와 관련된 보드들만 파라미터로 넘겨준다.
	 *
	 * @param intent
	 */
	private void putBoardsParamToIntent(Intent intent) {
		// Boards with a null authorization or a null writable type are skipped. A non-opener also
		// loses boards whose writable type is "ADMINISTRATOR". When nothing qualifies, no "boards"
		// extra is added.
		ArrayList<BoardModel> writableBoards = new ArrayList<BoardModel>();
		if (visibleBoards != null && !visibleBoards.isEmpty()) {
			for (BoardModel board : visibleBoards) {
				if (board == null || board.getAuthorization() == null || board.getAuthorization().getWritableMembershipType() == null) {
					continue;
				} else {
					// 오프너이거나, 개시판 글쓰기 권한이 오프너가 아닐 때는 포함.
					if (isOpener() || !board.getAuthorization().getWritableMembershipType().equals("ADMINISTRATOR")) {
						writableBoards.add(board);
					}
				}
			}
		}
		if (!writableBoards.isEmpty()) {
			intent.putParcelableArrayListExtra("boards", writableBoards);				
		}
	}

	/**
	 * When the last load was not a full success, everything is reloaded through loadFirstData.
	 * Otherwise the refresh runs only once the header load has finished on a non-empty adapter.
	 * New-post mode does headerLoading(1); other modes clear the ETags and cold-start.
	 */
	public void onRefresh() {
		if (!isTotallySucceded) {
			loadFirstData();
			return;
		}

		if (getHeaderLoadingTask != null && getHeaderLoadingTask.getStatus().equals(AsyncTask.Status.FINISHED)
				&& postListAdapter!= null && !postListAdapter.isEmpty()) {
			if (!isProgressBarShow()) {
				titleProgress.setVisibility(View.VISIBLE);
			}

			if (isNewPostMode()) {
				headerLoading(1);
			} else {
				clearEtag();
				loadDataAtFirst();
			}
		}
	}

	/**
	 * Shows the progress bar and repeats the full cafe-then-posts load; it is wired to the fail
	 * view's retry button.
	 */
	private void retry() {
		showProgressBar();
		loadDataCafeInfo(true);
	}

	public void moveTopPosition() {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_TTB, NCLICK_ITEM_CODE_CAF_TTB_TOP);
		listView.setSelection(1);
	}

	/**
	 * Clones the model and trims it to maxOfItem items. If the original had more, the next cursor
	 * becomes the id of item maxOfItem - 1. For example, 25 items with maxOfItem 20 drops indices
	 * 24 to 20 and sets the cursor to item 19's id. If cloning is unsupported, the live model
	 * itself is returned.
	 */
	protected PostListModel copyPostListModel(int maxOfItem) {
		PostListModel model;

		try {
			model = (PostListModel) postListModel.clone();
			// model 에 아이템이 없는 경우 size 를 0 으로 처리
			int size = (ListUtils.isEmpty(model.getItems())) ? 0 : model.getItems().size(); 

			for (int i = size - 1; i >= maxOfItem; i--) {
				model.getItems().remove(i);
			}

			if (size > maxOfItem) {
				long id = postListModel.getItems().get(maxOfItem - 1).getId();
				model.setNextCursor(id);
			}
		} catch (CloneNotSupportedException e) {
			model = postListModel;
		}

		return model;
	}

	/** popup 글쓰기 클릭 처리 **/
	public void onClickWriteButton(View v) {
		// Not logged in shows dialog 1011. A joined user goes to the write screen. An unjoined
		// user gets a join confirmation that passes from 0, so a successful join also opens the
		// write screen.
		if (!LoginFacade.isLogined()) {
			Logger.e("Not Logined");
			showDialog(1011);
		} else {
			Logger.e("Logined");
			if (cafeModel.isJoined()) {
				NstatFactory.click(NCLICK_AREA_CODE_CAF_FOT, NCLICK_ITEM_CODE_CAF_FOT_POST);
				startWritePostActivity(cafeModel);
			} else {
				Logger.e("Cafe Not Joined");
				checkNotApprovalCafeJoin(0);
			}
		}
	}

	/** popup 글쓰기 클릭시 미가입 상태일때 처리 **/
	private void checkNotApprovalCafeJoin(final int from) {
		// The positive button starts a join only for PUBLIC cafes; for other public types it does
		// nothing.
		new CafeDialog.Builder(this).setMessage(R.string.c1_alert_dialog_join_required)
				.setTitle(R.string.alert_dialog_title_confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cafeModel.getPublicType() == CafePublicType.PUBLIC) {
							ProgressAsyncTask task = new ProgressAsyncTask(CafePostListActivity.this, new CafeJoinThenProcessForCafeHomeTask(CafePostListActivity.this, cafeModel, from));
							task.execute();
						}
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/** 하단 가입 버튼 클릭 처리 **/
	public void onClickJoinButton(View v) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_FOT, NCLICK_ITEM_CODE_CAF_FOT_JOIN);
		if (!LoginFacade.isLogined()) {
			showDialog(1011);
		} else {
			// The invitation is read from the intent extra, not from the invitationKey field,
			// which may already have been cleared after an earlier join.
			String invitation = getIntent().getStringExtra("invitationKey");
			ProgressAsyncTask task = new ProgressAsyncTask(this, new CafeJoinThenProcessForCafeHomeTask(
					this, cafeModel, invitation));
			task.execute();
		}
	}

	public void onClickAttachedImageView(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_HED, NCLICK_ITEM_CODE_CAF_HED_CAFE_THUMB);
		// The viewer opens only when the cafe has a non-empty profile image.
		if (!NaverCafeStringUtils.isEmpty(cafeModel.getProfileImage())) {
			startActivity(PostDetailImageEndActivity.createCafeProfileImageViewerIntent(
					this, cafeModel));
		}
	}

	private void clearEtag() {
		etagMap = new HashMap<String, String>();
	}

	public void onClickCafeTopBar(View view) {
		moveTopPosition();
	}

	public void dummy(View v) {
	}

	@Override
	public boolean shouldProvideShortcutButton() {
		// && binds tighter than ||, so this is true for a public cafe, or for a private cafe the
		// user has joined.
		return (cafeModel.getPublicType() == CafePublicType.PUBLIC ||
				cafeModel.getPublicType() == CafePublicType.PRIVATE && cafeModel.isJoined());
	}

	/**
	 * Loads pages of posts for the whole cafe or for the current board, depending on every-board
	 * mode, always with the current filter and pastDate. Only the header and entire loads call
	 * useEtag; the footer and folded loads pass a cursor instead.
	 */
	class IndividualCafePostListDataLoadingCommand extends PostListDataLoadingCommandWithNewLayoutProcess {
		static final int FETCH_SIZE = 20;

		PostApi postApi = new PostApiImpl();

		boolean isFailed;

		/**
		 * This constructor passes from as 0 to the superclass.
		 */
		public IndividualCafePostListDataLoadingCommand(Context context, LoadingType loadingType, PostListModel itemList, BaseAdapter adapter, ExRefreshableListView listView,
				int position, OnListViewScrollListener onListViewScrollListener) {
			super(context, loadingType, itemList, adapter, listView, position, 0, onListViewScrollListener);
		}

		public IndividualCafePostListDataLoadingCommand(Context context, LoadingType loadingType, PostListModel itemList, BaseAdapter adapter, ExRefreshableListView listView,
				int position, int from, OnListViewScrollListener onListViewScrollListener) {
			super(context, loadingType, itemList, adapter, listView, position, from, onListViewScrollListener);
		}

		@Override
		public PostListModel getEntireData() {
			PostListModel model;
			postApi.useEtag(etagMap);

			if (isEveryBoardMode()) {
				model = postApi.getPostsOfEntireBoardInIndividualCafe(cafeModel.getId(), currentFilter, pastDate);
			} else {
				model = postApi.getPostsByBoardId(cafeModel.getId(), currentBoard.getId(), currentFilter, pastDate);
			}
			return model;
		}

		@Override
		public PostListModel getHeaderData() {
			PostListModel model;
			postApi.useEtag(etagMap);

			if (isEveryBoardMode()) {
				model = postApi.getPostsOfEntireBoardInIndividualCafe(cafeModel.getId(), currentFilter, pastDate);
			} else {
				model = postApi.getPostsByBoardId(cafeModel.getId(), currentBoard.getId(), currentFilter, pastDate);
			}

			return model;
		}

		/**
		 * Pages forward from the next cursor stored on the item list.
		 */
		public PostListModel getFooterData() {
			PostListModel model;

			if (isEveryBoardMode()) {
				model = postApi.getPostsOfEntireBoardInIndividualCafe(cafeModel.getId(), itemList.getNextCursor(), currentFilter, pastDate);
			} else {
				model = postApi.getPostsByBoardId(cafeModel.getId(), currentBoard.getId(), itemList.getNextCursor(), currentFilter, pastDate);
			}

			return model;
		}

		@Override
		public PostListModel getFoldedData() {
			// position is one past the tapped item, so this reads that item's folded cursor.
			long cursorid = itemList.getItems().get(position - 1).getFoldedCursor();
			PostListModel model;

			if (isEveryBoardMode()) {
				model = postApi.getPostsOfEntireBoardInIndividualCafe(cafeModel.getId(), cursorid, currentFilter, pastDate);
			} else {
				model = postApi.getPostsByBoardId(cafeModel.getId(), currentBoard.getId(), cursorid, currentFilter, pastDate);
			}

			return model;
		}

		@Override
		public void onException(Context activityContext, Exception e, String errorMessage) {
			// Marks the load as failed and resets the ETags. A not-a-member code shows the
			// approval-cafe empty view for APPROVAL cafes and the not-member layout for other
			// cafes. A no-read-privilege code shows the unavailable view. Any other error goes to
			// the superclass.
			isFailed = true;
			titleProgress.setVisibility(View.GONE);
			hideProgressBar();

			etagMap = new HashMap<String, String>();

			if (e instanceof InvalidStatusCodeException) {
				InvalidStatusCodeException error = (InvalidStatusCodeException)e;
				if (error.actualCode == ErrorCodes.MEMBERSHIP_NOT_A_MEMBER_90104.getCode()) {
					if (cafeModel.getType() == CafeType.APPROVAL) {
						processNotMemberViewForApproveCafe();
					} else {
						processNotMemberView();
					}
				}	else if (error.actualCode == ErrorCodes.AUTHORISATION_NO_READ_PRIVILEGES.getCode()) {
					processUnavailableCafe();
				}	else {
					super.onException(activityContext, e, errorMessage);
				}
			}	else {
				super.onException(activityContext, e, errorMessage);
			}
		}

		@Override
		public void onFailed() {
			isFailed = true;

			etagMap = new HashMap<String, String>();
			super.onFailed();
		}

		@Override
		public void onSucceeded() {
			// After the superclass has applied the data, the member and button views are
			// re-evaluated from the current cafe model.
			super.onSucceeded();
			isFailed = false;
			hideProgressBar();
			processVisibilityOfPrivateAndNotParticipatedCafeLayout();
			processVisibilityOfWriteAndJoinButton(cafeModel, isDefaultBoardExist);

			if (OtherAppHelper.isInOtherApp()) {
				// 사용자가 보드에 액세스 한 기록을 브로드케스트에 전송한다.
				if (postListModel != null && postListModel.getItems().size() > 0) {
					PostItemModel item = postListModel.getItems().get(0);
					if (item != null && !item.getItemType().equals(PostItemModel.ItemType.FOLDED)) {
						// 로컬 카페 앱에 데이터 전송(접근한 보드의 마지막글 작성일자)
						BoardAccessedObserver locaCacheObserver = container.getBean("OTHER_APP_BOARD_ACCESSED_LISTENER", BoardAccessedObserver.class);
						locaCacheObserver.setBoardAccessdDateChanged(item.getBoard().getId(), item.getBoard().getLastModified());
					}
				}
			}
		}

		@Override
		public void onFinally() {
			super.onFinally();
			// Ends the pull-to-refresh state and hides both progress indicators. The list, empty
			// and fail views are then chosen from isFailed.
			refreshListView.onRefreshCompleteEnd();
			hideProgressBar();
			titleProgress.setVisibility(View.GONE);

			processVisibilityOfListAndEmptyViewAndFailVew(isFailed);
		}
	}

	/**
	 * Joins the cafe, and on success reloads cafe info and runs the follow-up before the
	 * superclass callback. The invitation constructor leaves from at 0 and postItem null.
	 */
	public class CafeJoinThenProcessForCafeHomeTask extends CafeJoinTask {
		int from;
		PostItemModel postItem;

		public CafeJoinThenProcessForCafeHomeTask(Context context, CafeItemModel item, PostItemModel postItem, int from) {
			super(context, item);
			this.from = from;
			this.postItem = postItem;

		}
		public CafeJoinThenProcessForCafeHomeTask(Context context, CafeItemModel item, String invitation) {
			super(context, item, invitation);
		}

		public CafeJoinThenProcessForCafeHomeTask(Context context, CafeItemModel item, int from) {
			super(context, item);
			this.from = from;
		}

		@Override
		public void onSucceeded() {
			loadDataCafeInfo(true);
			doThingAfterCafeJoinForCafeHome(from);
			super.onSucceeded();
		}
	}

	@Override
	public void onClickBodyVideo(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_BODY_VIDEO);
		super.onClickBodyVideo(view);
	}

	@Override
	public void onClickBodyLink(String url) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_BODY_LINK);
		super.onClickBodyLink(url);
	}

	@Override
	public void onClickLocation(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_BODY_SPOT);
		super.onClickLocation(view);
	}

	@Override
	public void onClickBodyImage(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_BODY_IMAGE);
		super.onClickBodyImage(view);
	}

	public void onLikeClick(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_LIKE);
		// Likes are ignored until a header load has finished. The adapter position comes from the
		// view's tag, and the request flips the item's current liked state.
		if (getHeaderLoadingTask == null || !getHeaderLoadingTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			return;
		}

		saveCurrentPosition();
		if (LoginFacade.getUserHash() == null) {
			showDialog(1011);
		} else {
			// When this activity is nested in a parent, the parent context is used to read the
			// saved profile.
			Context ctx = getParent() == null ? CafePostListActivity.this : getParent();
			MyInfoModel userModel = PreferenceUtils.getMyInfoPref(ctx);
			// An empty saved profile image sends the like through refreshProfileInfo; otherwise
			// doLike is called directly.
			if (userModel.getProfileImage().equals("")) {
				refreshProfileInfo(view, !postListAdapter.getItem((Integer)view.getTag()).isLiked());
			} else {
				doLike(view, !postListAdapter.getItem((Integer)view.getTag()).isLiked());
			}
		}
	}

	public void onCommentClick(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_MAI, NCLICK_ITEM_CODE_CAF_MAI_COMMENT);
		saveCurrentPosition();
		if (LoginFacade.getUserHash() == null) {
			showDialog(1011);
		} else {
			PostItemModel postItem = postListAdapter.getItem((Integer)view.getTag());
			Intent intent = createOnClickCommentIntent(view, postItem);
			// The comment screen is started from the top parent activity with request code 1.
			ActivityUtils.getTopParent(this).startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onClickLikeUsersWrapLayout(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_FDB, NCLICK_ITEM_CODE_LIKEUSERITEM);
		super.onClickLikeUsersWrapLayout(view);
	}

	@Override
	public void onClickCommentItemTextWrapLayout(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_FDB, NCLICK_ITEM_CODE_COMMENTITEM);
		super.onClickCommentItemTextWrapLayout(view);
	}

	@Override
	public void onClickMoreCommentLayout(View view) {
		NstatFactory.click(NCLICK_AREA_CODE_CAF_FDB, NCLICK_ITEM_CODE_VIEWMORECOMMENT);
		super.onClickMoreCommentLayout(view);
	}

	private void restoreBitmap() {
		if (postListAdapter != null) {
			postListAdapter.restoreBitmap();
		}
	}

	private void releaseBitmap() {
		if (postListAdapter != null) {
			// The thumbnail and the list bitmaps are released only when an adapter exists;
			// restoreBitmap reloads the adapter's bitmaps on resume.
			ImageCacheHelper.releaseBitmapInImageView(cafeThumbnail);
			postListAdapter.releaseBitmap();
		}
	}

	@Override
	public void onProgressCancelEvent() {
		// Cancelling the progress dialog stops the cafe and header tasks and closes the screen; an
		// unfold task is left running.
		isProgressBarCanceled = true;
		stopAsyncTaskQuietly(getBoardAsynkTask);
		stopAsyncTaskQuietly(getHeaderLoadingTask);
		finish();
	}

	@Override
	protected void onDestroy() {
		// All three task handles are stopped, and the list model bean is removed from the
		// container under its key.
		etagMap = null;

		stopAsyncTaskQuietly(unfoldingTask);
		stopAsyncTaskQuietly(getHeaderLoadingTask);
		stopAsyncTaskQuietly(getBoardAsynkTask);

		if (listView != null) {
			listView.onWindowFocusChanged(false);
		}

		BeanContainerUtil.removeUselessCafeModel(getListModelObjectName());
		super.onDestroy();
	}

	@Override
	protected boolean isNeedProgressCancelOnPause() {
		return false;
	}

	/**
	 * Fetches the cafe and its boards, by id when it is non-zero or else by URL, and counts a
	 * non-empty result as success. onSucceeded then decides whether and how the post list loads.
	 */
	class GetCafeThenGetBoardsAsyncTask extends DefaultExtAsyncCommand {
		private CafeAndBoardListModel cafeAndBoardlist;
		private boolean isNeedGetList = false;

		public GetCafeThenGetBoardsAsyncTask(boolean isNeedGetList) {
			super();
			this.isNeedGetList = isNeedGetList;
		}

		@Override
		public boolean executeExceptionSafely() {
			boolean isSucceeded;
			CafeApi cafeApi = new CafeApiImpl();
			if (cafeId != 0) {
				cafeAndBoardlist = cafeApi.getCafeAndBoard(cafeId);
			} else if (cafeUrl != null) {
				cafeAndBoardlist = cafeApi.getCafeAndBoard(cafeUrl);
			}
			isSucceeded = !cafeAndBoardlist.isEmpty();
			return isSucceeded;
		}

		@Override
		public void onSucceeded() {
			cafeModel = cafeAndBoardlist.getCafe();
			// The joined flag comes from OtherAppHelper, not from the fetched cafe data.
			cafeModel.setJoined(OtherAppHelper.isJoined());
			cafeModel.setBoards(cafeAndBoardlist.getBoards());

			cafeId = cafeModel.getId();

			if (cafeAndBoardlist.getBoards().size() >= 2) {
				visibleBoards = cafeAndBoardlist.getBoards();
			}

			// Replaces the board from the intent with the freshly fetched board that has the same
			// id, if there is one.
			if (currentBoard != null) {
				// intent 로 넘어온 board는 로컬에 있는 캐쉬데이터로 리스트 체크
				for (BoardModel boardItem : cafeModel.getBoards()) {
					if (currentBoard.getId() == boardItem.getId()) {
						currentBoard = boardItem;
					}
				}
			}

			// default board 가 있을 때만 write 가능, 아닌경우는 글쓰기 버튼 안보임
			if (!cafeAndBoardlist.getPostDefaultBoard().isEmpty()) {
				isDefaultBoardExist = true;
			}

			processVisibilityOfWriteAndJoinButton(cafeModel, isDefaultBoardExist);
			// For example, a PUBLIC cafe reloaded with isNeedGetList false loads no posts here,
			// while a PRIVATE joined cafe always loads. The load after the write screen uses
			// headerLoading(0); an existing model, adapter and list use headerLoading(1);
			// otherwise a cold start runs.
			if ((isNeedGetList && cafeModel.getPublicType() == CafePublicType.PUBLIC)
					|| (cafeModel.getPublicType() == CafePublicType.PRIVATE && cafeModel.isJoined())) {
				if (isResumeAfterSpecialAction) {
					if (!isProgressBarShow()) {
						titleProgress.setVisibility(View.VISIBLE);
					}

					isResumeAfterSpecialAction = false;
					headerLoading(0);
				} else {
					if (postListModel != null && postListAdapter != null && listView != null) {
						if (!isProgressBarShow()) {
							titleProgress.setVisibility(View.VISIBLE);
						}

						headerLoading(1);
					} else {
						loadDataAtFirst();
					}
				}
			}

			// Runs whether or not posts were loaded above, so a private, unjoined cafe always ends
			// on the not-member layout.
			processVisibilityOfPrivateAndNotParticipatedCafeLayout();
		}

		/**
		 * An empty cafe result only hides the progress indicators; the current views stay as they
		 * are.
		 */
		@Override
		public void onFailed() {
			hideProgressBar();
			titleProgress.setVisibility(View.GONE);
		}

		@Override
		public void onException(Context activityContext, Exception e, String errorMessage) {
			hideProgressBar();
			titleProgress.setVisibility(View.GONE);

			if (e instanceof InvalidStatusCodeException) {
				InvalidStatusCodeException error = (InvalidStatusCodeException)e;
				// CAFE_NOT_EXIST, AUTHORISATION_NO_READ_PRIVILEGES and MEMBERSHIP_NOT_A_MEMBER_90104
				// return with their own views.
				if (error.actualCode == ErrorCodes.CAFE_NOT_EXIST.getCode()) {
					processNotExistCafe();
					return;
				}	else if (error.actualCode == ErrorCodes.AUTHORISATION_NO_READ_PRIVILEGES.getCode()) {
					processUnavailableCafe();
					return;
				}	else if (error.actualCode == ErrorCodes.MEMBERSHIP_NOT_A_MEMBER_90104.getCode()) {
					processNotMemberView();
					return;
				}	else {
					super.onException(activityContext, e, errorMessage);
				}
			}	else {
				super.onException(activityContext, e, errorMessage);
			}

			// Reached for every error except the three that returned above. The fail view then
			// replaces the list.
			notFoundCafeView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			refreshListView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 내부/외부앱 글작성 권한 확인
	 */
	private class CheckIsCafeStaffAsyncTask implements HandyAsyncCommand {

		/**
		 * When not logged in, this returns false and leaves isCafeStaff unchanged; otherwise it
		 * asks the cafe API whether the user manages this cafe.
		 */
		@Override
		public boolean executeExceptionSafely() {
			boolean success = true;

			if (!LoginFacade.isLogined()) {
				success = false;
			} else {
				CafeApi cafeApi = new CafeApiImpl();
				isCafeStaff = cafeApi.isCafeManager(cafeId);
			}
			return success;
		}

		@Override
		public void onResult(boolean result, Exception ex) {
			// The result is ignored: the buttons are refreshed as if a default board exists, and
			// any new staff value reaches checkOtherAppWritable through that call.
			CafePostListActivity.this.processVisibilityOfWriteAndJoinButton(cafeModel, true);
		}
	}

	/**
	 * 외부 보드 접근시 마지막 게시일 동기화 작업이 완료될 시점에 retrieve by observer pattern
	 *
	 */
	public interface BoardAccessedObserver {
		/**
		 * Implemented by the bean registered as "OTHER_APP_BOARD_ACCESSED_LISTENER"; it receives
		 * the board id and last-modified value of the first loaded post.
		 */
		void setBoardAccessdDateChanged(long boardId, long lastPostDate);
	}

	/**
	 * Size rules for the sliding frame: the thumb view's measured width is recorded on layout, and
	 * the child at index 1 is made narrower than the frame.
	 */
	static class SizeCallbackForMenu implements SlidingFrameLayout.SizeCallback {
		View btnSlide;
		int btnWidth;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		@Override
		public void onGlobalLayout() {
			btnWidth = btnSlide.getMeasuredWidth();
		}

		@Override
		public void getViewSize(int idx, final int w, final int h, int[] dims) {
			// Each child starts at the full frame size. Index 1 then loses the pixel width of
			// 54.67dp: with w 720 and that conversion giving p, it gets 720 - p, and its height
			// stays h.
			dims[0] = w;
			dims[1] = h;

			switch (idx) {
			case 1:
				dims[0] = w - GraphicUtils.dipsToPixels(54.67f);
			}
		}

		@Override
		public View getThumb() {
			return btnSlide;
		}
	}
}
