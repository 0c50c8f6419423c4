/*
 * Shows the users who liked a post, reading the post id, like count, cafe id and color set from
 * the launching intent. On create it shows the passed count in the title, then runs GetLikesTask
 * through a ProgressAsyncTask to fetch a first page of up to 20 likers. When the list's last item
 * becomes visible, another task fetches the next page from the stored cursor. A failure replaces
 * the list with an error layout whose retry button starts a new fetch. Adapter bitmaps are
 * released after pausing if the screen is still paused when the delayed callback runs, and
 * restored on resume.
 */
package jp.quatenex.cafe.android.activity.post;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.BaseActivity;
import jp.quatenex.cafe.android.api.model.post.LikeListModel;
import jp.quatenex.cafe.android.api.task.post.PostApi;
import jp.quatenex.cafe.android.api.task.post.PostApiImpl;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.helper.ProgressAsyncTask;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.view.adapter.LikeUserListAdapter;
import jp.quatenex.common.android.widget.ExRefreshableListView;

public class LikeUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private LikeUserListAdapter listAdapter;
	private ExRefreshableListView listView;
	private ProgressAsyncTask apiCallTask;
	private long postId;
	private long cafeId;
	/**
	 * Paging position sent to getLikes. It starts at 0 and is replaced by each successful
	 * response's next cursor, where 0 means there are no further pages.
	 */
	private long cursor;
	private TextView titleTextView;  
	private FrameLayout contentLayout;
	private LinearLayout likeHeaderTitle;
	private View errorLayout;
	
	/**
	 * Page size requested by every fetch.
	 */
	public static final int DEFAULT_MAXIMUM_SIZE = 20;
	
	// Color set used for the header background
	private int appColorSetType;
	// Like count shown in the title
	private int likeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_like_users);
		
		// Each missing extra falls back to 0.
		postId = getIntent().getLongExtra("id", 0);
		likeCount = getIntent().getIntExtra("count", 0); 
		cafeId = getIntent().getLongExtra("cafeId", 0);
		appColorSetType = getIntent().getIntExtra("appColorSetType", 0);
		
		// Initialize view objects
		contentLayout = (FrameLayout) findViewById(R.id.likeUsersContentLayout);
		titleTextView = (TextView) findViewById(R.id.likeUsersCountTextView);
		listView = (ExRefreshableListView) findViewById(R.id.likeUsersListView);
		listAdapter = new LikeUserListAdapter(this);
		listView.getRefreshableView().setAdapter(listAdapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		listView.setOnLastItemVisibleListener(footerRefreshListener);
		
		likeHeaderTitle = (LinearLayout) findViewById(R.id.like_header_title);
		// Inside another app, that app's title background is used instead of the cafe colour set.
		if(OtherAppHelper.isInOtherApp()){
			likeHeaderTitle.setBackgroundResource(OtherAppHelper.getTitleBackgroundImg());
		} else {
			likeHeaderTitle.setBackgroundResource(GraphicUtils.getCafeColourBackgroundImageId(appColorSetType));
		}

		//게시물에서 넘어온 likeCount를 활용. 
		updateLikeCount(likeCount);
		
		// The first fetch starts right away; on success it replaces the passed count with the
		// server's total.
		apiCallTask = new ProgressAsyncTask(LikeUserActivity.this, new GetLikesTask());
		// Fetch data
		apiCallTask.execute();
	}


	private class GetLikesTask implements AsyncCommand {
		private PostApi postApi;
		private LikeListModel likes;
		/** footer가 보이는 화면 업데이트 */
		private boolean isFooterLoading = false;
		private int fetchSize = DEFAULT_MAXIMUM_SIZE;
		
		/** 보통의 경우 */
		public GetLikesTask() {};
		
		/**
		 * Footer loads leave the title count alone, so only a non-footer fetch replaces it with
		 * the total.
		 */
		public GetLikesTask(boolean isFooterLoading) {
			this.isFooterLoading = isFooterLoading;
		}
		
		@Override
		public boolean executeExceptionSafely() {
			postApi = new PostApiImpl();
			likes = postApi.getLikes(cafeId, postId, cursor, fetchSize);
			// A null result counts as failure and leads to onFailed.
			return likes != null;
		}

		/**
		 * 내부에 데이터가 있거나 hasmore 가 있으면 로드된 리스트 보여주기 
		 */
		@Override
		public void onSucceeded() {
			// Be prevented from NullPointerException.
			if (listAdapter == null) { onFailed(); }
			
			// 1. 일반적인 경우(items가 존재하는 경우)
			else if (likes.isEmpty() == false) { //if items exists.
				// Each page is appended after the items already in the adapter.
				listAdapter.addAll(likes.getItems());
				listAdapter.notifyDataSetChanged();
				
				// 커서 정보.
				cursor = likes.getNextCursor();
				listView.onRefreshCompleteEnd();
				// For example, a next cursor of 40 keeps paging enabled, while 0 makes the footer
				// listener stop fetching.
				if (cursor != 0) {
					listView.setIsMoreDataExist(true);
				} else {
					listView.setIsMoreDataExist(false);
				}
				if(!isFooterLoading){
					updateLikeCount(likes.getTotalCount());
				}
				
			} 
			// 2. items가 비어 있는 경우
			else if (likes.isEmpty() && listAdapter.isEmpty()) {
				updateLikeCount(0);
			}
		}

		@Override
		public void onFailed() {
			// Like loading error
			AlertHelper.showTemporalError();
			showErrorLayout();
		}

		@Override
		public void onException(Exception e, String message) {
			// Like loading error
			AlertHelper.showException(LikeUserActivity.this, e);
			showErrorLayout();
		}
	}
	
	private void updateLikeCount(int count) {
		likeCount = count;
		titleTextView.setText(String.valueOf(count));
		// Zero or a negative count shows the empty view; for example, 3 sets the title to "3" and
		// hides it.
		if(count <= 0){
			showEmptyLayout();
		} else {
			hideEmptyLayout();
		}
	}
	
	@Override
	protected void onStop() {
		// Stops the pending fetch through the base class helper before the activity stops.
		stopAsyncTaskQuietly(apiCallTask);
		super.onStop();
	}

	private void showEmptyLayout() {
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}
	
	private void hideEmptyLayout() {
		findViewById(R.id.emptyView).setVisibility(View.GONE);
	}
	
	/** 실패에 대한 하단 메세지 */
	private void showErrorLayout() {
		listView.setVisibility(View.GONE);
		if(listView!=null){
			listView.setVisibility(View.GONE);
		}
		
		// The error layout is inflated and added to contentLayout only once; later failures just
		// make it visible again.
		if (errorLayout == null) {
			errorLayout = getLayoutInflater().inflate(R.layout.common_fail, null);
			contentLayout.addView(errorLayout);
			Button errRetryButton = (Button) errorLayout.findViewById(R.id.retryButton);
			errRetryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listView!=null){
						hideErrorLayout();
						// A retry is a non-footer fetch from the current cursor, which only
						// successful pages advance.
						apiCallTask = new ProgressAsyncTask(LikeUserActivity.this, new GetLikesTask());
						// Fetch data
						apiCallTask.execute();
					}
				}
			});
		} else {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideErrorLayout() {
		if (errorLayout != null) {
			if(listView!=null){
				listView.setVisibility(View.VISIBLE);
			}
			errorLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	public void onClickLikeUserPortraitImageView(View v) {
	}
	
	/**
	 * Loads the next page when the last item becomes visible.
	 */
	protected PullToRefreshBase.OnLastItemVisibleListener footerRefreshListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// No more data to load.
			if (listView.isMoreDataExist() == false) return;
			
			listView.showFooterView();
			// Built with isFooterLoading true, so this page does not touch the title count.
			apiCallTask = new ProgressAsyncTask(LikeUserActivity.this, new GetLikesTask(true), true);
			apiCallTask.execute();
		}
	};
	
	private void restoreBitmap() {
		if (listAdapter != null && !listAdapter.isEmpty() ) {
			listAdapter.restoreBitmap();
		}
	}
	private void releaseBitmap() {
		if (listAdapter != null) {
			listAdapter.releaseBitmap();
		}
	}
	
	/**
	 * Set on pause and cleared on resume; the delayed release checks it, so returning before the
	 * callback runs keeps the bitmaps.
	 */
	boolean paused = false;
	@Override
	protected void onResume() {
		super.onResume();
		paused=false;
		
		// Only a list that already has items needs its bitmaps restored.
		if (listAdapter != null && !listAdapter.isEmpty() ) {
			restoreBitmap();
		} 
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ImageCacheHelper.releaseBitmapWithDelay(new Runnable() {
			@Override
			public void run() {
				if(paused) {
					releaseBitmap();
				}
			}
		});
		paused=true;
	}
}
