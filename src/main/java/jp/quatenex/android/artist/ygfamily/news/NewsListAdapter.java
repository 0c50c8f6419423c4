/*
 * Adapter for the news list. It holds a list of MixItems that mixes heading rows and entry rows.
 * getView returns a NewsItemLayout built from one of two layouts, tagged with a Boolean that
 * records which kind it is, and builds a new one when a recycled view is of the other kind.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;

/**
 * News一覧ページでListViewにdataを表示するために使われるAdapterClass
 *
 */
public class NewsListAdapter extends BaseAdapter {
    private List<MixItems> itemList;
    private Context context;

    /**
     * With a null list the list is not set, and getCount returns 0.
     */
    public NewsListAdapter(final Context context, final List<MixItems> itemList) {
        this.context = context;
        if (itemList != null) {
            this.itemList = itemList;
        }
    }

    public void setItem(final List<MixItems> itemList) {
        // The list reference is replaced, not copied; passing null makes getCount return 0.
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public void addItem(final List<MixItems> itemList) {
        // Items are appended to the list object this adapter holds, which the caller may share. A
        // list must already be set.
        this.itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    public void setItem(final int position, final MixItems item) {
        if (itemList != null) {
            // An out-of-range position is ignored, but a refresh is still signalled.
            if ((0 <= position) && (position < itemList.size())) {
                itemList.set(position, item);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public MixItems getItem(final int position) {
        return ((itemList != null) && (0 <= position) && (position < itemList.size())) ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View covertView, final ViewGroup parent) {
        // The position must be in range for the list. A null item returns a null view.
        final MixItems item = itemList.get(position);
        NewsItemLayout viewHolder = null;
        if (item != null) {
            if (covertView == null) {
                covertView = getItemLayout(item.isTitle());
            }

            if (covertView != null) {
                // 今設置すべきレイアウトと実際設けられたレイアウトが異なる場合レイアウトを更新する
                final boolean bLayout = (Boolean) covertView.getTag();
                // For example, a recycled heading row given an entry item is not reused; a new
                // news_list_row layout is built instead.
                viewHolder = (NewsItemLayout) ((item.isTitle() != bLayout) ? getItemLayout(item.isTitle()) : covertView);
                viewHolder.setItem(item);
            }
        }

        return viewHolder;
    }

    /**
     * レイアウトを生成するためのメソッド
     * @param bTitle title orListItem boolean
     */
    public NewsItemLayout getItemLayout(final boolean bTitle) {
        NewsItemLayout layout;
        if (bTitle) {
            layout = new NewsItemLayout(context, R.layout.newinfo_list_title);
        } else {
            layout = new NewsItemLayout(context, R.layout.news_list_row);
        }

        // The tag records heading (true) or entry (false) for the check in getView.
        layout.setTag(bTitle);
        return layout;
    }

    @Override
    public int getCount() {
        return (itemList != null) ? itemList.size() : 0;
    }
}
