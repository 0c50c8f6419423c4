/*
 * Section-list version of the refreshable list with a loading-indicator footer. The constructors
 * build and attach the footer, start it hidden, and allow scrolling while refreshing. Callers
 * toggle the indicator with showFooterView and hideFooterView. onRefreshCompleteEnd ends the pull
 * refresh and hides the footer in one call.
 */
package jp.quatenex.common.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSectionView;

import jp.quatenex.cafe.R;

public class ExRefreshableSectionListView extends PullToRefreshSectionView {

	private LinearLayout footerRefreshView;
	private LinearLayout footerRefreshLoadingView;
	
	private boolean isMoreDataExist = false;

	public ExRefreshableSectionListView(Context context) {
		super(context);
		initUI();
        setDisableScrollingWhileRefreshing(false);
	}
	
	public ExRefreshableSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
        setDisableScrollingWhileRefreshing(false);
	}

	public ExRefreshableSectionListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		initUI();
        setDisableScrollingWhileRefreshing(false);
	}
	
	private void initUI() {
		footerRefreshView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer_main_ex, null);
		footerRefreshLoadingView = (LinearLayout) footerRefreshView.findViewById(R.id.refresh_loading_layout);
		getRefreshableView().setFastScrollEnabled(true);
		// The footer is added as non-selectable. It is attached during construction so it is in
		// place before any adapter is set.
		getRefreshableView().addFooterView(footerRefreshView, null, false);
		// Hides just the loading layout; the footer row remains in the list.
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
		footerRefreshLoadingView.setVisibility(View.GONE);
	}

	public boolean isMoreDataExist() {
		return isMoreDataExist;
	}

	public void setIsMoreDataExist(boolean isMoreDataExist) {
		// Here the flag is only stored; unlike the plain list version, no saved index is reset.
		this.isMoreDataExist = isMoreDataExist;
	}
}
