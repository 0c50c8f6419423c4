/*
 * Screen for writing a new cafe post, posting text or media shared from elsewhere, or modifying an
 * existing post, with a board picker, title and body, photo and video attachments, a location and
 * a notice toggle. Startup restores state from the saved-instance bundle, the post to modify, the
 * share extras or a per-cafe draft file, and each of these paths ends in prepareEditor, which
 * picks the target board and wires the editors. Each local attachment is queued on the shared
 * MediaUploader singleton as soon as it is added, so uploads run while the user is still typing.
 * Pressing write either posts at once or waits for uploads in a status screen, then reorders the
 * upload results to match the on-screen order and sends a write or modify request. A draft is
 * saved to a file on stop for new posts that are writable and modified, and deleted after a
 * successful post or a confirmed exit.
 */
package jp.quatenex.cafe.android.activity.post;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.CafeApplication;
import jp.quatenex.cafe.android.activity.gallery.LineGalleryActivity;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapActivity;
import jp.quatenex.cafe.android.activity.post.spot.SpotMapAttachActivity;
import jp.quatenex.cafe.android.api.command.GetBoardsThenStartActivityAsyncTask;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.board.BoardsModel;
import jp.quatenex.cafe.android.api.model.post.CafePostWritingCacheModel;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import jp.quatenex.cafe.android.api.model.post.MediaAttachmentModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.WritePostRequestModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadItemModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadListModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.api.task.upload.MediaAttachWorker;
import jp.quatenex.cafe.android.api.task.upload.MediaUploader;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.controller.HorizontalAttachmentListController;
import jp.quatenex.cafe.android.enums.BoardListPickerMode;
import jp.quatenex.cafe.android.enums.BoardUseType;
import jp.quatenex.cafe.android.enums.CafePostListType;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.enums.PostType;
import jp.quatenex.cafe.android.exception.NotAvailableExternalStorageException;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.helper.SerializedCacheHelper;
import jp.quatenex.cafe.android.obs.OBSObjectIdFactory;
import jp.quatenex.cafe.android.obs.OBSServiceType;
import jp.quatenex.cafe.android.obs.net.OBSRequest;
import jp.quatenex.cafe.android.util.BitmapUtils;
import jp.quatenex.cafe.android.util.FileUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.MediaStoreUtils2;
import jp.quatenex.cafe.android.util.PreferenceUtils;
import jp.quatenex.cafe.android.util.UploadImageUtils;
import jp.quatenex.cafe.android.util.Utility;
import jp.quatenex.cafe.android.video.VideoAsyncTask;
import jp.quatenex.cafe.android.view.HardwareKeyCapturingEditText;
import jp.quatenex.cafe.android.view.OrderableHorizontalScrollView;
import jp.quatenex.cafe.android.view.dragndrop.DragController;
import jp.quatenex.cafe.android.view.dragndrop.DragLayer;
import jp.quatenex.cafe.android.view.dragndrop.DragSource;
import jp.quatenex.cafe.android.view.dragndrop.ImageCell;
import jp.quatenex.common.android.image.PlatformUtils;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;
import jp.quatenex.gallery.android.fragment.LineGalleryFragment;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

public class WritePostActivity extends AbstractWriteActivity implements MediaScannerConnection.MediaScannerConnectionClient, View.OnLongClickListener {

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog, one message per id. The two
	 * length ids are used crosswise: checkValid shows DLG_CONTENT_LENGTH_LIMIT_EXCEEDED for a long
	 * title, and onCreateDialog gives that id the title message.
	 */
	private static final int DLG_ATTACH_COUNT_LIMIT_EXCEEDED = 1;
	private static final int DLG_MEDIA_UPLOAD_FAILED = 2;
	private static final int DLG_TEMPORARY_ERROR = 3;
	private static final int DLG_UNEXCPECTED_MEDIA_ERROR = 4;
	private static final int DLG_VIDEO_DURATION_LIMIT_INFORM = 5;
	// 제목 길이가 MAXIMUM_TITLE_LENGTH 초과한 경우
	private static final int DLG_CONTENT_LENGTH_LIMIT_EXCEEDED = 6;
	// 게시글 길이가 MAXIMUM_CONTENT_LENGTH 초과한 경우
	private static final int DLG_TITLE_LENGTH_LIMIT_EXCEEDED = 7;

	/**
	 * nClick area and item codes passed to EventCollector.click with the timeout session.
	 * startDrag and the edit-text touch listener send the same literal values through
	 * NstatFactory.click instead of these constants.
	 */
	private static final String NCLICK_AREA_CODE_WRT_MAI = "wrt_mai";
	private static final String NCLICK_AREA_CODE_WRT_TTB = "wrt_ttb";
	private static final String NCLICK_ITEM_CODE_ADDLOCATION = "addlocation";
	private static final String NCLICK_ITEM_CODE_CATEGORY = "category";
	private static final String NCLICK_ITEM_CODE_DELETELOCATION = "deletelocation";
	private static final String NCLICK_ITEM_CODE_IMAGESELECT = "imageselect";
	private static final String NCLICK_ITEM_CODE_IMAGETAKE = "imagetake";
	private static final String NCLICK_ITEM_CODE_MOVE = "move";
	private static final String NCLICK_ITEM_CODE_OK = "ok";
	private static final String NCLICK_ITEM_CODE_REMOVEITEM = "removeitem";
	private static final String NCLICK_ITEM_CODE_TITLE = "title";
	private static final String NCLICK_ITEM_CODE_VIDEOSELECT = "videoselect";
	private static final String NCLICK_ITEM_CODE_VIDEOTAKE = "videotake";
	private static final String NCLICK_ITEM_CODE_VIEWITEM = "viewitem";
	private static final String NCLICK_ITEM_CODE_VIEWLOCATION = "viewlocation";

	/**
	 * Prefix of the temporary camera file name. getImageTakcPath skips MediaStore rows whose path
	 * contains it, so it falls back to the newest other image.
	 */
	private static final String PHOTO_CAMERA_FILENAME = "take_file_";

	/**
	 * Title limit in characters, checked in checkValid: a 150-character title passes, 151 shows
	 * the title dialog.
	 */
	private static final int MAXIMUM_TITLE_LENGTH = 150;

	/**
	 * Body limit in characters, checked in checkValid and also returned by getContentLengthLimit.
	 */
	private static final int MAXIMUM_CONTENT_LENGTH = 10000;

	/**
	 * Thumbnail bounds in dp, converted to pixels with Utility.dp2px both in getAttachmentRule and
	 * when restoring cached local images.
	 */
	public static final float MAXIMUM_THUMBNAIL_WIDTH = 161;
	public static final float MAXIMUM_THUMBNAIL_HEIGHT = 94.33f;

	private static final long MAXIMUM_PHOTO_SIZE = 10 * 1024 * 1024; // 10MB
	/**
	 * 104857600 bytes, used as the video file-size rule in getAttachmentRule and as the camera's
	 * size-limit extra in startVideoActivity.
	 */
	private static final long MAXIMUM_VIDEO_SIZE = 100 * 1024 * 1024; // 100MB
	/**
	 * 180 seconds; getAttachmentRule turns it into 181000 ms, and startVideoActivity passes it in
	 * seconds to the camera.
	 */
	private static final int MAXIMUM_VIDEO_DURATION_SECS = 3 * 60; // sec
	/**
	 * Used for the gallery's limitSelectCount and in the limit-exceeded message; the remaining
	 * count itself comes from the max_media_attachment integer resource in getAttchableCountLeft.
	 */
	private static final int MAXIMUM_MEDIA_ATTACHMENTS = 20;

	private static final boolean SAVE_TAKEN_PICTURES = true;

	/**
	 * Marks userSelectedBoardId and currentContentId as unset. findBoardById returns null for it
	 * without scanning the list.
	 */
	private static final long INVALID_LONG_ID = Long.MIN_VALUE;

	/**
	 * Chooses caching and the request sent on write: NEW and NEW_SHARE are the only modes
	 * isCacheMode accepts, and MODIFY makes postArticle send a modify request for
	 * currentContentId. The value is stored in and restored from CafePostWritingCacheModel.
	 */
	public enum Mode {
		/**
		 * 글쓰기 신규 등록(수정 아님)
		 */
		NEW,

		/**
		 * 공유로 인해 글쓰기 진입한 경우
		 */
		NEW_SHARE,

		/**
		 * 글 수정 모드
		 */
		MODIFY
		;

	}

	/**
	 * Read from the "postListType" extra. For MESSAGE or STAFF the board picker ignores clicks.
	 */
	private CafePostListType postListType;
	/**
	 * Comes from the "boards" extra, from SearchDefaultWritableBoardAsyncTask, or from the board
	 * picker result, which replaces the whole list.
	 */
	private List<BoardModel> boards;
	/**
	 * Set only in handleBoardList; the board picker row is made visible only when it is above 1.
	 */
	private int boardCount;
	/**
	 * While null, isWritable returns false and handleOnClickWriteButton shows a toast instead of
	 * posting.
	 */
	private BoardModel targetBoard;
	private WritePostActivity.Mode operatingMode;
	/**
	 * Absolute path of the file the camera was told to write. Set just before the camera starts,
	 * read and cleared on the result, and kept in the saved state so it survives activity
	 * recreation.
	 */
	private String tempCameraPath;

	private LinearLayout settingNoticePanelLayout;
	private LinearLayout targetMenuSelectLayout;
	private LinearLayout titleEditLayout;
	private TextView targetMenuTextView;
	private HardwareKeyCapturingEditText titleEditText;
	private LinearLayout attachmentsModeButtonLayout;
	private LinearLayout attachmentsPaneLayout;
	private Button attachmentModeButtonFirst, attachmentModeButtonSecond;
	private ImageView photoAttachDefaultImageView;
	private ImageView videoAttachDefaultImageView;

	private LinearLayout settingNoticeLayout;
	private ImageView settingNoticeImageView, settingNoticeArrow;
	private ImageView postAttachPhotoImageView, postAttachVideoImageView,
			postAttachLocationImageView;
	private ImageView postAttachPhotoArrow, postAttachVideoArrow;
	private DragLayer dragLayer;
	private DragController photoDragController, videoDragController;

	// 첨부된 사진 목록
	private HorizontalAttachmentListController photoAttachmentsAdapter;
	// 첨부된 동영상 목록
	private HorizontalAttachmentListController videoAttachmentsAdapter;
	private OrderableHorizontalScrollView photoScrollView, videoScrollView;
	// 공지 설정 ON/OFF button
	private ToggleButton settingNoticeOnOffButton;
	/**
	 * Null means no location; a non-null value is added to the request and counts as a
	 * modification in isModified.
	 */
	private LocationModel currentLocation;
	// 현재 첨부 타입
	private MediaAttachMode attachMode;

	// 사진/동영상 첨부 패널이 열려 있었는지 여부. back key 시 패널을 다시 보여주기 위함.
	private boolean wasAttachingMedia;

	/**
	 * Follows the toggle through its listener, and is reset by onBoardChanged to true only for
	 * NOTICE boards.
	 */
	private boolean isNotice = true;
	/**
	 * Board id remembered from a draft or a user choice, resolved against the current list by
	 * handleBoardList.
	 */
	private long userSelectedBoardId = INVALID_LONG_ID;
	/**
	 * Id of the post being modified, taken from the cache; sent to modifyPost and to
	 * VideoAsyncTask.
	 */
	private long currentContentId = INVALID_LONG_ID;
	/**
	 * At most one connection is kept: startMediaScan disconnects the old one and onDestroy
	 * disconnects the last; scanningFilePath is the file it scans once connected.
	 */
	private MediaScannerConnection mediaScanner;
	private String scanningFilePath;
	/**
	 * Recomputed on every checkIfWritable as isWritable() && isModified(); onStop writes the draft
	 * file only while it is true.
	 */
	private boolean isCachingNeeded = false;

	/**
	 * Video thumbnail files made for upload in putToUploader; onDestroy deletes them on a
	 * background thread.
	 */
	private List<String> tempPathList = new ArrayList<String>();

	/**
	 * The list handed to the MediaUploader singleton in initUploader; removeFromUploader and
	 * postMedia read the same instance.
	 */
	private UploadListModel uploadListModel;

	private List<MediaModel> mediaUploadResults;

	/**
	 * Set from cafeApi.isCafeManager in SearchDefaultWritableBoardAsyncTask.
	 */
	private boolean isCafeStaff;

	private static final int MSG_SHOW_ATTACHMENT_PANEL = 0;
	private static final int MSG_START_BACKGROUND_UPLOADER = 1;
	/**
	 * Delay before the attachment panel is shown after a panel button is pressed.
	 */
	private static final long SHOW_ATTACHMENT_PANEL_DELAY_MILLIS = 100;

	/**
	 * Handler built with no looper argument, so it runs on the creating thread's looper, the main
	 * thread here. MSG_SHOW_ATTACHMENT_PANEL reads the attachMode field when the message is
	 * handled, not when it was sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_ATTACHMENT_PANEL:
				showAttachmentPaneIfInvisible(attachMode);
				break;
			case MSG_START_BACKGROUND_UPLOADER:
				MediaUploader.getInstance().start();
				break;
			default:
				break;
			}
		}
	};

	private Runnable hardBackKeyCallbackRunnable;

	private View.OnTouchListener editTextTouchCallbackListener;
	private View.OnClickListener editTextClickListener;

	/**
	 * -1 means not yet read; getAttchableCountLeft loads the resource value once and reuses it.
	 */
	private int maxMediaAttachment = -1;

	/**
	 * Shared by both attachment adapters. Notifications that arrive on any thread other than the
	 * main one are dropped, so views are touched only on the UI thread; the task callbacks refresh
	 * the icons afterwards.
	 */
	private DataSetObserver attachmentSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			// UI 스레드에서 호출된 경우에만 화면을 갱신한다.
			if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
				onAttachmentChanged();
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		doLogin();

		initUI();
		initDragAndDrop();

		initData(savedInstanceState);

		initUploader();
	}

	// called from onCreate() only
	private void initUI() {
		targetMenuSelectLayout = (LinearLayout) findViewById(R.id.targetMenuSelectLayout);
		targetMenuTextView = (TextView) findViewById(R.id.targetMenuTextView);
		titleEditLayout = (LinearLayout) findViewById(R.id.titleEditLayout);
		titleEditText = (HardwareKeyCapturingEditText) findViewById(R.id.titleEditText);
		attachmentsModeButtonLayout = (LinearLayout) findViewById(R.id.attachmentsModeButtonLayout);
		attachmentsPaneLayout = (LinearLayout) findViewById(R.id.attachmentsPaneLayout);
		attachmentModeButtonFirst = (Button) findViewById(R.id.attachmentModeButtonFirst);
		attachmentModeButtonSecond = (Button) findViewById(R.id.attachmentModeButtonSecond);
		photoScrollView = (OrderableHorizontalScrollView) findViewById(R.id.photoScrollView);
		videoScrollView = (OrderableHorizontalScrollView) findViewById(R.id.videoScrollView);
		photoAttachDefaultImageView = (ImageView) findViewById(R.id.photoAttachDefaultImageView);
		videoAttachDefaultImageView = (ImageView) findViewById(R.id.videoAttachDefaultImageView);
		postAttachPhotoImageView = (ImageView) findViewById(R.id.postAttachPhotoImageView);
		postAttachVideoImageView = (ImageView) findViewById(R.id.postAttachVideoImageView);
		postAttachPhotoArrow = (ImageView) findViewById(R.id.postAttachPhotoArrow);
		postAttachVideoArrow = (ImageView) findViewById(R.id.postAttachVideoArrow);
		postAttachLocationImageView = (ImageView) findViewById(R.id.postAttachLocationImageView);
		settingNoticeLayout = (LinearLayout) findViewById(R.id.settingNoticeLayout);
		settingNoticeImageView = (ImageView) findViewById(R.id.settingNoticeImageView);
		settingNoticeArrow = (ImageView) findViewById(R.id.settingNoticeArrow);
		settingNoticePanelLayout = (LinearLayout) findViewById(R.id.settingNoticePanelLayout);
		settingNoticeOnOffButton = (ToggleButton) findViewById(R.id.settingNoticeOnOffButton);
		dragLayer = (DragLayer)findViewById(R.id.dragLayer);
		settingNoticeOnOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isNotice = isChecked;
			}

		});
	}

	// called from onCreate() only
	private void initDragAndDrop() {
		photoAttachmentsAdapter = new HorizontalAttachmentListController(this, photoScrollView, HorizontalAttachmentListController.HViewMode.PHOTO_WRITE_POST);
		videoAttachmentsAdapter = new HorizontalAttachmentListController(this, videoScrollView, HorizontalAttachmentListController.HViewMode.VIDEO);
		photoDragController = new DragController(this, photoAttachmentsAdapter);
		videoDragController = new DragController(this, videoAttachmentsAdapter);
		photoDragController.setDragListener(dragLayer);
		videoDragController.setDragListener(dragLayer);
		photoAttachmentsAdapter.setDragInfo(photoDragController, this);
		videoAttachmentsAdapter.setDragInfo(videoDragController, this);
		photoAttachmentsAdapter.registerDataSetObserver(attachmentSetObserver);
		videoAttachmentsAdapter.registerDataSetObserver(attachmentSetObserver);
	}

	// callback for drag&drop
	@Override
	public boolean onLongClick(View v) {
		if (!v.isInTouchMode()) {
			return false;
		}
		return startDrag(v);
	}

	/**
	 * The view must be an ImageCell that is also a DragSource, since both casts run before any
	 * check. In modes other than IMAGE and VIDEO no drag starts, yet the long click is still
	 * reported as handled.
	 */
	private boolean startDrag(View view) {
		// nClick code in spec
		NstatFactory.click("wrt_mai", "move");

		DragSource dragSource = (DragSource)view;
		Integer position = ((ImageCell)view).getCellNumber();
		
		if(MediaAttachMode.IMAGE == attachMode) {
			photoDragController.startDrag(view, dragSource, position, 0);
		}else if(MediaAttachMode.VIDEO == attachMode) {
			videoDragController.startDrag(view, dragSource, position, 0);
		}
		return true;
	}

	/**
	 * Only the panel mode, title bar text, list type and board list are set here; everything else
	 * depends on which source initDataWithCacheCheck restores from.
	 */
	private void initData(Bundle savedInstanceState) {
		attachMode = MediaAttachMode.UNDEFINED;
		titleTextView.setText(cafe.getName());
		postListType = CafePostListType.fromType(getIntent().getStringExtra("postListType"));
		boards = getIntent().getParcelableArrayListExtra("boards");
		initDataWithCacheCheck(savedInstanceState);
	}// endof initData

	/**
	 * Sources in order: the saved-instance bundle, the "post" extra of a post to modify, the share
	 * extras, a draft file for this cafe, and finally an empty NEW editor. When a draft exists,
	 * loading waits for its info dialog to be dismissed, so operatingMode stays null until then.
	 */
	private void initDataWithCacheCheck(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Parcelable parcelable = savedInstanceState.getParcelable("WritePostActivity.cache");
			if (CafePostWritingCacheModel.isObjectValid(parcelable)) {

				loadCachedState((CafePostWritingCacheModel) parcelable);
				return;
			}
		}

		PostItemModel currentContents = (PostItemModel) getIntent().getParcelableExtra("post");

		if (currentContents != null) {
			loadCachedState(CafePostWritingCacheModel.fromPostItemModel(currentContents));
		} else if (isShareMode(getIntent())) {
			loadPassedData(getIntent());
		} else if (!checkIfCacheExist(String.valueOf(cafe.getId()))) {
			operatingMode = Mode.NEW;
			prepareEditor();
		}
	}

	private void initUploader() {
		// Each activity gets a fresh list; removeFromUploader later finds items in this same
		// instance by oid.
		uploadListModel = new UploadListModel();
		// 먼저 stop시킨 후 uploadListModel을 set한다.
		MediaUploader.getInstance().stop();
		MediaUploader.getInstance().init(uploadListModel);
	}

	/**
	 * Returns true when a valid draft file exists for the cafe id; the draft is then loaded only
	 * after the user dismisses the info dialog, and loadCachedState takes over from there.
	 */
	private boolean checkIfCacheExist(String cafeId) {
		final CafePostWritingCacheModel cache = CafePostWritingCacheModel.fromFileCacheWithValidation(
				SerializedCacheHelper.CacheType.CAFE_POST, cafeId);
		if (CafePostWritingCacheModel.isObjectValid(cache)) {
			Dialog infoDialog = CafeDialogHelper.showInfo(this, R.string.f3_saved_post_exists);
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					loadCachedState(cache);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Reads the activity's own intent rather than the argument; any one of the three share extras
	 * is enough.
	 */
	protected boolean isShareMode(Intent intent) {
		return getIntent().hasExtra("preAttachPhotos") || getIntent().hasExtra("preAttachVideos")
				|| getIntent().hasExtra("preAttachText");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluates the write button and the cache flag each time the screen returns to the
		// front.
		checkIfWritable();
	}// endof onResume()

	@Override
	protected void onPause() {
		// Drops a pending panel-show message so it does not run after the screen has left the
		// foreground.
		handler.removeMessages(MSG_SHOW_ATTACHMENT_PANEL);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.w("onSaveInstanceState");
		// Snapshot read back in initDataWithCacheCheck under the same key.
		Parcelable cache = getCurrentState();
		outState.putParcelable("WritePostActivity.cache", cache);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {

		for (MediaAttachmentModel attach : photoAttachmentsAdapter.getItems()) {
			if (attach != null && attach.getThumbnail() != null && !attach.getThumbnail().isRecycled()) {
				attach.getThumbnail().recycle();
			}
		}

		for (MediaAttachmentModel attach : videoAttachmentsAdapter.getItems()) {
			if (attach != null && attach.getThumbnail() != null && !attach.getThumbnail().isRecycled()) {
				attach.getThumbnail().recycle();
			}
		}

		if (mediaScanner != null) {
			mediaScanner.disconnect();
		}

		// 가급적 이함수에서는 짧은 작업만 수행함.
		if ( tempPathList != null && tempPathList.size() > 0) {
			// The files are deleted on a separate thread; delete results are ignored.
			new Thread(new Runnable(){
				public void run() {
					for(String path : tempPathList) {
						File file = new File(path);
						file.delete();
					}
				}}).start();
		}

		/**
		 * 업로더 중지
		 */
		MediaUploader.getInstance().stop();
		// The start message is removed as well, so a queued MSG_START_BACKGROUND_UPLOADER cannot
		// restart the uploader after stop.
		handler.removeMessages(MSG_START_BACKGROUND_UPLOADER);

		hideInputMethodIfNeeded();
		super.onDestroy();
	}

	/**
	 * prepare editor mode(called at activity start)
	 */
	private void prepareEditor() {
		if (targetBoard == null) {
			targetBoard = getIntent().getParcelableExtra("board");
		}

		if (boards != null) {
			handleBoardList(boards);
		} else {
			ProgressAsyncTask task = new ProgressAsyncTask(this, new SearchDefaultWritableBoardAsyncTask(), false);
			task.setRevocableTask(false);
			task.execute();
		}

		if (0 == cafe.getId()) {
			AlertHelper.showTemporalError();
			finish();
		}
		else {

			// Runs when the back key reaches an edit text; if a photo or video panel was open, it
			// is shown again and the notice panel hidden.
			hardBackKeyCallbackRunnable = new Runnable() {
				public void run() {
					if (wasAttachingMedia) {
						attachmentsPaneLayout.setVisibility(LinearLayout.VISIBLE);
						settingNoticePanelLayout.setVisibility(LinearLayout.GONE);
					}
				}
			};

			// Returns false so the edit text still handles the touch and takes focus; the
			// attachment panels are closed first.
			editTextTouchCallbackListener  = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// nClick code in spec
					NstatFactory.click("wrt_mai", "title");
					hideAttachLayout();
					return false;
				}
			};

			editTextClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					hideAttachLayout();
				}
			};

			// Title edits re-check writability, since a board that uses titles needs a non-empty
			// title.
			titleEditText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					checkIfWritable();
				}
			});

			titleEditText.setBackKeyEventCallback(hardBackKeyCallbackRunnable);
			contentEditText.setBackKeyEventCallback(hardBackKeyCallbackRunnable);
			titleEditText.setOnTouchListener(editTextTouchCallbackListener);
			contentEditText.setOnTouchListener(editTextTouchCallbackListener);
			titleEditText.setOnClickListener(editTextClickListener);
			contentEditText.setOnClickListener(editTextClickListener);

			contentEditText.setHint(R.string.write_hint);
			checkIfWritable();
		}
	}

	/**
	 * Only the arrows are reset to UNDEFINED; the attachMode field keeps its value, which
	 * processAttachBackgroundImage still reads.
	 */
	private void hideAttachLayout() {
		wasAttachingMedia = false;
		updateMediaAttachmentModeSelectedUI(MediaAttachMode.UNDEFINED);
		attachmentsPaneLayout.setVisibility(LinearLayout.GONE);
		settingNoticePanelLayout.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Called when the button is clicked to show notice setting panel
	 * 
	 * @param view
	 */
	public void onClickSettingNoticeImageView(View view) {
		attachMode = MediaAttachMode.SETTING_NOTICE;
		// False so the back-key callback does not reopen the media panel from the notice panel.
		wasAttachingMedia = false;
		updateMediaAttachmentModeSelectedUI(MediaAttachMode.SETTING_NOTICE);
		hideInputMethodIfNeeded();
		showAttachmentPaneIfInvisibleDelayed();
	}

	/**
	 * Called when the button is clicked to show photo attachment panel
	 * 
	 * @param view
	 */
	public void onClickPostAttachPhotoImageView(View view) {
		onClickPostAttachPhotoImageView();
	}

	/**
	 * The item click listener is replaced each time the panel opens; a click on a photo opens the
	 * image viewer for that item.
	 */
	protected void onClickPostAttachPhotoImageView() {
		attachMode = MediaAttachMode.IMAGE;
		wasAttachingMedia = true;
		updateMediaAttachmentModeSelectedUI(MediaAttachMode.IMAGE);
		photoScrollView.setVisibility(LinearLayout.VISIBLE);
		videoScrollView.setVisibility(LinearLayout.GONE);
		// Makes drags in the photo list go through the photo controller.
		dragLayer.setDragController(photoDragController);
		photoAttachmentsAdapter.setOnItemClickListener(new HorizontalAttachmentListController.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				MediaAttachmentModel item = photoAttachmentsAdapter.getItem(position);
				if (item != null) {
					onClickAttachmentImageView(item);
				}
			}
		});

		hideInputMethodIfNeeded();
		showAttachmentPaneIfInvisibleDelayed();
	}

	public void onClickPostAttachVideoImageView(View view) {
		onClickPostAttachVideoImageView();
	}

	/**
	 * Same as the photo panel, except a click opens a video only when the item has media info.
	 */
	protected void onClickPostAttachVideoImageView() {
		attachMode = MediaAttachMode.VIDEO;
		wasAttachingMedia = true;
		updateMediaAttachmentModeSelectedUI(MediaAttachMode.VIDEO);
		videoScrollView.setVisibility(LinearLayout.VISIBLE);
		photoScrollView.setVisibility(LinearLayout.GONE);
		dragLayer.setDragController(videoDragController);
		videoAttachmentsAdapter.setOnItemClickListener(new HorizontalAttachmentListController.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {			
				MediaAttachmentModel item = videoAttachmentsAdapter.getItem(position);
				if (item != null && item.getMediaInfo() != null) {
					onClickAttachmentVideoView(item);
				}					
			}
		});		
		hideInputMethodIfNeeded();
		showAttachmentPaneIfInvisibleDelayed();
	}

	/**
	 * With no location, the map picker opens at once under 1029. Otherwise a menu offers, by
	 * index, 0 pick a new location, 1 show the current one on a map, 2 remove it.
	 */
	public void onClickPostAttachLocationImageView(View view) {
		EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_ADDLOCATION));
		hideInputMethodIfNeeded();
		if (currentLocation == null) {
			Intent intent = new Intent(this, SpotMapAttachActivity.class);
			startActivityForResult(intent, 1029);
		}
		else {
			new AlertDialog.Builder(this).setItems(new CharSequence[] {
					getText(R.string.write_location_select_new), getText(R.string.write_location_display_current),
					getText(R.string.write_location_remove_current) }, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_ADDLOCATION));
						Intent intent = new Intent(WritePostActivity.this, SpotMapAttachActivity.class);
						startActivityForResult(intent, 1029);
					}
					else if (which == 1) {
						EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_VIEWLOCATION));
						Intent mapIntent = new Intent(WritePostActivity.this, SpotMapActivity.class);
						mapIntent.putExtra("location", (Parcelable) currentLocation);
						startActivity(mapIntent);
					}
					else if (which == 2) {
						EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_DELETELOCATION));
						currentLocation = null;
						postAttachLocationImageView.setSelected(false);
						checkIfWritable();
					}
				}
			}).show();
		}
	}

	/**
	 * Called when target menu selection panel is clicked.
	 * 
	 * @param view
	 */
	public void onClickTargetMenuSelectLayout(View view) {
		// Board changes are not offered for MESSAGE or STAFF lists; elsewhere targetBoard must be
		// non-null, since its id is read here.
		if (!(CafePostListType.MESSAGE.equals(postListType) || CafePostListType.STAFF.equals(postListType)))
		{
			// nClick code in spec
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_CATEGORY));
			ProgressAsyncTask task
			= new ProgressAsyncTask(this,
					new GetBoardsThenStartActivityAsyncTask( this, cafe, targetBoard.getId(), BoardListPickerMode.BROWSING));
			task.execute();
		}
	}

	/**
	 * Removing before sending keeps at most one pending show, so quick repeated taps open the
	 * panel once, 100 ms after the last tap.
	 */
	private void showAttachmentPaneIfInvisibleDelayed() {
		handler.removeMessages(MSG_SHOW_ATTACHMENT_PANEL);
		handler.sendEmptyMessageDelayed(MSG_SHOW_ATTACHMENT_PANEL, SHOW_ATTACHMENT_PANEL_DELAY_MILLIS);
	}

	/**
	 * The parameter hides the field; the handler passes the field's value at delivery time. IMAGE
	 * and VIDEO share the media pane and take their two button labels from the mode.
	 */
	private void showAttachmentPaneIfInvisible(MediaAttachMode attachMode) {

		hideInputMethodIfNeeded();
		// hide exist panel, show retrieved panel, set properly attachment mode
		switch (attachMode) {
		case IMAGE:
		case VIDEO:
			settingNoticePanelLayout.setVisibility(LinearLayout.GONE);
			attachmentsPaneLayout.setVisibility(LinearLayout.VISIBLE);
			attachmentModeButtonFirst.setText(attachMode.getFirstButtonTextId());
			attachmentModeButtonSecond.setText(attachMode.getSecondButtonTextId());
			attachmentsModeButtonLayout.setVisibility(LinearLayout.VISIBLE);
			break;
		case SETTING_NOTICE:
			settingNoticePanelLayout.setVisibility(LinearLayout.VISIBLE);
			attachmentsPaneLayout.setVisibility(LinearLayout.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Called when the button is clicked to start camera activity
	 * 
	 * @param view
	 */
	public void onClickAttachmentModeButtonTakeNew(View view) {
		// Any mode other than VIDEO, including UNDEFINED, is treated as taking a photo. For video
		// the one-time duration alert comes first; when it is shown, the camera starts from its
		// yes button instead.
		switch (attachMode) {
		case VIDEO:
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_VIDEOTAKE));
			if (checkAttachable() && checkVideoAlert()) {
				startVideoActivity();
			}
			break;
		default:
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_IMAGETAKE));
			if (checkAttachable()) {
				startCameraActivity();
			}
			break;
		}
	}

	/**
	 * Name is take_file_ plus a 17-digit year-to-millisecond stamp plus .jpg. The picture
	 * directory is used when external storage is available, otherwise the cache directory.
	 */
	private File getTempCameraImageFile() {
		/** 시간 형식을 만듬 */
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		/** "현재 시각 + 파일확장자(.jpg)"의 형식으로 파일 이름을 만든다. */
		String datetime = timeFormat.format(Calendar.getInstance().getTime());
		PlatformUtils.getCacheDirIntelligently().getAbsolutePath();

		String path = null;

		/** 파일이 저장될 경로를 지정한다. */
		try {
			path = FileUtils.getPictureDirectory(this).getAbsolutePath();
		} catch (NotAvailableExternalStorageException e) {
			e.printStackTrace();
			path = PlatformUtils.getCacheDirIntelligently().getAbsolutePath();
		}

		File file = null;
		if (path != null) {
			file = new File(path, PHOTO_CAMERA_FILENAME + datetime + ".jpg");
		}

		return file;
	}

	/**
	 * Called when the button is clicked to show gallery
	 * 
	 * @param view
	 */
	public void onClickAttachmentModeButtonSelectExist(View view) {
		// Only IMAGE and VIDEO open the gallery; any other mode shows the temporary error dialog
		// and returns.
		switch (attachMode) {
		case IMAGE:
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_IMAGESELECT));
			break;
		case VIDEO:
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_VIDEOSELECT));
			break;
		default:
			Logger.w("attachment mode's NOT defined");
			showDialog(DLG_TEMPORARY_ERROR);
			return;
		}

		if (checkAttachable()) {
			startGallery(attachMode);
		}
	}

	/**
	 * The gallery may pick up to the remaining slots: with a limit of 20 and 3 photos plus 2
	 * videos attached, maxSelectCount is 15. Results return under 1041 for images and 1042 for
	 * videos.
	 */
	private void startGallery(MediaAttachMode attachMode) {
		Intent intent = new Intent(this, LineGalleryActivity.class);
		intent.putExtra("fragmentToRunByGalleryManager", LineGalleryFragment.class);
		intent.putExtra("isCameraCrop", false);
		intent.putExtra("multiselect", true);	
		intent.putExtra("maxSelectCount", getAttchableCountLeft());
		intent.putExtra("limitSelectCount", MAXIMUM_MEDIA_ATTACHMENTS);
		intent.putExtra("path", OtherAppHelper.getImageSavePath());
		intent.putExtra("gallaryType", "C");
		intent.putExtra("globalPageType", "androidapp.cafe");		
		intent.putExtra("projectId", "cafe-android");		
		
		if (attachMode == MediaAttachMode.VIDEO) {
			intent.setType("video/*");			
			startActivityForResult(intent, 1042);
		}
		else if (attachMode == MediaAttachMode.IMAGE) {
			intent.setType("image/*");		
			startActivityForResult(intent, 1041);
		}
		
	}

	/**
	 * Shows the limit dialog and returns false when no slot is left.
	 */
	private boolean checkAttachable() {
		if (getAttchableCountLeft() <= 0) {
			showDialog(DLG_ATTACH_COUNT_LIMIT_EXCEEDED);
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Counts every item in both lists, remote ones included, against the resource limit; a result
	 * of 0 or less means full.
	 */
	private int getAttchableCountLeft() {
		if (maxMediaAttachment < 0)
			maxMediaAttachment = getResources().getInteger(R.integer.max_media_attachment);

		return maxMediaAttachment - (photoAttachmentsAdapter.getCount() + videoAttachmentsAdapter.getCount());
	}

	/**
	 * True when the allowed-providers setting contains "gps" or "network".
	 */
	protected boolean checkGPSSetting() {
		String gps = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (gps.indexOf("gps", 0) < 0 && gps.indexOf("network", 0) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * 첨부 목록이 비어 있으면 기본 이미지를 표시한다.
	 */
	public void processAttachBackgroundImage() {
		// Only the placeholder of the current mode can be shown; the other type's placeholder is
		// hidden. Other modes leave both as they are.
		switch (attachMode) {
		case IMAGE:
			if (photoAttachmentsAdapter.getItems().size() > 0) {
				photoAttachDefaultImageView.setVisibility(View.GONE);
			}
			else {
				photoAttachDefaultImageView.setVisibility(View.VISIBLE);
			}
			videoAttachDefaultImageView.setVisibility(View.GONE);
			break;
		case VIDEO:
			if (videoAttachmentsAdapter.getItems().size() > 0) {
				videoAttachDefaultImageView.setVisibility(View.GONE);
			}
			else {
				videoAttachDefaultImageView.setVisibility(View.VISIBLE);
			}
			photoAttachDefaultImageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 촬영된 사진의 파일 경로를 구한다. 임시 파일이 유효하지 않으면 MediaStore에서 찾는다.
	 */
	private String getImageTakcPath(Uri uri) {
		String filePath = null;
		String[] proj = { "_data" };

		// A temporary file that is missing or zero bytes long counts as no picture.
		if (tempCameraPath != null) {
			File file = new File(tempCameraPath);
			if (file.exists() && 0L < file.length()) {
				filePath = tempCameraPath;
			}
		}

		if (filePath == null) {
			// Rows come newest first by datetaken; the first path without the temporary prefix
			// wins.
			Cursor imageCursor = getContentResolver().query(uri, proj, null, null, "datetaken DESC");
			if (imageCursor != null) {
				int columnIndex = imageCursor.getColumnIndexOrThrow(proj[0]);
				while (imageCursor.moveToNext()) {
					if (imageCursor.getColumnCount() <= columnIndex) {
						continue;
					}
					String tempPath = imageCursor.getString(columnIndex);
					if (!tempPath.contains(PHOTO_CAMERA_FILENAME)) {
						filePath = tempPath;
						break;
					}
				}
				imageCursor.close();
			}
		}
		return filePath;
	}

	/**
	 * Runs on the UI thread for each converted URI. Other media types or a null attachment are
	 * ignored; otherwise the item is marked local, added and queued for upload, and its list is
	 * shown, drag-enabled and scrolled to the end.
	 */
	private void handleMediaUriResult(MediaType mediaType, MediaAttachmentModel attachment) {
		if (attachment != null && (mediaType == MediaType.IMAGE || mediaType == MediaType.VIDEO)) {
			attachment.setLocal(true);
			attachment.getMediaInfo().setLocal(true);
			addMediaAttachment(attachment, mediaType);
			if (MediaType.IMAGE == mediaType) {
				photoScrollView.setVisibility(View.VISIBLE);
				videoScrollView.setVisibility(View.GONE);
				dragLayer.setDragController(photoDragController);
				photoScrollView.setSelectionToBottom();
			}
			else {
				videoScrollView.setVisibility(View.VISIBLE);
				photoScrollView.setVisibility(View.GONE);
				dragLayer.setDragController(videoDragController);
				videoScrollView.setSelectionToBottom();
			}
			CafeApplication.printNativeHeapInfo();
			checkIfWritable();
		}
	}

	/**
	 * Picking the board already targeted (by equals) does nothing, so isNotice is not reset.
	 */
	private void onUserSelectTargetBoard(BoardModel board) {
		if (board != null && !board.equals(targetBoard)) {
			onBoardChanged(board);
		}
	}

	/**
	 * The notice default follows the board: on for NOTICE boards, off for all others.
	 */
	private void onBoardChanged(BoardModel board) {
		userSelectedBoardId = board.getId();
		targetBoard = board;
		if (BoardUseType.NOTICE == board.getConfiguration().getUseType()) {
			isNotice = true;
		}
		else {
			isNotice = false;
		}
		updateUIByBoard(board);
	}

	/**
	 * Target precedence: a board already set, then the remembered userSelectedBoardId, then
	 * findDefaultBoard. The picker row is only made visible for more than one board; with a single
	 * board its layout visibility is left unchanged.
	 */
	private void handleBoardList(List<BoardModel> boards) {
		if (targetBoard == null) {
			if (userSelectedBoardId != INVALID_LONG_ID) {
				targetBoard = findBoardById(userSelectedBoardId, boards);
			}
			if (targetBoard == null) {
				targetBoard = findDefaultBoard(boards);
			}
		}

		if (targetBoard != null) {
			boardCount = boards.size();
			if (boardCount > 1) {
				targetMenuTextView.setText(targetBoard.getName());
				targetMenuSelectLayout.setVisibility(LinearLayout.VISIBLE);
			}

			updateUIByBoard(targetBoard);
		}
	}

	/**
	 * Leaving a notice board while its panel is open hides the panel, since its button disappears.
	 */
	private void updateUIByBoard(final BoardModel board) {
		if (board != null) {
			targetMenuTextView.setText(board.getName());

			if (BoardUseType.NOTICE == board.getConfiguration().getUseType()) {
				settingNoticeLayout.setVisibility(LinearLayout.VISIBLE);
				settingNoticeOnOffButton.setChecked(isNotice);
			}
			else {
				settingNoticeLayout.setVisibility(LinearLayout.GONE);
				settingNoticeOnOffButton.setChecked(false);
				// 공지 설정 UI 에 진입한 상태로 보드 변경이 일어나서, 공지 설정 버튼이 사라지는 경우를 위한 예외처리
				if (attachMode == MediaAttachMode.SETTING_NOTICE) {
					hideAttachLayout();
				}
			}

			checkIfWritable();
			checkTitleWritable(targetBoard);
			updateMediaAttachmentAttachedUI();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1029: // 위치 첨부
				// A null location keeps the previous one.
				LocationModel resultLocation = data.getParcelableExtra("location");
				if (resultLocation != null) {
					currentLocation = resultLocation;
					postAttachLocationImageView.setSelected(true);
				}
				break;

			case 1024: // 게시판 변경
				BoardModel selectedBoard = data.getParcelableExtra("selectedBoard");
				// The picker's list replaces the stored one before the choice is applied.
				boards = data.getParcelableArrayListExtra("boards");
				onUserSelectTargetBoard(selectedBoard);
				hideAttachLayout();
				showKeyboardDelayed();
				break;

			case 1025: // 사진 촬영
				// 기본적으로 Uri가 넘어오는지 체크한다.
				Uri pictureUri = null;
				if (data != null) {
					pictureUri = data.getData();
				}

				// With a temporary path, a returned URI is resolved to a file path through
				// getImageTakcPath, otherwise the temporary path is used as is. An existing file
				// becomes a file URI and is sent to the media scanner. Without a temporary path,
				// the camera's own URI is loaded unchanged.
				if (!TextUtils.isEmpty(tempCameraPath)) {
					// So, the URI is null for Camera apps on some device.
					// 먼저, URI가 널이 아닐때 탐색을 시도한다.

					String mImageCaptureUriOrPath = "";
					if (pictureUri != null) {
						mImageCaptureUriOrPath = getImageTakcPath(pictureUri);
					} else {
						mImageCaptureUriOrPath = tempCameraPath;
					}

					if(TextUtils.isEmpty(mImageCaptureUriOrPath)) {
						showDialog(DLG_UNEXCPECTED_MEDIA_ERROR);
						break;
					}else {

						File file = null;
						try{
							file = new File(mImageCaptureUriOrPath);
							if (file.exists()) {
								pictureUri = Uri.fromFile(file);
								startMediaScan(mImageCaptureUriOrPath);
							}
						} catch(NullPointerException e) {
							Logger.e("NullPointerException occurred from " + mImageCaptureUriOrPath);
							e.printStackTrace();
						}

					}

				}
				if (pictureUri != null) {
					loadUriList(Arrays.asList(pictureUri), null);
				} else {
					showDialog(DLG_UNEXCPECTED_MEDIA_ERROR);
				}
				// Cleared even on failure so a later result cannot reuse this path.
				tempCameraPath = null;
				break;

			case 1041: // 갤러리에서 사진 선택
				ArrayList<Uri> photoUriList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				loadUriList(photoUriList, null);
				break;

			case 1042: // 갤러리에서 동영상 선택
				ArrayList<Uri> videoUriList = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				loadUriList(null, videoUriList);
				break;

			case 1030: // 업로드 상태 화면에서 업로드 완료
				// Upload results from the status screen are posted directly, then the "images" and
				// "videos" beans in the container are cleared.
				mediaUploadResults = data.getParcelableArrayListExtra("result");
				postArticle(mediaUploadResults);

				container.clearBean("images");
				container.clearBean("videos");
				break;				

			case 1027: // 동영상 촬영
				Uri videoUri;
				// 특정 단말의 Native Camera가 결과 intent에 video uri를 null로 보내주는 문제 있음.
				if (data != null && data.getData() != null) {
					videoUri = data.getData();
					Log.w("AttachWarning", "getData() success. videoUri : " + videoUri);
				} else {
					// Falls back to the URI kept by the mode's camera action.
					videoUri = attachMode.getCameraAction().getTempMediaUri();
					Log.w("AttachWarning", "Native Camera app passed result intent as null, using cached value : " + videoUri);
				}

				if (videoUri != null) {
					loadUriList(null, Arrays.asList(videoUri));
				} else {
					showDialog(DLG_UNEXCPECTED_MEDIA_ERROR);
				}
				break;
			}
		}
		else // if resultCode != RESULT_OK
		{
			switch (requestCode) {
			case 1024:
				// The picker closed without a choice, so the panels are reset and the keyboard
				// brought back.
				hideAttachLayout(); // 게시판 선택 패널이 사라졌으므로 attachMode를 초기화 한다.
				showKeyboardDelayed();
				break;
			case 1029:
				// Shown for any non-OK result from the location picker, including a plain back
				// press.
				AlertHelper.show(this, R.string.f15_err_cannot_get_current_address);
				break;

			case 1025:
			case 1027:
				tempCameraPath = null;
				Logger.i("Camera cancelled! Cleaning temp file up!!");
				String tempFilePath = "";
				// The camera action's temporary media is resolved to a path; when found, both the
				// file and its MediaStore row are deleted.
				switch (requestCode) {
				case 1025:
					tempFilePath = MediaStoreUtils2.getImagePathFromUri(this, attachMode.getCameraAction().getTempMediaUri());
					break;
				case 1027:
					tempFilePath = MediaStoreUtils2.getVideoPathFromUri(this, attachMode.getCameraAction().getTempMediaUri());
					break;
				}

				if (!TextUtils.isEmpty(tempFilePath)) {
					File tempFile = new File(tempFilePath);
					if (tempFile.exists()) {
						tempFile.delete();
					}

					// delete row
					getContentResolver().delete(attachMode.getCameraAction().getTempMediaUri(), null, null);
				}
				break;

			case 1030:
				// data가 없으면 업로드 실패(1)로 처리한다.
				int errorCode = 1;

				// When data is present but has no "errorCode" extra the value is 0, which takes
				// the cancelled branch; only code 1 reports a failure.
				if (data != null) {
					errorCode = data.getIntExtra("errorCode", 0);
				}

				if (1 == errorCode)
				{
					showDialog(DLG_MEDIA_UPLOAD_FAILED);
					attachmentsPaneLayout.setVisibility(LinearLayout.GONE);
					settingNoticePanelLayout.setVisibility(LinearLayout.GONE);
				}
				else {
					AlertHelper.show(this, R.string.media_upload_cancelled);
					attachmentsPaneLayout.setVisibility(LinearLayout.VISIBLE);
					settingNoticePanelLayout.setVisibility(LinearLayout.GONE);
				}

				container.clearBean("images");
				container.clearBean("videos");
				checkIfWritable();
				break;
			}
		}
	}

	/**
	 * 첨부 목록이 바뀌었을 때 UI를 갱신한다.
	 */
	public void onAttachmentChanged() {
		updateMediaAttachmentAttachedUI();
		processAttachBackgroundImage();
	}

	/**
	 * Converts picked or shared URIs into attachments off the UI path. It extends
	 * PopulateAttachmentsAsyncTask with a null media list, so it inherits the callbacks that call
	 * prepareEditor: each camera, gallery or share load re-runs prepareEditor when it ends.
	 */
	private class PopulateAttachmentsFromUriListAsyncTask extends PopulateAttachmentsAsyncTask {

		private List<Uri> photoUriList;
		private List<Uri> videoUriList;

		public PopulateAttachmentsFromUriListAsyncTask() {
			super(null);
		}

		/**
		 * One list per type; a second call for the same type replaces the first.
		 */
		public void addUriList(List<Uri> uriList, MediaType mediaType) {
			if (mediaType == MediaType.VIDEO) {
				videoUriList = uriList;
			}
			else if (mediaType == MediaType.IMAGE) {
				photoUriList = uriList;
			}
		}

		@Override
		public boolean executeExceptionSafely() {
			populateUriListSync(MediaType.IMAGE, photoUriList);
			populateUriListSync(MediaType.VIDEO, videoUriList);
			return true;
		}

		/**
		 * Each URI is converted synchronously under the type's rule; a null result is skipped
		 * without a message. Accepted items are handed to the UI thread, so adapters only change
		 * on the main thread here.
		 */
		private void populateUriListSync(final MediaType mediaType, List<Uri> uriList) {
			if (uriList != null && !uriList.isEmpty()) {

				for (Uri uri : uriList) {

					final MediaAttachmentModel attachment = MediaAttachWorker.newInstance(WritePostActivity.this,
							mediaType).createMediaAttachmentModelSync(uri, getAttachmentRule(mediaType));
					if (attachment != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleMediaUriResult(mediaType, attachment);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Video: file size limit, duration limit 180 s * 1000 + 1000 = 181000 ms, and the media cache
	 * directory. Image: thumbnail bounds in pixels, a pixel cap chosen from available memory, and
	 * the same cache directory.
	 */
	protected MediaAttachmentModel.AttachmentRule getAttachmentRule(MediaType mediaType) {
		MediaAttachmentModel.AttachmentRule attachRule = new MediaAttachmentModel.AttachmentRule();

		if (MediaType.VIDEO == mediaType) {
			attachRule.setVideoFileSizeLimit(getMaximumVideoSize());
			int minutes = (int) (getMaximumVideoDurationSecs() * 1000 + 1000); // duration limit(ms) + 1초 여유
			attachRule.setVideoDurationLimit(minutes);
			attachRule.setCacheDir(getMediaCacheDir());
		}
		else {
			attachRule.setThumbnailMaxWidth(Utility.dp2px(MAXIMUM_THUMBNAIL_WIDTH));
			attachRule.setThumbnailMaxHeight(Utility.dp2px(MAXIMUM_THUMBNAIL_HEIGHT));
			attachRule.setImageMaximumPixels(UploadImageUtils.getMaxPixelsByMem());
			attachRule.setCacheDir(getMediaCacheDir());
		}

		return attachRule;
	}

	/**
	 * Every item gets a fresh object id for its upload request; a video also gets a second image
	 * request, with its own id, for a thumbnail file that is recorded for deletion. An IOException
	 * here makes addMediaAttachment remove the attachment again.
	 */
	protected void putToUploader(MediaAttachmentModel mediaAttachment, MediaType mediaType) throws IOException {

		String oid = OBSObjectIdFactory.newObjectId();
		UploadItemModel uploadItem = UploadItemModel.fromMediaAttachmentModel(mediaAttachment, oid);

		OBSRequest request = OBSRequest.createCafeUploadRequest(mediaType, mediaAttachment.getPath(), oid);
		uploadItem.setOBSRequest(request);

		if (MediaType.VIDEO == mediaType) {

			String thumbnailOid = OBSObjectIdFactory.newObjectId();
			File thumbnail = BitmapUtils.makeVideoThumbnail(OBSServiceType.CAFE, mediaAttachment.getPath());
			OBSRequest thumbnailRequest = OBSRequest.createCafeUploadRequest(MediaType.IMAGE, thumbnail
					.getPath(), thumbnailOid);
			uploadItem.setOBSThumbnailRequest(thumbnailRequest);
			tempPathList.add(thumbnail.getPath());
		} // endof if VIDEO STUFF

		MediaUploader.getInstance().push(uploadItem);
		// The uploader is started by the handler rather than directly.
		requestBackgroundUpload();

	}

	protected void requestBackgroundUpload() {
		handler.sendEmptyMessage(MSG_START_BACKGROUND_UPLOADER);
	}

	/**
	 * Looks the item up by its media info's oid; nothing happens when it is not in the list.
	 */
	protected void removeFromUploader(MediaAttachmentModel mediaAttachment, MediaType mediaType) {
		UploadItemModel toDelete = uploadListModel.findItemByOid(mediaAttachment.getMediaInfo().getOid());
		if (toDelete != null) {
			MediaUploader.getInstance().remove(toDelete);
		}
	}

	public void onClickAttachmentVideoView(MediaAttachmentModel model) {

		EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_VIEWITEM));
		try {
			MediaModel media = null;

			if (model.isLocal()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(model.getPath())), "video/*");
				startActivity(intent);
			} else {
				media = model.getMediaInfo();
				ProgressAsyncTask task = new ProgressAsyncTask(this, new VideoAsyncTask(this, cafe.getId(),
					currentContentId, media));
				task.execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
			AlertHelper.showTemporalError();
		}

	}

	/**
	 * The clicked view's tag must hold the attachment.
	 */
	public void onClickAttachmentImageView(View view) {
		MediaAttachmentModel model = (MediaAttachmentModel) view.getTag();
		onClickAttachmentImageView(model);
	}

	public void onClickAttachmentImageView(MediaAttachmentModel model) {		
		EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_VIEWITEM));
		ArrayList<MediaModel> media = new ArrayList<MediaModel>();
		// For a local image the viewer needs the file path inside the media info.
		if (model.getMediaInfo().isLocal()) {
			// 	미디어 모델로 부터 로컬이미지 주소를 가져와야 한다.
			model.getMediaInfo().setFilePath(model.getPath());
		}
		media.add(model.getMediaInfo());  // 대상 미디어 model을 넣어준다.
		Intent intent = new Intent(this, PostDetailImageEndActivity.class);
		intent.putParcelableArrayListExtra("media", media);
		intent.putExtra("id", 0);
		startActivity(intent);
	}

	public void onClickAttachmentCancelImageView(View view) {
		EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_MAI, NCLICK_ITEM_CODE_REMOVEITEM));
		// The tag is cleared at once, so the view no longer refers to the removed item.
		MediaAttachmentModel item = (MediaAttachmentModel) view.getTag();
		view.setTag(null);

		MediaType mediaType;
		// The list is chosen by the current panel mode; any mode other than VIDEO is treated as
		// the photo list.
		switch (attachMode) {
		case IMAGE:
			mediaType = MediaType.IMAGE;
			break;
		case VIDEO:
			mediaType = MediaType.VIDEO;
			break;
		default:
			mediaType = MediaType.IMAGE;
		}

		removeMediaAttachment(item, mediaType);
		// The bitmap is recycled only after the item has left the adapter.
		if (item.getThumbnail() != null) {
			item.getThumbnail().recycle();
		}

		checkIfWritable();
	}

	public void onClickSettingNoticeToggleButton(View v) {
		updateMediaAttachmentAttachedUI();
	}

	@Override
	public void handleOnClickWriteButton(View view) {
		// The button is disabled before anything else, so a second tap cannot start another post.
		writeButton.setEnabled(false);
		writeButton.setClickable(false);

		// nClick code in spec
		EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_WRT_TTB, NCLICK_ITEM_CODE_OK));

		if (targetBoard == null) {
			AlertHelper.showToast(R.string.err_must_select_a_board);
			return;
		}

		// 업로드할 로컬 첨부가 없으면 빈 리스트로 바로 게시한다.
		int totalMediaCount = photoAttachmentsAdapter.getLocalCount() + videoAttachmentsAdapter.getLocalCount();
		if (totalMediaCount == 0) {
			postArticle(new ArrayList<MediaModel>());
		} else {
			postMedia();
		}
	}

	@Override
	protected boolean checkValid() {
		boolean bret = false;
		String content = contentEditText.getText().toString();
		String title = titleEditText.getText().toString();

		if (title != null && title.length() > MAXIMUM_TITLE_LENGTH) {
			showDialog(DLG_CONTENT_LENGTH_LIMIT_EXCEEDED);
		}
		else {
			if (content != null && content.length() > MAXIMUM_CONTENT_LENGTH) {
				showDialog(DLG_TITLE_LENGTH_LIMIT_EXCEEDED);
			}
			else
				bret = true;
		}

		return bret;
	}

	/**
	 * When the board uses titles, the title field takes focus with its cursor at the end of any
	 * restored text.
	 */
	private void checkTitleWritable(BoardModel targetBoard) {
		if (targetBoard != null) {
			if (targetBoard.getConfiguration().isTitleUsable()) {
				titleEditLayout.setVisibility(LinearLayout.VISIBLE);
				titleEditText.requestFocus();
				titleEditText.setSelection(titleEditText.getText().length());
			}
			else {
				titleEditLayout.setVisibility(LinearLayout.GONE);
			}
		}
	}

	/**
	 * 글쓰기 버튼이 활성화되어야 할 때 true를 반환
	 */
	@Override
	protected boolean isWritable() {
		// The body text is never required; the title is required only when the board uses titles.
		boolean writable = true;
		if (targetBoard == null) {
			writable = false;
		} else if (targetBoard.getConfiguration().isTitleUsable()
				&& titleEditText.getText().toString().length() <= 0) {
			writable = false;
		}
		return writable;
	}

	/**
	 * Returns the first board with that id, or null when the id is unset or absent.
	 */
	private BoardModel findBoardById(long boardId, List<BoardModel> boards) {
		if (boardId != INVALID_LONG_ID) {
			for (BoardModel model : boards) {
				if (model.getId() == boardId) {
					return model;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only NEW and NEW_SHARE posts that are writable and modified are written to the draft
		// file.
		if(isCacheMode() && isCachingNeeded) {
			saveCurrentState();
		}
	}

	/**
	 * The cell is added before the upload is queued, so a failed queueing can remove it again;
	 * remote items are never uploaded.
	 */
	final protected void addMediaAttachment(MediaAttachmentModel mediaAttachment, MediaType mediaType) {
		// Adapter에 Cell을 추가
		if (MediaType.VIDEO == mediaType) {
			videoAttachmentsAdapter.add(mediaAttachment);
		} else {
			photoAttachmentsAdapter.add(mediaAttachment);
		}

		if (mediaAttachment.isLocal()) {
			// 업로더에 파일 업로드 등록
			try {
				putToUploader(mediaAttachment, mediaType);
			} catch (Exception e) {
				removeMediaAttachment(mediaAttachment, mediaType);
				showDialog(DLG_TEMPORARY_ERROR);
			}
		}
	}

	/**
	 * Only local items have an upload to cancel.
	 */
	final protected void removeMediaAttachment(MediaAttachmentModel mediaAttachment, MediaType mediaType) {

		if (MediaType.VIDEO == mediaType) {
			videoAttachmentsAdapter.remove(mediaAttachment);
		} else {
			photoAttachmentsAdapter.remove(mediaAttachment);
		}

		if (mediaAttachment.isLocal()) {
			// 업로더에 파일 업로드 취소
			removeFromUploader(mediaAttachment, mediaType);
		}
	}

	/**
	 * Fetches the cafe's writable boards and the manager flag. A null board model leaves the
	 * target board unset, so writing stays disabled.
	 */
	private class SearchDefaultWritableBoardAsyncTask implements HandyAsyncCommand {

		private BoardsModel boardsModel;

		@Override
		public boolean executeExceptionSafely() {
			CafeApi cafeApi = new CafeApiImpl();
			boardsModel = cafeApi.getWritableBoards(cafe.getId());
			isCafeStaff = cafeApi.isCafeManager(cafe.getId());
			return true;
		}

		@Override
		public void onResult(boolean result, Exception e) {
			if (boardsModel != null) {
				boards = boardsModel.getItems();

				handleBoardList(boards);

				checkIfWritable();
			}
		}
	}

	/**
	 * When every queued upload is done the results are posted directly; otherwise the status
	 * screen waits for them and answers under 1030.
	 */
	private void postMedia() {
		if (uploadListModel.isComplete()) {
			mediaUploadResults = uploadListModel.toMediaList();
			postArticle(mediaUploadResults);
		}
		else {
			Intent launchIntent = MediaUploadStatusViewerActivity.createIntentForVewerUse(this);
			startActivityForResult(launchIntent, 1030);
		}
	}

	/**
	 * MODIFY sends a modify request for currentContentId; every other mode, null included, sends a
	 * new post. The task cannot be cancelled by the user.
	 */
	private void postArticle(List<MediaModel> mediaUploadResults) {
		List<MediaModel> reorderedUploadResults = getMediaListReordered(mediaUploadResults);
		Action action;

		switch (operatingMode) {
		case MODIFY:
			action = new ModifyArticleAsyncTask(currentContentId);
			break;
		default:
			action = new PostArticleAsyncTask();
			break;
		}

		action.setMediaUploadResults(reorderedUploadResults);
		ProgressAsyncTask task = new ProgressAsyncTask(this, action);
		task.setRevocableTask(false);
		task.execute();
	}

	// 화면에 표시된 첨부 순서(사진 다음 동영상)대로 업로드 결과를 정렬한다.
	private List<MediaModel> getMediaListReordered(List<MediaModel> uploadResult) {
		List<MediaModel> reordered = new ArrayList<MediaModel>();

		for (MediaAttachmentModel image : photoAttachmentsAdapter.getItems()) {
			boolean found = false;
			for (MediaModel media : uploadResult) {
				if (media.getType() == MediaType.IMAGE && image.getMediaInfo().getOid().equals(media.getOid())) {
					reordered.add(media);
					found = true;
					break;
				}
			}
			if (!found) {
				reordered.add(image.getMediaInfo());
			}
		}

		for (MediaAttachmentModel video : videoAttachmentsAdapter.getItems()) {
			boolean found = false;
			for (MediaModel media : uploadResult) {
				if (media.getType() == MediaType.VIDEO && video.getMediaInfo().getOid().equals(media.getOid())) {
					reordered.add(media);
					found = true;
					break;
				}
			}
			if (!found) {
				reordered.add(video.getMediaInfo());
			}
		}

		return reordered;
	}

	/**
	 * Lets postArticle hand the reordered media list to either request task.
	 */
	private interface Action extends AsyncCommand {
		void setMediaUploadResults(List<MediaModel> mediaUploadResults);
	}

	/**
	 * Fills one request from the current screen; subclasses send it and store the reply in result.
	 * A null or empty reply goes to onFailed, which reports an IllegalStateException through the
	 * exception dialog.
	 */
	private abstract class SendArticleRequestAsyncTask implements Action {

		protected WritePostRequestModel content = new WritePostRequestModel();

		protected PostItemModel result;

		protected PostApi postApi = new PostApiImpl();

		private List<MediaModel> mediaUploadResults;

		@Override
		public boolean executeExceptionSafely() {
			content.setCafeId(cafe.getId());

			content.setType(PostType.MIX);
			if (targetBoard.getConfiguration().isTitleUsable()) {
				content.setTitle(titleEditText.getText().toString());
			}
			content.setText(contentEditText.getText().toString());
			content.setBoardId(targetBoard.getId());
			content.setOpenable(true); // 고정값으로 설정함.
			content.setHot(false);

			// Read from the toggle itself, which the listener keeps equal to isNotice.
			content.setNotice(settingNoticeOnOffButton.isChecked());
			content.setMedia(getMediaUploadResults());
			if (currentLocation != null)
				content.setLocation(currentLocation);

			return true;
		};

		@Override
		public void onSucceeded() {

			// Passes the created post and the names of users whose summons failed back to the
			// caller through this activity's intent.
			if ((result != null) && !result.isEmpty()) {

				// -- attach to intent --
				int failSize = result.getSummonResult().getFailUsers().size();

				String[] failUserNames = new String[failSize];

				for (int i = 0, limit = failSize; i < limit; i++) {
					UserModel failUser = (UserModel) result.getSummonResult().getFailUsers().get(i);
					failUserNames[i] = failUser.getName();
				}

				getIntent().putExtra("post", (Parcelable) result);
				getIntent().putExtra("failUsers", failUserNames);
				setResult(RESULT_OK, getIntent());
				// --- intent extra END ----- //
			} else {
				onFailed();
			}

		}

		@Override
		public void onFailed() {
			onException(new IllegalStateException("Unexpected response"),"");
		}

		@Override
		public void onException(Exception e, String errorMessage) {
			AlertHelper.showException(WritePostActivity.this, e);
		}

		@Override
		public void setMediaUploadResults(List<MediaModel> mediaUploadResults) {
			this.mediaUploadResults = mediaUploadResults;
		}

		public List<MediaModel> getMediaUploadResults() {
			return mediaUploadResults;
		}
	}

	/**
	 * Closes the screen only after a non-empty reply; no draft is deleted, since MODIFY never
	 * saves one.
	 */
	private class ModifyArticleAsyncTask extends SendArticleRequestAsyncTask {

		long postId;

		public ModifyArticleAsyncTask(long postId) {
			super();
			this.postId = postId;
		}

		@Override
		public boolean executeExceptionSafely() {
			boolean preResult = super.executeExceptionSafely();
			result = postApi.modifyPost(content, postId);
			return preResult;
		}

		@Override
		public void onSucceeded() {
			super.onSucceeded();
			if (result != null && !result.isEmpty()) {
				finish();
			}
		}
	}

	private class PostArticleAsyncTask extends SendArticleRequestAsyncTask {

		private PostArticleAsyncTask() {
			super();
		}

		@Override
		public boolean executeExceptionSafely() {
			boolean preResult = super.executeExceptionSafely();
			preprocessRequestContent(content);
			result = postApi.writePost(content);
			return preResult;
		}

		@Override
		public void onSucceeded() {
			super.onSucceeded();
			// Only a new post the server took deletes its draft and the per-cafe media cache
			// before closing; after a failure the dialog shows and the text stays.
			if (result != null && !result.isEmpty()) {
				deleteCacheAsync();
				finish();
			}
		}
	}

	@Override
	public int getContentLengthLimit() {
		return MAXIMUM_CONTENT_LENGTH;
	}

	protected int getMediaAttachCountLimit() {
		return MAXIMUM_MEDIA_ATTACHMENTS;
	}

	protected long getMaximumVideoSize() {
		return MAXIMUM_VIDEO_SIZE;
	}

	protected int getMaximumVideoDurationSecs() {
		return MAXIMUM_VIDEO_DURATION_SECS;
	}

	@Override
	protected boolean isModified() {
		return super.isTextExist() || photoAttachmentsAdapter.getCount() > 0 || videoAttachmentsAdapter.getCount() > 0
				|| currentLocation != null;
	}

	/**
	 * At most one arrow shows; INVISIBLE keeps the row's spacing. The placeholder is refreshed
	 * afterwards for the field's mode.
	 */
	private void updateMediaAttachmentModeSelectedUI(MediaAttachMode attachMode) {
		switch (attachMode) {
		case IMAGE:
			postAttachPhotoArrow.setVisibility(LinearLayout.VISIBLE);
			postAttachVideoArrow.setVisibility(LinearLayout.INVISIBLE);
			settingNoticeArrow.setVisibility(LinearLayout.INVISIBLE);
			break;
		case VIDEO:
			postAttachPhotoArrow.setVisibility(LinearLayout.INVISIBLE);
			postAttachVideoArrow.setVisibility(LinearLayout.VISIBLE);
			settingNoticeArrow.setVisibility(LinearLayout.INVISIBLE);
			break;
		case SETTING_NOTICE:
			postAttachPhotoArrow.setVisibility(LinearLayout.INVISIBLE);
			postAttachVideoArrow.setVisibility(LinearLayout.INVISIBLE);
			settingNoticeArrow.setVisibility(LinearLayout.VISIBLE);
			break;
		default:
			postAttachPhotoArrow.setVisibility(LinearLayout.INVISIBLE);
			postAttachVideoArrow.setVisibility(LinearLayout.INVISIBLE);
			settingNoticeArrow.setVisibility(LinearLayout.INVISIBLE);
			break;
		};
		processAttachBackgroundImage();
	}

	/**
	 * Icons are selected while their list is non-empty; the notice icon follows the toggle.
	 */
	private void updateMediaAttachmentAttachedUI() {
		postAttachPhotoImageView.setSelected(photoAttachmentsAdapter != null && photoAttachmentsAdapter.getCount() > 0);
		postAttachVideoImageView.setSelected(videoAttachmentsAdapter != null && videoAttachmentsAdapter.getCount() > 0);
		settingNoticeImageView.setSelected(settingNoticeOnOffButton.isChecked());
	}

	/**
	 * The path is stored before launch so the result can find the file. When no file can be made,
	 * the camera starts without an output extra and the result relies on the URI it returns.
	 */
	private void startCameraActivity() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		File tempCameraImageFile = getTempCameraImageFile();
		if (tempCameraImageFile != null) {
			tempCameraPath = tempCameraImageFile.getAbsolutePath();
			Uri tempCameraUri = Uri.fromFile(tempCameraImageFile);
			intent.putExtra("output", tempCameraUri);
		}

		startActivityForResult(intent, 1025);
	}

	/**
	 * Shows the one-time video duration notice and blocks this launch; the notice's yes button
	 * starts the camera.
	 */
	private boolean checkVideoAlert() {
		if (isVideoAlertNeeded()) {
			showDialog(DLG_VIDEO_DURATION_LIMIT_INFORM);
			return false;
		}
		return true;
	}

	/**
	 * The preference stores whether the alert was shown, so both methods invert the flag.
	 */
	protected boolean isVideoAlertNeeded() {
		return !PreferenceUtils.isVideoAlertHasShown();
	}

	protected void setVideoAlertNeeded(boolean isAlertNeeded) {
		PreferenceUtils.setVideoAlertHasShown(!isAlertNeeded);
	}

	/**
	 * The camera gets the size limit in bytes and the duration limit in seconds; a false start
	 * shows the temporary error.
	 */
	private void startVideoActivity() {
		AbstractCallMediaAction videoAction = attachMode.getCameraAction();
		videoAction.setActivity(this);
		videoAction.getIntent().putExtra("android.intent.extra.sizeLimit", getMaximumVideoSize());
		videoAction.getIntent().putExtra("android.intent.extra.durationLimit", getMaximumVideoDurationSecs());

		boolean canStartCamera = videoAction.start();
		if (!canStartCamera) {
			showDialog(DLG_TEMPORARY_ERROR);
		}
	}

	/**
	 * Directory <cache>/cafe/<cafe id>; null when it cannot be created.
	 */
	protected File getMediaCacheDir() {
		String cacheDirPath = PlatformUtils.getCacheDirIntelligently().getAbsolutePath();
		File mediaCacheDirPath = new File(cacheDirPath + "/cafe/" + cafe.getId());

		if (!mediaCacheDirPath.exists()) {
			if (!mediaCacheDirPath.mkdirs()) {
				mediaCacheDirPath = null;
			}
		}

		return mediaCacheDirPath;
	}

	/**
	 * An earlier connection is dropped first; the path is kept for onMediaScannerConnected.
	 */
	private void startMediaScan(String filePath) {
		if(!TextUtils.isEmpty(filePath)) {
			if(mediaScanner != null)
				mediaScanner.disconnect();
			this.scanningFilePath = filePath;
			mediaScanner = new MediaScannerConnection(this, this);
			mediaScanner.connect();
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// If scanning fails with IllegalStateException, a media-mounted broadcast for the picture
		// directory asks for a wider rescan; missing external storage is ignored.
		try{
			mediaScanner.scanFile(scanningFilePath, null);
		}catch(IllegalStateException e) {
			Logger.w("callback received but exception occur, probably this is Android bug");
			try {
				String searchDir = FileUtils.getPictureDirectory(this).getAbsolutePath();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + searchDir)));
			} catch (NotAvailableExternalStorageException e1) {
			}
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// A null URI means the scan failed, so the same directory-wide fallback is used.
		if(uri == null) {
			// 스캔이 실패하면 사진 디렉토리 전체를 다시 스캔하도록 요청한다.
			Logger.w("Media scan was failure: let Android scan all media files in the disk instead");
			try {
				String searchDir = FileUtils.getPictureDirectory(this).getAbsolutePath();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + searchDir)));
			} catch (NotAvailableExternalStorageException e) {
			}
		}
	}

	/**
	 * Photos are added to the media list before videos; on restore each item goes back to its own
	 * type's list, so order within each type is kept.
	 */
	private CafePostWritingCacheModel getCurrentState() {
		CafePostWritingCacheModel cache = new CafePostWritingCacheModel();
		cache.setTitle(titleEditText.getText().toString());
		cache.setText(contentEditText.getText().toString());
		cache.setTextCursorPosition( contentEditText.getSelectionStart());
		cache.setTargetBoard(targetBoard);
		cache.setContentId(currentContentId);
		cache.setWriteMode(operatingMode);
		cache.setLocation(currentLocation);
		cache.setAttachMode(attachMode);
		cache.setTempCameraPath(tempCameraPath);
		cache.setNotice(isNotice);

		if (photoAttachmentsAdapter != null && !photoAttachmentsAdapter.isEmpty()) {
			for( MediaAttachmentModel attachModel: photoAttachmentsAdapter.getItems() ) {
				cache.getMediaList().add(attachModel.getMediaInfo());
			}
		}

		if (videoAttachmentsAdapter != null && !videoAttachmentsAdapter.isEmpty()) {
			for( MediaAttachmentModel attachModel: videoAttachmentsAdapter.getItems() ) {
				cache.getMediaList().add(attachModel.getMediaInfo());
			}
		}

		return cache;
	}

	private void loadPassedData(Intent input) {
		// 공유로 진입한 경우: 전달된 텍스트 또는 사진/동영상 목록으로 화면을 구성한다.
		operatingMode = Mode.NEW_SHARE;

		List<Uri> photoUriList = null;
		List<Uri> videoUriList = null;

		// Shared text takes priority: when text is present, any shared media extras are ignored.
		if(input.hasExtra("preAttachText")) {
			String text = input.getStringExtra("preAttachText");
			Logger.d("passed text="+text);
			contentEditText.setText(text);
			if(!TextUtils.isEmpty(text)) {
				contentEditText.setSelection(text.length());
			}
		}else if(input.hasExtra("preAttachPhotos") || input.hasExtra("preAttachVideos")) {
			photoUriList = input.getParcelableArrayListExtra("preAttachPhotos");
			videoUriList = input.getParcelableArrayListExtra("preAttachVideos");
		}

		// Runs even when both lists are null, as in the text-only share case. In share mode,
		// prepareEditor is reached only when this task ends (onSucceeded, onFailed or onException).
		loadUriList(photoUriList, videoUriList);
	}

	/**
	 * Either list may be null. The task cannot be cancelled, and its end runs prepareEditor.
	 */
	private void loadUriList(List<Uri> photoUriList, List<Uri> videoUriList) {
		PopulateAttachmentsFromUriListAsyncTask job = new PopulateAttachmentsFromUriListAsyncTask();
		job.addUriList(photoUriList, MediaType.IMAGE);
		job.addUriList(videoUriList, MediaType.VIDEO);

		ProgressAsyncTask task = new ProgressAsyncTask(this, job);
		task.setRevocableTask(false);
		task.execute();
	}

	/**
	 * One draft per cafe, keyed by the cafe id that checkIfCacheExist reads.
	 */
	private void saveCurrentState() {
		CafePostWritingCacheModel cache = getCurrentState();
		SerializedCacheHelper.saveCacheToFile(SerializedCacheHelper.CacheType.CAFE_POST,
				String.valueOf(cafe.getId()),
				cache
				);
	}

	/**
	 * In MODIFY mode the cached board is used as the target directly; otherwise only its id is
	 * kept and matched against the fresh board list. Attachments are restored asynchronously, and
	 * the editor is set up when that task ends.
	 */
	private void loadCachedState(CafePostWritingCacheModel cache) {
		contentEditText.setText(cache.getText());
		contentEditText.setSelection(cache.getTextCursorPosition());
		currentContentId = cache.getContentId();
		operatingMode = cache.getWriteMode();
		attachMode = cache.getAttachMode();
		tempCameraPath = cache.getTempCameraPath();
		isNotice = cache.isNotice();
		titleEditText.setText(cache.getTitle());

		if(operatingMode == Mode.MODIFY) {
			targetBoard = cache.getTargetBoard();
		}else if (cache.getTargetBoard() != null){
			userSelectedBoardId = cache.getTargetBoard().getId();
		}

		currentLocation = cache.getLocation();
		if(currentLocation != null && !currentLocation.isEmpty()) {
			postAttachLocationImageView.setSelected(true);
		}

		ProgressAsyncTask task = new ProgressAsyncTask(this, new PopulateAttachmentsAsyncTask(cache.getMediaList()));
		task.execute();
	}

	/**
	 * Rebuilds attachments from cached media. Local items get a thumbnail from their file and are
	 * skipped when none can be made; remote ones download a thumbnail from the built URL. Adding a
	 * local item queues it for upload again. All three callbacks end in prepareEditor, so the
	 * editor is set up even after failure.
	 */
	private class PopulateAttachmentsAsyncTask implements AsyncCommand{
		protected List<MediaModel> mediaList;

		public PopulateAttachmentsAsyncTask(List<MediaModel> mediaList) {
			this.mediaList = mediaList;
		}

		@Override
		public boolean executeExceptionSafely() {
			if(mediaList != null && !mediaList.isEmpty()) {
				Bitmap thumbnail;
				PostApi postApi = new PostApiImpl();

				for(MediaModel media : mediaList) {
					MediaAttachmentModel attachment = new MediaAttachmentModel();

					if(media.isLocal()) {
						switch(media.getType()) {
						case VIDEO:
							thumbnail = BitmapUtils.getVideoThumbnail(media.getFilePath(), 3); // MICRO_KIND
							break;
						default:
							int thumbnailWidth = Utility.dp2px(MAXIMUM_THUMBNAIL_WIDTH);
							int thumbnailHeight = Utility.dp2px(MAXIMUM_THUMBNAIL_HEIGHT);
							thumbnail = MediaStoreUtils2.createThumbnailBitmapFromImagePath(media.getFilePath(), thumbnailWidth, thumbnailHeight);
						}

						if (thumbnail == null) {
							Logger.e("thumbnail bitmap is null. may be deleted");
							continue;
						}

						attachment.setThumbnail(thumbnail);
						attachment.setPath(media.getFilePath());
						attachment.setMediaInfo(media);
						attachment.setLocal(true);
						addMediaAttachment(attachment, media.getType());
					}else {
						String imageUrl;
						switch(media.getType()) {
						case VIDEO:
							imageUrl = ImageUrlBuilder.buildMediaThumbnail(DownloadImageType.Media._190x142, media);
							break;
						default:
							imageUrl = ImageUrlBuilder.buildMediaThumbnail(DownloadImageType.Media._568x170, media);
							break;
						}

						attachment.setMediaInfo(media);
						attachment.setThumbnail(postApi.getBitmapFrom(imageUrl));
						attachment.setLocal(false);
						addMediaAttachment(attachment, media.getType());
					}
				}// endof for loaded media list
			}
			return true;
		}

		@Override
		public void onSucceeded() {
			updateMediaAttachmentAttachedUI();
			prepareEditor();
		}

		@Override
		public void onFailed() {
			updateMediaAttachmentAttachedUI();
			prepareEditor();
		}

		@Override
		public void onException(Exception e, String errorMessage) {
			AlertHelper.showException(WritePostActivity.this, e);
			updateMediaAttachmentAttachedUI();
			prepareEditor();
		}

	}

	@Override
	protected void onUserExitConfirmed() {
		deleteCacheAsync();
		super.onUserExitConfirmed();
	}

	protected void deleteCacheAsync() {
		// Cleared first so onStop cannot write the draft back while the delete runs.
		isCachingNeeded = false; // 혹시 모를 경합 상태
		final String cafeId = String.valueOf(cafe.getId());
		// The mode is captured before the thread starts; only cache modes have a draft file to
		// delete.
		final boolean cacheMode  = isCacheMode();

		new Thread( new Runnable() {
			@Override
			public void run() {
				if(cacheMode) {
					SerializedCacheHelper.deleteCacheById(SerializedCacheHelper.CacheType.CAFE_POST, cafeId);
				}
				deleteMediaTempFiles();
			}
		}).start();
	}

	/**
	 * Deletes the whole per-cafe media cache directory.
	 */
	protected void deleteMediaTempFiles() {
		File cacheDir = getMediaCacheDir();
		Logger.d("deleteMediaTempFiles() : " + cacheDir);
		FileUtils.deleteRecursive(cacheDir);
	}

	protected boolean isCacheMode() {
		// Null, before a draft or source is loaded, counts as no cache mode.
		return operatingMode == Mode.NEW || operatingMode == Mode.NEW_SHARE;
	}

	@Override
	protected void checkIfWritable() {
		super.checkIfWritable();
		checkIfCacheNeededOnStop();
	}

	private void checkIfCacheNeededOnStop() {
		this.isCachingNeeded = isWritable() && isModified();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DLG_ATTACH_COUNT_LIMIT_EXCEEDED:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(String.format(getString(R.string.f9_err_cannot_attach_over_20_media), getMediaAttachCountLimit()))
					.setPositiveButton(R.string.yes, null).create();
			break;

		case DLG_MEDIA_UPLOAD_FAILED:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(R.string.err_media_upload_failed)
					.setPositiveButton(R.string.yes, null).create();
			break;

		case DLG_TEMPORARY_ERROR:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(R.string.b2_err_temporary_problem_occured)
					.setPositiveButton(R.string.yes, null).create();
			break;

		case DLG_UNEXCPECTED_MEDIA_ERROR:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(R.string.err_msg_unexpected_media_error)
					.setPositiveButton(R.string.yes, null).create();
			break;

		case DLG_VIDEO_DURATION_LIMIT_INFORM:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(R.string.f12_inform_video_length)
					.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											setVideoAlertNeeded(false);
											startVideoActivity();
										}
									}).create();
			break;

		case DLG_CONTENT_LENGTH_LIMIT_EXCEEDED:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(R.string.f5_err_title_longer_than_150)
					.setPositiveButton(R.string.yes, null).create();
			break;

		case DLG_TITLE_LENGTH_LIMIT_EXCEEDED:
			dialog = new CafeDialog.Builder(this)
					.setTitle(R.string.information)
					.setMessage(R.string.f7_err_post_longer_than_10000)
					.setPositiveButton(R.string.yes, null).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

}
