/*
 * URL-keyed cache in an access-ordered LinkedHashMap: get moves an entry to the recent end, and
 * trim removes entries from the other end. Each entry holds one reference to its SafeBitmap, taken
 * in put and given back when the entry is trimmed, replaced or cleared; get hands the caller a
 * further reference. As a MemoryCacheHandler, it responds to out-of-memory errors reported by
 * other code, such as the file cacher, by shrinking its capacity and emptying itself.
 */
package jp.quatenex.common.android.image;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * LRU of SafeBitmaps by URL that holds one reference on each. Beyond hardCapacity entries the least
 * recently used one is released; an OutOfMemoryError halves the capacity down to minHardCapacity.
 */
public class ImageMemoryCacherImpl implements MemoryCacheHandler {
    private final LinkedHashMap<String, SafeBitmap> cache = new LinkedHashMap<String, SafeBitmap>(16, 0.75f, true);

    private final int minHardCapacity;

    private int hardCapacity;

    private OnOutOfMemoryListener onOutOfMemoryListener;

    public ImageMemoryCacherImpl(int hardCapacity) {
        // A capacity of 10 gives a floor of 5; a capacity of 1 gives a floor of 1 because of
        // max(1, …).
        this(hardCapacity, Math.max(1, hardCapacity / 2));
    }

    public ImageMemoryCacherImpl(int hardCapacity, int minHardCapacity) {
        this.hardCapacity = hardCapacity;
        // The floor never exceeds the starting capacity.
        this.minHardCapacity = Math.min(minHardCapacity, hardCapacity);
    }

    public void setOnOutOfMemoryListener(OnOutOfMemoryListener onOutOfMemoryListener) {
        this.onOutOfMemoryListener = onOutOfMemoryListener;
    }

    /**
     * Returns the cached bitmap with one more reference, which the caller must release, or null.
     */
    public synchronized SafeBitmap get(String url) {
        SafeBitmap safeBitmap = cache.get(url);
        if (safeBitmap == null) {
            return null;
        }
        // A SafeBitmap with no bitmap left is dropped and reported as a miss.
        if (safeBitmap.getBitmap() == null) {
            cache.remove(url);
            return null;
        }
        safeBitmap.increase();
        return safeBitmap;
    }

    /**
     * Takes a reference of its own; the caller keeps its own one.
     */
    public synchronized void put(String url, SafeBitmap safeBitmap) {
        // The reference is taken before the map put, so putting the same object again cannot
        // release it to zero.
        safeBitmap.increase();
        SafeBitmap old = cache.put(url, safeBitmap);
        if (old != null) {
            old.release();
        }
        trim();
    }

    private void trim() {
        Iterator<SafeBitmap> it = cache.values().iterator();
        // Iterates from the least recently used end. With a capacity of 3, a fourth put releases
        // only the eldest entry.
        while (cache.size() > hardCapacity && it.hasNext()) {
            SafeBitmap eldest = it.next();
            it.remove();
            eldest.release();
        }
    }

    @Override
    public void handleOutOfMemory(OutOfMemoryError e) {
        ImageLogger.warn(MemoryProfileHelper.getMemoryStatusStr("handleOutOfMemory"));
        synchronized (this) {
            // With capacity 20 and floor 10, capacity drops to 10 and stays at 10 on the next
            // error.
            hardCapacity = Math.max(minHardCapacity, hardCapacity / 2);
        }
        // Gives back only the cache's own references; forceToRelease is not used here.
        clearCache(false);
        // A null error, a plain request to shrink, is not passed on to the listener.
        if (e != null && onOutOfMemoryListener != null) {
            onOutOfMemoryListener.onOutOfMemory(e);
        }
    }

    @Override
    public synchronized void clearCache(boolean forceToRelease) {
        // With forceToRelease true, each bitmap gets forceToRelease instead of release.
        for (SafeBitmap safeBitmap : cache.values()) {
            if (forceToRelease) {
                safeBitmap.forceToRelease();
            } else {
                safeBitmap.release();
            }
        }
        cache.clear();
    }
}
