/*
 * Callback through which an OutOfMemoryError is handed to whoever registered for it.
 */
package jp.quatenex.common.android.image;

public interface OnOutOfMemoryListener {
    void onOutOfMemory(OutOfMemoryError e);
}
