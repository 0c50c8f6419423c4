/*
 * Contract for a bitmap memory cache that can shrink itself after an OutOfMemoryError or be
 * emptied on request.
 */
package jp.quatenex.common.android.image;

public interface MemoryCacheHandler {
    /**
     * Frees memory after an OutOfMemoryError; e is null when called as a precaution.
     */
    void handleOutOfMemory(OutOfMemoryError e);

    /**
     * Drops every cached bitmap; forceToRelease recycles them even while views still hold them.
     */
    void clearCache(boolean forceToRelease);
}
