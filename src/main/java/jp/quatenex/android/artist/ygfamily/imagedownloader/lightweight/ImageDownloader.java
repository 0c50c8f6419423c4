package jp.quatenex.android.artist.ygfamily.imagedownloader.lightweight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;

/**
 * Download Manager is based on File and uses network module for downloading.
 * Image can be downloaded.
 * Also we can delete file when it doesn't exist in this Download Manager
 *
 */

public final class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	/**
	 * 25 * 1024 * 1024 = 26,214,400 bytes.
	 */
	private static final int DEFAULT_CACHE_LIMIT_SIZE = 25 * 1024 * 1024;		// 25MB

	private Context context;

	/**
	 * if resource is downloaded well, then it's result will be notified
	 *
	 */
	public static interface OnDownloadListener {

		void onDownloaded(boolean success, String url, String fileName);

		void onPostDownload(String url, String fileName);
	}

	/**
	 * jobs which are ordered by clients. synchronized : jobOngoingMap
	 */
	private volatile OngoingMap jobOngoingMap;

	/**
	 * map which mantains all files that are downloaded this way
	 *
	 */
	private volatile CacheMap fileCacheMap;

	private String cacheDir = null;
	private long cacheLimitSize = DEFAULT_CACHE_LIMIT_SIZE;

	List<String> deleteFileList = new ArrayList<String>();

	public ImageDownloader(Context context, String cacheDir) {
		this.context = context;
		this.cacheDir = cacheDir;

		initialize();
	}

	public ImageDownloader(Context context, String cacheDir,
			long cacheLimitSize) {
		this.context = context;
		this.cacheDir = cacheDir;
		this.cacheLimitSize = cacheLimitSize;

		initialize();
	}

	/**
	 * if downloaded files exist in cache folder but cache map doesn't (such as
	 * network oriented downloading) then it should be deleted.
	 *
	 */
	private void compareFileList() {
		// The cleanup thread starts at the end of initialize, after fileCacheMap is set, so it
		// gets the loaded map.
		Thread cleanThread = new Thread(new CleanUnusedImageFileThread(this,
				fileCacheMap, cacheDir));
		cleanThread.start();
	}

	private void initialize() {
		jobOngoingMap = new OngoingMap();

		// A null or non-CacheMap result from loading starts an empty cache.
		final Object obj = Utility.loadObject(getObjectPath());
		if (null != obj && obj instanceof CacheMap) {
			fileCacheMap = (CacheMap) obj;
		} else {
			fileCacheMap = new CacheMap(cacheLimitSize);
		}

		// a loaded map gets the current directory and limit as well
		fileCacheMap.setCacheDir(cacheDir);
		fileCacheMap.setCacheLimit(cacheLimitSize);

		// The cancel listener is registered through a static method of the pool, not on each
		// thread.
		NetworkThreadPoolExecutor
				.setCancelRunnableListener(new OngoingCancelListener());

		compareFileList();
	}

	/**
	 * save download map to file
	 *
	 */
	public void saveObject() {
		if (null != fileCacheMap) {
			// A copy taken under the map lock is serialized, so the write works on a snapshot
			// rather than the live map.
			Utility.saveObject(getObjectPath(), fileCacheMap.copy());
		}
	}

	public static enum PRIORITY {
		NORMAL, MINOR,
	};

	/**
	 * when jobs are dequeued from job ongoing map.
	 *
	 */
	public static class Job {

		private final PRIORITY priority;
		private final String url;
		private final OnDownloadListener listener;

		public Job(PRIORITY priority, String url, OnDownloadListener listener) {
			this.url = url;
			this.priority = priority;
			this.listener = listener;
		}

		public String getUrl() {
			return url;
		}

		public PRIORITY getPriority() {
			return priority;
		}

		public OnDownloadListener getListener() {
			return listener;
		}

		@Override
		public boolean equals(Object value) {
			boolean result = false;

			if (value instanceof Job) {
				final Job other = (Job) value;
				result = url.equals(other.getUrl())
						&& priority.equals(other.getPriority())
						&& (null == listener ? null == other.getListener()
								: listener.equals(other.getListener()));
			}

			return result;
		}
	}

	/**
	 * main API for clients. if resource(image) is in cache map, then return
	 * file path immediately. if not, then user enqueues resource request to
	 * thread.
	 */
	public void loadimage(PRIORITY priority, String url,
			OnDownloadListener linstener) {
		final String downloadedFile = getDownloadedPath(url);
		if (downloadedFile != null) {
			ExceptionHandler
					.printLog(
							TAG,
							String.format(
									Locale.ENGLISH,
									"loadimage from file : %s, url : %s",
									downloadedFile, url));
			// On a cache hit both callbacks run synchronously on the caller's thread, before
			// loadimage returns.
			if (null != linstener) {
				linstener.onDownloaded(true, url, downloadedFile);
				linstener.onPostDownload(url, downloadedFile);
			}
		} else {
			enqueueOngoing(priority, url, linstener);
		}
	}

	public String getDownloadedPath(String url) {
		String resultPath = null;

		// getCache reorders the access-ordered map, so even this lookup must hold the map lock.
		synchronized (fileCacheMap) {
			final Long ongoingCacheSize = fileCacheMap.getCache(url);
			if (null != ongoingCacheSize) {
				final String filePath = getUrlToPath(url);
				final File tempFile = getExistValidFile(filePath);
				// An entry whose file is gone or empty is dropped from the map and its file
				// deleted, so the caller downloads again.
				if (null == tempFile) {
					// 파일이 지워져 있으면 CacheMap에서도 삭제한다.
					fileCacheMap.removeCache(url);
				} else {
					resultPath = filePath;
				}
			}
		}
		return resultPath;
	}

	/**
	 * when user demands some resources, then enqueue job and do it by threads
	 */
	private void enqueueOngoing(PRIORITY priority, String url,
			OnDownloadListener listener) {

		final Job newComer = new Job(priority, url, listener);

		boolean needNetworkDownloading = false;
		synchronized (jobOngoingMap) {
			final ArrayList<Job> sameUrlJobs = jobOngoingMap.getJobs(url);
			if (null != sameUrlJobs) {
				ExceptionHandler
						.printLog(
								TAG,
								String.format(
										Locale.ENGLISH,
										"enqueueOngoing already exist, priority : %s, (%d) url : %s",
										priority.toString(),
										sameUrlJobs.size(), url));
				// 같은 URL에 대한 다운로드 작업이 있다면 같은 작업에 리스너만 추가한다.
				sameUrlJobs.add(newComer);
			} else {
				// 최초로 요청되는 URL에 대해서는 다운로드 작업을 추가하고,
				// 작업 추가한 쓰레드만 네트워크 다운로딩을 진행한다.
				ExceptionHandler
						.printLog(
								TAG,
								String.format(
										Locale.ENGLISH,
										"enqueueOngoing start network, priority : %s, (0) url : %s",
										priority.toString(), url));
				final ArrayList<Job> jobs = new ArrayList<Job>();
				jobs.add(newComer);

				// 이 Map에는 현재 진행 중인 작업만 들어 있다.
				jobOngoingMap.addJobs(url, jobs);
				needNetworkDownloading = true;
			}
		}

		// Only the first request for a URL starts a download, and it is started outside the
		// ongoing map lock. Later requests are notified through the same handler when it dequeues
		// the list.
		if (true == needNetworkDownloading) {
			// 최초 네트워크 다운로드를 하는 job만 수행한다.
			final OngoingCompleteHandler handler = new OngoingCompleteHandler(context, newComer);
			final NetworkThread downloadThread = new NetworkThread(handler, null, url);
			downloadThread.setCacheOption(0);
			downloadThread.setDownloadPath(getUrlToPath(url));

			switch (priority) {
			case NORMAL:
				NetworkThreadPoolExecutor.runTask(downloadThread);
				break;
			case MINOR:
				NetworkThreadPoolExecutor.addPreloading(downloadThread);
				break;
			}
		}
	}

	/**
	 * when job is end
	 */
	private ArrayList<Job> dequeueOngoing(String url) {
		// Removing the entry lets a later request for the same URL start a new download. The
		// result is null when no entry exists.
		synchronized (jobOngoingMap) {
			final ArrayList<Job> aJobs = this.jobOngoingMap.getJobs(url);
			this.jobOngoingMap.removeJobs(url);
			return aJobs;
		}
	}

	public long squeeze(long sizeLimit) {
		synchronized (fileCacheMap) {
			return this.fileCacheMap.deleteOldFiles(sizeLimit);
		}
	}

	private String getObjectPath() {
		return String.format(Locale.ENGLISH, "%s/%s", cacheDir, getFileName());
	}

	public String getFileName() {
		String fileName = "ImageDownloader";
		return fileName;
	}

	/**
	 * get path from url for file cache map.
	 */
	private String getUrlToPath(String url) {
		String filePath = null;
		if (null != url) {
			// Keys in both maps and the file names use the URL without scheme and host, so the
			// same path from two hosts is treated as one resource.
			final String hostfreeUrl = removeHostFromUrl(url);
			filePath = getHostlessUrlToPath(cacheDir, hostfreeUrl);
		}
		return filePath;
	}

	/**
	 * Get file path in local device without host url
	 */
	private static String getHostlessUrlToPath(String cacheDir,
			String hostfreeUrl) {
		String filePath = null;
		if (null != cacheDir && null != hostfreeUrl) {
			// The file name is the upper-case hex hashCode of the host-stripped URL. For example,
			// a hash of 255 gives "<cacheDir>/FF" and a hash of -1 gives "<cacheDir>/FFFFFFFF".
			// URLs that differ only in host share one file, and so do URLs with equal hashes.
			filePath = String.format(Locale.ENGLISH, "%s/%X", cacheDir,
					hostfreeUrl.hashCode());
		}
		return filePath;
	}

	/**
	 * just remove host string and return url like format
	 */
	private static String removeHostFromUrl(String url) {
		// 10글자는 제거된 것으로 어림한다. http:// + '/' + 한글자 이상임이 보장되어야 편하다.
		return url.substring(url.indexOf("/", url.indexOf("http://") + 10) + 1);
	}

	private static File getExistValidFile(String filePath) {
		// A file that does not exist or has zero length is invalid, and null is returned.
		File tempFile = new File(filePath);
		if (null == tempFile || false == tempFile.exists()
				|| 0 == tempFile.length()) {
			// 파일이 없거나 용량이 0이면 무효...
			tempFile = null;
		}

		return tempFile;
	}

	/**
	 * download file cache should be managed by CacheMap.
	 *
	 */
	private static class CacheMap extends LinkedHashMap<String, Long> {

		private static final long serialVersionUID = 5105520669588582345L;
		private static final int INITIAL_CAPACITY = 256;
		private static final float LOAD_FACTOR = 0.75f;

		/*
		 * cache size limit
		 */
		private Long cacheLimitSize = new Long(0);
		private Long cacheCurSize = new Long(0);
		private String cacheDir;

		public CacheMap(long cacheLimitSize) {
			// The third argument true keeps entries in access order, so getCache moves an entry to
			// the end and the head is always the least recently used entry. removeEldestEntry and
			// deleteOldFiles both rely on this order.
			super(INITIAL_CAPACITY, LOAD_FACTOR, true);
			setCacheLimit(cacheLimitSize);
		}

		public void setCacheDir(String cacheDir) {
			this.cacheDir = cacheDir;
		}

		public void setCacheLimit(long cacheLimitSize) {
			this.cacheLimitSize = cacheLimitSize;
		}

		public void setCacheCur(long cacheCurSize) {
			this.cacheCurSize = cacheCurSize;
		}

		/*
		 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
		 */
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
			boolean deleteEldest = false;
			// This runs after each put and evicts at most one entry per put, so cacheCurSize can
			// stay above the limit after a large file is added.
			if (this.cacheCurSize > this.cacheLimitSize) {
				this.cacheCurSize -= eldest.getValue();
				deleteFile(eldest.getKey());
				deleteEldest = true;
			}
			return deleteEldest;
		}

		/**
		 * manage url and size in one map.
		 */
		public void addCache(String url, Long cacheSize) {
			// The size is added before put, so the eviction check in removeEldestEntry already
			// counts the new file.
			cacheCurSize += cacheSize;
			put(removeHostFromUrl(url), cacheSize);
		}

		public Long getCache(String url) {
			return get(removeHostFromUrl(url));
		}

		public void removeCache(String url) {
			final String filePath = removeHostFromUrl(url);
			deleteCache(filePath);
			deleteFile(filePath);
		}

		private void deleteCache(String key) {
			final Long tempCacheSize = remove(key);
			if (null != tempCacheSize) {
				cacheCurSize -= tempCacheSize;
			}
		}

		private void deleteFile(String key) {
			final File file = new File(getHostlessUrlToPath(cacheDir, key));
			if (null != file && true == file.exists()) {
				file.delete();
			}
		}

		public long deleteOldFiles(long sizeLimit) {
			long loopedSize = 0;
			final List<String> deletedFile = new ArrayList<String>();

			// The loop iterates a copy because deleteCache removes from this map. The copy keeps
			// access order, so the least recently used entries are deleted first.
			final CacheMap copied = (CacheMap) copy();
			Set<Map.Entry<String, Long>> set = copied.entrySet();
			Iterator<Map.Entry<String, Long>> i = set.iterator();
			// The loop stops once at least sizeLimit bytes are counted, so the result can exceed
			// it. For example, sizes 10, 20 and 30 with a limit of 25 delete the first two entries
			// and return 30.
			while (i.hasNext() && loopedSize < sizeLimit) {
				final Map.Entry<String, Long> me = i.next();
				if (true == deletedFile.add(me.getKey())) {
					loopedSize += me.getValue();
				}
			}

			// 관리되는 목록에서 삭제하고 파일도 지운다.
			for (String delFile : deletedFile) {
				deleteCache(delFile);
				deleteFile(delFile);
			}

			return loopedSize;
		}

		public CacheMap copy() {
			final CacheMap copyMap = new CacheMap(this.cacheLimitSize);
			copyMap.setCacheDir(this.cacheDir);
			synchronized (this) {
				copyMap.putAll(this);
				copyMap.setCacheCur(this.cacheCurSize);
			}

			return copyMap;
		}
	}

	/**
	 * while a file is being downloaded, other requests that want to download
	 * the same file wait at the ongoing map. to do this, organize ongoing job
	 * queue.
	 *
	 */
	private static class OngoingMap extends HashMap<String, ArrayList<Job>> {
		public void addJobs(String url, ArrayList<Job> aJobs) {
			put(removeHostFromUrl(url), aJobs);
		}

		public ArrayList<Job> getJobs(String url) {
			return get(removeHostFromUrl(url));
		}

		public void removeJobs(String url) {
			remove(removeHostFromUrl(url));
		}
	};

	/**
	 * when jobs are canceled
	 *
	 */
	private class OngoingCancelListener implements
			NetworkThreadPoolExecutor.CancelRunnableListener<NetworkThread> {

		// cancel 이 되었을때..
		@Override
		public void onCancel(NetworkThread requestorRunnable) {
			final Handler h = requestorRunnable.getHandler();
			if (h instanceof OngoingCompleteHandler) {
				final OngoingCompleteHandler handler = (OngoingCompleteHandler) h;
				final Job cancelJob = handler.getJob();
				final String cancelUrl = cancelJob.getUrl();

				synchronized (jobOngoingMap) {
					final ArrayList<Job> sameUrlJobs = jobOngoingMap
							.getJobs(cancelUrl);
					if (null == sameUrlJobs) {
						ExceptionHandler
								.printLog(
										TAG,
										String.format(
												Locale.ENGLISH,
												"onCancel not my job! #1 url : %s",
												cancelUrl));
					} else {

						if (sameUrlJobs.size() == 0
								|| sameUrlJobs.get(0) == null) {
							ExceptionHandler
									.printLog(
											TAG,
											String.format(
													Locale.ENGLISH,
													"onCancel unbelievable state? url : %s",
													cancelUrl));
							jobOngoingMap.removeJobs(cancelUrl);
						} else {
							final Job compJob = sameUrlJobs.get(0);
							if (!compJob.equals(cancelJob)) {
								ExceptionHandler
										.printLog(
												TAG,
												String.format(
														Locale.ENGLISH,
														"onCancel not my job! #2 url : %s",
														cancelUrl));
							} else {

								// The canceled job is the head of the list. When other jobs wait,
								// the same thread is resubmitted with the handler now holding the
								// next job, queued by that job's priority. Otherwise the entry is
								// removed, so a later request starts a fresh download.
								sameUrlJobs.remove(0);
								if (sameUrlJobs.size() > 0) {
									ExceptionHandler
											.printLog(
													TAG,
													String.format(
															Locale.ENGLISH,
															"onCancel run next job, url %s ",
															cancelUrl));

									final Job nextJob = sameUrlJobs.get(0);
									// 실제로 net job은 아무것도 수행되지 않은 상태이다..
									handler.setJob(nextJob);
									switch (nextJob.getPriority()) {
									case NORMAL:
										NetworkThreadPoolExecutor
												.runTask(requestorRunnable);
										break;
									case MINOR:
										NetworkThreadPoolExecutor
												.addPreloading(requestorRunnable);
										break;
									}

								} else {
									ExceptionHandler
											.printLog(
													TAG,
													String.format(
															Locale.ENGLISH,
															"onCancel end of job, url %s ",
															cancelUrl));
									jobOngoingMap
											.removeJobs(cancelUrl);
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * NetworkThread sends download result to this private handler.
	 * private handler can send other clients' job result. two methods can be
	 * plugged in to parent handler for success/failure.
	 *
	 */
	private class OngoingCompleteHandler extends NetworkHandler {

		private String resPath = "";
		private ArrayList<Job> jobs = null;
		private Job job;

		public OngoingCompleteHandler(Context context, Job job) {
			super(context);
			this.job = job;
		}

		public void setJob(Job job) {
			this.job = job;
		}

		public Job getJob() {
			return this.job;
		}

		/**
		 * Each handler dequeues only once and reuses the list on later calls, so postHandleMessage
		 * notifies the same jobs as the success or failure callback. If the URL is no longer in
		 * the ongoing map, the list is empty and no listener is called.
		 */
		private void prepareNotNullJobs() {
			if (null == this.jobs) {
				this.jobs = dequeueOngoing(this.job.getUrl());

				if (null == this.jobs) {
					this.jobs = new ArrayList<Job>();
				}
			}
		}

		private OnDownloadListener getListener(Job job) {
			OnDownloadListener listener = null;
			if (null != job) {
				listener = job.getListener();
			}
			return listener;
		}

		@Override
		public void handleMessageForFailure(Message msg) {
			super.handleMessageForFailure(msg);

			ExceptionHandler
					.printLog(
							TAG,
							String.format(
									Locale.ENGLISH,
									"network download fail, url : %s",
									this.job.getUrl()));

			prepareNotNullJobs();

			for (Job aJob : jobs) {
				final OnDownloadListener listener = getListener(aJob);
				if (null != listener) {
					listener.onDownloaded(false, aJob.getUrl(), this.resPath);
				}
			}
		}

		@Override
		public void handleMessageForSuccess(Message msg) {
			boolean isNetworkSuccess = false;
			// A missing or zero-length file counts as failure even when the network reported
			// success. resPath then stays "", and listeners receive that as the file name.
			final String resultPath = getUrlToPath(this.job.getUrl());
			final File tempFile = getExistValidFile(resultPath);
			if (null != tempFile) {
				isNetworkSuccess = true;
				this.resPath = resultPath;
			} else {
				ExceptionHandler
						.printLog(
								TAG,
								String.format(
										Locale.ENGLISH,
										"network download invalid file, path : %s, url : %s",
										resultPath,
										this.job.getUrl()));
			}

			// Adding the entry and notifying under the map lock keeps getDownloadedPath from
			// seeing the entry before listeners are told. addCache may also evict and delete an
			// older file here.
			synchronized (fileCacheMap) {
				if (true == isNetworkSuccess) {
					// 새로 다운로드된 컨텐츠에 대해서만 파일 정보를 추가한다. 이 안에서 삭제가 일어나면 CacheMap에
					// 등록된 파일만 제거되기에
					// 파일만 지워지고 CacheMap에서 삭제가 안되는 경우가 없다. 즉, 이 때 기록된 CacheMap의 내용과 여기
					// CacheMap과의 동일성이 유지된다.
					fileCacheMap.addCache(this.job.getUrl(), tempFile.length());
				}

				prepareNotNullJobs();

				for (Job aJob : jobs) {
					final OnDownloadListener listener = getListener(aJob);
					if (null != listener) {
						listener.onDownloaded(isNetworkSuccess,
								aJob.getUrl(), this.resPath);
					}
				}
			}

		}

		@Override
		public void postHandleMessage() {
			prepareNotNullJobs();

			for (Job aJob : jobs) {
				final OnDownloadListener listener = getListener(aJob);
				if (null != listener) {
					listener.onPostDownload(aJob.getUrl(), this.resPath);
				}
			}
		}
	}
}
