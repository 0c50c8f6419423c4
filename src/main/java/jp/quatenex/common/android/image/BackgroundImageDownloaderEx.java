package jp.quatenex.common.android.image;

/**
 * A background downloader with several prioritised queues.
 */
public interface BackgroundImageDownloaderEx extends BackgroundImageDownloader {
}
