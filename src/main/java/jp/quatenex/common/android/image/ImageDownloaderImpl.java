/*
 * download first cancels the view's earlier task. It answers at once from the memory cacher, or
 * for a null or empty URL; otherwise it records a Task for the view and hands it to a thread pool
 * built on first use. The Task reads the file cacher, downloads into it when the file is absent,
 * puts the result in the memory cacher and posts complete to the main thread. complete shows the
 * bitmap only if the task is still the view's entry in tasks; any other result gives its reference
 * back. The file cacher and a default listener must be set before download is called.
 */
package jp.quatenex.common.android.image;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Looks in the memory cacher, then the file cacher, then fetches over HTTP into the file cacher,
 * on a pool of maxThreadCount threads. Only the latest request of each view reaches it.
 */
public class ImageDownloaderImpl implements ImageDownloader {
    /**
     * Bound to the main looper, so complete and the view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** latest task of each view */
    private final Map<ImageView, Task> tasks = new WeakHashMap<ImageView, Task>();

    /**
     * Built on first use by executor(); a maxThreadCount set after that has no effect.
     */
    private ThreadPoolExecutor executor;

    private int maxThreadCount = 3;

    private ImageMemoryCacherImpl imageMemoryCacher;

    private ImageFileCacherImpl imageFileCacher;

    private OnLoadListener onLoadListener;

    private BackgroundImageDownloader backgroundImageDownloader;

    private BitmapFactory.Options bitmapOptions;

    public void setImageMemoryCacher(ImageMemoryCacherImpl imageMemoryCacher) {
        this.imageMemoryCacher = imageMemoryCacher;
    }

    public void setMaxThreadCount(int maxThreadCount) {
        this.maxThreadCount = maxThreadCount;
    }

    public void setImageFileCacher(ImageFileCacherImpl imageFileCacher) {
        this.imageFileCacher = imageFileCacher;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * A URL fetched here is dropped from its reservations there.
     */
    public void setBackgroundImageDownloader(BackgroundImageDownloader backgroundImageDownloader) {
        this.backgroundImageDownloader = backgroundImageDownloader;
    }

    public void setBitmapOptions(BitmapFactory.Options bitmapOptions) {
        this.bitmapOptions = bitmapOptions;
    }

    @Override
    public void download(String url, ImageView imageView) {
        download(url, imageView, null);
    }

    @Override
    public void download(String url, ImageView imageView, OnLoadListener listener) {
        // A null listener falls back to the default one; if both are null, the call below throws
        // NullPointerException.
        OnLoadListener l = listener != null ? listener : onLoadListener;
        // Cancelling first means an earlier task for this view cannot overwrite what is set here.
        cancelDownload(imageView);
        l.onPreReserved(imageView, url);
        SafeBitmap cached = url == null || imageMemoryCacher == null ? null : imageMemoryCacher.get(url);
        // A memory hit, a null URL or an empty URL ends here. The last two report false with a
        // null bitmap and start no task.
        if (cached != null || url == null || url.length() == 0) {
            if (cached != null) {
                imageView.setImageBitmap(cached.getBitmap());
            }
            l.onLoadCompleted(imageView, cached != null, cached);
            return;
        }
        Task task = new Task(url, imageView, l);
        // Recorded before execute so complete can tell whether the task is still the view's
        // latest.
        synchronized (tasks) {
            tasks.put(imageView, task);
        }
        l.onPreExecute(imageView);
        executor().execute(task);
    }

    private synchronized ThreadPoolExecutor executor() {
        if (executor == null) {
            // Core size equals maximum size and the queue is unbounded, so at most maxThreadCount
            // loads run and the rest wait. Because core threads may time out, idle threads end
            // after 10 s.
            executor = new ThreadPoolExecutor(maxThreadCount, maxThreadCount, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    @Override
    public void cancelDownload(ImageView imageView) {
        Task task;
        synchronized (tasks) {
            task = tasks.remove(imageView);
        }
        // A running task carries on, but complete discards its result because the task is no
        // longer in tasks.
        cancel(task);
    }

    @Override
    public void clearTasks() {
        // A completion posted after this finds no entry for its view and releases its bitmap.
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                cancel(task);
            }
            tasks.clear();
        }
    }

    private void cancel(Task task) {
        if (task != null) {
            task.cancelled = true;
            if (executor != null) {
                // A null executor means nothing was ever queued, so there is nothing to remove.
                executor.remove(task);
            }
        }
    }

    /**
     * On the main thread: a task that is no longer its view's latest only gives its reference
     * back.
     */
    void complete(Task task, SafeBitmap safeBitmap) {
        synchronized (tasks) {
            // Identity check: a newer task for the view, or a cancel, replaced or removed the
            // entry, so this result must not be shown.
            if (tasks.get(task.imageView) != task) {
                if (safeBitmap != null) {
                    // The reference taken for this task is given back because nothing will display
                    // it.
                    safeBitmap.release();
                }
                return;
            }
            // Removed before the view is updated, so a later cancelDownload finds nothing to
            // cancel.
            tasks.remove(task.imageView);
        }
        if (safeBitmap != null) {
            task.imageView.setImageBitmap(safeBitmap.getBitmap());
        }
        // result is false when nothing loaded; under the ImageDownloader contract the listener
        // receives the reference that came with the bitmap.
        task.listener.onLoadCompleted(task.imageView, safeBitmap != null, safeBitmap);
    }

    /**
     * One request. cancelled is volatile because cancel sets it on the caller's thread while run
     * reads it on a pool thread.
     */
    class Task implements Runnable {
        final String url;

        final ImageView imageView;

        final OnLoadListener listener;

        volatile boolean cancelled;

        Task(String url, ImageView imageView, OnLoadListener listener) {
            this.url = url;
            this.imageView = imageView;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Skips all work for a task that was cancelled while it was queued.
            if (cancelled) {
                return;
            }
            listener.onBeginOfTask(imageView, url);
            SafeBitmap safeBitmap = null;
            try {
                // Decodes a file already on disk. A file that fails to decode is dropped by the
                // cacher, and the download below fetches it again.
                safeBitmap = imageFileCacher.get(url, bitmapOptions);
                // Checked again, so a task cancelled during the file read does not start a
                // download.
                if (safeBitmap == null && !cancelled) {
                    if (backgroundImageDownloader != null) {
                        // This fetch serves the reservation, so the background thread need not
                        // fetch the URL as well.
                        backgroundImageDownloader.cancelReservation(url);
                    }
                    if (imageFileCacher.download(url)) {
                        safeBitmap = imageFileCacher.get(url, bitmapOptions);
                    }
                }
                if (safeBitmap != null && imageMemoryCacher != null) {
                    // The memory cacher takes its own reference; the one returned by get travels
                    // on to complete.
                    imageMemoryCacher.put(url, safeBitmap);
                }
            } catch (Throwable e) {
                ImageLogger.warn("cannot load " + url, e);
            }
            listener.onEndOfTask(imageView, url);
            final SafeBitmap result = safeBitmap;
            // Posted even after a cancel or a failure, so complete can release the bitmap or
            // report false.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete(Task.this, result);
                }
            });
        }
    }
}
