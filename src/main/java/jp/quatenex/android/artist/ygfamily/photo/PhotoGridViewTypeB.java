/*
 * Shows photo posts as a grid and loads them from the network, either from one board or from a
 * list of boards. showList, showRefreshList and showRefreshListFromMenu load the first page, and
 * showMoreList appends the next page using the cursor saved from the last reply. Each reply goes
 * to a NetworkHandler that fills or updates the shared adapter and then signals that loading has
 * finished. The touch points from onTouch are kept so a click on a list row can be turned into the
 * index of a single grid cell.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPostsResult;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;

/**
 * <pre>
 * 포토리스트 그리드뷰
 * </pre>
 */
public class PhotoGridViewTypeB extends CommonListView {
	public static final String TAG = PhotoGridViewTypeB.class.getSimpleName();
	
	/**
	 * Created lazily by the first reply that has items. Until then, the getters return 0 or null.
	 */
	private PhotoListAdapterTypeB adapter = null;
	private String boardId = null;
	/**
	 * Only one of boardId and boardIdList is non-null after either setter runs. The non-null one
	 * picks the request style. The field starts as an empty list, so board-list mode is used until
	 * a setter is called.
	 */
	private List<String> boardIdList = new ArrayList<String>();
	
	/**
	 * Set by the refresh methods and cleared by the next request that reads it, so only that
	 * request gets the refresh cache option.
	 */
	private boolean isRefreshList = false;
	private final Handler showListHandler = new NetworkHandler(getContext()) {
		@Override
		public void handleMessageForSuccess(Message msg) {
			// Handles a first-page reply. Replies with items replace the adapter rows and scroll
			// to the top.
			MixPosts mixPost = (MixPosts)msg.obj;
			
			if (hasItem(context, mixPost)) {
				List<MixItems> list = getItemListAndSetCursor(mixPost);
				
				if (adapter == null) {
					adapter = new PhotoListAdapterTypeB(PhotoGridViewTypeB.this.getContext(), list);
					setAdapter(adapter);
				} else {
					adapter.setItem(list);
				}
				
				showTopRow();
			} else if (adapter != null) {
				// An empty reply clears the rows of the board shown before.
				List<MixItems> list = getItemListAndSetCursor(mixPost);
				adapter.setItem(list != null ? list : new ArrayList<MixItems>());
			}
		}
		
		@Override
		public void postHandleMessage() {
			hideProgressState();
			notifyShowListCompleted();
		}
	};
	
	/**
	 * Filled by onTouch with the latest press and release points, relative to this view.
	 */
	private Point downPoint = new Point(0, 0);
	private Point upPoint = new Point(0, 0);
	/**
	 * Handles a next-page reply. Its items are appended, and nothing is added when there is no
	 * adapter yet or no item list.
	 */
	private final NetworkHandler showMoreListHandler = new NetworkHandler(getContext()) {
		@Override
		public void handleMessageForSuccess(Message msg) {
			MixPosts mixPost = (MixPosts)msg.obj;
			List<MixItems> list = getItemListAndSetCursor(mixPost);
			
			if ((adapter != null) && (list != null)) {
				adapter.addItem(list);
			}
		}
		
		@Override
		public void postHandleMessage() {
			hideInnerProgressState();
			notifyShowListCompleted();
		}
	};
	
	public PhotoGridViewTypeB(Context context) {
		super(context);
	}
	
	public PhotoGridViewTypeB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoGridViewTypeB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Point getDownPoint() {
		return downPoint;
	}
	
	public Point getUpPoint() {
		return upPoint;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set((int)event.getX(), (int)event.getY());
			break;
		case MotionEvent.ACTION_UP:
			upPoint.set((int)event.getX(), (int)event.getY());
			break;
		default:
			break;
		}
			
		return super.onTouch(v, event);
	}
	
	/**
	 * Returns the flat item index for a click on list row listPosition, or -1 when the tap started
	 * and ended in different columns or fell in the padding. Example: width 720 with 3 columns
	 * gives columnWidth 240. A press at x 300 and release at 310 are both in column 1. With
	 * padding 10 and frame 230, baseSize is 240, and 250 < 300 < 480 holds. Row 2 then gives 2*3+1
	 * = 7.
	 */
	public int getOnItemClickToGridPos(int listPosition) {
		int gridPos = -1;
		if (adapter != null) {
			int columnPadding = adapter.getColumnPadding();
			int columnFrame = adapter.getFrameSize();
			int columnCount = adapter.getCoumnCount();
			
			int columnWidth = getWidth() / columnCount;
			int gridDownColumn = downPoint.x / columnWidth;
			int gridUpColumn = upPoint.x / columnWidth;

			if (gridDownColumn == gridUpColumn) {
				int columnSize = columnPadding + columnFrame;
				int baseSize = (columnSize * gridUpColumn);
				// Checks only the press x against the cell's frame, so a tap on the left padding
				// or past the frame is ignored.
				if (((baseSize + columnPadding) < downPoint.x) && (downPoint.x < (baseSize + columnSize))) {
					int startPos = (listPosition * columnCount);
					gridPos = startPos + gridUpColumn;
				}
			}
		}
		
		return gridPos;
	}
	
	public int getGridItemCount() {
		int gridItemCount = 0;
		if (adapter != null) {
			gridItemCount = adapter.getGridItemCount();
		}
		
		return gridItemCount;
	}
	
	@Override
	public void showList() {
		
		showProgressState();
		
		String strUrl;
		// Board-list mode posts the list as JSON to the newest-posts endpoint, starting at cursor
		// 0 with 48 items. Single-board mode requests that board's posts with 24 items and no
		// cursor.
		if (boardIdList != null)
			strUrl = String.format(Locale.ENGLISH, "%s/artist/posts/newest?cursor=%s&fetchSize=%d", 
				 ArtistApplication.getInstance().getAPI("domain"), "0", 48);
		else 
			strUrl = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d", 
					ArtistApplication.getInstance().getAPI("domain"), boardId, 24);
		
		NetworkThread jat = new NetworkThread(showListHandler, MixPosts.class, strUrl);
		if (boardIdList != null) {
			jat.setHttpType(HttpType.POST);
			// The board id sent in list mode is the list's toString form, for example "[a, b]".
			jat.setBoardId(boardIdList.toString());
			jat.setJson(boardIdList);
		}
		else
			jat.setBoardId(boardId);
		
		// The flag is cleared here so later plain loads use cache option 1 again.
		if(isRefreshList) {
			jat.setCacheOption(8);
			isRefreshList = false;
		}else
			jat.setCacheOption(1);
		
		NetworkThreadPoolExecutor.runTask(jat);
	}
	
	@Override
	public void showMoreList() {
		// When there is no further page, this only reports completion so the caller's loading
		// state can end.
		if (!checkHasMoreList()) {
			notifyShowListCompleted();
			return;
		}
		
		showInnerProgressState(true);
		
		isLoadingData = true;
		
		String strUrl;
		if (boardIdList != null)
			strUrl = String.format(Locale.ENGLISH, "%s/artist/posts/newest?cursor=%s&fetchSize=%d", 
				 ArtistApplication.getInstance().getAPI("domain"), getCursor(), 48);
		else
			strUrl = String.format(Locale.ENGLISH, "%s/%s/posts?cursor=%s&fetchSize=%d", 
					ArtistApplication.getInstance().getAPI("domain"), boardId, getCursor(), 24);
		
		NetworkThread jat = new NetworkThread(showMoreListHandler, MixPosts.class, strUrl);
		if (boardIdList != null) {
			jat.setHttpType(HttpType.POST);
			jat.setBoardId(boardIdList.toString());
			jat.setJson(boardIdList);
		} else
			jat.setBoardId(boardId);
		
		jat.setCacheOption(2);
		
		NetworkThreadPoolExecutor.runTask(jat);
	}
	
	@Override
	public void showRefreshList() {
		isRefreshList = true;
		refreshList(true);
	}
	
	public void showRefreshListFromMenu() {
		isRefreshList = true;
		refreshList(false);
	}
	
	/**
	 * Reloads the first page with either the inner or the full-screen progress indicator. A new
	 * handler is built on each call so the hide call matches the indicator that was shown. Unlike
	 * showListHandler, an empty reply leaves the current rows as they are.
	 */
	private void refreshList(final boolean showInnerProgress) {

		if(true == showInnerProgress)
			showInnerProgressState(true);
		else
			showProgressState();
		
		Handler showRefreshListHandler = new NetworkHandler(getContext()) {
			@Override
			public void handleMessageForSuccess(Message msg) {
				MixPosts mixPost = (MixPosts)msg.obj;
				
				if (hasItem(context, mixPost)) {
					List<MixItems> list = getItemListAndSetCursor(mixPost);
					
					if (adapter == null) {
						adapter = new PhotoListAdapterTypeB(PhotoGridViewTypeB.this.getContext(), list);
						setAdapter(adapter);
					} else {
						adapter.setItem(list);
					}
					
					showTopRow();
				}
			}
			
			@Override
			public void postHandleMessage() {
				if(showInnerProgress)
					hideInnerProgressState();
				else
					hideProgressState();
				
				notifyShowListCompleted();
			}
		};
		
		String strUrl;
		if (boardIdList != null)
			strUrl = String.format(Locale.ENGLISH, "%s/artist/posts/newest?cursor=%s&fetchSize=%d", 
					ArtistApplication.getInstance().getAPI("domain"), "0", 48);
		else 
			strUrl = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d", 
					ArtistApplication.getInstance().getAPI("domain"), boardId, 24);
		
		NetworkThread jat = new NetworkThread(showRefreshListHandler, MixPosts.class, strUrl);
		if (boardIdList != null) {
			jat.setHttpType(HttpType.POST);
			jat.setBoardId(boardIdList.toString());
			jat.setJson(boardIdList);
		}
		else
			jat.setBoardId(boardId);
		
		// Both public callers set isRefreshList just before this call, so cache option 8 is used
		// and the flag is reset.
		if(isRefreshList) {
			jat.setCacheOption(8);
			isRefreshList = false;
		}else
			jat.setCacheOption(1);
		
		NetworkThreadPoolExecutor.runTask(jat);
	}
	
	public List<MixItems> getAdapterItemList() {
		return (adapter == null) ? null : adapter.getItemList();
	}
	
	/**
	 * Switches to board-list mode. The next showList call uses the POST request.
	 */
	public void setBoardIdList(List<String> boardIdList) {
		this.boardId = null;
		this.boardIdList = boardIdList;
	}
	
	public void setBoardId(final String boardId) {
		this.boardIdList = null;
		this.boardId = boardId;
	}
	
	/**
	 * Returns the reply's item list, or null when the posts or result are missing. The cursor is
	 * updated only when a result is present, so a malformed reply keeps the old cursor for
	 * showMoreList.
	 */
	private List<MixItems> getItemListAndSetCursor(MixPosts mixPosts) {
		List<MixItems> list = null;
		if (mixPosts != null) {
			MixPostsResult result = mixPosts.getResult();
			if (result != null) {
				list = result.getItems();
				setCursor(result.getNextCursor());
			}
		}
		
		return list;
	}
	
}
