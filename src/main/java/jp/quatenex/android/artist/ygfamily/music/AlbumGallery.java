/*
 * Shows albums from the shared MusicDataProvider container in a horizontal Gallery and keeps its
 * selection in step with the music player. setAlbumItems and notifyChanged copy the container's
 * MusicPostsResult into the inner adapter, which builds one item view per album from the class
 * chosen by itemLayoutId, so setItemLayoutId has to be called before any views are made. Album
 * numbers that come from MusicPlayer and UiManager are 1-based and are turned into 0-based
 * positions. Flings are swallowed, moves to a neighbour are driven by a small scroll plus a D-pad
 * key, and the fixedLayout flag can freeze layout passes.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.UiManager;
import jp.quatenex.android.artist.ygfamily.dao.MusicDataProvider;
import jp.quatenex.android.artist.ygfamily.model.music.MusicItems;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPosts;
import jp.quatenex.android.artist.ygfamily.model.music.MusicPostsResult;

public class AlbumGallery extends Gallery implements UiManager.OnUiHandlerListener {
    private static final String TAG = AlbumGallery.class.getSimpleName();

    /**
     * Layout resource id that picks the item view class in getView; only the three album layouts
     * lead to a view being built.
     */
    private int itemLayoutId = 0;

    /**
     * While true, onLayout skips the Gallery layout pass, so children keep their positions; it is
     * changed only through fixedLayout() and notifyChanged.
     */
    private boolean fixedLayout = false;

    /**
     * Final and created with the gallery, so it is never null; initialize attaches it.
     */
    private final AlbumAdapter adapter = new AlbumAdapter();

    public AlbumGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public AlbumGallery(Context context) {
        this(context, null);
    }

    public AlbumGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    private void initialize() {
        // Gallery reports the selection only once a fling settles, not while items are moving
        // past.
        setCallbackDuringFling(false);
        setAdapter(adapter);
    }

    public void initSelect() {
        setAlbumItems();

        // MusicPlayer counts albums from 1, so album 1 maps to position 0 and the move is
        // animated.
        int posAlbum = MusicPlayer.getInstance(getContext().getApplicationContext()).getCurAlbum() - 1;
        setSelection(posAlbum, true);
    }

    public boolean isEmpty() {
        // True when no container has been loaded yet or the loaded result holds no albums.
        return adapter == null || adapter.getCount() <= 0 ? true : false;
    }

    public void notifyChanged() {
        if (null != adapter) {
            MusicDataProvider mdp = MusicDataProvider.getInstance(getContext().getApplicationContext());
            MusicPosts musicPosts = mdp.getContainer();
            if (null == musicPosts) {
            } else {
                adapter.setItems(musicPosts.getResult());

                // Clears the freeze so the layout requested next is not skipped, then hands the
                // old value to fixedLayout, which restores it only from a posted Runnable.
                boolean oldFixedLayout = fixedLayout;
                fixedLayout = false;
                requestLayout();
                fixedLayout(oldFixedLayout);
            }
        }
    }

    public void callOnResume() {
    }

    public void callOnPause() {
    }

    /**
     * A neighbour one step away is reached by a small scroll plus a D-pad key so the Gallery
     * animates the move; farther targets jump through setSelection. Example: selected 2 and target
     * 3 give move -1, so it scrolls 30 px right and sends DPAD_RIGHT; selected 5 and target 2 give
     * move 3 and call setSelection(2, true).
     */
    public void flingSelection(int position) {
        int curPosition = getSelectedItemPosition();

        if (curPosition != position) {
            int move = curPosition - position;

            if (1 == Math.abs(move))
            {
                if (move > 0) {
                    onScroll(null, null, -30, 0);
                    super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                } else if (move < 0) {
                    onScroll(null, null, 30, 0);
                    super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            } else {
                setSelection(position, true);
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Consumes every fling without passing it to Gallery, so a swipe does not throw the list;
        // drags still scroll through onScroll.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While frozen, no child is repositioned, even when the size has changed.
        if (false == fixedLayout) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * The flag is set from a Runnable posted to this view, so the change lands on a later turn of
     * the UI thread and not inside the current call.
     */
    public void fixedLayout(final boolean fixed) {
        post(new Runnable() {
            @Override
            public void run() {
                fixedLayout = fixed;
            }
        });
    }

    /**
     * With no container loaded yet, the adapter keeps whatever items it already had.
     */
    public void setAlbumItems() {
        MusicDataProvider mdp = MusicDataProvider.getInstance(getContext().getApplicationContext());
        MusicPosts musicPosts = mdp.getContainer();

        if (null == musicPosts) {
        } else {
            adapter.setItems(musicPosts.getResult());
        }
    }

    @Override
    public void onUiHandler(UiManager.Type message, int wparam, Object lparam) {
        // lparam is cast before the switch for every message, so any message sent here must carry
        // a MusicParam or null.
        UiManager.MusicParam param = (UiManager.MusicParam) lparam;

        switch (message) {
        case MUSIC_PREV:
        case MUSIC_NEXT:
            // param.album is 1-based: album 4 selects position 3, and nothing happens if position
            // 3 is already selected.
            int posAlbum = param.album - 1;

            if (posAlbum != getSelectedItemPosition()) {
                flingSelection(posAlbum);
            }
            break;
        }
    }

    /**
     * Adapter over the loaded MusicPostsResult; setItems swaps the whole result and tells the
     * Gallery to rebuild its views.
     */
    private class AlbumAdapter extends BaseAdapter {
        MusicPostsResult items = null;

        void setItems(MusicPostsResult items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null result counts as zero albums; a non-null result is expected to carry a
            // non-null items list.
            return items == null ? 0 : items.getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0, so ids do not tell albums apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is later cast by itemLayoutId, which holds only while
            // itemLayoutId is not changed after views exist.
            View view = convertView;
            if (null == view) {
                switch (itemLayoutId) {
                case R.layout.music_item_album_a:
                    view = new AlbumItemViewTypeA(getContext());
                    break;
                case R.layout.music_item_album_b:
                    // Passes the gallery's current width so each B card is as wide as the gallery;
                    // before the gallery is laid out this is 0, which the card turns into
                    // FILL_PARENT.
                    view = new AlbumItemViewTypeB(getContext(), getWidth());
                    break;
                case R.layout.music_item_album_c:
                    view = new AlbumItemViewTypeC(getContext());
                    break;
                }
            }

            MusicItems item = (MusicItems) getItem(position);
            // A view is filled only when both an item and a view exist; otherwise it is returned
            // unchanged.
            if (null != item && null != view) {
                switch (itemLayoutId) {
                case R.layout.music_item_album_a:
                    AlbumItemViewTypeA itemViewA = (AlbumItemViewTypeA) view;
                    itemViewA.setItem(position, item);
                    break;
                case R.layout.music_item_album_b:
                    AlbumItemViewTypeB itemViewB = (AlbumItemViewTypeB) view;
                    itemViewB.setItem(position, item);
                    break;
                case R.layout.music_item_album_c:
                    AlbumItemViewTypeC itemViewC = (AlbumItemViewTypeC) view;
                    itemViewC.setItem(position, item);
                    break;
                }
            }
            return view;
        }
    }
}
