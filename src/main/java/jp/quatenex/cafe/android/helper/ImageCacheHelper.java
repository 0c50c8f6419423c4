/*
 * Manages bitmaps shown through reference-counted SafeBitmap objects, and the app's image caches.
 * A SafeBitmap set on an ImageView is stored in the view's safe_bitmap_tag, and setting a new one
 * or releasing the view releases the old count, so the tag and the count stay paired. The cache
 * methods act on three sets of downloader, memory cacher and file cacher beans: the default-typed
 * bean plus two named ones.
 */
package jp.quatenex.cafe.android.helper;

import android.os.Handler;
import android.widget.ImageView;

import java.util.HashSet;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.common.android.image.BackgroundImageDownloader;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.ImageFileCacherImpl;
import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.common.android.image.MemoryCacheHandler;
import jp.quatenex.common.android.image.SafeBitmap;

public abstract class ImageCacheHelper {

	/**
	 * Delay in milliseconds used by releaseBitmapWithDelay.
	 */
	static final int RELEASE_DELAY = 100;

	static BeanContainer container = BeanContainerImpl.instance();

	public static void releaseBitmapWithDelay(Runnable r) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, usually the main thread.
		new Handler().postDelayed(r, RELEASE_DELAY);
	}

	public static void releaseBitmapInHashSet(HashSet<ImageView> imageViewSet) {
		if (ImageLogger.canDebug()) {
		    ImageLogger.debug(String.format("releaseBitmapInHashSet size : %d", imageViewSet.size()));
		}
		for (ImageView iv : imageViewSet) {
			releaseBitmapInImageView(iv);
		}
	}

	public static void releaseBitmapInArray(ImageView[] ivArray) {
		for (ImageView iv : ivArray) {
			releaseBitmapInImageView(iv);
		}
	}

	public static void setSafeBtimapInImageView(SafeBitmap safeBitmap, ImageView iv) {
		// The view's previous SafeBitmap is released first; then the new one's count is raised
		// before the view shows it.
		releaseBitmapInImageView(iv);
		safeBitmap.increase();
		iv.setImageBitmap(safeBitmap.getBitmap());
		iv.setTag(R.id.safe_bitmap_tag, safeBitmap);
	}

	public static void releaseBitmapInImageView(ImageView iv) {
		if (releaseExistingSafeBitmapInImageView(iv)) {
			// The drawable is cleared only when a SafeBitmap was attached, so a view holding some
			// other image keeps it.
			iv.setImageDrawable(null);
		}
	}

	public static boolean releaseExistingSafeBitmapInImageView(ImageView iv) {
		if (iv != null) {
			SafeBitmap safeBitmap = (SafeBitmap)iv.getTag(R.id.safe_bitmap_tag);
			if (safeBitmap != null) {
				safeBitmap.release();
				iv.setTag(R.id.safe_bitmap_tag, null);
				return true;
			}
		}

		return false;
	}

	public static void handleOutOfMemory() {
		// Passes null to each of the three memory cachers.
		container.getBean(MemoryCacheHandler.class).handleOutOfMemory(null);
	    container.getBean("bigImageMemoryCacher", MemoryCacheHandler.class).handleOutOfMemory(null);
	    container.getBean("ImageMemoryCacher", MemoryCacheHandler.class).handleOutOfMemory(null);
	}

	public static void clearMemoryCache(boolean forceToRelease) {
	    // For each set, pending download tasks are cleared before its memory cache.
	    container.getBean(ImageDownloader.class).clearTasks();
	    container.getBean(MemoryCacheHandler.class).clearCache(forceToRelease);
	    
	    container.getBean("bigImageDownloader", ImageDownloader.class).clearTasks();
	    container.getBean("bigImageMemoryCacher", MemoryCacheHandler.class).clearCache(forceToRelease);
	    
        container.getBean("ImageDownLorder", ImageDownloader.class).clearTasks();
        container.getBean("ImageMemoryCacher", MemoryCacheHandler.class).clearCache(forceToRelease);
	}

	public static void clearFileCahce() {
		container.getBean(ImageFileCacherImpl.class).clearCache();
        container.getBean("bigImageFileCacher", ImageFileCacherImpl.class).clearCache();
        container.getBean("ImageFileCacher", ImageFileCacherImpl.class).clearCache();
	}

	public static void clearBackgroundImageDownload() {
		// Uses a fresh lookup rather than the static container field; both come from
		// BeanContainerImpl.instance().
		BeanContainer container = BeanContainerImpl.instance();
        container.getBean(BackgroundImageDownloader.class).clearReservation();
	}

}
