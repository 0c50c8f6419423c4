/*
 * Wraps CommonListView for the board list. showList builds a new CafeBoardListAdapter over the
 * given boards and attaches it. showRefreshList only notifies the adapter already attached.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;

public class CafeBoardListView extends CommonListView {

	private CafeBoardListAdapter adapter;
	private String boardId;
    
	public CafeBoardListView(Context context) {
		super(context);
	}

	public CafeBoardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CafeBoardListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showList(List<SimpleBoard> itemList) {
		// A new adapter replaces the previous one on every call.
		adapter = new CafeBoardListAdapter(getContext().getApplicationContext(), itemList);
		setAdapter(adapter);
		
		showFirstItemRow();
	}

    public void setBoardId(String boardId) {
    	this.boardId = boardId;
    }

	@Override
	public void showMoreList() {
	}

	public void showList() {
	}

	public void showRefreshList() {
		if (adapter != null) {
	    	adapter.notifyDataSetChanged();
		}
	}

}
