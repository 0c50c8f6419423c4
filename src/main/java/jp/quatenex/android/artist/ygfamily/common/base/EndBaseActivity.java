/*
 * Base for screens that show one Items record. refresh() requests "<domain>/post/<id>" on the
 * network pool, and refreshHandler passes the parsed Post to refreshPostContents, then copies the
 * like count, comment count, liked flag and created value into items. Subclasses provide getClazz
 * as the response type and must set items before refresh runs. Menu id 1 redraws the view instead
 * of falling through to the base menu.
 */
package jp.quatenex.android.artist.ygfamily.common.base;

import android.os.Message;
import android.view.MenuItem;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.comment.CommentInfoView;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.dao.DBDataCacheProviderImpl;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.Post;

public abstract class EndBaseActivity extends ArtistBaseActivity {

    protected Items items;
    protected EndBaseView view;
    protected CommentInfoView commentLikeBar;
    protected abstract Class getClazz();
//  Async Model
    NetworkHandler refreshHandler = new NetworkHandler(this) {
        @Override
        public void postHandleMessage() {
        };
        @Override
        public void handleMessageForSuccess(final Message msg) {
            // msg.obj is cast to Post, so getClazz has to name Post or a subclass of it.
            final Post post = (Post)msg.obj;
            // Runs before the copy below, so an override still sees the old counts in items.
            refreshPostContents(post);
            Items newItem = post.getResult();
            // A null result leaves items unchanged.
            if( newItem != null ) {
                items.setLikeCount(newItem.getLikeCount());
                items.setCommentCount(newItem.getCommentCount());
                items.setLiked(newItem.isLiked());
                items.setCreated(newItem.getCreated());
            }
        };
    };
    protected void refreshPostContents(Post post) {
        // override
    }
    protected void refresh() {
        String url = String.format(Locale.ENGLISH, "%s/post/%s", ArtistApplication.getInstance().getAPI("domain"), items.getId());
        NetworkThread jat = new NetworkThread(refreshHandler, getClazz(), url);
        jat.setCacheOption(16);
        NetworkThreadPoolExecutor.runTask(jat);
    };
    
    
    
    /**
     * Writes the item to the database cache on a pool thread, off the UI thread.
     */
    protected void updateItems(final Items item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DBDataCacheProviderImpl.getInstance().updateData(item);
            }
        };
        NetworkThreadPoolExecutor.runTask(runnable);
    }
    protected Object getItem(String keyString) {
        ShareData shdt = ShareData.getInstance();
        // Returns null when there is no ShareData instance.
        return shdt == null ? null : shdt.getTag(keyString, true);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean bReturn = true;
        switch(item.getItemId()) {
            case 1:
                // The refresh item calls view.refreshView(true) rather than refresh(); any other
                // id goes to the base handling.
                view.refreshView(true);
                break;
            default:
                bReturn = super.onMenuItemClick(item);
                break;
        }
        return bReturn;
    }
}
