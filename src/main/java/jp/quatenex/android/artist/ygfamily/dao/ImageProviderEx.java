/*
 * Resolves image URLs to locally cached files through one ImageDownloader per cache directory,
 * then puts the bitmaps into ImageViews or reports them to a listener. A TYPE or an explicit
 * directory picks the repository, which is created on first use and reused after that. Each
 * request gets a new sequence number that is also stored on the target view. When the download
 * finishes, the callback is dropped if the view has since been given a newer request. Helpers also
 * shrink a cache and release the bitmaps held by views.
 */
package jp.quatenex.android.artist.ygfamily.dao;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.imagedownloader.lightweight.BitmapCollector;
import jp.quatenex.android.artist.ygfamily.imagedownloader.lightweight.ImageDownloader;

public class ImageProviderEx {

	private static final String TAG = "ImageProviderEx";

	/**
	 * Set to the application instance by the constructor; used to build downloaders and to find
	 * the internal cache directory.
	 */
	private static Context context = null;

	/**
	 * Each constant selects a cache directory and a size limit; the two EXTERNAL constants fall
	 * back to their INTERNAL counterparts when external storage is unavailable.
	 */
	public enum TYPE {
		INTERNAL,
		INTERNAL_MIG,
		EXTERNAL,
		EXTERNAL_MIG,
	}

	/**
	 * 12 * 1024 * 1024 = 12,582,912 bytes for EXTERNAL and INTERNAL; the _MIG types get 5,242,880
	 * bytes.
	 */
	private static final long CACHE_LIMIT_SIZE = 12 * 1024 * 1024;
	private static final long CACHE_LIMIT_SIZE_MIG = 5 * 1024 * 1024;

	/**
	 * Shared by every request; incrementAndGet makes the first sequence 1 and keeps numbers unique
	 * across threads.
	 */
	private static final AtomicLong uniqueSequenceGen = new AtomicLong(0L);


	/**
	 * Keyed by cache directory path, so every TYPE or explicit directory that resolves to the same
	 * path shares one downloader and its cache.
	 */
	private Map<String, ImageDownloader> repositories = new HashMap<String, ImageDownloader>();
	private BitmapCollector bc = new BitmapCollector();

	/**
	 * Computed on first use of each TYPE and kept for later calls.
	 */
	private String internalDir = null;
	private String externalDir = null;
	private String internalDirMig = null;
	private String externalDirMig = null;


	public interface OnImageLoadListener {

		/**
		 * image load 전에 호출
		 */
		public boolean onPreImageLoad(String url, ImageView iv, String path);


		/**
		 * image load 후에 호출
		 */
		public void onImageLoaded(boolean success, String url, ImageView iv, String path);


		/**
		 * 이미지 로드시 모든 listener 가 호출 끝난 후 호출
		 * @param url
		 * @param iv
		 * @param path
		 */
		public void onPostImageLoad(String url, ImageView iv, String path);


	}

	private ImageProviderEx() {
		context = ArtistApplication.getInstance();
	}

	public static ImageProviderEx getInstance() {
		return SingletonHolder.INSTANCE;
	}

	static class SingletonHolder {
		static ImageProviderEx INSTANCE = new ImageProviderEx();
	}




	/**
	 * Maps a TYPE to a directory and size limit. An EXTERNAL request with no external storage is
	 * answered by a recursive call for INTERNAL, so it uses the internal directory and its limit.
	 */
	private ImageDownloader prepareRepository(TYPE type) {

		String cacheDir = null;
		long cacheLimitSize = 0;


		switch(type) {


			case EXTERNAL:
				if ( ! Utility.IsExternalAvailable()) {
					return prepareRepository(TYPE.INTERNAL);
				}

				if (externalDir == null) {
					externalDir = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "Android"
						+ File.separator + "data" + File.separator
						+ "jp.quatenex.android.artist.ygfamily" + File.separator
						+ ".cache" + File.separator + "proxy";
				}
				cacheDir = externalDir;
				cacheLimitSize = CACHE_LIMIT_SIZE;
				break;

			case EXTERNAL_MIG:
				if ( ! Utility.IsExternalAvailable()) {
					return prepareRepository(TYPE.INTERNAL_MIG);
				}
				if (externalDirMig == null) {
					externalDirMig = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "Android"
						+ File.separator + "data" + File.separator
						+ "jp.quatenex.android.artist.ygfamily" + File.separator
						+ ".cache" + File.separator + "mig";
				}
				cacheDir = externalDirMig;
				cacheLimitSize = CACHE_LIMIT_SIZE_MIG;
				break;

			case INTERNAL:
				if (internalDir == null) {
					// The plain INTERNAL cache uses the app cache directory itself, and
					// INTERNAL_MIG uses a "mig" subfolder inside it.
					internalDir = context.getCacheDir().toString();
				}
				cacheDir = internalDir;
				cacheLimitSize = CACHE_LIMIT_SIZE;
				break;

			case INTERNAL_MIG:
				if (internalDirMig == null) {
					internalDirMig = context.getCacheDir().toString().concat(File.separator).concat("mig");
				}
				cacheDir = internalDirMig;
				cacheLimitSize = CACHE_LIMIT_SIZE_MIG;
				break;
		}


		return prepareRepository(cacheDir, cacheLimitSize);
	}

	/**
	 * Get-or-create: a limit is only applied when the directory's downloader is first created, so
	 * a later call with another limit for the same path gets the existing downloader unchanged.
	 */
	private ImageDownloader prepareRepository(String cacheDir, long cacheLimitSize) {
		ImageDownloader downloader = repositories.get(cacheDir);

		if (downloader == null) {
			downloader = new ImageDownloader(context, cacheDir, cacheLimitSize);
			repositories.put(cacheDir, downloader);
		}

		return downloader;
	}


	/**
	 * Creates the downloader without a size-limit argument, so any limit comes from
	 * ImageDownloader itself.
	 */
	private ImageDownloader prepareRepository(String cacheDir) {
		ImageDownloader downloader = repositories.get(cacheDir);

		if (downloader == null) {
			downloader = new ImageDownloader(context, cacheDir);
			repositories.put(cacheDir, downloader);
		}

		return downloader;
	}



	/**
	 * Uses the EXTERNAL repository, or the INTERNAL one when external storage is unavailable.
	 */
	public String getDownloadedPath(String url) {
		ImageDownloader idl = prepareRepository(TYPE.EXTERNAL);
		return (idl == null) ? null : idl.getDownloadedPath(url);
	}

	public String getDownloadedPath(TYPE type, String url) {
		ImageDownloader idl = prepareRepository(type);
		return (idl == null) ? null : idl.getDownloadedPath(url);
	}


	public String getDownloadedPath(String cacheDir, String url) {
		ImageDownloader idl = prepareRepository(cacheDir);
		return (idl == null) ? null : idl.getDownloadedPath(url);
	}


	/**
	 * url 로 image 를 가져온다.
	 * @param url
	 * @param iv
	 * @param listener
	 */
	public void getImage(String url, ImageView iv, OnImageLoadListener listener) {
		queryImage(prepareRepository(TYPE.EXTERNAL), true, url, iv, listener);
	}



	/**
	 * url 로 image 를 가져온다.
	 * @param url
	 * @param listener
	 */
	public void getImage(String url, OnImageLoadListener listener) {
		queryImage(prepareRepository(TYPE.EXTERNAL), true, url, null, listener);
	}




	/**
	 * url 로 image 를 낮은 우선순위로 가져온다.
	 * @param url
	 * @param listener
	 */
	public void getImagePreload(String url, OnImageLoadListener listener) {
		// Passing false makes queryImage queue this request at MINOR priority instead of NORMAL.
		queryImage(prepareRepository(TYPE.EXTERNAL), false, url, null, listener);
	}


	/**
	 * `getImage` 메서드와 동일한데 image cache folder 의 종류를 지정할수 있다.
	 * @param type
	 * @param url
	 * @param iv
	 * @param listener
	 */
	public void getImagePreload(TYPE type, String url, ImageView iv, OnImageLoadListener listener) {
		// Despite the name, this passes true and is queued at NORMAL priority, the same as
		// getImage(TYPE, ...).
		queryImage(prepareRepository(type), true, url, iv, listener);
	}


	/**
	 * `getImage` 메서드와 동일한데 image cache folder 의 종류를 지정할수 있다.
	 * @param type
	 * @param url
	 * @param iv
	 * @param listener
	 */
	public void getImage(TYPE type, String url, ImageView iv, OnImageLoadListener listener) {
		queryImage(prepareRepository(type), true, url, iv, listener);
	}

	/**
	 * `getImage` 메서드와 동일한데 image cache folder 를 직접 지정할수 있다.
	 * @param cacheDir
	 * @param url
	 * @param iv
	 * @param listener
	 */
	public void getImage(String cacheDir, String url, ImageView iv, OnImageLoadListener listener) {
		queryImage(prepareRepository(cacheDir), true, url, iv, listener);
	}



	/**
	 * Every request goes through here: it allocates a sequence, stamps it on the view and wraps
	 * view and listener in a RequestOnDownloadListener before queueing.
	 */
	private void queryImage(ImageDownloader idl, boolean runtask, String url, ImageView iv, OnImageLoadListener listener) {

		Long sequence = uniqueSequenceGen.incrementAndGet();

		if (iv != null) {
			// Overwrites any earlier sequence on this view, so only the latest request for a view
			// counts as current.
			iv.setTag(R.string.image_sequence, sequence);
		}

		ExceptionHandler.printLog(TAG, String.format("queryImage sequence : %d, url : %s", sequence, url));

		RequestOnDownloadListener request = new RequestOnDownloadListener(sequence, iv, listener);

		if (true == runtask) {
			idl.loadimage(ImageDownloader.PRIORITY.NORMAL, url, request);
		}
		else {
			idl.loadimage(ImageDownloader.PRIORITY.MINOR, url, request);
		}
	}






	/**
	 * Carries one request's sequence, view and listener, and decides on completion whether the
	 * result is still wanted.
	 */
	private class RequestOnDownloadListener implements ImageDownloader.OnDownloadListener {

		private final Long uniqueSequence;
		private final ImageView iv;
		/**
		 * Stays true unless onDownloaded finds a newer sequence on the view; onPostDownload reads
		 * this flag and does not check the tag again.
		 */
		private boolean sendCallback = true;
		private final OnImageLoadListener listener;


		public RequestOnDownloadListener(Long uniqueSequence, ImageView iv, OnImageLoadListener listener) {
			this.uniqueSequence = uniqueSequence;
			this.iv = iv;
			this.listener = listener;
		}


		@Override
		public void onDownloaded(boolean success, String url, String path) {

			if (iv != null) {
				Long curSequence = (Long)iv.getTag(R.string.image_sequence);

				// Example: requests 5 and 6 go to the same view and 5 finishes last; the tag reads
				// 6, so 5's bitmap and callbacks are dropped. A missing tag does not block the
				// callback.
				if (curSequence != null && ! curSequence.equals(uniqueSequence)) {
					sendCallback = false;
				}
			}


			if (true == sendCallback) {

				if (listener == null) {
					if (iv != null && true == success) {
						bc.setImageBitmap(iv, path);
					}
				}
				else {
					// A false return skips both setting the bitmap and onImageLoaded, which leaves
					// the view to the listener.
					if (true == listener.onPreImageLoad(url, iv, path)) {
						boolean result = success;
						if (iv != null && true == result) {
							// A successful download can still report false here if the
							// BitmapCollector fails to set the bitmap.
							result = bc.setImageBitmap(iv, path);
						}

						listener.onImageLoaded(result, url, iv, path);
					}
				}
			}
		}


		@Override
		public void onPostDownload(String url, String path) {

			// Skipped for requests that onDownloaded marked stale, so onPostImageLoad follows only
			// a delivered result.
			if (true == sendCallback) {

				if (listener != null) {
					listener.onPostImageLoad(url, iv, path);
				}

			}

		}


	}


	/**
	 * Returns whatever ImageDownloader.squeeze reports for the EXTERNAL repository, or the
	 * INTERNAL one when external storage is unavailable.
	 */
	public long squeezeCacheSpace(long size) {
		return squeezeRepository(prepareRepository(TYPE.EXTERNAL), size);
	}

	public long squeezeCacheSpace(TYPE type, long size) {
		return squeezeRepository(prepareRepository(type), size);
	}


	private long squeezeRepository(ImageDownloader idl, long size) {
		return idl.squeeze(size);
	}


	/**
	 * iv 가 참조하는 비트맵을 해제하여 system 의 자동 recycling 에 의존하지 않고 메모리 공간을 확보한다.
	 *
	 */
	public void explicitRecycle(ImageView iv) {
		if (iv != null) {
			bc.cleanUp(iv);
		}
	}


	/**
	 * {@link #explicitRecycle} 의 group 형
	 *
	 */
	public void explicitRecycleAll(ViewGroup vg) {

		if (vg != null) {
			// Walks the tree depth first, cleaning every ImageView at any depth; views of other
			// types are ignored.
			for (int i=0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (child instanceof ViewGroup) {
					explicitRecycleAll((ViewGroup)child);
				}
				else if (child instanceof ImageView){
					bc.cleanUp((ImageView)child);
				}
			}
		}
	}



}
