/*
 * Deletes files in the cache directory whose names match no key in fileCacheMap, and does the
 * deleting only while NetworkThreadPoolExecutor reports idle. run turns each map key into an
 * expected file name and collects unmatched files, skipping the downloader's own file. It then
 * loops: when idle, it refreshes the names if idle was lost, deletes entries one by one and stops
 * once idle turns false. When not idle, it waits on this object until the listener's startIdleJob
 * saves the downloader, sets idle and calls notifyAll.
 */
package jp.quatenex.android.artist.ygfamily.imagedownloader.lightweight;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;

public class CleanUnusedImageFileThread implements Runnable {

	private static final String TAG = "CleanUnusedImageFileThread";

	/**
	 * The count is checked after each add and the loop breaks once it exceeds this cap, so at most
	 * 1001 names are collected per run.
	 */
	private final int maxDeleteCount = 1000;
	private volatile AtomicBoolean idle = new AtomicBoolean();

	private final ImageDownloader imageDownloader;
	private Map fileCacheMap;
	private final String cacheDir;
	private List<String> deleteFileList;

	public CleanUnusedImageFileThread(ImageDownloader imageDownloader, Map fileCacheMap,String dir) {
		this.imageDownloader = imageDownloader;
		this.fileCacheMap = fileCacheMap;
		this.cacheDir = dir;
		NetworkThreadPoolExecutor.addIdleListener(listener);
	}

	@Override
	public void run() {
		// With an empty map, run returns at once, so an empty cache never clears the directory.
		if(fileCacheMap.isEmpty() == false){
			boolean shouldWait = true;
			boolean keySetValid = true;

			Set<String> keySet = new HashSet<String>();
			copyUrlKeySet(keySet);
			int deletedCount = 0;

			File dir = new File(cacheDir);
			if (dir.exists() && dir.isDirectory()) {
				String[] fileList = dir.list();
				deleteFileList = new ArrayList<String>();

				if (fileList != null) {
					for (String file : fileList) {
						if(file.equals(this.imageDownloader.getFileName()) == false){
							if (keySet.contains(file) == false) {
								deleteFileList.add(file);
								deletedCount++;
							}
							if (deletedCount > maxDeleteCount) {
								break;
							}
						}
					}
				}
			}

			// deleteFileList stays null when the directory is missing, which skips the loop
			// entirely.
			while (deleteFileList != null) {
				if (idle.get()) {
					shouldWait = false;
					// 자는동안 변경이 있었음. change 없앰
					if (keySetValid == false) {
						copyUrlKeySet(keySet);
					}
					for (Iterator<String> i = deleteFileList.iterator(); i.hasNext();) {
						String delete = i.next();
						// Rechecks against the refreshed names, so a file cached while the thread
						// was waiting is kept.
						if (keySet.contains(delete) == false) {
							File deleteFile = new File(cacheDir, delete);
							if (deleteFile.exists() && deleteFile.isDirectory() == false) {
								deleteFile.delete();
							}
						}

						// Each name is removed even when it is kept, so every collected file is
						// looked at only once.
						i.remove();

						// change 있음.
						if (idle.get() == false) {
							break;
						}
					}

					if (deleteFileList.isEmpty())
						deleteFileList = null;
				} else {
					keySetValid = false;
					shouldWait = true;
				}

				// The wait has no timeout, so only notifyAll from startIdleJob, or an interrupt,
				// wakes the thread; an interrupt is logged and the loop continues.
				if (shouldWait) {
					try {
						synchronized (this) {
							wait();
						}
					} catch (InterruptedException e) {
						ExceptionHandler.printException(TAG,e);
					}
				}
			}
		}
	}

	/**
	 * This listener is registered in the constructor, so idle tracking starts as soon as the
	 * object is built.
	 */
	NetworkThreadPoolExecutor.IdleListener listener = new NetworkThreadPoolExecutor.IdleListener() {
		@Override
		public void stopIdleJob() {
			idle.set(false);
		}

		@Override
		public void startIdleJob() {
			imageDownloader.saveObject();
			idle.set(true);
			synchronized (CleanUnusedImageFileThread.this) {
				CleanUnusedImageFileThread.this.notifyAll();
			}
		}
	};

	/**
	 * The keys are copied under the map's lock and hashed outside it. Each name is the key's
	 * String.hashCode as uppercase hex; for example, a hash of 255 gives "FF", and a negative hash
	 * gives eight digits.
	 */
	private void copyUrlKeySet(Set<String> keySet) {
		String[] fileNames;
		synchronized(fileCacheMap){
			fileNames = (String[])fileCacheMap.keySet().toArray(new String[0]);
		}
		for(String url : fileNames){
			keySet.add(Integer.toHexString(url.hashCode()).toUpperCase(Locale.ENGLISH));
		}
	}

}
