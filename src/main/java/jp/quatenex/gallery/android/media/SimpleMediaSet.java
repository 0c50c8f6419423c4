package jp.quatenex.gallery.android.media;

import jp.quatenex.gallery.android.fragment.LineGalleryFragment;

public class SimpleMediaSet {
    public MediaItem mItem;
    public long mId;
    public String mName;
    public int mCount;

    public LineGalleryFragment.LoadingPhase mLoadingPhase = LineGalleryFragment.LoadingPhase.NONE;

    public SimpleMediaSet() {
    }

    /**
     * Shallow copy: both sets share the same MediaItem instance.
     */
    public SimpleMediaSet(SimpleMediaSet mediaSet) {
        mId = mediaSet.mId;
        mName = mediaSet.mName;
        mCount = mediaSet.mCount;
        mItem = mediaSet.mItem;
        mLoadingPhase = mediaSet.mLoadingPhase;
    }

    /**
     * Only index 0 is valid; any other index is rejected, even when mCount reports more
     * items.
     */
    public MediaItem getItem(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("index " + index);
        }
        return mItem;
    }

    public int getNumItems() {
        return mCount;
    }
}
