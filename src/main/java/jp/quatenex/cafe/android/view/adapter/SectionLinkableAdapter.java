/*
 * Adapter contract that SectionListAdapter wraps: bitmap release and restore, clearing, and
 * rebuilding its item list before sections are recomputed.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.widget.BaseAdapter;

public abstract class SectionLinkableAdapter extends BaseAdapter {
	public abstract void restoreBitmap() ;
	public abstract void releaseBitmap() ;
	public abstract void clear();
	public abstract void recalculatePostItemList();
}
