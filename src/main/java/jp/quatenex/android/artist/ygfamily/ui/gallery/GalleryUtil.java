/*
 * Static helpers for the photo gallery. addMoreImage requests the next page of a board's posts, in
 * pages of 20, through the app's network thread pool. Before the request it calls preMore on the
 * MoreImageListener. On success the handler passes the next cursor to setCursor and then the items
 * to addItem, and its postHandleMessage hook calls postMore. The URL helpers build the main and
 * preload image addresses for a ThumbnailMedia, choosing proxy or mig URLs by media type.
 */
package jp.quatenex.android.artist.ygfamily.ui.gallery;

import android.content.Context;
import android.os.Message;

import java.util.List;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoItems;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoPosts;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoPostsResult;

public class GalleryUtil {
	/**
	 * Appended as text to the mig URL when the original image is not requested.
	 */
	private static final int MIG_IMAGE_QUALITY = 90;
	
	public static void addMoreImage(Context context, final String curBoardId, final String curCursor, final MoreImageListener mil) {
		// A cursor of "0" is treated as the end of the list: the method returns before any
		// listener call or network request.
		if ( "0".equals(curCursor) ) {
			return;
		}
		
		NetworkHandler handler = new NetworkHandler(context) {
			MoreImageListener moreImageListener = mil;

			@Override
			public void postHandleMessage() {
				if ( moreImageListener != null) {
					moreImageListener.postMore();
				}
			}

			@Override
			public void handleMessageForSuccess(Message msg) {
				PhotoPosts posts = (PhotoPosts)msg.obj;
				// The cursor is stored before the items are delivered, so an addItem receiver
				// already sees the next cursor.
				List<PhotoItems> itemList = getItemListAndSetCursor(posts);
				
				if ( moreImageListener != null) {
					moreImageListener.addItem(itemList);
				}
			}
			
			private List<PhotoItems> getItemListAndSetCursor(PhotoPosts posts) {
				List<PhotoItems> itemList = null;
				
				if ( posts != null ) {
					PhotoPostsResult result = posts.getResult();
					if ( result != null ) {
						itemList = result.getItems();
						
						if ( moreImageListener != null) {
							// The next cursor is stored even when the result carries no items.
							moreImageListener.setCursor(result.getNextCursor());
						}
					}
				}
				return itemList;
			}
		};
		
		if ( mil != null ) {
			// Called before the task is submitted, so the progress state is shown before any
			// response can arrive.
			mil.preMore();
		}
		
		Class<PhotoPosts> c = PhotoPosts.class;
		// For board "b1" and cursor "c9", this gives "<domain>/b1/posts?cursor=c9&fetchSize=20".
		String url = String.format(Locale.ENGLISH, "%s/%s/posts?cursor=%s&fetchSize=%d",
				ArtistApplication.getInstance().getAPI("domain"), curBoardId, curCursor, 20);
		
		NetworkThread jat = new NetworkThread(handler, c, url);
		jat.setBoardId(curBoardId);
		jat.setCacheOption(2);
		NetworkThreadPoolExecutor.runTask(jat);
	}

	public static String getMainImageUrl(ThumbnailMedia image, final boolean useOrigin) {
		String mainImageUrl;
		if ( image.isObsMedia() ) {
			int longSide = ArtistApplication.getInstance().getWidth();
			int shortSide = ArtistApplication.getInstance().getHeight(true);
			// Requests a proxy image sized to the larger screen dimension; a width of 1080 and a
			// height of 1920 give "r.1920x0".
			mainImageUrl = image.getThumbnailProxyUrl( "r." + ((longSide > shortSide) ? longSide : shortSide) + "x0" );
		} else {
			mainImageUrl = image.getMigUrl();
			// The quality value is appended only when the mig URL exists and useOrigin is false.
			mainImageUrl = ( ( null != mainImageUrl ) && ( false == useOrigin ) ) ? (mainImageUrl + MIG_IMAGE_QUALITY) : (mainImageUrl);
		}
		return mainImageUrl;
	}

	public static String getPreloadImageUrl(ThumbnailMedia image) {
		String proxyUrl = image.getThumbnailProxyUrl();
		// Returns null when the media has no proxy URL; otherwise it adds the photo-preload suffix
		// for this media type.
		if ( proxyUrl != null ) {
			proxyUrl += ImageProxyUtil.getProxySuffix(ImageProxyUtil.TYPE.PHOTO_PRELOAD_THUMBNAIL, image.isObsMedia());
		}
		
		return proxyUrl;
	}
	
	/**
	 * Contract used by addMoreImage to report progress, the next cursor and the fetched items.
	 */
	public interface MoreImageListener {
		void preMore();
		void postMore();
		void setCursor(String cursor);
		void addItem(List<?> items);
	}
}
