/*
 * Loads a board's store posts page by page and shows them through a StoreListAdapter that it
 * creates on the first successful load. showList, refreshList and showMoreList each build a posts
 * URL from the API domain and boardId, hand a NetworkThread to the thread pool, and differ in
 * cache option and in which progress state they show. Every response goes through
 * getItemListAndSetCursor, which also stores the next cursor that showMoreList sends. Call
 * setBoardId and setRowResourceId before showList: the URL reads boardId when built, and the
 * adapter keeps the row id current at its creation.
 */
package jp.quatenex.android.artist.ygfamily.store;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.store.StoreItems;
import jp.quatenex.android.artist.ygfamily.model.store.StorePosts;
import jp.quatenex.android.artist.ygfamily.model.store.StorePostsResult;
import jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView;

public class StoreListView extends CommonListView {

    /**
     * Second path segment of every request URL; if unset, String.format writes "null" there.
     */
    private String boardId;
    
    /** row의 리소스 아이디 */
    private int rowResourceId = 0;
    
    /**
     * Created lazily by ListHandler on the first successful load; null until then, so a more-list
     * response arriving before it is dropped.
     */
    private StoreListAdapter adapter = null;

    /**
     * @see View#View(Context)
     */
    public StoreListView(Context context) {
        super(context);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public StoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * row의 리소스 아이디를 set한다.
     * @param rowResourceId
     */
    public void setRowResourceId(int rowResourceId) {
        this.rowResourceId = rowResourceId;
    }
    
    /**
     * 주어진 layout을 header로 추가한다.
     * @param resId
     */
    public void setHeader(int resId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then added as a list header. Header clicks reach item
        // listeners, whose adapter lookups account for header rows.
        View headerView = inflater.inflate(resId, null);
        addHeaderView(headerView);
    }
    
    /**
     * board아이디를 set한다.
     * @param boardId
     */
    public void setBoardId(String boardId) {
    	this.boardId = boardId;
    }

    /** 
     * @see jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView#showMoreList()
     */
	@Override
    public void showMoreList() {
        if (checkHasMoreList() == false) {
            // With no further page, completion is still signalled, so callers waiting on the list
            // are released.
            notifyShowListCompleted();
        } else {
            Handler handler = new NetworkHandler(getContext()) {

                @Override
                public void postHandleMessage() {
                    hideInnerProgressState();
                    notifyShowListCompleted();
                }

                @Override
                public void handleMessageForSuccess(Message msg) {
                    StorePosts posts = (StorePosts) msg.obj;
                    List<StoreItems> itemList = getItemListAndSetCursor(posts);
                    if ((adapter != null) && (itemList != null)) {
                        // Appends rather than replaces, so page two follows page one in the
                        // existing adapter.
                        adapter.addItem(itemList);
                    }
                }
                
            };

            showInnerProgressState(true);

            Class<StorePosts> classOfT = StorePosts.class;
            // With domain D, boardId B and cursor C, this yields
            // "D/B/posts?cursor=C&fetchSize=20"; pages are always 20 posts.
            String url = String.format(Locale.ENGLISH, "%s/%s/posts?cursor=%s&fetchSize=%d",
                    ArtistApplication.getInstance().getAPI("domain"), boardId, getCursor(), 20);
            NetworkThread thread = new NetworkThread(handler, classOfT, url);
            thread.setBoardId(boardId);
            thread.setCacheOption(2);
            NetworkThreadPoolExecutor.runTask(thread);
        }

    }

    /** 
     * @see jp.quatenex.android.artist.ygfamily.ui.listview.CommonListView#showList()
     */
	@Override
    public void showList() {
        // Shows the full progress state; ListHandler's flag stays false on this path, so the
        // matching hideProgressState runs when the response arrives.
        showProgressState();

       	// First page only: no cursor parameter. With domain D and boardId B, the URL is
       	// "D/B/posts?fetchSize=20".
       	String url = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d",
                ArtistApplication.getInstance().getAPI("domain"), boardId, 20);
       	
        ListHandler handler = new ListHandler(getContext());
        NetworkThread thread = new NetworkThread(handler, StorePosts.class, url);
        thread.setBoardId(boardId);
        thread.setCacheOption(1);
        NetworkThreadPoolExecutor.runTask(thread);
    }

	@Override
	public void showRefreshList() {
		// Header-triggered refresh uses the inner progress indicator; showRefreshListFromMenu uses
		// the full one.
		refreshList(true);
	}
	
	public void showRefreshListFromMenu() {
		refreshList(false);
	}
	
    private void refreshList(boolean isHeader){
	    if (isHeader){
	            showInnerProgressState(true);
	    } else {
	    		showProgressState();
	    }
		String url = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d",
			ArtistApplication.getInstance().getAPI("domain"), boardId, 20);
       	
        ListHandler handler = new ListHandler(getContext());
        // Tells the handler which progress state to hide, so it matches the one shown just above.
        handler.setHideInnerProgress(isHeader);
        NetworkThread thread = new NetworkThread(handler, StorePosts.class, url);
        thread.setBoardId(boardId);
        // Same first-page URL as showList, but with cache option 8 instead of 1.
        thread.setCacheOption(8);
        NetworkThreadPoolExecutor.runTask(thread);
    }


    
    private List<StoreItems> getItemListAndSetCursor(StorePosts posts) {
        List<StoreItems> itemList = null;
        
        if (posts != null) {
            StorePostsResult result = posts.getResult();
            if (result != null) {
                itemList = result.getItems();
                // The cursor is overwritten on every successful load, including refreshes, so
                // showMoreList always continues from the latest first page or last appended page.
                setCursor(result.getNextCursor());
            }
        }
        
        return itemList;
    }
    
    private class ListHandler extends NetworkHandler {

    	private boolean hideInnerProgress = false;
    	
        public ListHandler(Context context) {
            super(context);
        }
        
    	public void setHideInnerProgress(boolean value) {
    		this.hideInnerProgress = value;
    	}

        @Override
        public void postHandleMessage() {
            // true means the request showed inner progress (header refresh); false covers showList
            // and the menu refresh.
            if (true == hideInnerProgress) {
        		hideInnerProgressState();
        	} else {
        		hideProgressState();
        	}
            notifyShowListCompleted();
        }
        
        @Override
        public void handleMessageForSuccess(Message msg) {
            StorePosts posts = (StorePosts) msg.obj;
            // Only a response that hasItem accepts changes the list. Otherwise the current rows
            // stay and only progress and completion are handled.
            if (hasItem(context, posts)) {
                List<StoreItems> itemList = getItemListAndSetCursor(posts);
                // initialise adapter and add item list.
                if (adapter == null) {
                    // The adapter captures rowResourceId here, so changing it after the first load
                    // has no effect on rows.
                    adapter = new StoreListAdapter(getContext(), itemList, rowResourceId);
                    setAdapter(adapter);
                }
                else {
                    // Later loads replace the whole list instead of appending, which is how
                    // refresh discards previously fetched pages.
                    adapter.setItem(itemList);
                }
                // Scrolls back to the top after the first page is shown or replaced.
                showTopRow();
            }
        }
        
    }
}
