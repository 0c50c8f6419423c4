/*
 * Turns a list of SimpleBoard items into rows of the cafe board list. Each row shows the board
 * name, with the board id as its tag, and a permission icon for boards whose configuration is not
 * public. Recycled rows are filled in again, so every view state is set explicitly.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;

public class CafeBoardListAdapter extends BaseAdapter {

    private Context context;
    private List<SimpleBoard> itemList;

    /**
     * With a null list neither field is set; getCount then reports zero, so no row is requested.
     */
    public CafeBoardListAdapter(Context context, List<SimpleBoard> itemList) {
        if (itemList != null) {
            this.context = context;
            this.itemList = itemList;        	
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewGroup layout = null;
    	
    	SimpleBoard item = itemList.get(position);
    	if (item != null) {
	    	if (convertView == null) {
	    		// Rows are inflated without a parent only when the list has none to recycle.
	    		convertView = getItemLayout();
	    	}
	
			if (convertView != null) {
		    	layout = (ViewGroup) convertView;

		    	TextView title = (TextView) layout.findViewById(R.id.cafeBoardTitle);
		        title.setText(item.getName());
		        title.setTag(item.getId());

		        ImageView permission = (ImageView) layout.findViewById(R.id.cafeBoardPermission);
		        if (item.getConfiguration() != null
		        		&& !item.getConfiguration().isPublic()) {
		        	// Both branches reset the icon because a recycled row may still show the
		        	// previous board's state.
		        	if (permission.getVisibility() == View.GONE) {
		        		permission.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (permission.getVisibility() == View.VISIBLE) {
		        		permission.setVisibility(View.GONE);
		        	}
		        }
		    }
    	}

        return layout;
    }

	public ViewGroup getItemLayout() {
		ViewGroup row = (ViewGroup)(LayoutInflater.from(context)
	            	.inflate(R.layout.cafe_board_list_row, null));
		return row;
	}

    public int getCount() {
        return itemList != null ? itemList.size() : 0;
    }

    public SimpleBoard getItem(int position) {
        return itemList != null ? itemList.get(position) : null;
    }

    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list changes.
        return position;
    }
}
