/*
 * Builds three image pipelines (default, profile and big images), each made of an
 * ImageDownloaderImpl, a disk cacher and a memory cacher, and registers every part in the shared
 * bean container. All three downloaders share one background downloader and one out-of-memory
 * listener. populateImageDownloader fixes the order of work: it sizes the caches first, then
 * builds the pipelines, then reads the three disk cachers back from the container by key, hands
 * them to the background downloader and starts it. The other populate methods are private and run
 * only through it.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.android.util.MemorySaveUtils;
import jp.quatenex.common.android.image.BackgroundImageDownloader;
import jp.quatenex.common.android.image.BackgroundImageDownloaderEx;
import jp.quatenex.common.android.image.BackgroundImageDownloaderWithMultiQueue;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.ImageDownloaderImpl;
import jp.quatenex.common.android.image.ImageFileCacherImpl;
import jp.quatenex.common.android.image.ImageMemoryCacherImpl;
import jp.quatenex.common.android.image.MemoryCacheHandler;
import jp.quatenex.common.android.image.OnOutOfMemoryListener;

public class ImageDownloaderInitializer {

    static final int DEFAULT_IMAGE_DISK_CACHE_SIZE = 200;

    static final int BIG_IMAGE_MIN_HARD_CACHE_CAPACITY = 1;

    static final int BIG_IMAGE_DISK_CACHE_SIZE = 50;

	static final int PROFILE_IMAGE_MAX_THREAD_COUNT = 1;
	
	/**
	 * The four public static sizes are overwritten by determinImageCacheSize before any pipeline
	 * reads them, so these starting values never reach a cacher built through
	 * populateImageDownloader.
	 */
	public static int BIG_IMAGE_HARD_CACHE_CAPACITY = 1;
	
	public static int BIG_IMAGE_MAX_THREAD_COUNT = 1;
	
	public static int DEFAULT_IMAGE_HARD_CACHE_CAPACITY = 7;
	
	public static int DEFAULT_IMAGE_MAX_THREAD_COUNT = 7;
	
	static final int PROFILE_IMAGE_HARD_CACHE_CAPACITY = 1;
	
	static final int PROFILE_IMAGE_DISK_CACHE_SIZE = 2;

	BeanContainer container = BeanContainerImpl.instance();

	/**
	 * One instance is shared by every downloader built here, and it is registered under two
	 * interfaces at the end of populateImageDownloader.
	 */
	BackgroundImageDownloaderWithMultiQueue backgroundImageDownloader = new BackgroundImageDownloaderWithMultiQueue(3);

	OnOutOfMemoryListener onOutOfMemoryListener = new OnOutOfMemoryListenerImpl();
	
	public void populateImageDownloader(Context context) {
		// Must run before the populate methods, because they read the static capacities and thread
		// counts at construction time.
		determinImageCacheSize();
	    populateDefaultImageDownloader();
        populateProfileImageDownloader();
        populateBigImageDownloader(context);

        // Order is default, profile, big, and each key must match the one its populate method
        // registered under; default is looked up by class because it was registered by class.
        ImageFileCacherImpl[] fileCacherArray = new ImageFileCacherImpl[] {
                container.getBean(ImageFileCacherImpl.class),
                container.getBean("ImageFileCacher", ImageFileCacherImpl.class),
                container.getBean("bigImageFileCacher", ImageFileCacherImpl.class) };
        backgroundImageDownloader.setImageFileCacherArray(fileCacherArray);
        // Started only after the cacher array is set, so it has the cachers from its first run.
        backgroundImageDownloader.start();

        // The same object is registered under both interfaces, so lookups by either type return
        // one shared downloader.
        container.registerBean(BackgroundImageDownloader.class, backgroundImageDownloader);
        container.registerBean(BackgroundImageDownloaderEx.class, backgroundImageDownloader);
	}

	/**
	 * Example: on a device needing memory saving, default images get a memory cache of 30 and 3
	 * threads and big images 1 and 1; otherwise 60 and 7, and 3 and 3. Profile sizes are fixed and
	 * not touched here. Pipelines built earlier keep the values they already read.
	 */
	public void determinImageCacheSize() {
		if(MemorySaveUtils.isNeedMemorySave()) {
			BIG_IMAGE_HARD_CACHE_CAPACITY = 1;
			BIG_IMAGE_MAX_THREAD_COUNT = 1;
			
			DEFAULT_IMAGE_HARD_CACHE_CAPACITY = 30;
			DEFAULT_IMAGE_MAX_THREAD_COUNT = 3;
		} else {
			BIG_IMAGE_HARD_CACHE_CAPACITY = 3;
			BIG_IMAGE_MAX_THREAD_COUNT = 3;
			
			DEFAULT_IMAGE_HARD_CACHE_CAPACITY = 60;
			DEFAULT_IMAGE_MAX_THREAD_COUNT = 7;
		}
	}

    /**
     * Registered by type, so this is the pipeline callers get when they ask the container for
     * ImageDownloader, ImageFileCacherImpl or MemoryCacheHandler.
     */
    private void populateDefaultImageDownloader() {

        ImageDownloaderImpl imageDownloader = new ImageDownloaderImpl();
        ImageFileCacherImpl imageFileCacher = new ImageFileCacherImpl();
        imageFileCacher.setCacheDirIntelligently("default");
        imageFileCacher.setMaxCacheSize(DEFAULT_IMAGE_DISK_CACHE_SIZE);

        ImageMemoryCacherImpl imageMemoryCacher = new ImageMemoryCacherImpl(DEFAULT_IMAGE_HARD_CACHE_CAPACITY);
        imageMemoryCacher.setOnOutOfMemoryListener(onOutOfMemoryListener);
        // Links the disk cacher to the memory cacher as its out-of-memory handler; each pipeline
        // repeats this link for its own pair.
        imageFileCacher.setOutOfMemoryHandler(imageMemoryCacher);

        imageDownloader.setImageMemoryCacher(imageMemoryCacher);
        imageDownloader.setMaxThreadCount(DEFAULT_IMAGE_MAX_THREAD_COUNT);
        imageDownloader.setImageFileCacher(imageFileCacher);
        
        ImageDownloaderListenerImpl imageDownloaderListener = new ImageDownloaderListenerImpl();
        imageDownloader.setOnLoadListener(imageDownloaderListener);
        imageDownloader.setBackgroundImageDownloader(backgroundImageDownloader);
        // The listener is registered too, so its current context can later be set through the
        // container.
        container.registerBean(ImageDownloader.class, imageDownloader);
        container.registerBean(ImageFileCacherImpl.class, imageFileCacher);
        container.registerBean(MemoryCacheHandler.class, imageMemoryCacher);
        container.registerBean(ImageDownloaderListenerImpl.class, imageDownloaderListener);
    }

    /**
     * Same wiring as the default pipeline, but with a single memory slot, one thread and a disk
     * size of 2, registered under string keys so it does not replace the default by-type beans.
     */
    private void populateProfileImageDownloader() {
        ImageDownloaderImpl imageDownloader = new ImageDownloaderImpl();

        ImageFileCacherImpl imageFileCacher = new ImageFileCacherImpl();
        imageFileCacher.setCacheDirIntelligently("profile");
        imageFileCacher.setMaxCacheSize(PROFILE_IMAGE_DISK_CACHE_SIZE);

        ImageMemoryCacherImpl imageMemoryCacher = new ImageMemoryCacherImpl(PROFILE_IMAGE_HARD_CACHE_CAPACITY);
        imageMemoryCacher.setOnOutOfMemoryListener(onOutOfMemoryListener);
        imageFileCacher.setOutOfMemoryHandler(imageMemoryCacher);

        imageDownloader.setImageMemoryCacher(imageMemoryCacher);
        imageDownloader.setMaxThreadCount(PROFILE_IMAGE_MAX_THREAD_COUNT);
        imageDownloader.setImageFileCacher(imageFileCacher);

        ImageDownloaderListenerImpl imageDownloaderListener = new ImageDownloaderListenerImpl();
        imageDownloader.setOnLoadListener(imageDownloaderListener);
        imageDownloader.setBackgroundImageDownloader(backgroundImageDownloader);

        // The key is spelled as it stands, and lookups must use the same spelling.
        container.registerBean("ImageDownLorder", imageDownloader);
        container.registerBean("ImageFileCacher", imageFileCacher);
        container.registerBean("ImageMemoryCacher", imageMemoryCacher);
        container.registerBean("ImageDownloaderListener", imageDownloaderListener);
    }

    private void populateBigImageDownloader(Context context) {
        ImageFileCacherImpl imageFileCacher = new ImageFileCacherImpl();
        imageFileCacher.setCacheDirIntelligently("big");
        imageFileCacher.setMaxCacheSize(BIG_IMAGE_DISK_CACHE_SIZE);

        // ダウンロードする画像(bitmap)のオプションを設定
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inPurgeable = true;

        // The same Options object goes to both the file cacher and the downloader, so a change to
        // it affects both.
        imageFileCacher.setBitmapOptions(options);

        ImageDownloaderImpl imageDownloader = new ImageDownloaderImpl();
        imageDownloader.setMaxThreadCount(BIG_IMAGE_MAX_THREAD_COUNT);
        imageDownloader.setImageFileCacher(imageFileCacher);

        // Unlike the other pipelines, this memory cacher also gets a minimum capacity of 1.
        ImageMemoryCacherImpl imageMemoryCacher = new ImageMemoryCacherImpl(BIG_IMAGE_HARD_CACHE_CAPACITY, BIG_IMAGE_MIN_HARD_CACHE_CAPACITY);
        imageMemoryCacher.setOnOutOfMemoryListener(onOutOfMemoryListener);
        imageDownloader.setImageMemoryCacher(imageMemoryCacher);
        imageFileCacher.setOutOfMemoryHandler(imageMemoryCacher);

        // Resource id 0 makes a failed load show a transparent drawable. The passed context means
        // successful loads for ImageViews of any other context are released instead of shown.
        ImageDownloaderListenerImpl imageDownloaderListener = new ImageDownloaderListenerImpl(0, context);
        imageDownloader.setOnLoadListener(imageDownloaderListener);
        imageDownloader.setBackgroundImageDownloader(backgroundImageDownloader);
        imageDownloader.setBitmapOptions(options);

        container.registerBean("bigImageDownloader", imageDownloader);
        container.registerBean("bigImageFileCacher", imageFileCacher);
        container.registerBean("bigImageMemoryCacher", imageMemoryCacher);
        container.registerBean("bigImageDownloaderListener", imageDownloaderListener);
    }
}
