/*
 * A daemon thread at minimum priority that serves URLs reserved in queueCount FIFO lists. Callers
 * add under the object's lock and call notifyAll. run takes the head of the lowest non-empty list
 * under the same lock, and waits while all lists are empty. The fetch itself runs outside the lock
 * through the file cacher of the same index, so setImageFileCacherArray must supply at least
 * queueCount cachers before the thread starts. An interrupt while waiting ends the thread.
 */
package jp.quatenex.common.android.image;

import java.util.LinkedList;

/**
 * Prefetches reserved URLs on its own thread: queue i fills file cacher i, and a lower queue is
 * always served first. URLs already in their cache are skipped.
 */
public class BackgroundImageDownloaderWithMultiQueue extends Thread implements BackgroundImageDownloaderEx {
    /**
     * One list per priority, with index 0 served first; reads and writes all happen while holding
     * this object's lock.
     */
    private final LinkedList<String>[] queues;

    private ImageFileCacherImpl[] imageFileCacherArray;

    @SuppressWarnings("unchecked")
    public BackgroundImageDownloaderWithMultiQueue(int queueCount) {
        super("BackgroundImageDownloader");
        setDaemon(true);
        setPriority(MIN_PRIORITY);
        queues = new LinkedList[queueCount];
        for (int i = 0; i < queueCount; i++) {
            queues[i] = new LinkedList<String>();
        }
    }

    public void setImageFileCacherArray(ImageFileCacherImpl[] imageFileCacherArray) {
        this.imageFileCacherArray = imageFileCacherArray;
    }

    @Override
    public void reserveDownload(String url) {
        reserveDownload(url, 0);
    }

    @Override
    public synchronized void reserveDownload(String url, int idx) {
        // A URL already in that queue is not added twice, but the same URL may sit in another
        // queue. An idx outside 0 to queueCount-1 throws ArrayIndexOutOfBoundsException.
        if (url != null && !queues[idx].contains(url)) {
            queues[idx].add(url);
            // Wakes run if it is waiting on empty queues.
            notifyAll();
        }
    }

    @Override
    public synchronized void cancelReservation(String url) {
        for (LinkedList<String> queue : queues) {
            queue.remove(url);
        }
    }

    @Override
    public synchronized void clearReservation() {
        for (LinkedList<String> queue : queues) {
            queue.clear();
        }
    }

    @Override
    public void run() {
        while (true) {
            String url = null;
            int idx = 0;
            synchronized (this) {
                while (url == null) {
                    // The loop body is empty: idx stops at the first non-empty queue. With queue 0
                    // empty and queue 1 holding a URL, idx becomes 1. When all queues are empty,
                    // idx equals queues.length.
                    for (idx = 0; idx < queues.length && queues[idx].isEmpty(); idx++) {
                    }
                    if (idx < queues.length) {
                        url = queues[idx].removeFirst();
                    } else {
                        try {
                            // wait gives up the lock, so reserveDownload can add a URL and notify.
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
            // idx still names the queue the URL came from, so the matching cacher is filled.
            ImageFileCacherImpl cacher = imageFileCacherArray[idx];
            try {
                // A URL cached in the meantime, for example by an on-screen load, is skipped.
                if (!cacher.contains(url)) {
                    cacher.download(url);
                }
            } catch (RuntimeException e) {
                ImageLogger.warn("cannot prefetch " + url, e);
            }
        }
    }
}
