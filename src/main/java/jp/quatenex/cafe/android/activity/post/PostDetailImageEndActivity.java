/*
 * Shows a swipeable, full-screen pager of images from a parcelled media list, or a single profile
 * or local image, with top and bottom info bars. onCreate filters the list to images and adjusts
 * the start index, builds the pager, and wires the bars. onResume queues background downloads of
 * thumbnail URLs, nearest pages first. A context menu either opens the source URL in a web view
 * activity or saves the current image through an inner AsyncTask. That task then asks the media
 * scanner to index the file. Fragments report themselves through registerFragment, and the
 * activity keeps them in a position map used to notify neighbours on page change.
 */
package jp.quatenex.cafe.android.activity.post;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.support.v4.view.StoppableViewPager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.CafeApplication;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.activity.BaseFragmentActivity;
import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.model.user.UserModel;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.app.CafeToast;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.obs.net.CafeHttpUrlConnectionFactory;
import jp.quatenex.cafe.android.util.BitmapUtils;
import jp.quatenex.cafe.android.util.ClassPathUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.view.adapter.PostDetailImageEndAdapter;
import jp.quatenex.common.android.image.BackgroundImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageRequestHeaderSetter;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

/**
 * 이미지 관련 역할 1. 현재리스트 안에서 좌우이동. 2. context 메뉴로 원본보기, 기기에 저장
 */
public class PostDetailImageEndActivity extends BaseFragmentActivity implements IFragmentSwipableContainer,
		Animation.AnimationListener {
	private static final String NCLICK_AREA_CODE_PMD_TTB = "pmd_ttb";

	private static final String NCLICK_ITEM_CODE_BACK = "back";

	private static final String NCLICK_AREA_CODE_PMD_HDM = "pmd_hdm";

	private static final String NCLICK_ITEM_CODE_CAMERAROLL = "cameraroll";

	private static final String NCLICK_ITEM_CODE_WEBVIEW = "webview";

	/**
	 * Number of pages queued on each side of the current page by the ordered pass in
	 * reserveImageDownloadSmartly, before every image is queued.
	 */
	private static final int ONEWAY_MAX_RESERVATION = 9;

	private static final long ANIM_DURATION = 500;

	/**
	 * Used both as the copy buffer size and as the free-space threshold, in bytes, in
	 * isDiscSpaceNotEnough.
	 */
	private static final int DEFAULT_FILE_DOWNLOAD_BUFFER_SIZE = 8192;

	/**
	 * Item ids added in onCreateContextMenu; onContextItemSelected treats any id other than this
	 * one as a save request.
	 */
	private static final int CONTEXT_MENU_SEE_ORIGINAL_IMAGE = 1;

	private static final int CONTEXT_MENU_SAVE_IMAGE_TO_PHONE_INTERNAL = 2;

	/**
	 * Values of the "from" extra; either one makes isSinglePhotoViewer true, and
	 * createLaunchIntentForLocalUse also passes FROM_CAFE.
	 */
	private static final int FROM_CAFE = 1;

	private static final int FROM_USER = 2;

	/**
	 * Launch source read from the intent, 0 when absent; it selects the thumbnail URL form and
	 * whether the info bars can be shown.
	 */
	private int from;

	/**
	 * Only the IMAGE or UNDEFINED entries of the passed list; every index used by the pager and
	 * the bars points into this list.
	 */
	private List<MediaModel> mediaList;

	/**
	 * Fragments keyed by pager position, filled by registerFragment; only the first fragment for a
	 * position is kept, and access is synchronized on the activity.
	 */
	private HashMap<Integer, IFragmentSwipable> fragmentMap = new HashMap<Integer, IFragmentSwipable>();

	/**
	 * Index into mediaList of the page on screen, updated in onPageSelected.
	 */
	private int currentPosition;

	private ImageView downloadImageView;

	private StoppableViewPager viewPager;

	private BackgroundImageDownloader backgroundImageDownloader;

	private PostDetailImageEndAdapter imageAdapter;

	private LinearLayout infoBarTopLayout;

	private TextView infoBarTopIndexTextView;

	private TextView infoBarTopTotalCountTextView;

	private LinearLayout infoBarBottomLayout;

	private TextView infoBarBottomTextView;

	private LinearLayout actionButton;

	/**
	 * True while the fade-out runs, so a second hide request sets the bars GONE at once instead of
	 * restarting the animation.
	 */
	private boolean isAnimationRunning;

	private Animation alphaAnimation;

	private LinearLayout indexDisplay;

	/**
	 * Whether the info bars should be shown; it starts false for single photo viewers and is
	 * restored in onRestoreInstanceState.
	 */
	private boolean isInfoBarVisible;

	/**
	 * Connection for the most recent save; it is replaced per successful save and disconnected in
	 * onDestroy.
	 */
	private MediaScannerConnection mediaScanner;

	/**
	 * Last save task started, stopped in onDestroy.
	 */
	private AsyncTask<?, ?, ?> downloaderTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CafeApplication.hopeVMDoesGarbageCollection();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_image_end);

		// Order matters: the adapter needs mediaList, and initUI reads currentPosition and
		// mediaList, so intent data is loaded first.
		initDataFromIntent(getIntent());
		initImageDownloader();
		initFragment();
		initUI();
	}

	/**
	 * Builds mediaList and maps the intent's "id" index onto it. Example: passed [IMAGE, VIDEO,
	 * IMAGE] with id 2 gives [image0, image2] and currentPosition 1, because one video came before
	 * the original index.
	 */
	private void initDataFromIntent(Intent intent) {
		from = intent.getIntExtra("from", 0);
		currentPosition = intent.getIntExtra("id", 0);

		mediaList = new ArrayList<MediaModel>();
		List<MediaModel> passedMediaList = intent.getParcelableArrayListExtra("media");

		int standardPosition = currentPosition;
		for (int i = 0, limit = passedMediaList.size(); i < limit; i++) {
			MediaModel media = passedMediaList.get(i);
			// Entries of any other type that is not VIDEO are dropped without shifting the
			// position.
			if (MediaType.IMAGE.equals(media.getType()) || MediaType.UNDEFINED.equals(media.getType())) {
				mediaList.add(media);
			}
			if (MediaType.VIDEO.equals(media.getType())) {
				if (i < standardPosition) {
					currentPosition--;
				}
			}
		}

		// Clamps the index: 0 for an empty list, otherwise at most the last index.
		if (mediaList.size() == 0) {
			currentPosition = 0;
		} else if (mediaList.size() <= currentPosition) {
			currentPosition = mediaList.size() - 1;
		}
	}

	private void initImageDownloader() {
		backgroundImageDownloader = BeanContainerImpl.instance().getBean(BackgroundImageDownloader.class);
	}

	private void initFragment() {
		viewPager = (StoppableViewPager) findViewById(R.id.view_pager);
		imageAdapter = new PostDetailImageEndAdapter(getSupportFragmentManager(), mediaList);
		viewPager.setAdapter(imageAdapter);
		// Set before the listener is attached, so opening at the start page does not run
		// onPageSelected.
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(new StoppableViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Only the pages on either side are told they are hidden; a neighbour with no
				// registered fragment is skipped.
				triggerOnHiddenToNeighbors();
				updateInfoBars();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Calls onHidden on the fragments at currentPosition - 1 and + 1 when those indexes are within
	 * the adapter's range.
	 */
	private void triggerOnHiddenToNeighbors() {
		int prev = currentPosition - 1;
		int next = currentPosition + 1;
		IFragmentSwipable f;

		if (prev >= 0) {
			f = getFragmentLocked(prev);
			if (f != null) {
				f.onHidden();
			}
		}

		if (next < imageAdapter.getCount()) {
			f = getFragmentLocked(next);
			if (f != null) {
				f.onHidden();
			}
		}
	}

	/**
	 * Refreshes the index text and the source URL, then re-applies the visibility state without
	 * animation, which also re-checks whether the new page may expose its URL.
	 */
	private void updateInfoBars() {
		infoBarTopIndexTextView.setText(Integer.toString(currentPosition + 1));
		infoBarBottomTextView.setText(mediaList.get(currentPosition).getSourceUrl());
		updateInfoBarVisibility(false);
	}

	private void initUI() {
		actionButton = (LinearLayout) findViewById(R.id.actionButton);

		infoBarTopLayout = (LinearLayout) findViewById(R.id.infoBarTopLayout);
		infoBarTopIndexTextView = (TextView) findViewById(R.id.infoBarTopIndexTextView);
		infoBarTopTotalCountTextView = (TextView) findViewById(R.id.infoBarTopTotalCountTextView);

		infoBarBottomLayout = (LinearLayout) findViewById(R.id.infoBarBottomLayout);
		infoBarBottomTextView = (TextView) findViewById(R.id.infoBarBottomTextView);

		alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

		indexDisplay = (LinearLayout) findViewById(R.id.indexDisplay);
		downloadImageView = (ImageView) findViewById(R.id.download);

		// Single photo viewers (cafe, user, or local launches) start with the bars hidden, and
		// toggleMode will not show them.
		isInfoBarVisible = !isSinglePhotoViewer();

		// Skipped for an empty list, since updateInfoBars reads mediaList at currentPosition.
		if (mediaList.size() > 0) {
			infoBarTopIndexTextView.setText(Integer.toString(currentPosition + 1));
			infoBarTopTotalCountTextView.setText(Integer.toString(mediaList.size()));
			updateInfoBars();
		}

		// Only the local single-image launch hides the action button, so it cannot reach the save
		// or web menu.
		if (mediaList.size() == 1 && mediaList.get(0).isLocal()) {
			// 외부에서 들어온 이미지 뷰어일 때.. 카메라롤 삭제
			actionButton.setVisibility(View.GONE);
		}

		alphaAnimation.setDuration(ANIM_DURATION);
		alphaAnimation.setAnimationListener(this);
		// The action button carries the context menu, which onClickActionButton opens on a tap.
		registerForContextMenu(actionButton);
	}

	@Override
	protected void onDestroy() {
		// Releases the scanner and stops any running save, because the task's callbacks refer back
		// to this activity.
		if (mediaScanner != null) {
			mediaScanner.disconnect();
		}
		stopAsyncTaskQuietly(downloaderTask);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		EventCollector.click(CafeSession.getInstance().getTimeoutSession(),
				new CafeEvent(NCLICK_AREA_CODE_PMD_HDM, NCLICK_ITEM_CODE_BACK));
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reserveImageDownloadSmartly();
	}

	/**
	 * Queues thumbnail downloads outward from the current page, alternating next then previous, up
	 * to 9 per side. The window is shifted when one side runs short. Example: 30 remote items at
	 * position 15 queue 17, 13, 18, 12, … 25, 5. At position 2, the previous side only has index
	 * 0, so the next side grows to 4..20.
	 */
	private void reserveImageDownloadSmartly() {
		List<MediaModel> mediaListToDownload = filterDownloadNeedeMediaList(mediaList);

		// Lists of fewer than 3 remote items are not queued at all.
		if (mediaListToDownload == null || mediaListToDownload.size() < 3) {
			return;
		}
		int mid = currentPosition;
		int prevStart = mid - 2;
		int prevEnd = prevStart - (ONEWAY_MAX_RESERVATION - 1);
		int nextStart = mid + 2;
		int nextEnd = nextStart + (ONEWAY_MAX_RESERVATION - 1);

		int prevLeft = mid - 1;
		// Both counts are measured from the current page, which indexes mediaList, while sizes
		// come from the filtered list.
		int nextLeft = mediaListToDownload.size() - (mid + 2);

		if (prevLeft < ONEWAY_MAX_RESERVATION) {
			prevEnd = 0;
			nextEnd = Math.min(ONEWAY_MAX_RESERVATION - prevLeft + nextEnd, mediaListToDownload.size() - 1);
		}

		if (nextLeft < ONEWAY_MAX_RESERVATION) {
			nextEnd = mediaListToDownload.size() - 1;
			prevEnd = Math.max(prevEnd - (ONEWAY_MAX_RESERVATION - nextLeft), 0);
		}

		// Runs until both sides are past their ends; each side is queued only while it is inside
		// its own bound.
		for (int prev = prevStart, next = nextStart; prev >= prevEnd || next <= nextEnd; prev--, next++) {
			if (next <= nextEnd) {
				Logger.d("reserveImageDownloadSmartly : " + next);
				downloadImageOnBackground(makeImageUrl(mediaListToDownload.get(next)));
			}

			if (prev >= prevEnd) {
				Logger.d("reserveImageDownloadSmartly : " + prev);
				downloadImageOnBackground(makeImageUrl(mediaListToDownload.get(prev)));
			}
		}

		// After the ordered pass, every remote item is queued again in list order.
		reserveImageDownloadAll(mediaListToDownload);
	}

	/**
	 * Keeps only entries that are not local files, so the queue never includes images already on
	 * the device.
	 */
	private List<MediaModel> filterDownloadNeedeMediaList(List<MediaModel> mediaList) {
		List<MediaModel> mediaListToDownload = new ArrayList<MediaModel>();
		for (MediaModel media : mediaList) {
			if (media.isLocal()) {
				// ignore
				continue;
			}
			mediaListToDownload.add(media);
		}
		return mediaListToDownload;
	}

	private void reserveImageDownloadAll(List<MediaModel> mediaListToDownload) {
		for (MediaModel media : mediaListToDownload) {
			downloadImageOnBackground(makeImageUrl(media));
		}
	}

	private void downloadImageOnBackground(final String imageUrl) {
		// The second argument is passed to the downloader as is.
		backgroundImageDownloader.reserveDownload(imageUrl, 2);
	}

	/**
	 * The pager mode builds a 1280x1280 media thumbnail URL. Single photo viewers build a 640x640
	 * cafe or user profile thumbnail from the oid and the proxy URL, using a throwaway model
	 * object. Any other from value in that branch yields an empty string.
	 */
	private String makeImageUrl(MediaModel media) {
		String url;
		if (!isSinglePhotoViewer()) {
			url = ImageUrlBuilder.buildMediaThumbnail(DownloadImageType.Media._1280x1280, media);
		} else {
			switch (from) {
			case FROM_CAFE:
				CafeItemModel cafe = new CafeItemModel();
				cafe.setOid(media.getOid());
				cafe.setProfileImage(media.getThumbnailProxyUrl());
				url = ImageUrlBuilder.buildCafeThumbnail(DownloadImageType.Cafe._640x640, cafe);
				break;
			case FROM_USER:
				UserModel user = new UserModel();
				user.setOid(media.getOid());
				user.setProfileImage(media.getThumbnailProxyUrl());
				url = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._640x640, user);
				break;
			default:
				url = "";
			}
		}
		return url;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.add(0, CONTEXT_MENU_SEE_ORIGINAL_IMAGE, 0, getString(R.string.menu_see_in_web));
		menu.add(0, CONTEXT_MENU_SAVE_IMAGE_TO_PHONE_INTERNAL, 0,
				getString(R.string.menu_save_image_to_phone_internal));
	}

	public void onClickActionButton(View v) {
		openContextMenu(v);
	}

	/**
	 * Opens the page's source URL with whatever app handles ACTION_VIEW for it.
	 */
	public void onClickInfoBarBottomLayout(View v) {
		final String url = mediaList.get(currentPosition).getSourceUrl();
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(uri);
		startActivity(i);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both menu actions need the source URL; an empty one shows a generic error and goes no
		// further.
		final String url = mediaList.get(currentPosition).getSourceUrl();
		if (NaverCafeStringUtils.isEmpty(url)) {
			AlertHelper.showTemporalError();
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		case CONTEXT_MENU_SEE_ORIGINAL_IMAGE:
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_PMD_TTB,
					NCLICK_ITEM_CODE_WEBVIEW));
			startActivity(PhotoViewerWebViewActivity.createLauncherIntent(this, url));
			break;
		default:
			EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(NCLICK_AREA_CODE_PMD_TTB,
					NCLICK_ITEM_CODE_CAMERAROLL));
			final File appHomePath;
			// The save folder depends on whether the app runs inside another app.
			if (OtherAppHelper.isInOtherApp()) {
				appHomePath = new File(OtherAppHelper.getImageSavePath());
			} else {
				appHomePath = new File(ConstFields.VALUE_STRING_INTERNAL_MEMORY_PATH);
			}

			// Saving needs writable external storage; each failing case shows its own message and
			// consumes no further work.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				CafeDialogHelper.showInfo(this, R.string.g2_err_media_not_exist);
				return false;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
				CafeDialogHelper.showInfo(this, R.string.g3_err_media_read_only);
				return false;
			}

			if (!appHomePath.exists()) {
				if (!appHomePath.mkdirs()) {
					CafeDialogHelper.showInfo(this, R.string.err_cannot_create_directory);
					return false;
				}
			}

			// Names the file by the current time with a .jpg extension; the task renames it to
			// .gif afterwards if the content is a GIF.
			String extension = ".jpg";
			String fileName = String.format("Cafe-download-%s", ConstFields.DATE_FORMAT_YYYYMMDDHHMMSS
					.format(System.currentTimeMillis()))
					+ extension;
			String fullPath = appHomePath + File.separator + fileName;
			// The full path is passed as the task's file name, and the source URL is passed as its
			// single parameter.
			downloaderTask = new SimpleFileDownloader(fullPath, mediaList.get(currentPosition).getFileSize())
					.execute(url);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		int position = ((IFragmentSwipable) fragment).getPosition();
		Logger.d("onAttachFragment : position=" + position);
		super.onAttachFragment(fragment);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		Logger.d("onCreateView : name=" + name);
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void registerFragment(int position, IFragmentSwipable fragment) {
		registerFragmentLocked(position, fragment);
	}

	/**
	 * Keeps the first fragment registered for a position; later registrations for the same
	 * position are ignored.
	 */
	private synchronized void registerFragmentLocked(int position, IFragmentSwipable fragment) {
		if (!fragmentMap.containsKey(position)) {
			fragmentMap.put(position, fragment);
		}
	}

	@Override
	public IFragmentSwipable getCurrentFragment() {
		IFragmentSwipable fragment = getFragmentLocked(currentPosition);
		return fragment;
	}

	/**
	 * Returns null for positions that have not registered.
	 */
	private synchronized IFragmentSwipable getFragmentLocked(int position) {
		return fragmentMap.containsKey(position) ? fragmentMap.get(position) : null;
	}

	@Override
	public Object getContent(int position) {
		// url 리턴
		return makeImageUrl(mediaList.get(position));
	}

	@Override
	public void toggleMode() {
		if (!isSinglePhotoViewer()) {
			isInfoBarVisible = !isInfoBarVisible;
			updateInfoBarVisibility(true);
		}
	}

	/**
	 * Showing takes effect at once, and the bottom bar appears only when the page allows its URL
	 * to be exposed. Hiding either sets both bars GONE directly or starts the shared fade-out on
	 * both. In that case onAnimationEnd calls back with false to set them GONE.
	 */
	private void updateInfoBarVisibility(boolean withAnimationIfNeeded) {
		// Clears any running fade first, so a show request during a fade-out is not overridden
		// when the fade ends.
		infoBarTopLayout.clearAnimation();
		infoBarBottomLayout.clearAnimation();

		if (isInfoBarVisible) {
			infoBarTopLayout.setVisibility(View.VISIBLE);
			if (mediaList.get(currentPosition).isSourceUrlExposurable()) {
				infoBarBottomLayout.setVisibility(View.VISIBLE);
			} else {
				infoBarBottomLayout.setVisibility(View.GONE);
			}
		} else {
			// 안보이는 상태
			if (isAnimationRunning || !withAnimationIfNeeded) {
				infoBarTopLayout.setVisibility(View.GONE);
				infoBarBottomLayout.setVisibility(View.GONE);
			} else {
				isAnimationRunning = true;
				infoBarTopLayout.startAnimation(alphaAnimation);
				infoBarBottomLayout.startAnimation(alphaAnimation);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		updateInfoBarVisibility(false);
		isAnimationRunning = false;
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) {
	}

	/**
	 * Closes a resource that may be null and prints any exception instead of throwing it, so one
	 * failing close does not skip the others.
	 */
	private void klockworkAwareExplicitResourceClose(Closeable resource) {
		try {
			if (resource != null) {
				resource.close();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * Downloads the URL in params[0] to the given path while showing a progress dialog. It reports
	 * success with a toast and a media scan, and failure with a disk-space dialog or an error
	 * toast. It also serves as the scanner's client, so the scan callbacks below use the final
	 * file name.
	 */
	private class SimpleFileDownloader extends AsyncTask<String, Long, Boolean> implements
			MediaScannerConnection.MediaScannerConnectionClient {
		private long fileSize;
		private String fileName;
		private Dialog dialog;
		private Exception exception;
		private String appFilePath;

		public SimpleFileDownloader(String fileName, long fileSize) {
			this.fileName = fileName;
			this.fileSize = fileSize;
			// Folder announced in the fallback broadcast when scanning the saved file fails.
			this.appFilePath = ConstFields.VALUE_STRING_INTERNAL_MEMORY_PATH;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CafeProgressDialog(PostDetailImageEndActivity.this);
			try {
				// Failures to show the dialog are swallowed so the download still runs.
				dialog.show();
			} catch (Exception e) {
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			InputStream in = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			long totalRead = 0;
			boolean result = true;
			try {
				HttpURLConnection connection = null;
				// Service headers are added before connect, since request headers cannot be set
				// after the connection is opened.
				connection = CafeHttpUrlConnectionFactory.openDownloadConnection(params[0]);

				ImageRequestHeaderSetter.addServiceHeader(connection);
				connection.connect();
				in = connection.getInputStream();
				bis = new BufferedInputStream(in);
				byte[] buf = new byte[DEFAULT_FILE_DOWNLOAD_BUFFER_SIZE];
				int len;
				// Opens in append mode, so the bytes are added to any existing file at that path.
				fos = new FileOutputStream(fileName, true);
				bos = new BufferedOutputStream(fos);
				while ((len = bis.read(buf)) != -1) {
					totalRead += len;
					// Reports the running total in bytes.
					publishProgress(totalRead);
					bos.write(buf, 0, len);
				}
				bos.flush();
				bos.close();
				bis.close();
				in.close();
				fos.close();
				// Called after the streams are closed, so the GIF check reads the complete file.
				renameIfNeeded(fileName);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				exception = e;
				// Keeps the exception so onPostExecute can tell a full disk apart from other
				// failures.
				result = false;

			} catch (IOException e) {
				e.printStackTrace();
				exception = e;
				result = false;

			} finally {
				// Closes again in finally to cover the error paths; closing an already-closed
				// stream is harmless here, because each close is wrapped.
				klockworkAwareExplicitResourceClose(bos);
				klockworkAwareExplicitResourceClose(bis);
				klockworkAwareExplicitResourceClose(in);
				klockworkAwareExplicitResourceClose(fos);
			}
			ClassPathUtils.closeQuietly(bis);
			ClassPathUtils.closeQuietly(in);
			ClassPathUtils.closeQuietly(fos);
			ClassPathUtils.closeQuietly(bos);

			return result;
		}

		// GIF 이미지면 확장자를 .gif 로 바꾼다
		private void renameIfNeeded(String fileName2) {
			// On success fileName is updated, so the later media scan targets the renamed file.
			// Example: Cafe-download-X.jpg becomes Cafe-download-X.gif.
			if (BitmapUtils.isGIF(new File(fileName2))) {
				try {
					File file = new File(fileName2);
					String newFileName2 = fileName2;
					int extPoint = fileName2.lastIndexOf(".");
					// With no dot after the first character, ".gif" is simply appended to the
					// whole name.
					if (extPoint > 0) {
						newFileName2 = fileName2.subSequence(0, extPoint).toString();
					}
					newFileName2 += ".gif";
					file.renameTo(new File(newFileName2));
					fileName = newFileName2;
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				this.dialog.cancel();
			} catch (Exception e) {
			}
			// Skips all feedback when the activity is already finishing.
			if (!isFinishing()) {
				if (true == result) {
					CafeToast.makeBottomText(CafeToast.Type.COMPLETE, R.string.image_downloading_successful).show();
					// Drops any earlier scanner connection before a new one is made for this file;
					// scanning starts in onMediaScannerConnected.
					if (mediaScanner != null) {
						mediaScanner.disconnect();
					}
					mediaScanner = new MediaScannerConnection(PostDetailImageEndActivity.this, this);
					mediaScanner.connect();
				} else if (isNoSpaceOnDeviceException(exception) && isDiscSpaceNotEnough()) { // 탈착SD공간
																								// 체크
					CafeDialogHelper.showInfo(PostDetailImageEndActivity.this, R.string.g1_insufficient_disc_space);
				} else {
					CafeToast.makeBottomText(CafeToast.Type.ERROR, R.string.g5_failed_to_save).show();
				}
			}
		}

		/**
		 * Treats only an IOException whose message contains "no space left on device", in any
		 * case, as a full-disk error.
		 */
		private boolean isNoSpaceOnDeviceException(Exception ex) {

			if (!(ex instanceof IOException)) {
				return false;
			}

			String message = ((IOException) ex).getMessage();
			if (message == null) {
				return false;
			}
			String diskSpaceErrorOnDeviceSub = "No space left on device".toLowerCase();
			message = message.toLowerCase();
			return message.contains(diskSpaceErrorOnDeviceSub);
		}

		private boolean isDiscSpaceNotEnough() {
			StatFs fsInfo = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			// Multiplies as long to avoid int overflow on large volumes; the result is compared
			// with the 8192-byte buffer size.
			long freeSpaceInBytes = Long.valueOf(fsInfo.getAvailableBlocks()) * Long.valueOf(fsInfo.getBlockSize());
			if (DEFAULT_FILE_DOWNLOAD_BUFFER_SIZE > freeSpaceInBytes) {
				return true;
			}
			return false;
		}

		@Override
		public void onMediaScannerConnected() {
			try {
				// A null MIME type lets the scanner infer the type from the file.
				mediaScanner.scanFile(fileName, null);
			} catch (IllegalStateException e) {
				// 스캔에 실패하면 디스크 전체를 다시 스캔하도록 유도한다.
				Logger.w("callback received but exception occur, probably this is Android bug");

				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + appFilePath)));
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// A null URI means the file was not indexed, so the fallback broadcast is sent for the
			// app folder.
			if (uri == null) {
				Logger.w("Media scan was failure: let Android scan all media files in the disk instead");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + appFilePath)));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the bar visibility is saved; the position is restored by the pager itself.
		outState.putBoolean("PostDetailImageEndActivity.displayInfo", isInfoBarVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isInfoBarVisible = savedInstanceState.getBoolean("PostDetailImageEndActivity.displayInfo");
		updateInfoBarVisibility(false);
	}

	/**
	 * True for the cafe and user profile launches and for the local image launch, which also uses
	 * FROM_CAFE.
	 */
	private final boolean isSinglePhotoViewer() {
		return from == FROM_CAFE || from == FROM_USER;
	}

	@Override
	public boolean shouldProvideRefreshButton() {
		return false;
	}

	@Override
	public boolean shouldProvideShortcutButton() {
		return false;
	}

	/**
	 * 이 문서를 여는 인텐트, 로컬에 있는 이미지를 여는 것으로 가정
	 * 
	 * @param context
	 *            컨텍스트
	 * @param tempPath
	 *            로컬 파일 경로
	 * @return 인텐트 객체
	 */
	public static final Intent createLocalProfileImageViewerIntent(Context context, String tempPath) {
		return createLaunchIntentForLocalUse(context, tempPath);
	}

	public static final Intent createCafeProfileImageViewerIntent(Context context, CafeItemModel cafeModel) {
		return createCafeProfileImageViewerIntent(context, cafeModel.getOid(), cafeModel.getProfileImage());
	}

	public static final Intent createCafeProfileImageViewerIntent(Context context, String oid, String profileImage) {
		return createLaunchIntent(context, FROM_CAFE, oid, profileImage);
	}

	public static final Intent createUserProfileImageViewerIntent(Context context, UserModel userModel) {
		return createUserProfileImageViewerIntent(context, userModel.getOid(), userModel.getProfileImage());
	}

	public static final Intent createUserProfileImageViewerIntent(Context context, String oid, String profileImage) {
		return createLaunchIntent(context, FROM_USER, oid, profileImage);
	}

	/**
	 * Builds a one-item list of a local media entry with no type set. It is not VIDEO, but whether
	 * initDataFromIntent keeps it depends on the model's default type. No "id" extra is sent, so
	 * the start index is 0.
	 */
	private static Intent createLaunchIntentForLocalUse(Context context, String tempPath) {
		Intent intent = new Intent(context, PostDetailImageEndActivity.class);
		intent.putExtra("from", FROM_CAFE);
		final ArrayList<MediaModel> medias = new ArrayList<MediaModel>();
		MediaModel media = new MediaModel();
		media.setLocal(true);
		media.setFilePath(tempPath);
		medias.add(media);
		intent.putParcelableArrayListExtra("media", medias);
		return intent;
	}

	/**
	 * Wraps the oid and profile image URL in a single media entry; makeImageUrl later rebuilds a
	 * profile thumbnail URL from them.
	 */
	private static Intent createLaunchIntent(Context context, int from, String oid, String profileImage) {
		Intent intent = new Intent(context, PostDetailImageEndActivity.class);
		intent.putExtra("from", from);
		final ArrayList<MediaModel> medias = new ArrayList<MediaModel>();
		MediaModel media = new MediaModel();
		media.setOid(oid);
		media.setThumbnailProxyUrl(profileImage);
		medias.add(media);
		intent.putParcelableArrayListExtra("media", medias);
		return intent;
	}
}
