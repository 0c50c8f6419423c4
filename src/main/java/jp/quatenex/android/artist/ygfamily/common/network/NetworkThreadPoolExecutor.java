/*
 * Funnels network fetches and preloads through one shared static ArtistThreadPoolExecutor of five
 * threads with a bounded queue. Each method that adds work or a listener calls checkThreadPool
 * first, so after release() nulls the pool the next call rebuilds it. clear, clearPreloading,
 * release and removeIdleListener return at once when no pool exists. clear() empties the shared
 * queue itself before handing on to the pool.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetworkThreadPoolExecutor {
	private static int poolSize = 5;
	private static int maxPoolSize = 5;
	private static long keepAliveTime = 1;

	/**
	 * Holds up to 50 waiting tasks; the queue rebuilt in checkThreadPool holds 40.
	 */
	private static BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(50);
	private static ArtistThreadPoolExecutor threadPool = 
			new ArtistThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, 
					TimeUnit.SECONDS, queue);

	public static void runTask(Runnable task) {
		checkThreadPool();
		threadPool.execute(task);
	}

	/**
	 * The unlocked test skips locking when a pool exists, and the second test inside the lock
	 * keeps two racing callers from building two pools.
	 */
	private static void checkThreadPool() {
		if(threadPool == null){
			synchronized(NetworkThreadPoolExecutor.class) {
				if(threadPool == null){
					queue = new ArrayBlockingQueue<Runnable>(40);
					threadPool = 
							new ArtistThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, 
									TimeUnit.SECONDS, queue);
				}
			}
		}
	}
	
	public static void clear() {
		if(threadPool == null)
			return;
		queue.clear();
		threadPool.clear();
	}
	
	public static void clearPreloading() {
		if(threadPool == null)
			return;
		threadPool.clearPreloading();
	}

	public static void release() {
		if(threadPool == null)
			return;
		threadPool.release();
		threadPool = null;
		queue = null;
	}
	
	public static void addPreloading(Runnable runnable) {
		checkThreadPool();
		threadPool.addPreloading(runnable);
	}
	
	public static void setCancelRunnableListener(CancelRunnableListener listener) {
		checkThreadPool();
		threadPool.addCancelRunnableListener(listener);
	}
	
	public static void addIdleListener(IdleListener listener) {
		checkThreadPool();
		threadPool.addIdleListener(listener);
	}
	
	public static void removeIdleListener(IdleListener listener) {
		if(threadPool == null)
			return;
		threadPool.removeIdleListener(listener);
	}
	
	public interface CancelRunnableListener<T> {
		public void onCancel(T obj);
	}
	
	public interface IdleListener {
		void startIdleJob();
		void stopIdleJob();
	}
}
