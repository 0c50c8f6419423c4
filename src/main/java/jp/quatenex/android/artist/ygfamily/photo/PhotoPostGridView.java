/*
 * Records where each touch went down and came up on a list whose rows each hold several photo
 * cells, and turns a tapped row into a flat photo index using the adapter's column width and
 * column count. The adapter is rebuilt from the stored items on every show, refresh or more
 * request, so setItem must be called before showList or nothing is shown.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;

public class PhotoPostGridView extends CommonListView {
	
	private static final String TAG = PhotoPostGridView.class.getSimpleName();
	private PhotoPostListAdapter adapter;
	private MixItems item;
	
	/**
	 * Both points start at the origin and are overwritten in place by onTouch, so they hold the
	 * latest press and release in view pixels.
	 */
	private Point downPoint = new Point(0,0);
	private Point upPoint = new Point(0,0);
	
	public PhotoPostGridView(Context context) {
		super(context);
	}

	public PhotoPostGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoPostGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Point getDownPoint(){
		return downPoint;
	}
	public Point getUpPoint(){
		return upPoint;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) { 
        
        final int action = event.getAction(); 
        
        // Masking drops the pointer index bits before the action is compared.
        switch (action & MotionEvent.ACTION_MASK) { 
          case MotionEvent.ACTION_DOWN: 
              downPoint.set((int)event.getX(), (int)event.getY());
              break; 
              
          case MotionEvent.ACTION_UP: 
              upPoint.set((int)event.getX(), (int)event.getY());              
              break; 
        }
        // The points are only recorded; the event is still handed on to the parent handler.
        return super.onTouch(v, event);
    }
	
	/**
	 * 클릭위치의 좌표를 구해서 아이템 position 구함
	 * return 값은 그리드의 position 임 (구할 수 없으면 -1)
	 */
	public int getOnItemClickToGridPos(int listPosition){
		// Example: with column width 200, a down x of 450 and an up x of 430 both give column 2,
		// so list row 3 with 3 columns returns 3*3+2 = 11. A press and release in different
		// columns, as after a sideways drag, returns -1, as does a missing adapter.
		int gridPos = -1;
		if (adapter != null){			
			int gridDownColumn = downPoint.x / adapter.getColumnWidth();
			int gridUpColumn = upPoint.x / adapter.getColumnWidth();
			if (gridDownColumn == gridUpColumn){
				int startPos = listPosition*adapter.getCoumnCount();
				gridPos = startPos + gridUpColumn;
			}
		}
		return gridPos;
	}
	
	public int getGridItemCount(){
		int gridItemCount = 0;
		if (adapter != null)
			gridItemCount = adapter.getGridItemCount();
		
		return gridItemCount;
	}
	
	@Override
	public void showList() {
		if (item != null){
			// A new adapter is built on each call, so earlier cell state such as the animation
			// flags starts over.
			adapter = new PhotoPostListAdapter(getContext(), item);
			setAdapter(adapter);
		}		
	}

	@Override
	public void showRefreshList() {
		showList();		
	}

	@Override
	public void showMoreList() {
		showList();		
	}

	public void setItem(MixItems item) {
		this.item = item;		
	}

}
