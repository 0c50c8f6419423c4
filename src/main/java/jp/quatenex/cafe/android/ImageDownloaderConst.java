/*
 * Constants for three image-downloader priority queues: count 3, with indexes 0 top, 1 mid and 2
 * low.
 */
package jp.quatenex.cafe.android;

public abstract class ImageDownloaderConst {
    public static final int MAX_QUEUE_SIZE = 3;

    public static final int TOP_PRIORTY_QUEUE_IDX = 0;

    public static final int MID_PRIORTY_QUEUE_IDX = 1;

    public static final int LOW_PRIORTY_QUEUE_IDX = 2;

}
