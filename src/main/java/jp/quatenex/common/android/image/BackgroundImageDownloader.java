/*
 * Reservation API for prefetching: callers queue URLs by priority and can withdraw one reservation
 * or all of them before they are fetched.
 */
package jp.quatenex.common.android.image;

/**
 * Prefetches images into file caches without binding any view.
 */
public interface BackgroundImageDownloader {
    /**
     * Same as reserveDownload(url, 0).
     */
    void reserveDownload(String url);

    /**
     * Queues url on queue idx (0 first, higher later); queue idx fills file cacher idx.
     */
    void reserveDownload(String url, int idx);

    void cancelReservation(String url);

    void clearReservation();
}
