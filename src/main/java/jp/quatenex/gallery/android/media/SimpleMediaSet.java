/*
 * Holds one media set's id, name, count, a single stored item and its loading phase, which the
 * copy constructor duplicates field by field.
 */
package jp.quatenex.gallery.android.media;

import jp.quatenex.gallery.android.fragment.LineGalleryFragment;

import junit.framework.Assert;

public class SimpleMediaSet {
    public MediaItem mItem;
    public long mId;
    public String mName;
    public int mCount;

    public LineGalleryFragment.LoadingPhase mLoadingPhase = LineGalleryFragment.LoadingPhase.NONE;

    public SimpleMediaSet() {
    }

    /**
     * A shallow copy: the new set shares the same MediaItem reference.
     */
    public SimpleMediaSet(SimpleMediaSet mediaSet) {
        mId = mediaSet.mId;
        mName = mediaSet.mName;
        mCount = mediaSet.mCount;
        mItem = mediaSet.mItem;
        mLoadingPhase = mediaSet.mLoadingPhase;
    }

    public MediaItem getItem(int index) {
        // Only index 0 is accepted; any other index fails the JUnit assertion and throws.
        Assert.assertEquals(index, 0);
        return mItem;
    }

    /**
     * Returns the caller-set mCount rather than counting stored items.
     */
    public int getNumItems() {
        return mCount;
    }
}
