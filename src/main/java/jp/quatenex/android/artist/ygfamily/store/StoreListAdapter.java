/*
 * Feeds StoreItems to a list, creating a StoreItemLayout for each row with the row layout id given
 * at construction. setItem replaces the held list and addItem appends to it, and both notify the
 * list so it redraws. Rows are reused when the list passes one back, and each one is refilled
 * through StoreItemLayout.setItem.
 */
package jp.quatenex.android.artist.ygfamily.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.store.StoreItems;

public class StoreListAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Held by reference rather than copied, so addItem changes the caller's list object too.
     */
    private List<StoreItems> itemList = null;
    /**
     * Layout inflated into every new row; fixed for the adapter's lifetime.
     */
    private int rowResourceId = 0;

    public StoreListAdapter(Context context, List<StoreItems> itemList, int rowResourceId) {
        this.context = context;
        this.itemList = itemList;
        this.rowResourceId = rowResourceId;
    }

    public void setItem(List<StoreItems> itemList) {
        this.itemList = itemList;
        this.notifyDataSetChanged();
    }

    public void addItem(List<StoreItems> itemList) {
        // Appends into the currently held list, so it needs a prior non-null list from the
        // constructor or setItem.
        this.itemList.addAll(itemList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (itemList != null ? itemList.size() : 0);
    }

    @Override
    public StoreItems getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items shift.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StoreItems item = getItem(position);
        StoreItemLayout return_view = null;

        if (item != null) {
            // A new StoreItemLayout is made only when the list has no recycled view to pass in.
            // Every view this adapter creates is a StoreItemLayout, which keeps the cast below
            // valid for recycled rows.
            if (view == null) {
                view = new StoreItemLayout(context, rowResourceId);
            }

            if (view != null) {
                StoreItemLayout itemView = (StoreItemLayout) view;
                itemView.setItem(item);
                return_view = itemView;
            }
        }

        return return_view;
    }

}
