/*
 * Shows a "new posts" badge after a header (pull-to-refresh) load brings in newer content. The
 * constructor records a key for the list's first post, and onSucceeded reads the same key again
 * after the superclass's onSucceeded has run, then compares the two. The key is the post's
 * hot-registered value when it is nonzero, otherwise its id. If the new key is larger, from is 1
 * and the header view has not been seen, the badge layout shows the new item count, scrolls the
 * list when tapped, and hides itself after three seconds.
 */
package jp.quatenex.cafe.android.api.command;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.cafe.CafePostListActivity;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.common.android.widget.ExRefreshableListView;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

public abstract class PostListDataLoadingCommandWithNewLayoutProcess extends PostListDataLoadingCommand {

	/**
	 * Item code sent with the click event when the badge layout is tapped.
	 */
	private static final String NCLICK_ITEM_CODE_UPDATELAYER = "updatelayer";

	private RelativeLayout newCountLayout;
	/**
	 * Both keys stay 0 when the list is empty at the moment they would be read.
	 */
	long previousFirstPostId = 0;
	long nextFirstPostId = 0;

	/**
	 * 최신글 갱신 알림
	 * @param context
	 * @param loadingType
	 * @param itemList
	 * @param listAdapter
	 * @param listView
	 * @param position
	 * @param from
	 * @param onListViewScrollListener
	 */
	public PostListDataLoadingCommandWithNewLayoutProcess(Context context, LoadingType loadingType, PostListModel itemList, BaseAdapter listAdapter, ExRefreshableListView listView, int position, int from, OnListViewScrollListener onListViewScrollListener) {
    	 super(context, loadingType, itemList, listAdapter, listView, position, from, onListViewScrollListener);


         // With an empty starting list previousFirstPostId stays 0, so any positive key after
         // loading counts as newer.
         if (itemList.getItems().size() > 0){
        	// A nonzero hot-registered value takes priority over the id as the ordering key.
        	if(((PostItemModel) itemList.getItems().get(0)).getHotRegistered() != 0)
        	{
        		previousFirstPostId = ((PostItemModel) itemList.getItems().get(0)).getHotRegistered();
        	} else {
        		previousFirstPostId = ((PostItemModel) itemList.getItems().get(0)).getId();
        	}

         }
	 }


	@Override
	public void onSucceeded() {
		// The superclass runs first, so the key read below reflects the list as it stands after
		// that call.
		super.onSucceeded();

		// Only header loading can show the badge; other loading types skip the comparison
		// entirely.
		if(loadingType == LoadingType.HEADER_LOADING){
			 if (itemList.getItems().size() > 0){
				if(((PostItemModel) itemList.getItems().get(0)).getHotRegistered() != 0)
				{
					nextFirstPostId = ((PostItemModel) itemList.getItems().get(0)).getHotRegistered();
	        	} else {
	        		nextFirstPostId = ((PostItemModel) itemList.getItems().get(0)).getId();
	        	}
			 }

			if(from == 1){
				// Strictly greater: previous 500 and next 512 shows the badge, while an equal key
				// of 500 does not.
				if(nextFirstPostId > previousFirstPostId){
					// isSeenHeaderView and newItemCount are inherited state, set outside this
					// class.
					if(!isSeenHeaderView){
						showAndHideNewItemNoticeLayout(newItemCount);
					}
				}
			}

		}
	}


    private void showAndHideNewItemNoticeLayout(int newItemCount) {
        // Casts context to Activity, so this only works when the command was built with an
        // Activity context.
        newCountLayout = ((RelativeLayout) ((Activity)context).findViewById(R.id.new_count_layout));
        // When the current screen has no such layout, nothing is shown and no timer starts.
        if (newCountLayout != null) {
	         TextView newBadge = ((TextView) newCountLayout.findViewById(R.id.new_badge));
	         // Integer.MAX_VALUE is shown as "20+"; any other count is shown as its number, e.g. 7
	         // shows "7".
	         newBadge.setText(newItemCount == Integer.MAX_VALUE ? "20+" : Integer.toString(newItemCount));
	
	         newCountLayout.setVisibility(View.VISIBLE);
	
	         newCountLayout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Records the tap with the area code of the current screen before scrolling.
	                EventCollector.click(CafeSession.getInstance().getTimeoutSession(), new CafeEvent(getNCJAreaCode(), NCLICK_ITEM_CODE_UPDATELAYER) );
	                // Moves the list selection to position 1.
	                listView.getRefreshableView().setSelection(1);
	            }
	        });
	
	        // hide the notice again after three seconds
	        new CountDownTimer(3000, 1000) {
	
	            // Nothing happens per tick; only the end of the three seconds matters.
	            public void onTick(long millisUntilFinished) {
	            }
	
	            public void onFinish() {
	                // Hides the layout stored in the field, which is overwritten on each call to
	                // this method.
	                newCountLayout.setVisibility(View.GONE);
	            }
	        }.start();
        }
    }

    /**
     * Returns "caf_mai" only for CafePostListActivity; every other context gets an empty string.
     */
    public String getNCJAreaCode() {
        String screen = "";
        if (context instanceof CafePostListActivity) {
            screen = "caf_mai";
        }
        return screen;
    }
}
