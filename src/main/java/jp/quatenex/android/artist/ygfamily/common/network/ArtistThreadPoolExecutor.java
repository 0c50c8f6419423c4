/*
 * A thread pool that counts the tasks currently executing and tells idle listeners when work
 * begins and when the last running task ends. A second, preloading queue holds tasks that are
 * moved into the work queue only while nothing runs. execute marks the pool running and stops idle
 * jobs. beforeExecute and afterExecute keep the count, and when it drops to zero either idle jobs
 * start or a helper thread drains the preloading queue. Tasks dropped by the discard-oldest
 * rejection handler or by clearPreloading are reported to cancel listeners when they are
 * NetworkThread instances.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;

public class ArtistThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String TAG = "ThreadPoolExecutor";
    /**
     * Number of tasks between beforeExecute and afterExecute; reaching zero is what triggers the
     * idle handling.
     */
    private final AtomicLong taskCount = new AtomicLong();
    /**
     * Per worker thread, so concurrent tasks on different workers do not overwrite each other's
     * start time.
     */
    private final ThreadLocal<Long> startTime = new ThreadLocal<Long>();
    /**
     * True from the first execute after an idle period until the running count returns to zero;
     * the preloading drain loop watches it to stop.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private BlockingQueue<Runnable> preloadingQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Copy-on-write lists let listeners be added or removed while pool threads iterate them
     * without a ConcurrentModificationException.
     */
    private List<NetworkThreadPoolExecutor.CancelRunnableListener<NetworkThread>> cancelRunnableListenerList = new CopyOnWriteArrayList<NetworkThreadPoolExecutor.CancelRunnableListener<NetworkThread>>();
    private List<NetworkThreadPoolExecutor.IdleListener> idleListenerList = new CopyOnWriteArrayList<NetworkThreadPoolExecutor.IdleListener>();

    public ArtistThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        // Replaces the default abort policy, so a full pool never throws to the caller of execute.
        setRejectedExecutionHandler(new ArtistDiscardOldest());
    }

    @Override
    public void execute(Runnable command) {
        // Only the first execute after idling stops idle jobs; later calls skip the loop while the
        // flag stays true.
        if (!isRunning.get()) {
            isRunning.set(true);
            for (NetworkThreadPoolExecutor.IdleListener listener : idleListenerList) {
                ExceptionHandler.printLog(TAG, "stop idle job");
                listener.stopIdleJob();
            }
        }
        super.execute(command);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        startTime.set(System.nanoTime());
        taskCount.incrementAndGet();
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        long elapsedTime = System.nanoTime() - startTime.get();
        // Example: two tasks running gives a count of 2; the first finishing leaves 1 and does
        // nothing, the second leaves 0 and runs the idle handling.
        if (taskCount.decrementAndGet() == 0L) {
            isRunning.set(false);
            if ((preloadingQueue != null) && preloadingQueue.isEmpty()) {
                for (NetworkThreadPoolExecutor.IdleListener listener : idleListenerList) {
                    ExceptionHandler.printLog(TAG, "start idle job");
                    listener.startIdleJob();
                }
            } else {
                // Move preloaded tasks into the work queue while the pool stays idle
                new Thread(){
                    @Override
                    public void run() {
                        if (!isShutdown()) {
                            try {
                                // The loop ends when the preloading queue is empty or an execute
                                // call sets the flag again. If a bounded work queue is full, add
                                // throws IllegalStateException, which ends the transfer.
                                while (!isRunning.get()) {
                                    Runnable task = preloadingQueue.poll();
                                    if (task == null)return;
                                    getQueue().add(task);
                                    ExceptionHandler.printLog(TAG, "added to queue : " + task.toString());
                                }
                            } catch (IllegalStateException e) {
                            }
                        }
                    }
                }.start();
            }
        }
        super.afterExecute(r, t);
    }

    public void addPreloading(Runnable runnable) {
        try {
            // Example: with an empty work queue the task goes straight into it; with one task
            // already waiting it is parked in the preloading queue instead. Either way it bypasses
            // execute, so the running flag and idle listeners are untouched.
            if (getQueue().isEmpty()) {
                getQueue().add(runnable);
            } else {
                preloadingQueue.add(runnable);
            }
        } catch (Exception ex) {
            ExceptionHandler.printException(TAG, ex);
        }
    }

    public void clearPreloading() {
        if (cancelRunnableListenerList != null) {
            ExceptionHandler.printLog(TAG, cancelRunnableListenerList.toString());
            Runnable runnable;
            // Each drained NetworkThread goes to every non-null cancel listener; other Runnable
            // types are dropped without notice.
            while ((runnable = preloadingQueue.poll()) != null) {
                if (runnable instanceof NetworkThread) {
                    for (NetworkThreadPoolExecutor.CancelRunnableListener<NetworkThread> cancelRunnableListener : cancelRunnableListenerList) {
                        if (cancelRunnableListener != null) {
                            ExceptionHandler.printLog(TAG, "cancelled from prequeue: " + runnable.toString());
                            cancelRunnableListener.onCancel((NetworkThread) runnable);
                        }
                    }
                }
            }
        }
        preloadingQueue.clear();
    }

    /**
     * Unlike clearPreloading, discards the pending tasks without telling cancel listeners.
     */
    public void clear() {
        preloadingQueue.clear();
    }

    /**
     * shutdown still lets tasks already in the work queue run to completion.
     */
    public void release() {
        preloadingQueue = null;
        cancelRunnableListenerList = null;
        shutdown();
    }

    public void addCancelRunnableListener(NetworkThreadPoolExecutor.CancelRunnableListener<NetworkThread> listener) {
        cancelRunnableListenerList.add(listener);
    }

    public void addIdleListener(NetworkThreadPoolExecutor.IdleListener listener) {
        idleListenerList.add(listener);
    }

    public void removeIdleListener(NetworkThreadPoolExecutor.IdleListener listener) {
        idleListenerList.remove(listener);
    }
    
    class ArtistDiscardOldest extends DiscardOldestPolicy {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            if (!e.isShutdown()) {
                // poll removes the head, the oldest waiting task, and execute then retries the
                // rejected task through the overridden execute.
                Runnable runnable = e.getQueue().poll();
                e.execute(r);
                // Only a dropped NetworkThread is reported; other tasks and an empty queue are not.
                if (cancelRunnableListenerList != null && runnable instanceof NetworkThread) {
                    for (NetworkThreadPoolExecutor.CancelRunnableListener<NetworkThread> cancelRunnableListener : cancelRunnableListenerList) {
                        if (cancelRunnableListener != null) {
                            cancelRunnableListener.onCancel((NetworkThread) runnable);
                            ExceptionHandler.printLog(TAG, "cancelled from queue: " + runnable.toString());
                        }
                    }
                }
            }
        }
    }
}
