/*
 * Full-screen photo viewer that pages through a board's photo items in a GalleryEx. onCreate reads
 * the start position, board id and cursor from the Intent and gets the item list from shared data
 * or, failing that, from the board's cached posts. When the user reaches the last photo,
 * checkCallingMoreList asks the gallery for more and appends them to the same list. The selected
 * item follows the gallery page, the menu refresh reloads its like and comment counts, and finish
 * returns the gallery's cursor to the caller.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.comment.CommentInfoView;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.PhotoBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.Post;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoItems;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoPost;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoPosts;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoPostsResult;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.gallery.GalleryEx;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * 포토 - 사진 보기에 사용됨
 */
public class PhotoActivityTypeA extends PhotoBaseActivity {
	private static final int CHECK_POSITION_FOR_CALL_MORE_LIST = 1;

	/**
	 * Filled once, from shared data or the cache; its items become itemList.
	 */
	private PhotoPostsResult result = null;
	private PhotoItems item = null;
	/**
	 * Indexed by gallery position to find the selected item; photos loaded later are appended so
	 * higher positions can still be looked up.
	 */
	private List<PhotoItems> itemList = null;

	private CommentInfoView commentInfoView = null;

	private ImageButton commentListBtn = null;

	private String boardId = null;

	private int position = 0;

	/**
	 * Starts at -1 so the first onChanged call, even for position 0, is handled.
	 */
	private int lastPhotoPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to 0 and must be a valid index into the list, since the list is read at this
		// position.
		position = intent.getIntExtra("position", 0);
		boardId = intent.getStringExtra("boardId");
		String cursor = intent.getStringExtra("cursor");

		// Runs after boardId is read, because the cache fallback looks posts up by board id.
		itemList = getItemList();

		// With no list, no gallery is set and item stays null.
		if (itemList != null) {
			GalleryEx mGallery = new GalleryEx(this);
			mGallery.setPhotoItems(itemList, position);
			mGallery.setMoreImageInfo(boardId, cursor);

			setGallery(mGallery);

			item = itemList.get(position);

			showTotalCount(position);
		}
	}

	private void setCommentInfoViewOnCompletePostingHandler() {
	}

	@Override
	public void setOnGalleryListener() {
		GalleryEx mGallery = getGallery();

		if (mGallery != null) {
			mGallery.setGalleryExListener(new GalleryEx.GalleryExListener() {
				@Override
				public void onChanged(int position) {

					// Repeated callbacks for the page already shown are ignored.
					if (lastPhotoPosition != position) {
						lastPhotoPosition = position;
						hideCommentListBtn();
						item = itemList.get(lastPhotoPosition);
						checkHasCommentOrLike();

						checkCallingMoreList(position);

						showTotalCount(position);
					}
				}

				@Override
				public void onClick(MotionEvent e) {
					clickPhoto(e);
				}
			});
		}
	}

	@Override
	public boolean isTouchImage(MotionEvent e) {
		int titlebarHeight = 0;
		// Stays 0, so the lower bound of the touch area is the full screen height.
		int commentInfoViewHeight = 0;

		ViewGroup photoTitleBarLayout = (ViewGroup) findViewById(R.id.photoTitleBar);
		
		// The title bar's height counts only while the status bar is shown.
		if(isShowStatusBar() && photoTitleBarLayout != null) {
			titlebarHeight= photoTitleBarLayout.getMeasuredHeight();
		}

		Display display = getWindowManager().getDefaultDisplay();
		
		int screenHeight = display.getHeight();
		
		float moveY = e.getY();
		
		// For example, with a 120 px title bar shown and a 1920 px screen, a touch at y=100 is
		// rejected and one at y=500 is accepted.
		if (moveY > titlebarHeight && moveY < screenHeight - commentInfoViewHeight) {
			return true;
		}
		return false;
	}

	private List<PhotoItems> getItemList() {

		// Once filled, the list is kept in the field and returned on later calls without a new
		// lookup.
		if (itemList == null) {
			ShareData shareData = ShareData.getInstance();
			if (shareData != null) {

				// 공유 데이터가 없다면 캐쉬 데이터를 확인
				if (result == null) {
					result = (PhotoPostsResult) shareData.getTag("photoResult", true);
					if (result == null) {
						// Fallback to the board's cached data, which is used only when it is a
						// PhotoPosts.
						Object carrierObj = DBDataCacheProviderImpl.getInstance().loadDataByBoardId(boardId);
						if ((carrierObj != null) && (carrierObj instanceof PhotoPosts)) {
							PhotoPosts carrier = (PhotoPosts) carrierObj;
							result = carrier.getResult();
						}
					}
				}
				if (result != null) {
					itemList = result.getItems();
				}
			}
		}
		return itemList;
	}

	/**
	 * 더 불러오기를 할 시기인지 체크 후 진행
	 * 
	 * @param position
	 */
	@SuppressWarnings("unchecked")
	private void checkCallingMoreList(int position) {
		GalleryEx mGallery = getGallery();
		if (mGallery != null) {
			int listSize = mGallery.getCount();
			// 자리가 전체 자리수와 동일(마지막)인 경우 체크
			if (listSize > 0 && position + 1 == listSize) {
				mGallery.addMoreImage(new GalleryEx.AddMoreImageResultListener() {

					@Override
					public void result(List<?> list) {
						// 새로 불러온 데이터를 기존 리스트에 추가
						if (list != null && list.size() > 0) {
							// Only the first element's type is checked before the whole list is
							// cast and appended.
							Object obj = list.get(0);
							if (obj instanceof PhotoItems) {
								itemList.addAll((List<PhotoItems>) list);
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		checkHasCommentOrLike();
		super.onResume();
	}

	@Override
	public void finish() {
		GalleryEx gallery = getGallery();
		if (gallery != null) {
			Intent intent = new Intent();
			// The cursor goes back with result code 0, the value of RESULT_CANCELED; no result is
			// set when there is no gallery.
			intent.putExtra("PhotoActivityResultGalleryCursor", gallery.getCursor());
			setResult(0, intent);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 타이틀 바 정보 보이기
	 */
	@Override
	public void initTitleBar() {
		super.initTitleBar();
	}

	@Override
	public void setStatusBarVisibility(int mode) {
		super.setStatusBarVisibility(mode);

		// Logs a "pht" click event, "uion" when the bar becomes visible and "uioff" otherwise,
		// under the current session.
		if (mode == View.VISIBLE) {
			EventCollector.click(ArtistSession.getInstance(this), new ArtistEvent("pht", "uion"));
		} else {
			EventCollector.click(ArtistSession.getInstance(this), new ArtistEvent("pht", "uioff"));
		}
	}

	private void checkHasCommentOrLike() {
	}

	private void hideCommentListBtn() {
	}

	public void showCommentListBtn() {
		if (commentListBtn != null) {
			commentListBtn.setVisibility(View.VISIBLE);
		}
	}

	/* 사진 총 건수 Preferences에서 가져옴 */
	@Override
	public int getTotalCount() {
		int totalCount = 0;
		ArtistApplication mApplication = ArtistApplication.getInstance();
		String strTotalCount = mApplication.getDataFromPreferences("photoTotalCount");
		// A missing or non-numeric preference gives a count of 0.
		if (StringUtility.isNotNull(strTotalCount) && StringUtility.isNumber(strTotalCount)) {
			totalCount = Integer.parseInt(strTotalCount);
		}
		return totalCount;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// Menu id 1 reloads the current post; other ids go to the base class.
			case 1: {
				//게시물 데이터 갱신
				refresh();
				result = true;
				break;
			}
			default: {
				result = super.onMenuItemClick(item);
			}
		}
		
		return result;
	}

	protected void refresh() {
		// Builds "<domain>/post/<id>" from the item selected when the request is sent.
		String url = String.format(Locale.ENGLISH, "%s/post/%s", ArtistApplication.getInstance().getAPI("domain"), item.getId());

		NetworkThread networkThread = new NetworkThread(refreshHandler, PhotoPost.class, url);
		networkThread.setCacheOption(16);
		NetworkThreadPoolExecutor.runTask(networkThread);

	}

	/**
	 * Applies the new like and comment counts in place to whichever item is selected when the
	 * response arrives; it is the same object held in itemList, so the list entry changes too.
	 */
	NetworkHandler refreshHandler = new NetworkHandler(this) {

		@Override
		public void postHandleMessage() {
		}

		@Override
		public void handleMessageForSuccess(Message msg) {
			Post photoPost = (Post) msg.obj;
			Items newItem = photoPost.getResult();

			// A response without a result leaves the counts unchanged.
			if (newItem != null) {
				item.setLikeCount(newItem.getLikeCount());
				item.setCommentCount(newItem.getCommentCount());
				item.setLiked(newItem.isLiked());
			}
		}

	};

}
