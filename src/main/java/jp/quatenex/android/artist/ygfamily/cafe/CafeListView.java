/*
 * A refreshable list for cafe posts that skips its layout pass while it has no data rows.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import jp.quatenex.common.android.widget.ExRefreshableListView;

public class CafeListView extends ExRefreshableListView {

	public CafeListView(Context context) {
		super(context);
	}

	public CafeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// lay out only when there are rows besides headers and footers
		ListAdapter adapter = getRefreshableView().getAdapter();
		if (adapter != null) {
			int cnt = adapter.getCount();
			int headerCnt = getRefreshableView().getHeaderViewsCount() +
								getRefreshableView().getFooterViewsCount();
			if (cnt - headerCnt > 0) {
				super.onLayout(changed, l, t, r, b);
			}
		}
	}
	
}
