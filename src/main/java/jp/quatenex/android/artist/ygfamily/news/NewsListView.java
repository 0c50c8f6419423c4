/*
 * Loads a board's posts from the network API in pages of 20 and shows them in the list through a
 * NewsListAdapter. showList and refreshList fetch the first page with no cursor and replace the
 * adapter's items, while showMoreList fetches the page after the stored cursor and appends it.
 * Every success path goes through getItemListAndSetCursor, which stores the next cursor and the
 * last item's date, so the next page continues from where the last one ended. setBoardId must be
 * called before any load, because boardId is part of every request URL.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.common.network.PreloadingAppender;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPostsResult;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;

public class NewsListView extends CommonListView {
	// 리스트 마지막 글의 작성 날짜 - 날짜별 정렬에 사용
	private String lastItemCreated = null;
	/**
	 * Created lazily on the first successful first-page load and reused afterwards; a more-page
	 * result that arrives while it is still null is dropped.
	 */
	private NewsListAdapter adapter = null;
	/**
	 * Inserted into each request URL and passed to preloading and to the network thread;
	 * String.format writes a null value as the text "null".
	 */
	private String boardId;

	public NewsListView(Context context) {
		super(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void showMoreList() {
		// When checkHasMoreList returns false, no request is made but completion is still
		// signalled so listeners are not left waiting.
		if (!checkHasMoreList()) {
			notifyShowListCompleted();
		} else {
			Handler handler = new NetworkHandler(getContext()) {
				@Override
				public void postHandleMessage() {
					// Undoes the inner progress indicator shown before the request and reports
					// that loading has finished.
					hideInnerProgressState();
					notifyShowListCompleted();
				}

				@Override
				public void handleMessageForSuccess(Message msg) {
					MixPosts posts = (MixPosts) msg.obj;
					PreloadingAppender.addPreloadingFromDataModel(posts, ImageProxyUtil.TYPE.LIST_THUMBNAIL, boardId);

					List<MixItems> itemList = getItemListAndSetCursor(posts);

					// Appends only when an adapter already exists; a null list, from a missing
					// response or result, is skipped.
					if (NewsListView.this.adapter != null && itemList != null) {
						NewsListView.this.adapter.addItem(itemList);
					}
				}
			};

			showInnerProgressState(true);

			Class<MixPosts> postsClass = MixPosts.class;
			// For example, cursor "c1" gives "<domain>/<boardId>/posts?cursor=c1&fetchSize=20";
			// Locale.ENGLISH keeps the %d digits ASCII on every device locale.
			String url = String.format(Locale.ENGLISH, "%s/%s/posts?cursor=%s&fetchSize=%d", ArtistApplication.getInstance().getAPI("domain"), boardId, getCursor(), 20);
			NetworkThread networkThread = new NetworkThread(handler, postsClass, url);
			networkThread.setBoardId(boardId);
			networkThread.setCacheOption(2);
			NetworkThreadPoolExecutor.runTask(networkThread);
		}
	}

	@Override
	public void showList() {
		// Uses the full-screen progress state and the shared showListHandler, and sends no cursor
		// so the first page is fetched.
		showProgressState();
		String url = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d", ArtistApplication.getInstance().getAPI("domain"), boardId, 20);

		NetworkThread networkThread = new NetworkThread(showListHandler, MixPosts.class, url);
		networkThread.setBoardId(boardId);
		networkThread.setCacheOption(1);
		NetworkThreadPoolExecutor.runTask(networkThread);
	}

	@Override
	public void showRefreshList() {
		refreshList(true);
	}

	public void showRefreshListFromMenu() {
		refreshList(false);
	}

	/**
	 * The true path, from showRefreshList, uses the inner progress indicator and the false path,
	 * from the menu, uses the full-screen one; the handler keeps a copy of the flag so it hides
	 * the matching indicator.
	 */
	private void refreshList(boolean showInnerProgress) {
		if (true == showInnerProgress) {
			showInnerProgressState(true);
		} else {
			showProgressState();
		}

		String url = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d", ArtistApplication.getInstance().getAPI("domain"), boardId, 20);

		Handler showRefreshListHandler = new NetworkHandler(getContext()) {
			private boolean hideInnerProgress = showInnerProgress;

			@Override
			public void postHandleMessage() {
				if (true == hideInnerProgress) {
					hideInnerProgressState();
				} else {
					hideProgressState();
				}

				notifyShowListCompleted();
			}

			@Override
			public void handleMessageForSuccess(Message msg) {
				// Clears the date anchor so the new first page is arranged from scratch instead of
				// continuing the previous list's last date.
				lastItemCreated = null;
				MixPosts posts = (MixPosts) msg.obj;

				// When hasItem rejects the response, the list shown keeps its current items.
				if (hasItem(context, posts)) {
					PreloadingAppender.addPreloadingFromDataModel(posts, ImageProxyUtil.TYPE.LIST_THUMBNAIL, boardId);

					List<MixItems> itemList = getItemListAndSetCursor(posts);

					// The first success creates the adapter with the application context and
					// attaches it; later successes replace its items.
					if (adapter == null) {
						adapter = new NewsListAdapter(getContext().getApplicationContext(), itemList);
						setAdapter(adapter);
					} else {
						adapter.setItem(itemList);
					}
					// 상단 레이아웃을 화면에 보여줌
					showTopRow();
				}
			}
		};

		NetworkThread networkThread = new NetworkThread(showRefreshListHandler, MixPosts.class, url);
		networkThread.setBoardId(boardId);
		networkThread.setCacheOption(8);
		NetworkThreadPoolExecutor.runTask(networkThread);
	}

	/**
	 * As a field initializer it runs after the CommonListView constructor, so getContext() already
	 * returns this view's context; unlike refresh it always hides the full-screen progress.
	 */
	private Handler showListHandler = new NetworkHandler(getContext()) {
		@Override
		public void postHandleMessage() {
			hideProgressState();
			notifyShowListCompleted();
		}

		@Override
		public void handleMessageForSuccess(Message msg) {
			lastItemCreated = null;
			MixPosts posts = (MixPosts) msg.obj;

			if (hasItem(context, posts)) {
				PreloadingAppender.addPreloadingFromDataModel(posts, ImageProxyUtil.TYPE.LIST_THUMBNAIL, boardId);

				List<MixItems> itemList = getItemListAndSetCursor(posts);

				if (adapter == null) {
					adapter = new NewsListAdapter(getContext().getApplicationContext(), itemList);
					setAdapter(adapter);
				} else {
					adapter.setItem(itemList);
				}
				// 상단 레이아웃을 화면에 보여줌
				showTopRow();
			}
		}
	};

	/**
	 * <pre>
	 *  MixPosts에서 날짜별로 정리된 게시물 리스트를 만들어 반환하고 다음 cursor 정보를 설정
	 * </pre>
	 * 
	 * @param data
	 * @return 게시물 리스트
	 */
	private List<MixItems> getItemListAndSetCursor(MixPosts data) {
		// Stays null when the response or its result is missing, which callers treat as nothing to
		// add.
		List<MixItems> list = null;

		if (data != null) {
			MixPostsResult result = data.getResult();
			if (result != null) {
				// With an anchor from an earlier page, that "yyyy.MM.dd" date is passed on so the
				// arrangement of this page continues from it.
				if (lastItemCreated != null) {
					list = result.getItemsArrangedByDate(getContext(), lastItemCreated);
				} else {
					list = result.getItemsArrangedByDate(getContext());
				}

				// The last item's date becomes the anchor for the next page; an empty list keeps
				// the earlier anchor.
				if (list != null && list.size() > 0) {
					MixItems tmp = list.get(list.size() - 1);
					lastItemCreated = tmp.getCreated("yyyy.MM.dd");
				}
				// The cursor is updated even when the list is empty, and a null next cursor is
				// stored as is.
				setCursor(result.getNextCursor());
			}
		}

		return list;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	/**
	 * 데이터 변경 체크
	 */
	public void checkChangingData() {
		// Redraws the current rows without a network request; before the first load there is no
		// adapter and nothing happens.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
