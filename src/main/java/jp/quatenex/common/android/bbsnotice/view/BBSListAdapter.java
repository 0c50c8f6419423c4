/*
 * Backs a list of BBS notices kept newest first, in which at most one row is expanded at a time.
 * mergeNoticeList and updateNoticeData change the data, and getView binds each row and tags it
 * with its position. A single shared click wrapper reads that tag to toggle the expanded index,
 * report the click and trigger a rebind. Rows come from the supplied BBSListItemView.Builder.
 */
package jp.quatenex.common.android.bbsnotice.view;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.bbsnotice.data.BBSNoticeData;

public class BBSListAdapter extends BaseAdapter {

    public static final int NO_OPENED = -1;
    
    public static interface OnNoticeClickListener {
        void onItemClick(BBSListItemView view, BBSNoticeData notice, boolean openToView);
    }
    
    public static interface OnLastItemShownListener {
        void onLastItemShown(int index);
    }
    
    /**
     * Holds a position, not a document, and getView compares it against each position it binds.
     */
    private int mOpenedItemIndex = NO_OPENED;
    private ArrayList<BBSNoticeData> mList = new ArrayList<BBSNoticeData>();
    private OnNoticeClickListener mItemClickListner;
    private OnLastItemShownListener mLastItemShownListener;
    private BBSListItemView.Builder mListItemViewBuilder;
    /**
     * One instance serves every row and finds the clicked notice through the row's tag.
     */
    private OnNoticeClickListenerWrapper mListenerWrapper = new OnNoticeClickListenerWrapper();
    
    public BBSListAdapter(BBSListItemView.Builder listItemViewBuilder) {
        mListItemViewBuilder = listItemViewBuilder;
    }
    
    public void clearNoticeListData() {
        mList.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Takes ownership of noticeList: it is changed in place and becomes the adapter's storage.
     * Entries already held replace equal incoming ones, as decided by BBSNoticeData.equals, and
     * the result is sorted newest first. A null list changes nothing.
     */
    public void mergeNoticeList(ArrayList<BBSNoticeData> noticeList) {
        if (noticeList == null) {
            return;
        }
        
        noticeList.removeAll(mList);
        noticeList.addAll(mList);
        Collections.sort(noticeList, new NoticeDescComparator());
        mList = noticeList;
        notifyDataSetChanged();
    }
    
    /**
     * Copies noticeData into every held entry that has the same non-empty document ID. Entries
     * without an ID are skipped, and a null or ID-less argument is ignored.
     */
    public void updateNoticeData(BBSNoticeData noticeData) {
        if (noticeData == null) {
            return;
        }
        
        String docId = noticeData.getDocumentID();
        if (StringUtils.isEmpty(docId)) {
            return;
        }
        
        int listCount = mList.size();
        for (int i = 0; i < listCount; i++) {
            BBSNoticeData data = mList.get(i);
            String dataDocId = data.getDocumentID();
            if (StringUtils.isEmpty(dataDocId)) {
                continue;
            }
            
            if (dataDocId.equals(docId)) {
                data.copyFrom(noticeData);
            }
        }
        notifyDataSetChanged();
    }
    
    public void closeAllNotice() {
        mOpenedItemIndex = NO_OPENED;
        notifyDataSetChanged();
    }
    
    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        mItemClickListner = listener;
    }

    public void setOnLastItemShownListener(OnLastItemShownListener listener) {
        mLastItemShownListener = listener;
    }
    
    // -- implements BaseAdapter methods start --
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are just positions, so they shift whenever a merge reorders the list.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        
        int size = mList.size();
        // An out-of-range position returns convertView unchanged, and that may be null.
        if (position < 0 || position >= size) {
            return convertView;
        }
        
        if (convertView == null) {
            convertView = mListItemViewBuilder.build(context);
        }
        
        // Fires every time the last row is bound, including rebinds caused by
        // notifyDataSetChanged, so the listener may see the same index more than once.
        if (mLastItemShownListener != null) {
            if (position == size - 1) {
                mLastItemShownListener.onLastItemShown(position);
            }
        }
        
        BBSListItemView itemView = (BBSListItemView) convertView;
        BBSNoticeData notice = mList.get(position);
        
        // tag is position
        itemView.setTag(Integer.valueOf(position));
        
        itemView.setTitle(notice.getTitle());     
        itemView.setDate(notice.getCreateTime());
        
        // default progress is hidden
        itemView.showProgress(false);

        // A recycled view can carry another row's state, so the body, progress and badge are set
        // on every bind. The expanded row shows a spinner until its HTML contents are non-empty.
        if (mOpenedItemIndex == position) {
            itemView.showBody(true);
            Spanned html = notice.getContentsHtml();
            itemView.setContentsText(html);
            // not contents loaded it's loading
            if (html == null || html.length() <= 0) {
                itemView.showProgress(true);
            }
        } else {
            itemView.showBody(false);
        }
        
        itemView.showNewIcon(notice.getIsNew());
        itemView.setOnClickListener(mListenerWrapper);
        
        return convertView;
    }
    
    // -- implements BaseAdapter methods end --
    
    public class OnNoticeClickListenerWrapper implements View.OnClickListener {
        
        /**
         * Acts only while a listener is set. Clicking the expanded row closes it, and clicking any
         * other row makes that row the only expanded one. showBody is called at once so the body
         * appears before the rebind.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListner != null) {
                BBSListItemView bbsListItemView = (BBSListItemView) v;
                int position = (Integer) bbsListItemView.getTag();
                BBSNoticeData data = mList.get(position);
                boolean open = false;
                
                // opened
                if (mOpenedItemIndex == position) {
                    mOpenedItemIndex = NO_OPENED;
                    open = false;
                } else {
                    mOpenedItemIndex = position;
                    ((BBSListItemView) v).showBody(true);
                    open = true;
                }
                // For example, with row 2 open, a tap on row 2 reports open=false. A tap on row 5
                // reports open=true, and row 2 collapses when the list rebinds.
                mItemClickListner.onItemClick(bbsListItemView, data, open);
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Orders notices by createTime, newest first: for times 100 and 200 it returns 1, so the 200
     * entry sorts ahead. Comparing instead of subtracting keeps a large long difference from
     * overflowing the int result.
     */
    public static class NoticeDescComparator implements Comparator<BBSNoticeData> {

        @Override
        public int compare(BBSNoticeData object1, BBSNoticeData object2) {
            long c1 = object1.getCreateTime();
            long c2 = object2.getCreateTime();
            if (c1 < c2) {
                return 1;
            } else if (c1 > c2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
