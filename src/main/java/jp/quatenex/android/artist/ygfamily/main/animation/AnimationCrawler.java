/*
 * Keeps a persisted list of image URLs for the main-screen rolling animation, fetches that list
 * from a board's posts, and reports the local image files once they are all downloaded. One lazily
 * created instance holds a RollingImage (URLs plus the time stamp the caller passed to
 * startCrawl), which it reads from a file in app storage at construction and writes back after
 * each crawl that finds images. startCrawl queues a network request whose parsed MixPosts reaches
 * CrawlerHandler. The handler rebuilds the URL list and starts a preload for each image.
 * getRollingImageFiles is polled later and returns paths only when every listed URL has a file on
 * disk.
 */
package jp.quatenex.android.artist.ygfamily.main.animation;

import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.Utility;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.model.mix.MixPosts;

public final class AnimationCrawler {
	private static final String TAG = AnimationCrawler.class.getSimpleName();
	
	/**
	 * The holder class is initialized on the first getInstance call, so the constructor and its
	 * file read run once, lazily, under the JVM's class-initialization lock.
	 */
	private static final class AnimationCrawlerHolder {
		private static final AnimationCrawler instance = new AnimationCrawler() ;
	}
	
	public static AnimationCrawler getInstance() {
		return AnimationCrawlerHolder.instance ;
	}
	
	/**
	 * The file name is passed through StringUtility.appendLocale before it is joined to the
	 * storage path, so the saved object's location depends on what that helper appends.
	 */
	private final String rollingImageObjectPath = Utility.getSafetyStoragePath(ArtistApplication.getInstance(), true)
	+ StringUtility.appendLocale("rollingImageObject");
	
	private final RollingImage rollingImage;
	
	private AnimationCrawler() {
		ExceptionHandler.printLog(TAG, "AnimationCrawler() - rollingImageObjectPath: " + rollingImageObjectPath);
		
		Object loadedObject = Utility.loadObject(rollingImageObjectPath);
		// instanceof already rejects null. It also rejects a file that deserializes to some other
		// type, which then falls through to a fresh empty RollingImage.
		if (loadedObject != null && loadedObject instanceof RollingImage) {
			ExceptionHandler.printLog(TAG, "AnimationCrawler() - loaded [" + loadedObject + "]");
			
			rollingImage = (RollingImage) loadedObject;
		} else {
			ExceptionHandler.printLog(TAG, "AnimationCrawler() - new instance");
			
			rollingImage = new RollingImage();
			
			final String PREFERENCE_KEY_URLS = "mainImageRollingFiles";
			
			ArtistApplication artistApplication = ArtistApplication.getInstance() ;
			
			// On first run without a saved object, a non-empty value under the old preference key
			// is blanked to an empty string; an already empty value is left alone.
			String legacyData = artistApplication.getDataFromPreferences(PREFERENCE_KEY_URLS);
			if (legacyData != null && legacyData.length() > 0) {
				
				artistApplication.setDataToPreferences(PREFERENCE_KEY_URLS, "");	// remove legacy
			}
		}
	}
	
	public long getLastModifiedTime() {
		return rollingImage.getLastModifiedTime();
	}
	
	/**
	 * Builds domain/board/posts?fetchSize=20 from the "domain" and "mainAnimation" API settings.
	 * The network thread delivers the parsed MixPosts to the handler created below.
	 */
	public void startCrawl(final String boardId, long lastModified) {
		ExceptionHandler.printLog(TAG, "startCrawl()");
		
		ArtistApplication artistApplication = ArtistApplication.getInstance() ;
		
		final String rollingBoardId = artistApplication.getAPI("mainAnimation") ;
		
		final String url = String.format(Locale.ENGLISH, "%s/%s/posts?fetchSize=%d",
				artistApplication.getAPI("domain"),
				rollingBoardId,
				20);
		
		// lastModified rides along in the handler and is stored only if the response yields at
		// least one image.
		NetworkHandler networkHandler = new CrawlerHandler(lastModified);
		NetworkThread networkThread = new NetworkThread(networkHandler, MixPosts.class, url);
		networkThread.setCacheOption(0);
		NetworkThreadPoolExecutor.runTask(networkThread);	
	}

	private final class CrawlerHandler extends NetworkHandler {
		private final long lastModified;

		public CrawlerHandler(long lastModified) {
			super(ArtistApplication.getInstance()) ;
			
			this.lastModified = lastModified;
		}
		
		@Override
	    public void handleMessageForSuccess(Message msg) {
			boolean getImage = false;
			
			MixPosts postList = (MixPosts) msg.obj;
			
			// The in-memory list is emptied before it is rebuilt. If no post has an image, nothing
			// is saved, so memory holds an empty list while the file keeps the previous one.
			if (!rollingImage.getImageList().isEmpty()) {
				rollingImage.getImageList().clear();
			}
			
			// getImage is never reset, so the loop stops after the first post that contains any
			// "I" media. Only that post's images are used, and later posts are ignored.
			for (MixItems mixItems : postList.getResult().getItems()) {
				for (ThumbnailMedia thumbnailMedia : mixItems.getMedias()) {
					String type = thumbnailMedia.getType();
					
					if ( "I".equals(type) ) {
						if (!getImage) {
							getImage = true;
						}
						
						String mig = null;
						
						// OBS media uses proxy URLs
						if (thumbnailMedia.isObsMedia()) {
							// The proxy size string uses the screen width; with a width of 1080 it
							// becomes "r.1080x0".
							int width = ArtistApplication.getInstance().getWidth() ;
							
							String size = "r." + width + "x0";
							mig = thumbnailMedia.getThumbnailProxyUrl(size);
						} else {
							mig = thumbnailMedia.getMigUrl();
						}
						
						rollingImage.addImage(mig) ;
						
						requestDownload(mig) ;
					}
				}
				
				// Saving happens at most once per response, after the whole media list of the
				// first image-bearing post has been added.
				if (getImage) {
					rollingImage.setLastModifiedTime(lastModified);
					
					Utility.saveObject(rollingImageObjectPath, rollingImage);
					
					break;
				}
			}
		}

		@Override
		public void postHandleMessage() {
		}
		
	}
	
	/**
	 * Returns null while any URL lacks a downloaded file, and requests those downloads again on
	 * each call. For example, with 3 URLs of which 2 are on disk, the third is requested and null
	 * is returned. An empty URL list yields an empty array, not null.
	 */
	public String[] getRollingImageFiles() {
		final List<String> filePathList = new ArrayList<String>();
		
		boolean isAllDownloaded = true;
		
		List<String> urlList = rollingImage.getImageList() ;
		
		for (String url : urlList) {
			String htmlFileName = ImageProviderEx.getInstance().getDownloadedPath(url);
			if (htmlFileName == null) {
				requestDownload(url);
				isAllDownloaded = false;
			} else {
				File fileImage = new File(htmlFileName);
				if (fileImage.exists()) {
					filePathList.add(htmlFileName);
				} else {
					requestDownload(url);
					isAllDownloaded = false;
				}
			}
		}
		
		if (!isAllDownloaded) {
			return null;
		}
		
		return filePathList.toArray(new String[0]);
	}
	
	/**
	 * Passes null as the second argument; the outcome is picked up later through getDownloadedPath
	 * in getRollingImageFiles.
	 */
	private void requestDownload(String url) {
		ImageProviderEx.getInstance().getImagePreload(url, null);
	}
}
