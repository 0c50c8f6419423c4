/*
 * Shows a list of video posts fetched either for one board id with a GET, or for the newest posts
 * across a list of board ids with a POST, and plays the tapped item's video. showList and
 * refreshList build a NetworkThread, run it on NetworkThreadPoolExecutor and, on success, replace
 * the adapter's rows with the first page and store the next cursor. showMoreList sends that stored
 * cursor and appends the returned page at the end. The two board setters exclude each other, and
 * each request method picks POST or GET by whether boardIdList is non-null.
 */
package jp.quatenex.android.artist.ygfamily.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.ServerApiUtil;
import jp.quatenex.android.artist.ygfamily.common.VideoUtil;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.common.network.PreloadingAppender;
import jp.quatenex.android.artist.ygfamily.model.video.VideoItems;
import jp.quatenex.android.artist.ygfamily.model.video.VideoPosts;
import jp.quatenex.android.artist.ygfamily.model.video.VideoResult;
import jp.quatenex.android.artist.ygfamily.model.video.VideoThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistEvent;
import jp.quatenex.android.artist.ygfamily.nstat.ArtistSession;
import jp.quatenex.android.artist.ygfamily.ui.WheelProgress;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;
import jp.quatenex.android.commons.nstat.EventCollector;

/**
 * 動画リストView.
 * 
 */
public class VideoListView extends CommonListView implements AdapterView.OnItemClickListener {
	
	// 項目のレイアウトID
	private int itemLayoutId = 0;
	
	// 掲示板IDリスト
	private List<String> boardIdList = null;

	// 掲示板ID
	private String boardId = "";

	// アダプター
	private VideoAdapter adapter = null;
	
	// プログレス
	private WheelProgress progressDialog = null;
	
	/**
	 * The one- and two-argument constructors both delegate here, so initialize runs on every
	 * construction path.
	 */
	public VideoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public VideoListView(Context context) {
		this(context, null);
	}

	public VideoListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Registers this view as its own click listener so onItemClick gets row taps; unfocusable
	 * items let the row itself take the click.
	 */
	public void initialize() {
		setItemsCanFocus(false);
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		setOnItemClickListener(this);
	}
	
	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}
	
	/**
	 * API掲示板IDリストを設定する
	 * @param apiList
	 */
	public void setBoardIdList(List<String> apiList) {
		this.boardIdList = apiList;
		// Nulling boardId keeps the two modes exclusive, because the request methods test only
		// boardIdList != null to choose POST.
		this.boardId = null;
	}
	
	/**
	 * 掲示板IDを設定する
	 * @param boardId
	 */
	public void setBoardId(String boardId) {
		// Nulling the list sends later requests down the GET path with this board id.
		this.boardIdList = null;
		this.boardId = boardId;
	}
	
	/**
	 * 画面Activityに対する 再開処理.
	 */
	public void callOnResume() {
		// Resumes the music player that onItemClick pauses when a video starts playing.
		VideoUtil.playMusicPlayer(this.getContext().getApplicationContext());
	}
	
	/**
	 * 画面Activityに対する 中断処理.
	 */
	public void callOnPause() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemPosition from CommonListView converts the row position to an adapter index; the
		// range check drops taps that fall outside the loaded items.
		int dataPosition = getItemPosition(position);
		if (dataPosition >= 0 && adapter.getCount() > dataPosition) {
			VideoItems item = (VideoItems)adapter.getItem(dataPosition);
			if (item != null) {
				VideoThumbnailMedia video = item.getVideo();
				
				progressDialog = WheelProgress.show(getContext());
				// The first Runnable runs when playback starts and pauses music; the second
				// dismisses the progress, skipped when the context is an Activity that is
				// finishing.
				VideoUtil.playVideo(getContext(), video.getUrl(), new Runnable() {
					// 再生時
					@Override
					public void run() {
						// 音楽再生中の場合は停止する
						VideoUtil.pauseMusicPlayer(getContext().getApplicationContext());
					}
				}, new Runnable() {
					@Override
					public void run() {
						// ダイアログを消す
						Context context = getContext();
						if (context != null && !(context instanceof Activity && ((Activity)context).isFinishing())) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
				});
				
				// クリック ログ(動画再生)
				EventCollector.click(ArtistSession.getInstance(getContext()), new ArtistEvent("vli", "vdo"));
			}
		}	
	}
	
	/**
	 * データ表示更新
	 */
	public void refreshData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void showRefreshList() {
		refreshList(true);
	}
	
	/**
	 * メニュー時にリフェレッシュ
	 */
	public void showRefreshListFromMenu() {
		refreshList(false);
	}
	
	/**
	 * リフェレッシュ
	 */
	private void refreshList(final boolean showInnerProgress) {
		
		if (true == showInnerProgress) {
			showInnerProgressState(true); // 下にメッセージ表示する
		} else {
			showProgressState();
		}
		
		Handler handler = new NetworkHandler(getContext()) {
			
			// Copied into the handler so postHandleMessage hides the same kind of progress that
			// refreshList showed.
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
				VideoPosts videoPosts = (VideoPosts)msg.obj;
				
				// Rows are replaced only when hasItem accepts the reply; otherwise the current
				// rows and cursor stay as they were.
				if (hasItem(context, videoPosts)) {
					VideoResult result = videoPosts.getResult();
					
					// カーソル設定、リストデータ設定
					setCursor(result.getNextCursor());
					if (adapter == null) {
						adapter = new VideoAdapter();
						setAdapter(adapter);
					}
					// clearItems does not notify, so the notifyDataSetChanged inside addAsc
					// publishes the clear and the new page in one redraw.
					adapter.clearItems();
					adapter.addAsc(result.getItems());
				}
			}
		};

		// API URL格納
		String url;
		if (boardIdList != null) {
			// With an empty id list, no request is built or run.
			if (boardIdList.size() == 0) return;
			
			// The first page starts at cursor "0"; the multi-board POST asks for 50 items and the
			// single-board GET for 20.
			url = ServerApiUtil.getNewestUrlPOST("0", 50);
		} else {
			// boardId単位で取得
			url = ServerApiUtil.getPostsUrl(boardId, "0", 20);
		}
		NetworkThread request = new NetworkThread(handler, VideoPosts.class, url);
		if (boardIdList != null) {
			// POST
			request.setHttpType(HttpType.POST);
			// The list's toString text goes where a single board id would, and the list itself is
			// handed to setJson.
			request.setBoardId(boardIdList.toString());
			request.setJson(boardIdList);
		} else {
			// GET用boardId
			request.setBoardId(boardId);
		}
		
		request.setCacheOption(8);

		NetworkThreadPoolExecutor.runTask(request);
	}

	/**
	 * Loads the first page like refreshList, but also queues thumbnail preloading, scrolls to the
	 * first row and always uses the full progress state.
	 */
	@Override
	public void showList() {
		
		Handler handler = new NetworkHandler(getContext()) {
			@Override
			public void postHandleMessage() {
				hideProgressState();
				notifyShowListCompleted();
			}
			
			@Override
			public void handleMessageForSuccess(Message msg) {
				VideoPosts videoPosts = (VideoPosts)msg.obj;

				if (hasItem(context, videoPosts)) {
					
					// Preload Image
					PreloadingAppender.addPreloadingFromDataModel(videoPosts, ImageProxyUtil.TYPE.LIST_THUMBNAIL, boardId);
					
					VideoResult result = videoPosts.getResult();
					
					// カーソル設定、リストデータ設定
					setCursor(result.getNextCursor());
					if (adapter == null) {
						adapter = new VideoAdapter();
						setAdapter(adapter);
					}
					adapter.clearItems();
					adapter.addAsc(result.getItems());
					
					// Runs after the adapter holds the new rows, so the list starts at the top of
					// the fresh page.
					showFirstItemRow();
				} else if (adapter != null) {
					// An empty reply clears the rows of the board shown before.
					if (videoPosts != null && videoPosts.getResult() != null) {
						// The cursor changes only when the reply carries a result, so a null reply
						// keeps the old cursor for showMoreList.
						setCursor(videoPosts.getResult().getNextCursor());
					}
					adapter.clearItems();
					// Adding an empty list is what triggers notifyDataSetChanged after the
					// notify-free clearItems.
					adapter.addAsc(new ArrayList<VideoItems>());
				}
			}
		};

		showProgressState();

		// API URL格納
		String url;
		if (boardIdList != null) {
			if (boardIdList.size() == 0) return;
			
			url = ServerApiUtil.getNewestUrlPOST("0", 50);
		} else {
			// boardId単位で取得
			url = ServerApiUtil.getPostsUrl(boardId, "0", 20);
		}
		NetworkThread request = new NetworkThread(handler, VideoPosts.class, url);
		if (boardIdList != null) {
			// POST
			request.setHttpType(HttpType.POST);
			request.setBoardId(boardIdList.toString());
			request.setJson(boardIdList);
		} else {
			// GET用boardId
			request.setBoardId(boardId);
		}
		
		request.setCacheOption(1);
		
		NetworkThreadPoolExecutor.runTask(request);
	}

	@Override
	public void showMoreList() {
		// checkHasMoreList gates paging; when it returns false, completion is still notified,
		// without any request.
		if (!checkHasMoreList()) {
			notifyShowListCompleted();
			return;
		}
		
		Handler handler = new NetworkHandler(getContext()) {
			@Override
			public void postHandleMessage() {
				hideInnerProgressState();
				
				notifyShowListCompleted();
			}

			@Override
			public void handleMessageForSuccess(Message msg) {
				// Unlike the first-page handlers, this one checks the type of msg.obj itself
				// instead of calling hasItem, and ignores anything that is not VideoPosts.
				if (msg.obj == null || !(msg.obj instanceof VideoPosts)) {
					return;
				}
				
				VideoPosts videoPosts = (VideoPosts)msg.obj;
				
				// Preload Image
				PreloadingAppender.addPreloadingFromDataModel(videoPosts, ImageProxyUtil.TYPE.LIST_THUMBNAIL, boardId);

				// カーソル設定、リストデータ設定
				VideoResult result = videoPosts.getResult();
				setCursor(result.getNextCursor());
				// addDesc appends, so pages stack in arrival order: after a 20-item first page,
				// the next 20 land at indexes 20 to 39.
				adapter.addDesc(result.getItems());
			}

		};

		showInnerProgressState(true);

		// API URL格納
		String url;
		if (boardIdList != null) {
			if (boardIdList.size() == 0) return;

			// The cursor saved from the previous reply replaces the "0" used for the first page,
			// with the same page sizes of 50 and 20.
			url = ServerApiUtil.getNewestUrlPOST(getCursor(), 50);
		} else {
			// boardId単位で取得
			url = ServerApiUtil.getPostsUrl(boardId, getCursor(), 20);
		}
		NetworkThread request = new NetworkThread(handler, VideoPosts.class, url);
		if (boardIdList != null) {
			// POST
			request.setHttpType(HttpType.POST);
			request.setBoardId(boardIdList.toString());
			request.setJson(boardIdList);
		} else {
			// GET用boardId
			request.setBoardId(boardId);
		}

		request.setCacheOption(2);
		
		NetworkThreadPoolExecutor.runTask(request);
	}

	/**
	 * Holds the loaded VideoItems in display order; addAsc inserts at the front and addDesc at the
	 * back, and both notify, while clearItems leaves that to the next add.
	 */
	private class VideoAdapter extends BaseAdapter {
		private ArrayList<VideoItems> items = new ArrayList<VideoItems>();

		void addAsc(List<VideoItems> item) {
			// addAll at index 0 keeps the given order but puts it before the existing rows; right
			// after clearItems, the list is just the new page.
			items.addAll(0, item);
			notifyDataSetChanged();
		}
		
		void addDesc(List<VideoItems> item) {
			items.addAll(item);
			notifyDataSetChanged();
		}
		
		void clearItems() {
			items.clear();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing, and onItemClick checks for
			// that null.
			return (position >= 0 && getCount() > position) ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick works from the position and ignores the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused as is, and only a fresh view is built with itemLayoutId;
			// either way, setItem rebinds it to the current position.
			if (view == null) {
				view = new VideoItemView(getContext(), itemLayoutId);
			}
			VideoItems item = (VideoItems)getItem(position);
			// The cast holds because this adapter only ever creates VideoItemView rows.
			VideoItemView itemView = (VideoItemView)view;
			itemView.setItem(position, item);
			
			return view;
		}
	}
}
