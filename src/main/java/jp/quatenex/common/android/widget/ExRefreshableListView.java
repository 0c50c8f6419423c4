/*
 * Wraps a pull-to-refresh list so it also carries a footer with a loading indicator. Each
 * constructor inflates the footer, attaches it to the inner list, hides its loading part, and lets
 * the list scroll during a refresh. Callers show the footer while they fetch more rows, then call
 * onRefreshCompleteEnd to end the refresh and hide it. Setting the more-data flag to true also
 * resets the saved last visible index.
 */
package jp.quatenex.common.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.quatenex.cafe.R;

public class ExRefreshableListView extends PullToRefreshListView {

	private LinearLayout footerRefreshView;
	private LinearLayout footerRefreshLoadingView;
	
	private boolean isMoreDataExist = false;

	public ExRefreshableListView(Context context) {
		super(context);
		initUI();
		setDisableScrollingWhileRefreshing(false);
	}
	
	public ExRefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
		setDisableScrollingWhileRefreshing(false);
	}

	public ExRefreshableListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		initUI();
		setDisableScrollingWhileRefreshing(false);
	}
	
	private void initUI() {
		footerRefreshView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer_main_ex, null);
		footerRefreshLoadingView = (LinearLayout) footerRefreshView.findViewById(R.id.refresh_loading_layout);
		getRefreshableView().setFastScrollEnabled(true);
		// The footer is added as non-selectable. Adding it in the constructor puts it in place
		// before any adapter is set, which older ListView versions require.
		getRefreshableView().addFooterView(footerRefreshView, null, false);
		// Only the inner loading layout is hidden; the footer itself stays attached.
		hideFooterView();
	}
	
	public void onRefreshCompleteEnd() {
		super.onRefreshComplete();
		hideFooterView();
	}

	public void showFooterView() {
		footerRefreshLoadingView.setVisibility(View.VISIBLE);
	}

	public void hideFooterView() {
		// GONE rather than INVISIBLE, so the hidden indicator takes no space.
		footerRefreshLoadingView.setVisibility(View.GONE);
	}

	public boolean isMoreDataExist() {
		return isMoreDataExist;
	}

	public void setIsMoreDataExist(boolean isMoreDataExist) {
		this.isMoreDataExist = isMoreDataExist;
        // Only true resets the saved index to INVALID_POSITION; false leaves it unchanged.
        if (isMoreDataExist) {
            setSavedLastVisibleIndex(ListView.INVALID_POSITION);
        }
	}
}
