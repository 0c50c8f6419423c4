/*
 * Contract for loading a URL into an ImageView, with a listener told of each stage. cancelDownload
 * drops the pending request of one view, and clearTasks drops the requests of all views.
 */
package jp.quatenex.common.android.image;

import android.widget.ImageView;

/**
 * Shows the image of a URL in an ImageView, from the memory cache, the file cache or over HTTP.
 * A later request for the same view replaces the earlier one.
 */
public interface ImageDownloader {
    void download(String url, ImageView imageView);

    /**
     * listener replaces the default one for this request.
     */
    void download(String url, ImageView imageView, OnLoadListener listener);

    void cancelDownload(ImageView imageView);

    void clearTasks();

    /**
     * onPreReserved and onPreExecute run on the calling thread, onBeginOfTask and onEndOfTask on a
     * worker, onLoadCompleted on the main thread after the bitmap is set, with one reference for
     * the view.
     */
    interface OnLoadListener {
        void onPreReserved(ImageView imageView, String url);

        void onPreExecute(ImageView imageView);

        void onBeginOfTask(ImageView imageView, String url);

        void onEndOfTask(ImageView imageView, String url);

        void onLoadCompleted(ImageView imageView, boolean result, SafeBitmap safeBitmap);
    }
}
