/*
 * Wraps an Android Bitmap with a manual reference count so that several holders can share one
 * bitmap and it is recycled only when the last holder releases it. A non-recycled bitmap passed to
 * the constructor starts the count at 1; increase() adds a holder, and release(),
 * releaseIfReleasable() or forceToRelease() drop holders until the bitmap is recycled and dropped.
 * Each instance method that reads or changes the bitmap or count synchronizes on the instance. In
 * debug builds, every live wrapper is also kept in a static set so that bitmaps that were never
 * released can be listed.
 */
package jp.quatenex.common.android.image;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

import jp.quatenex.android.commons.AppConfig;

public class SafeBitmap {
    public final String uri;

    /**
     * Set to null once recycled through release() or dropped through clear(); getBitmap() hides a
     * recycled bitmap by returning null.
     */
    private Bitmap bitmap;

    /**
     * Number of holders: 1 after construction with a usable bitmap, 0 for an empty wrapper.
     */
    private volatile int referenceCount = 0;

    public SafeBitmap() {
        this(null);
    }

    public SafeBitmap(String uri) {
        this(null, uri);
    };

    public SafeBitmap(Bitmap bitmap, String uri) {
        this.bitmap = bitmap;
        this.uri = uri;
        // A null or already recycled bitmap leaves the count at 0 and stays out of the debug set,
        // so release() on such a wrapper never recycles anything.
        if (bitmap != null && bitmap.isRecycled() == false) {
            increase();
            addRemainedInMemorySet(this);

            MemoryProfileHelper.debugNativeHeapMemoryInfo(String.format("* bitmap.created (%s) *", uri));
        }
    };

    /**
     * Gives a mutable, independent copy with its own count of 1, so releasing the copy never
     * touches this wrapper's bitmap.
     */
    public SafeBitmap copy(String uri) {
        SafeBitmap newBitmap = null;
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            ImageLogger.warn("copy empty bitmap");
            return new SafeBitmap(uri);
        }

        Bitmap.Config config = bitmap.getConfig();
        // getConfig() can return null for some pixel formats, and copy() needs a config, so
        // ARGB_8888 is used as the fallback.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        newBitmap = new SafeBitmap(bitmap.copy(config, true), uri);
        return newBitmap;
    }

    public int getWidth() {
        Bitmap bitmap = getBitmap();
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        Bitmap bitmap = getBitmap();
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public synchronized String toString() {
        StringBuilder s = new StringBuilder(128);
        s.append("{").append(toBitmapString()).append(", uri:'").append(uri).append("'").append(", rc:").append(referenceCount).append("}");
        return s.toString();
    }

    public synchronized String toBitmapString() {
        if (bitmap == null) {
            return "";
        }
        if (bitmap.isRecycled()) {
            return "* recycled *";
        }
        // Prints height before width, e.g. a 200-wide, 100-high bitmap shows as '100x200'.
        return "size : '" + bitmap.getHeight() + "x" + bitmap.getWidth() + "'";
    }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        return bitmap;
    }

    public synchronized void increase() {
        referenceCount++;
        if (ImageLogger.canDebug()) ImageLogger.debug(String.format("** increase bitmap (%s, %d) **", uri, referenceCount));
    }

    /**
     * Returns true once nothing is held any more, either because the bitmap was just recycled or
     * because there was none. Example: count 2 gives false and leaves 1; the next call drops it to
     * 0, recycles and returns true.
     */
    public synchronized boolean release() {
        boolean releaseDone = true;

        if (bitmap != null) {
            referenceCount--;
            if (ImageLogger.canDebug()) ImageLogger.debug(String.format("** release bitmap (%s, %d) **", uri, referenceCount));

            if (referenceCount > 0) {
                releaseDone = false;
            } else {
                // The bitmap may have been recycled elsewhere; it is still removed from the debug
                // set and dropped.
                if (bitmap != null && bitmap.isRecycled() == false) {
                    bitmap.recycle();
                    removeRemainedInMemorySet(this);

                    if (ImageLogger.canDebug()) {
                        MemoryProfileHelper.debugNativeHeapMemoryInfo(String.format("* bitmap.recycled (%s) *", uri));
                    }

                } else {
                    removeRemainedInMemorySet(this);
                }
                bitmap = null;
            }
        }
        return releaseDone;
    }

    /**
     * Drops the reference and resets the count without recycling, leaving the bitmap to whoever
     * else holds it.
     */
    public synchronized void clear() {
        bitmap = null;
        referenceCount = 0;
        removeRemainedInMemorySet(this);
    }

    public synchronized void forceToRelease() {
        // Each release() call lowers the count by one, so the loop ends once the count reaches 0
        // or the bitmap is gone; the monitor is re-entrant, so the nested synchronized calls do
        // not block.
        while (!release()) {
            ;
        }
    }

    public synchronized boolean releaseIfReleasable() {
        if (bitmap != null) {
            // Releases only when this caller is the last holder; with count 2 or more it returns
            // false and changes nothing.
            if (referenceCount > 1) {
                if (ImageLogger.canDebug()) ImageLogger.debug("* can not release : " + this);
                return false;
            } else {
                return release();
            }
        }
        return true;
    }

    /**
     * Filled only when AppConfig.isDebug() is true; keys compare by identity because equals and
     * hashCode are not overridden.
     */
    static ConcurrentHashMap<SafeBitmap, Boolean> remainedInMemory = new ConcurrentHashMap<SafeBitmap, Boolean>();

    public static String getRemainedInMemoryStr() {
        // Outside debug builds the set is never filled, so an empty string is returned.
        if (!AppConfig.isDebug()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("bitmap (not released) size  = %d, ", remainedInMemory.size()));
        sb.append("contents = [");
        for (SafeBitmap image : remainedInMemory.keySet()) {
            sb.append(image + ", ");
        }
        sb.append("]");
        return sb.toString();
    }

    public static void clearSafeBitmapSet() {
        remainedInMemory.clear();
    }

    static void removeRemainedInMemorySet(SafeBitmap obj) {
        if (AppConfig.isDebug()) {
            if (ImageLogger.canDebug()) ImageLogger.debug("removeRemainedInMemorySet : " + obj.toString());
            remainedInMemory.remove(obj);
        }
    }

    static void addRemainedInMemorySet(SafeBitmap obj) {
        if (AppConfig.isDebug()) {
            if (ImageLogger.canDebug()) ImageLogger.debug("addRemainedInMemorySet : " + obj.toString());
            remainedInMemory.put(obj, true);
        }
    }

    /**
     * Accepts a null wrapper and returns null for a missing or recycled bitmap, so callers need
     * only one null check.
     */
    public static Bitmap getBitmapSafely(SafeBitmap safeBitmap) {
        if (safeBitmap == null) {
            return null;
        }
        Bitmap bitmap = safeBitmap.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

}
