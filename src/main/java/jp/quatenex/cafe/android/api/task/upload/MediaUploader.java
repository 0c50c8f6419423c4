/*
 * Keeps one process-wide upload session: an UploadListModel of items, and a queue of items still
 * to send that is consumed by one MediaUploaderThread at a time. init sets a new list and
 * registers for network changes. start refills the queue from the whole list and launches a fresh
 * thread, and the network callbacks start uploading on connect and stop it on disconnect. stop
 * interrupts the thread and cancel calls cancelAll on it; both then drop the thread and empty the
 * queue.
 */
package jp.quatenex.cafe.android.api.task.upload;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.quatenex.cafe.android.api.model.MediaModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadItemModel;
import jp.quatenex.cafe.android.api.model.post.upload.UploadListModel;
import jp.quatenex.cafe.android.receiver.NetworkConnectivityReceiver;
import jp.quatenex.cafe.android.util.Logger;

/**
 * 업로드시 필요한 생성, 사진,비디오 업로드, 송신을 하는 클래스.
 */
public class MediaUploader implements NetworkConnectivityReceiver.NetworkStatusChangedListener {
    /**
     * Delay in milliseconds for startDelayed, here 3 seconds.
     */
    private static final long BACKGROUND_RESTART_DELAY = 3 * 1000;

    private static MediaUploader INSTANCE = new MediaUploader();

    /**
     * Unbounded, so put in push never waits for room.
     */
    private BlockingQueue<UploadItemModel> waitingQueue = new LinkedBlockingQueue<UploadItemModel>();
    private MediaUploaderThread workerThread;
    private volatile EventHandler eventHandler;
    private volatile UploadListModel uploadListModel = new UploadListModel();

    /**
     * Any message on this handler restarts uploading. The handler uses the looper of the thread
     * that constructs the singleton, so start runs on that thread.
     */
    private final Handler RESTART_HANDLER = new Handler() {
        public void handleMessage(Message msg) {
            start();
        }
    };

    public static MediaUploader getInstance() {
        return INSTANCE;
    }

    private MediaUploader() { }

    /**
     * 업로드 목록을 설정하고 네트워크 상태 리스너를 등록한다.
     * @param uploadList
     */
    public synchronized void init(UploadListModel uploadList) {
        // The thread created below is not started; uploading begins with start(), for example on a
        // network connect.
        stop();
        // A new list is a new session, so the previous screen's handler is dropped.
        eventHandler = null;
        uploadListModel = uploadList;
        workerThread = new MediaUploaderThread(waitingQueue);
        NetworkConnectivityReceiver.getInstance().registerListener(this);
    }

    /**
     * 대기중인 Queue를 비우고 UploadListModel의 item을 저장한다.
     */
    public synchronized void start() {
        // A live thread is left alone, so repeated connect events do not launch a second consumer.
        if (workerThread != null && workerThread.isAlive()) {
            Logger.w("[UPLOAD] workerThread is already running !!! return.");
            return;
        }
        // Clearing before refilling makes the queue hold exactly the list's items, so no item is
        // queued twice.
        waitingQueue.clear();
        waitingQueue.addAll(uploadListModel.getItems());
        workerThread = new MediaUploaderThread(waitingQueue);
        if (eventHandler != null) {
            workerThread.setEventHandler(eventHandler);
        }
        workerThread.start();
    }

    public synchronized void cancel() {
        if (workerThread != null) {
            workerThread.cancelAll();
            workerThread = null;
        }
        waitingQueue.clear();
    }

    public synchronized void stop() {

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        waitingQueue.clear();
    }

    public synchronized void push(UploadItemModel uploadItem) {
        try {
            uploadListModel.add(uploadItem);
            // The item is also in the list, so a later start() puts it back in the queue even if
            // the thread stopped first.
            waitingQueue.put(uploadItem);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void remove(UploadItemModel uploadItem) {
        uploadListModel.remove(uploadItem);
        // Completion is tested first, so a completed item that is still the thread's current item
        // is not cancelled.
        if (uploadItem.isComplete()) {
            Logger.d("[UPLOAD] remove : item is completed uploading");
            // completed
        } else if (workerThread != null
                && uploadItem.equals(workerThread.getCurrentUploadingItem())) {
            // uploading
            Logger.d("[UPLOAD] remove : item is now uploading");
            skipCurrent();
        } else {
            // waiting
            Logger.d("[UPLOAD] remove : item is waiting");
            waitingQueue.remove(uploadItem);
        }
    }


    private synchronized void skipCurrent() {
        if (workerThread != null) {
            workerThread.cancelCurrentItem();
        }
    }

    public synchronized boolean isComplete() {
        return uploadListModel.isComplete();
    }

    public synchronized int getTotalUploadCount() {
        return uploadListModel.getCount();
    }

    public synchronized ArrayList<MediaModel> getUploadResult() {
        return uploadListModel.toMediaList();
    }

    public synchronized UploadItemModel getCurrentUploadingItem() {
        return workerThread == null ? null : workerThread
                .getCurrentUploadingItem();
    }

    public synchronized int getCompletedCount() {
        return uploadListModel.getCompletedItems().size();
    }

    /**
     * Applies to the current worker and is kept for threads created by later start() calls,
     * until the next init().
     */
    public void setEventHandler(EventHandler writePostActivity) {
        eventHandler = writePostActivity;
        if (workerThread != null) {
            workerThread.setEventHandler(writePostActivity);
        } else {
            Logger.e("[UPLOAD] workerThread is null");
        }
    }

    //===============================================
    // Status
    //===============================================
    public enum Status {
        TRANSMISSION_READY(0),

        TRANSMISSION_INITIATED(1),

        TRANSMISSION_PROGRESS(2),

        TRANSMISSION_FINISHED(3),


        TRANSMISSION_FAILED(16);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes fall back to TRANSMISSION_READY: fromCode(5) gives READY, while
         * fromCode(16) gives TRANSMISSION_FAILED.
         */
        public static Status fromCode(int code) {
            for (Status status : Status.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return TRANSMISSION_READY;
        }
    }

    public interface EventHandler {
        public void onUploadStart(UploadItemModel item, long totalByte);

        public void onUploadFinished(UploadItemModel item);

        public void onUploadProgress(UploadItemModel item, long read, long totalByte);

        public void onUploadFailed();
    }

    @Override
    public void onConnect() {
        Logger.d("[UPLOAD] onConnect()");
        start();
    }

    @Override
    public void onDisconnect() {
        Logger.d("[UPLOAD] onDisconnect()");
        stop();
    }

    /**
     * Schedules start() after BACKGROUND_RESTART_DELAY; cancelStart removes it while still
     * pending, since both use what 0.
     */
    private void startDelayed() {
        RESTART_HANDLER.sendEmptyMessageDelayed(0, BACKGROUND_RESTART_DELAY);
    }

    private void cancelStart() {
        RESTART_HANDLER.removeMessages(0);
    }
}
