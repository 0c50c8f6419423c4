// Stand-in for the pull-to-refresh widget library's section list (com.handmark.pulltorefresh.library.PullToRefreshSectionView,
// a forked addition): PullToRefreshListView with a SectionListView inside.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import jp.quatenex.common.android.widget.SectionListView;

public class PullToRefreshSectionView extends PullToRefreshListView {
    public PullToRefreshSectionView(Context context) {
        super(context);
    }

    public PullToRefreshSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshSectionView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new SectionListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }
}
