/*
 * Loads schedule posts from the server into a ScheduleListAdapter, either for one board (GET with
 * the board in the path, 20 per page) or for a list of boards (POST with the list as a JSON body,
 * 50 per page). setBoardId or setBoardIdList picks the mode and must run before any load; with
 * neither set, no request is made. showList and the refresh methods replace the rows, while
 * showMoreList appends the next page. The paging state (the cursor, cursorDateTime and
 * lastItemStartSchedule) is written only by getItemListAndSetCursor and read by the next
 * showMoreList. Each handler's postHandleMessage hides the progress indicator that its request
 * showed and then reports completion.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.schedule.ScheduleItems;
import jp.quatenex.android.artist.ygfamily.model.schedule.SchedulePosts;
import jp.quatenex.android.artist.ygfamily.model.schedule.SchedulePostsResult;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;
import jp.quatenex.android.commons.lang.StringUtils;

public class ScheduleListView extends CommonListView {

	/**
	 * Start date, as "yyyy.MM.dd", of the last item loaded so far; it is handed to
	 * getItemsArrangedByDate so that an appended page continues the previous date grouping, and
	 * full loads reset it to null before parsing.
	 */
	private String lastItemStartSchedule = null;
	/**
	 * Board-list mode; setBoardId and setBoardIdList keep this field and boardId mutually
	 * exclusive.
	 */
	private List<String> boardIdList = null;
	private String boardId = null;
	/**
	 * Timestamp cursor from the last reply's getPreviousCursorDateTime, sent as timestampCursor by
	 * showMoreList.
	 */
	private String cursorDateTime = null;
	
	/**
	 * Created on the first full load that produces rows; until then showMoreList has nothing to
	 * append to.
	 */
	private ScheduleListAdapter adapter = null;

	/**
	 * Receives showList's reply in single-board mode.
	 */
	private Handler showListHandler = new NetworkHandler(getContext()) {
		@Override
		public void postHandleMessage() {
			hideProgressState();
			notifyShowListCompleted();
		}
		@Override
		public void handleMessageForSuccess(Message msg) {
			// Reset so that a first page groups its items by date from scratch rather than
			// continuing the previous list.
			lastItemStartSchedule = null;
			SchedulePosts posts = (SchedulePosts) msg.obj;
			// An empty reply clears the current rows and takes the cursor from that reply.
			if (hasItem(context, posts)) {
				List<ScheduleItems> itemList = getItemListAndSetCursor(posts);
				if(adapter==null){
					adapter = new ScheduleListAdapter(getContext().getApplicationContext(), itemList);
					setAdapter(adapter);
				}else{
					adapter.setItem(itemList);
				}

				showTopRow();
				
			} else {
				// Cleared first so that it stays null when the reply has no result object; when a
				// result exists, the next call overwrites it with the reply's value.
				cursorDateTime = null;
				List<ScheduleItems> itemList = getItemListAndSetCursor(posts);
				if (adapter != null) {
					// A null item list becomes an empty one so that the old rows are still
					// cleared.
					adapter.setItem(itemList != null ? itemList : new ArrayList<ScheduleItems>());
				}
			}
		}
	};

	/**
	 * Receives showList's reply in board-list mode.
	 */
	private Handler showNewestListHandler = new NetworkHandler(getContext()) {
		@Override
		public void postHandleMessage() {
			hideProgressState();
			notifyShowListCompleted();
		}
		@Override
		public void handleMessageForSuccess(Message msg) {
			lastItemStartSchedule = null;
			SchedulePosts posts = (SchedulePosts) msg.obj;
			// This replaces the rows even when the result is empty.
			List<ScheduleItems> itemList = getItemListAndSetCursor(posts, true);
			if(adapter==null){
				adapter = new ScheduleListAdapter(getContext().getApplicationContext(), itemList);
				setAdapter(adapter);
			}else{
				adapter.setItem(itemList);
			}
			showTopRow();
		}
	};

	public ScheduleListView(Context context){
		super(context);
	}
	
	public ScheduleListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ScheduleListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public void showMoreList() {
		// Completion is still reported when there is nothing more, so the list's loading state
		// ends.
		if (false == checkHasMoreList()) {
			notifyShowListCompleted();
			return;
		}
		if (StringUtils.isNotBlank(boardId)) {
			// This append handler leaves lastItemStartSchedule alone, so the new page's date
			// grouping continues from the last row already shown.
			Handler handler = new NetworkHandler(getContext()) {
				@Override
				public void postHandleMessage() {
					hideInnerProgressState();
					notifyShowListCompleted();
				}
				@Override
				public void handleMessageForSuccess(Message msg) {
					SchedulePosts posts = (SchedulePosts) msg.obj;
					List<ScheduleItems> itemList = getItemListAndSetCursor(posts);
					if (adapter != null && itemList != null) {
						adapter.addItem(itemList);
					}
				}
			};
			showInnerProgressState(true);
			// Gives
			// "<domain>/<boardId>/schedule/posts?cursor=<getCursor()>&timestampCursor=<cursorDateTime>&directionType=P&fetchSize=20";
			// a null cursorDateTime is formatted as the text "null".
			String url = String.format(Locale.ENGLISH, "%s/%s/schedule/posts?cursor=%s&timestampCursor=%s&directionType=P&fetchSize=%d",
					ArtistApplication.getInstance().getAPI("domain"),
					boardId,
					getCursor(),
					cursorDateTime,
					20);
			NetworkThread networkThread = new NetworkThread(handler, SchedulePosts.class, url);
			networkThread.setBoardId(boardId);
			networkThread.setCacheOption(2);
			NetworkThreadPoolExecutor.runTask(networkThread);
		} else if (boardIdList != null && boardIdList.size() > 0) {
			Handler handler = new NetworkHandler(getContext()) {
				@Override
				public void postHandleMessage() {
					hideInnerProgressState();
					notifyShowListCompleted();
				}
				@Override
				public void handleMessageForSuccess(Message msg) {
					SchedulePosts posts = (SchedulePosts) msg.obj;
					List<ScheduleItems> itemList = getItemListAndSetCursor(posts);
					if (adapter != null && itemList != null) {
						adapter.addItem(itemList);
					}
				}
			};
			showInnerProgressState(true);
			// The boards are not in the URL but in the POST body via setJson, and the list's
			// toString (for example "[a, b]") is passed to setBoardId.
			String url = String.format(Locale.ENGLISH, "%s/artist/schedule/posts/fromToday?cursor=%s&fetchSize=%d&timestampCursor=%s",
					ArtistApplication.getInstance().getAPI("domain"),
					getCursor(),
					50,
					cursorDateTime);
			NetworkThread networkThread = new NetworkThread(handler, SchedulePosts.class, url);
			networkThread.setHttpType(HttpType.POST);
			networkThread.setBoardId(boardIdList.toString());
			networkThread.setJson(boardIdList);
			networkThread.setCacheOption(2);
			NetworkThreadPoolExecutor.runTask(networkThread);
		}
	}

	@Override
	public void showList() {
		// The progress state is shown before the mode check, so it is shown even when neither mode
		// is set.
		showProgressState();
		if (StringUtils.isNotBlank(boardId)) {
			// The first page uses a fixed timestampCursor and no cursor parameter, instead of the
			// stored paging state.
			String url = String.format(Locale.ENGLISH, "%s/%s/schedule/posts?timestampCursor=4102411584662&directionType=P&fetchSize=%d",
					ArtistApplication.getInstance().getAPI("domain"),
					boardId,
					20);

			NetworkThread networkThread = new NetworkThread(showListHandler, SchedulePosts.class, url);
			networkThread.setBoardId(boardId);
			networkThread.setCacheOption(1);
			NetworkThreadPoolExecutor.runTask(networkThread);
		} else if (boardIdList != null && boardIdList.size() > 0) {
			// The first page in board-list mode always starts from cursor "0".
			String url = String.format(Locale.ENGLISH, "%s/artist/schedule/posts/fromToday?cursor=%s&fetchSize=%d",
					ArtistApplication.getInstance().getAPI("domain"),
					"0",
					50);
			NetworkThread networkThread = new NetworkThread(showNewestListHandler, SchedulePosts.class, url);
			networkThread.setHttpType(HttpType.POST);
			networkThread.setBoardId(boardIdList.toString());
			networkThread.setJson(boardIdList);
			networkThread.setCacheOption(1);
			NetworkThreadPoolExecutor.runTask(networkThread);
		}
	}


	@Override
	public void showRefreshList() {
		// Pull-style refresh that uses the inner progress indicator.
		refreshList(true);
	}

	/**
	 * Refresh that uses the full progress state instead of the inner one.
	 */
	public void showRefreshListFromMenu() {
		refreshList(false);
	}

	/**
	 * Works like showList but with cache option 8 and a chosen progress indicator; each handler
	 * copies the flag into a field so that postHandleMessage hides the same indicator this method
	 * showed.
	 */
	private void refreshList(final boolean showInnerProgress) {
		if (true == showInnerProgress) {
			showInnerProgressState(true);
		} else {
			showProgressState();
		}
		if (StringUtils.isNotBlank(boardId)) {
			String url = String.format(Locale.ENGLISH, "%s/%s/schedule/posts?timestampCursor=4102411584662&directionType=P&fetchSize=%d",
					ArtistApplication.getInstance().getAPI("domain"),
					boardId,
					20);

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
					lastItemStartSchedule = null;
					SchedulePosts posts = (SchedulePosts) msg.obj;
					// Unlike showListHandler, an empty reply here leaves the current rows, cursor
					// and cursorDateTime untouched, because getItemListAndSetCursor is not called.
					if (hasItem(context, posts)) {
						List<ScheduleItems> itemList = getItemListAndSetCursor(posts);
						if(adapter==null){
							adapter = new ScheduleListAdapter(getContext().getApplicationContext(), itemList);
							setAdapter(adapter);
						}else{
							adapter.setItem(itemList);
						}
						
						showTopRow();
					}
				}
			};

			NetworkThread networkThread = new NetworkThread(showRefreshListHandler, SchedulePosts.class, url);
			networkThread.setBoardId(boardId);
			networkThread.setCacheOption(8);
			NetworkThreadPoolExecutor.runTask(networkThread);
		} else if (boardIdList != null && boardIdList.size() > 0) {
			String url = String.format(Locale.ENGLISH, "%s/artist/schedule/posts/fromToday?cursor=%s&fetchSize=%d",
					ArtistApplication.getInstance().getAPI("domain"),
					"0",
					50);

			Handler showRefreshNewestListHandler = new NetworkHandler(getContext()) {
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
					lastItemStartSchedule = null;
					SchedulePosts posts = (SchedulePosts) msg.obj;
					// In board-list mode a refresh replaces the rows even when the reply is empty.
					List<ScheduleItems> itemList = getItemListAndSetCursor(posts, true);
					if(adapter==null){
						adapter = new ScheduleListAdapter(getContext().getApplicationContext(), itemList);
						setAdapter(adapter);
					}else{
						adapter.setItem(itemList);
					}
					showTopRow();
				}
			};
			NetworkThread networkThread = new NetworkThread(showRefreshNewestListHandler, SchedulePosts.class, url);
			networkThread.setHttpType(HttpType.POST);
			networkThread.setBoardId(boardIdList.toString());
			networkThread.setJson(boardIdList);
			networkThread.setCacheOption(8);
			NetworkThreadPoolExecutor.runTask(networkThread);
		}
	}

	private List<ScheduleItems> getItemListAndSetCursor(SchedulePosts posts) {
		return getItemListAndSetCursor(posts, false);
	}

	/**
	 * Returns the reply's items arranged by date, continuing from lastItemStartSchedule when it is
	 * set, and records the last item's start date and the reply's previous cursor and date time
	 * for the next page; it returns null and leaves all paging state unchanged when posts or its
	 * result is null.
	 */
	private List<ScheduleItems> getItemListAndSetCursor(SchedulePosts posts, boolean dateOrderAsc) {
		List<ScheduleItems> itemList = null;
		if (posts != null) {
			SchedulePostsResult result = posts.getResult();
			if (result != null) {
				if (lastItemStartSchedule != null) {
					itemList = result.getItemsArrangedByDate(getContext(), lastItemStartSchedule);
				} else {
					itemList = result.getItemsArrangedByDate(getContext());
				}
				if (itemList != null && itemList.size() > 0) {
					// The last row's start time, reformatted to "yyyy.MM.dd", becomes the point
					// from which the next page's grouping continues.
					lastItemStartSchedule = StringUtility.convertDisplayTime(itemList.get(itemList.size() - 1).getStartSchedule(), "yyyy.MM.dd");
				}
				// Stored through CommonListView so that showMoreList reads it back with getCursor.
				setCursor(result.getPreviousCursor());
				cursorDateTime = result.getPreviousCursorDateTime();
			}
		}
		return itemList;
	}

	

	@Deprecated
	private void sortItemByTimestamp(SchedulePostsResult result, final boolean dateOrderAsc) {
		if (result != null && result.getItems() != null) {
			List<ScheduleItems> items = result.getItems();
			Collections.sort(items, new Comparator<ScheduleItems>() {
				@Override
				public int compare(ScheduleItems item1, ScheduleItems item2) {
					String scheduleDate1 = StringUtility.nullSafety(item1.getStartSchedule(), "");
					String scheduleDate2 = StringUtility.nullSafety(item2.getStartSchedule(), "");
					if (scheduleDate1.equals(scheduleDate2)) {
						scheduleDate1 = StringUtility.nullSafety(item1.getCreated(), "");
						scheduleDate2 = StringUtility.nullSafety(item2.getCreated(), "");
					}

					String format = "yyyyMMdd";
					String compareDate1 = StringUtility.nullSafety(StringUtility.convertDisplayTime(scheduleDate1, format), "");
					String compareDate2 = StringUtility.nullSafety(StringUtility.convertDisplayTime(scheduleDate2, format), "");

					// Items on the same yyyyMMdd day are always in ascending string order; across
					// days the order follows dateOrderAsc, so with false a later day sorts before
					// an earlier one.
					return compareDate1.equals(compareDate2)
							? scheduleDate1.compareTo(scheduleDate2)
							: true == dateOrderAsc
								? scheduleDate1.compareTo(scheduleDate2)
								: scheduleDate2.compareTo(scheduleDate1);
				}
			});
		}
	}
	
	/**
	 * Clears boardId because the single-board check comes first in every load and would otherwise
	 * win.
	 */
	public void setBoardIdList(List<String> apiList) {
		this.boardIdList = apiList;
		boardId = null;
	}
	
	/**
	 * A blank boardId together with the cleared list leaves neither mode active.
	 */
	public void setBoardId(String boardId) {
		this.boardIdList = null;
		this.boardId = boardId;
	}
	
	/**
	 * Redraws the rows from the adapter's current data without a new request.
	 */
	public void checkChangingData(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
}
