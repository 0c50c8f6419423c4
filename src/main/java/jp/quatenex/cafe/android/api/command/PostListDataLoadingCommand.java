/*
 * Abstract command that fetches posts through one of four subclass hooks, chosen by LoadingType,
 * and writes them into a PostListModel shared with a list adapter. executeExceptionSafely runs the
 * fetch; for tab-triggered loads it first records which post is at the top. A NotModifiedException
 * counts as a successful no-change result. onSucceeded then replaces, appends or merges the items,
 * refreshes the adapter, restores the scroll position for tab loads, sets the more-data flag from
 * the next cursor and queues thumbnail preloads before calling onFinally. FOLDED items in the list
 * mark gaps between fetched runs; FOLDED_LOADING fills such a gap and turns the row back into a
 * fold marker if the fetch fails.
 */
package jp.quatenex.cafe.android.api.command;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Iterator;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.cafe.android.api.model.AwareModified;
import jp.quatenex.cafe.android.api.model.post.PostItemModel;
import jp.quatenex.cafe.android.api.model.post.PostItemModel.ItemType;
import jp.quatenex.cafe.android.api.model.post.PostListModel;
import jp.quatenex.cafe.android.enums.MediaType;
import jp.quatenex.cafe.android.exception.NotModifiedException;
import jp.quatenex.cafe.android.helper.DefaultExtAsyncCommand;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;
import jp.quatenex.cafe.android.util.ListUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.common.android.image.BackgroundImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;
import jp.quatenex.common.android.widget.ExRefreshableListView;

public abstract class PostListDataLoadingCommand extends DefaultExtAsyncCommand {

    /**
     * Optional callback that scrollListener forwards to, but only for scroll events passing its
     * item-count guard.
     */
    public interface OnListViewScrollListener
    {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private static final String TAG = PostListDataLoadingCommand.class.getName();

    /**
     * The from values choose the post-load behaviour: FROM_TAB saves and restores the top post,
     * and FROM_LISTVIEW or FROM_REFRESH_BUTTON may request a list reset.
     */
    public static final int FROM_LISTVIEW = 0;
    public static final int FROM_TAB = 1;
    public static final int FROM_REFRESH_BUTTON = 2;
    /**
     * Caps how many media thumbnails are queued per post, for example 5 of a post's 8 media.
     */
    private static final int MAX_MEDIA_COOUNT = 5;
    /**
     * Caps how many like-user avatars are queued per post.
     */
    private static final int MAX_LIKES_COUNT = 7;

    protected BeanContainer container = BeanContainerImpl.instance();
    protected Context context;
    protected ExRefreshableListView listView;
    protected BaseAdapter adapter;

    /**
     * Counts items inserted by processInternal. It is set to Integer.MAX_VALUE when the last
     * fetched item is inserted as new.
     */
    protected int newItemCount = 0;
    protected LoadingType loadingType = LoadingType.ENTIRE_LOADING;
    /**
     * Index in itemList where merging starts. processInternal advances it past each handled item,
     * and leftover trimming or fold insertion happens at its final value.
     */
    protected int position;
    /**
     * Assigned only in the constructor and mutated in place afterwards, so the adapter reading the
     * same model sees every change.
     */
    protected PostListModel itemList;
    protected int from;
    /**
     * True when the first visible row is a header view, in which case the tab-load scroll restore
     * is skipped.
     */
    protected boolean isSeenHeaderView;

    private int initialPosInListView;
    /**
     * Holds the sequentialId of the top post, not an index, so the post can still be found after
     * merging shifts rows.
     */
    private long initialItemId;

    /**
     * Overwritten in onSucceeded; onFinally reads it to decide on resetListView.
     */
    protected boolean isNeededListViewReset = true;
    /**
     * Once set, onSucceeded leaves itemList untouched and only recomputes the reset flag and
     * cursor state.
     */
    private boolean isNotModifiedException;
    /**
     * Result of the fetch hook; onFinally clears it and sets it to null.
     */
    private PostListModel newItemList = null;

    protected BackgroundImageDownloader imageBackgroundDownloader;

    protected OnListViewScrollListener onListViewScrollListener;

    protected AbsListView.OnScrollListener scrollListener= new AbsListView.OnScrollListener(){

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem is a list-view position that includes headers, so events beyond the
            // item count are ignored entirely, including the forwarded callback.
            if (firstVisibleItem <= itemList.getItems().size()) {
                Object obj = listView.getRefreshableView().getItemAtPosition(firstVisibleItem);
                if (obj instanceof PostItemModel) {
                    PostItemModel item = (PostItemModel) listView.getRefreshableView().getItemAtPosition(firstVisibleItem);
                    if (item != null) {
                        // Tracking the id during scrolling keeps initialItemId current even for
                        // loads that do not start from a tab.
                        initialItemId = item.getSequentialId();
                    }
                }
                if (onListViewScrollListener != null)
                    onListViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };


    public PostListDataLoadingCommand(
            Context context, LoadingType loadingType, PostListModel itemList, BaseAdapter adapter,
            ExRefreshableListView listView, int position, int from) {

        // validate throws AssertException when context, loadingType, adapter or listView is null.
        // A null itemList is accepted and replaced with an empty model on the following lines.
        validate(context, loadingType, itemList, adapter, listView);

        this.context = context;
        this.loadingType = loadingType;
        this.itemList = (itemList == null) ? new PostListModel() : itemList;
        this.adapter = adapter;
        this.listView = listView;
        this.position = position;
        this.from = from;

        // The command's own scroll listener is installed at construction, so the top-post tracking
        // starts before any load runs.
        listView.setOnScrollListener(scrollListener);
        // The downloader comes from the shared bean container and receives every preload
        // reservation in onSucceeded.
        imageBackgroundDownloader = container.getBean(BackgroundImageDownloader.class);
    }

    /**
     * Same as the first constructor, plus an external scroll callback.
     */
    public PostListDataLoadingCommand(
            Context context, LoadingType loadingType, PostListModel itemList, BaseAdapter adapter,
            ExRefreshableListView listView, int position, int from, OnListViewScrollListener onListViewScrollListener) {

        validate(context, loadingType, itemList, adapter, listView);

        this.context = context;
        this.loadingType = loadingType;
        this.itemList = (itemList == null) ? new PostListModel() : itemList;
        this.adapter = adapter;
        this.listView = listView;
        this.position = position;
        this.from = from;
        this.onListViewScrollListener = onListViewScrollListener;

        listView.setOnScrollListener(scrollListener);
        imageBackgroundDownloader = container.getBean(BackgroundImageDownloader.class);
    }

    private void validate(Context context, PostListDataLoadingCommand.LoadingType loadingType, PostListModel itemList, BaseAdapter adapter, ExRefreshableListView listView) {
        if (context == null) {
            throw new AssertException("context must not null.");
        }
        if (loadingType == null) {
            throw new AssertException("loadingType must not null.");
        }
        if (itemList == null) {
            itemList = new PostListModel();
        }
        if (adapter == null) {
            throw new AssertException("adapter must not null.");
        }
        if (listView == null) {
            throw new AssertException("listView must not null.");
        }
    }

    @Override
    public boolean executeExceptionSafely() {
        // The top row must be captured before the fetch, because onSucceeded changes the rows and
        // then looks the saved post up by id.
        if (from == FROM_TAB) {
            initialPosInListView = listView.getRefreshableView().getFirstVisiblePosition();

            // Positions below getHeaderViewsCount() are header views, so the user is looking at
            // the header and no restore is needed.
            if (initialPosInListView < listView.getRefreshableView().getHeaderViewsCount()) {
                isSeenHeaderView = true;
            } else {
                isSeenHeaderView = false;
            }

            // Only PostItemModel rows have an id to restore to; other row objects leave
            // initialItemId as it was.
            Object obj = listView.getRefreshableView().getItemAtPosition(initialPosInListView);
            if (obj instanceof PostItemModel){
                PostItemModel item = (PostItemModel) listView.getRefreshableView().getItemAtPosition(initialPosInListView);
                if (item != null) {
                    initialItemId = item.getSequentialId();
                    Logger.d("executeExceptionSafely InitailItemID : " + String.valueOf(initialItemId));
                }
            }
        }

        // Each LoadingType maps to one abstract hook. A type outside the four returns false
        // without fetching.
        try {
            if (loadingType == LoadingType.ENTIRE_LOADING) {
                newItemList = getEntireData();
            } else if (loadingType == LoadingType.FOOTER_LOADING) {
                newItemList = getFooterData();
            } else if (loadingType == LoadingType.HEADER_LOADING) {
                newItemList = getHeaderData();
            } else if (loadingType == LoadingType.FOLDED_LOADING) {
                newItemList = getFoldedData();
            } else {
                return false;
            }
        } catch (NotModifiedException e) {
            // In the other-app mode, these two specific messages are also handed to the auth error
            // handler registered under OTHER_APP_AUTH_ERROR_HANDLER, if one is present. Every
            // NotModifiedException is then still treated as a not-modified result.
            if (OtherAppHelper.isInOtherApp() && e instanceof NotModifiedException &&
                    (e.getMessage().equals(Integer.toString(150101)) ||
                    e.getMessage().equals(Integer.toString(150401)))) {
                if (BeanContainerImpl.instance().getNullableBean("OTHER_APP_AUTH_ERROR_HANDLER", OtherAppHelper.OtherAppAuthErrorHandler.class) != null) {
                    BeanContainerImpl.instance().getNullableBean("OTHER_APP_AUTH_ERROR_HANDLER", OtherAppHelper.OtherAppAuthErrorHandler.class).onAuthError(context, e.getMessage());
                }
            }
            Logger.d("executeExceptionSafely() 304 not modified.");
            isNotModifiedException = true;
        }
        // Reaching here means the fetch completed or was not modified, so onSucceeded always runs
        // next.
        return true;
    }

    /**
     * After a not-modified response only FROM_LISTVIEW keeps the reset; tabs and the refresh
     * button leave the scroll position alone.
     */
    private void processFlagOfIsNeededListViewResetWhenNotModifiedException() {
        if (from == FROM_LISTVIEW) {
            isNeededListViewReset = true;
        } else {
            isNeededListViewReset = false;
        }
    }

    /**
     * After a modified response FROM_LISTVIEW and FROM_REFRESH_BUTTON reset the view, and FROM_TAB
     * never does, since it restores its own position.
     */
    private void processFlagOfIsNeededListViewResetWhenModified() {
        if (from == FROM_LISTVIEW) {
            isNeededListViewReset = true;
        } else if (from == FROM_REFRESH_BUTTON) {
            isNeededListViewReset = true;
        } else {
            isNeededListViewReset = false;
        }
    }

    // Merges newly fetched posts into itemList starting at position.
    private void processInternal(PostListModel newItemList) {
        // Walks the fetched items with i and itemList with position, comparing ids. For example,
        // with cached ids [9,7,5], position 0 and fetched [10,9,8]: 10 is inserted before 9, 9
        // replaces 9, and 8 is inserted before 7, giving [10,9,8,7,5]. Because 8 was the last
        // fetched item and was inserted as new, foldedItem is set.
        if (newItemList != null) {
            // -- クライアントにキャッシュがある場合。
            if(!ListUtils.isEmpty(itemList.getItems())){
                boolean foldedItem = false;
                int size = newItemList.getItems().size();
                int i = 0;

                for (; i < size; i++) {
                    PostItemModel item = newItemList.getItems().get(i);

                    int oldPostItemListSize = 0;
                    if(itemList.getItems() == null) {
                        oldPostItemListSize = 0;
                    } else {
                        oldPostItemListSize = itemList.getItems().size();
                    }

                    // 取得済みのpostListにpositionを超えるデータが存在しない場合、追加する
                    if ((position + 1) > oldPostItemListSize) {
                        itemList.getItems().add(position, item);

                        if (position + 1 == size) {
                            itemList.setNextCursor(newItemList.getNextCursor());
                        }
                        newItemCount++;

                    } else {
                        // position位置のデータをpostListから取得
                        PostItemModel oldPostItem = itemList.getItems().get(position);

                        // A FOLDED_LOADING row stops the merge at that point. Any other
                        // non-GENERAL row is removed before the comparison, while its object is
                        // still used as oldPostItem below.
                        if (oldPostItem.getItemType() != ItemType.GENERAL) {
                            // アイコンがFOLDED_LOADING(継ぎ足し読み込み済みの通知)の場合はループを抜ける
                            if (oldPostItem.getItemType() == ItemType.FOLDED_LOADING) {
                                break;
                            }
                            itemList.getItems().remove(position);
                        }

                        // 既存データのidと比較
                        if (item.getSequentialId() != oldPostItem.getSequentialId()) {
                            // 新規データのidの方が小さい場合は既存データを削除
                            if (item.getSequentialId() < oldPostItem.getSequentialId()) {
                                // The decrements cancel the loop's increments, so the same fetched
                                // item is compared against the next cached row. In effect, cached
                                // posts missing from the fetch are dropped one by one; for
                                // example, fetched 6 against cached 7 removes 7.
                                itemList.getItems().remove(oldPostItem);
                                i--;
                                position--;
                            } else {
                                // 新規データでpostListを追加
                                if (oldPostItem.getItemType() != ItemType.GENERAL) {
                                    itemList.getItems().add(position, item);
                                } else {
                                    itemList.getItems().add(position, item);
                                }
                                newItemCount++;
                                if (i == size - 1) {
                                    foldedItem = true;
                                    newItemCount = Integer.MAX_VALUE; //折り畳み記事の次カーソルチェックにcatchされるように.
                                }
                            }
                        } else {
                            // Same id: the cached row is swapped for the fetched version, keeping
                            // its position.
                            itemList.getItems().remove(position);
                            itemList.getItems().add(position, item);
                        }
                    }
                    position++;
                }

                // A next cursor of 0 means there are no further pages, matching the more-data flag
                // set in onSucceeded.
                boolean isLast = newItemList.getNextCursor() == 0;

                // 記事一覧の最後に到達した場合は残った古い記事を削除
                if (isLast) {
                    // Removal runs from the end down to position, so each removal leaves the
                    // indexes still to be visited unchanged.
                    for (int j = (itemList.getItems() == null ? 0 : itemList.getItems().size()) - 1; j >= position; j--) {
                        itemList.getItems().remove(j);
                    }

                } else {
                    if (foldedItem) {
                        // ループ内でLastアイテムがnextItemCursorと同じ場合、
                        // 折り畳み「継ぎ足し」をする必要がないのでループ後の処理を行わない
                        if (newItemList.getNextNewItemCursor() == itemList.getItems().get(position).getSequentialId()) {
                            foldedItem = false;
                        }
                    }
                    if (foldedItem) {
                        PostItemModel item = new PostItemModel(ItemType.FOLDED);
                        // The marker stores the next cursor, so a later FOLDED_LOADING can resume
                        // the gap from there.
                        item.setFoldedCursor(newItemList.getNextCursor());
                        itemList.getItems().add(position, item);
                    }
                }

                // A FOLDED marker left at index 0 is removed, so the list never begins with a gap
                // marker.
                boolean isLastPostFolded =
                        itemList.getItems().size() > 0 &&
                                itemList.getItems().get(0).getItemType() == ItemType.FOLDED;
                if (isLastPostFolded) {
                    itemList.getItems().remove(0);
                }
            } else {
                // -- 初回は直接appendを行う。
                itemList.getItems().addAll(newItemList.getItems());
                itemList.setNextCursor(newItemList.getNextCursor());
            }
        }
    }

    @Override
    public void onSucceeded() {

        if (isNotModifiedException) {
            Logger.d("ListView not Modify");
            processFlagOfIsNeededListViewResetWhenNotModifiedException();
        } else {
            Logger.d("ListView Modify");
            // ENTIRE_LOADING replaces all items and FOOTER_LOADING appends; HEADER_LOADING and
            // FOLDED_LOADING go through the id-based merge.
            if (loadingType == LoadingType.ENTIRE_LOADING) {
                itemList.getItems().clear();
                itemList.getItems().addAll(newItemList.getItems());
                itemList.setNextCursor(newItemList.getNextCursor());
            } else if (loadingType == LoadingType.FOOTER_LOADING) {
                itemList.getItems().addAll(newItemList.getItems());
                itemList.setNextCursor(newItemList.getNextCursor());
            } else {
                if (loadingType == LoadingType.FOLDED_LOADING) {
                    // For FOLDED_LOADING the row at position - 1 is the gap marker being filled.
                    // It is removed and position steps back, so the merge starts where the marker
                    // was.
                    itemList.getItems().remove(position - 1);
                    position--;
                }

                processInternal(newItemList);
            }

            // Models implementing AwareModified are flagged as changed whenever new data was
            // applied.
            if (itemList instanceof AwareModified) {
                ((AwareModified) itemList).setSourceModified(true);
            }

            processFlagOfIsNeededListViewResetWhenModified();
            // The adapter is notified before the scroll restore, so setSelection works against the
            // updated rows.
            adapter.notifyDataSetChanged();

            if (from == FROM_TAB) {
                if (!isSeenHeaderView) {
                    int finalPositionInAdapter = searchPositionInAdapter(initialItemId);
                    Logger.d("OnSucceed InitailItemID : " + String.valueOf(initialItemId));
                    Logger.d("finalPositionInAdapter : " + String.valueOf(finalPositionInAdapter));
                    // If the saved post is gone, selection falls back to position 1. Otherwise the
                    // header count is added to the item index, and the previous first child's top
                    // offset keeps the pixel position; for example, 1 header and index 4 select
                    // row 5.
                    if (finalPositionInAdapter == -1) {
                        listView.getRefreshableView().setSelection(1);
                    } else {
                        View firstChild = listView.getRefreshableView().getChildAt(0);
                        int top = (firstChild == null) ? 0 : firstChild.getTop();
                        listView.getRefreshableView().setSelectionFromTop(listView.getRefreshableView().getHeaderViewsCount()+finalPositionInAdapter, top);
                    }
                }
            }
        }

        // The more-data flag follows the list's own cursor, which on a not-modified result still
        // holds the previous page's value.
        if (itemList.getNextCursor() == 0) {
            listView.setIsMoreDataExist(false);
        } else {
            listView.setIsMoreDataExist(true);
        }

        // Thumbnails for the fetched posts are queued with the background downloader before
        // onFinally discards newItemList. The loop variable i is reused by each preload loop.
        if (newItemList != null && newItemList.getItems() != null) {
            int i = 0;
            String downloadURLPath = "";
            Iterator<PostItemModel> iterator = newItemList.getItems().iterator();
            while (iterator.hasNext()) {
                PostItemModel newPostItem = iterator.next();
                if (newPostItem != null) {
                    // Preload OwnerProfileImage
                    if (newPostItem.getOwner() != null && !NaverCafeStringUtils.isEmpty(newPostItem.getOwner().getProfileImage())) {
                        downloadURLPath = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, newPostItem.getOwner());
                        imageBackgroundDownloader.reserveDownload(downloadURLPath);
                    }

                    // Preload MediaImages
                    if (newPostItem.getMediaList() != null) {
                        // Takes the smaller of the media count and MAX_MEDIA_COOUNT, so 3 media
                        // give 3 reservations and 9 give 5.
                        int mediaImageDownloadCnt = MAX_MEDIA_COOUNT;
                        if (newPostItem.getMediaList().size() > MAX_MEDIA_COOUNT) {
                            mediaImageDownloadCnt = MAX_MEDIA_COOUNT;
                        } else {
                            mediaImageDownloadCnt = newPostItem.getMediaList().size();
                        }
                        for (i = 0; i < mediaImageDownloadCnt; i++) {
                            // Images and videos both use the same 568x252 media thumbnail type.
                            if (newPostItem.getMediaList().get(i).getType() == MediaType.IMAGE) {
                                downloadURLPath = ImageUrlBuilder.buildMediaThumbnail(
                                        DownloadImageType.Media._568x252, newPostItem.getMediaList().get(i));
                            } else if(newPostItem.getMediaList().get(i).getType() == MediaType.VIDEO){
                                downloadURLPath = ImageUrlBuilder.buildMediaThumbnail(
                                        DownloadImageType.Media._568x252, newPostItem.getMediaList().get(i));
                            }
                            imageBackgroundDownloader.reserveDownload(downloadURLPath);
                        }
                    }

                    // Preload LikeUserProfileImage
                    if (newPostItem.getLikeUsers() != null && newPostItem.getLikeUsers().size() > 0) {
                        // Takes the smaller of the like-user count and MAX_LIKES_COUNT, the same
                        // way as for media.
                        int userImageDownloadCnt = MAX_LIKES_COUNT;
                        if (newPostItem.getLikeUsers().size() > MAX_LIKES_COUNT) {
                            userImageDownloadCnt = MAX_LIKES_COUNT;
                        } else {
                            userImageDownloadCnt = newPostItem.getLikeUsers().size();
                        }

                        for (i = 0; i < userImageDownloadCnt; i++) {
                            downloadURLPath =  ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, newPostItem.getLikeUsers().get(i));
                            imageBackgroundDownloader.reserveDownload(downloadURLPath);
                        }
                    }

                    // Preload CommentsUserProfileImages
                    if (newPostItem.getComments() != null && newPostItem.getComments().size() > 0) {
                        // Comment owners and the owners of their replies are queued without any
                        // cap.
                        int replyIndex = 0;
                        int size = newPostItem
                                .getComments().size();
                        for (i = 0; i < size; i++) {
                            downloadURLPath =  ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, newPostItem.getComments().get(i).getOwner());
                            imageBackgroundDownloader.reserveDownload(downloadURLPath);
                            if (newPostItem.getComments().get(i).getReplies() != null && newPostItem.getComments().get(i).getReplies().size() > 0) {
                                replyIndex = 0;
                                int replysize = newPostItem
                                        .getComments().get(i).getReplies().size();
                                for (; replyIndex < replysize;replyIndex++) {
                                    downloadURLPath =  ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, newPostItem
                                            .getComments().get(i).getReplies().get(replyIndex).getOwner());
                                    imageBackgroundDownloader.reserveDownload(downloadURLPath);
                                }
                            }
                        }
                    }
                }
            }
        }
        // onSucceeded always ends in onFinally, so the cursor flag, the cleanup and the optional
        // reset happen on every successful load.
        onFinally();
    }

    /**
     * Linear search by sequentialId that returns an index into itemList, excluding headers, or -1
     * when no post matches.
     */
    private int searchPositionInAdapter(long postId) {
        int i = 0;
        for (;i < itemList.getItems().size(); i++) {
            PostItemModel aitem = itemList.getItems().get(i);
            if (aitem.getSequentialId() == postId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onException(Context context, Exception exception, String download) {
        super.onException(context, exception, download);
        // A failed fold fill turns the loading row back into a FOLDED marker, so the user can
        // retry.
        if (loadingType == LoadingType.FOLDED_LOADING) {
            onFoldedLoadingFailed(position);
        }
    }

    @Override
    public void onFailed() {
        super.onFailed();
        if (loadingType == LoadingType.FOLDED_LOADING) {
            onFoldedLoadingFailed(position);
        }
    }

    public void onFoldedLoadingFailed(int position) {
        // The row at position - 1 becomes FOLDED again only when the adapter has more than
        // position rows and reports view type 2 for that row.
        if (adapter != null && adapter.getCount() > position) {
            int sepViewType = adapter.getItemViewType(position - 1);
            if (sepViewType == 2) {
                ((PostItemModel) adapter.getItem(position - 1)).setItemType(ItemType.FOLDED);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFinally() {
        // The flag is recomputed from itemList's cursor, which a failed or not-modified load
        // leaves unchanged.
        listView.setIsMoreDataExist((itemList.getNextCursor() != 0));

        if (newItemList != null && newItemList.getItems() != null) {
            // itemList received the fetched items through add or addAll, so clearing this list
            // drops only the temporary page.
            newItemList.getItems().clear();
            newItemList = null;
        }

        //reset listview status (position of listview represents first header)
        if (isNeededListViewReset && from != FROM_TAB)
            resetListView();
    }

    private void resetListView() {
        // Only a header load scrolls back to the top; other loading types keep the current
        // position even when the reset flag is set.
        if (loadingType == LoadingType.HEADER_LOADING) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    /**
     * Each hook is called from executeExceptionSafely and may throw NotModifiedException to report
     * that nothing changed.
     */
    public abstract PostListModel getEntireData();


    public abstract PostListModel getFoldedData();


    public abstract PostListModel getFooterData();


    public abstract PostListModel getHeaderData();


    /**
     * Selects which fetch hook runs and how onSucceeded applies the result.
     */
    public static enum LoadingType{
        ENTIRE_LOADING, // 全取得
        HEADER_LOADING, // 上に取得
        FOOTER_LOADING, // 下に取得
        FOLDED_LOADING // 折り畳み取得
    }
}
