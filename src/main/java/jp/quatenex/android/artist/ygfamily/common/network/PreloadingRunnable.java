/*
 * Preloads thumbnail images for the current page of posts and for the next page. run() cancels
 * other pending preloads and posts message 0 to its handler, which requests the current page's
 * thumbnails. If the result has a usable next cursor, run() then fetches that page through a
 * NetworkThread on the shared pool. The same handler gets that fetch's reply and preloads its
 * thumbnails with the same image type.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import android.os.Handler;
import android.os.Message;

import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;

public class PreloadingRunnable implements Runnable {
	private static String TAG = PreloadingRunnable.class.getSimpleName();

	private String boardId;
	private Posts posts;
	private ImageProxyUtil.TYPE type;
	public PreloadingRunnable(String boardId, Posts posts, ImageProxyUtil.TYPE type) {
		this.boardId = boardId;
		this.posts = posts;
		this.type = type;
	}
	
	@Override
	public void run() {
		if(posts == null)
			return;
		Result result = posts.getResult();
		if(result == null)
			return;
		
		//clear preloading except current
		NetworkThreadPoolExecutor.clearPreloading();
		handler.sendEmptyMessage(0);
		
		String requestCursor = result.getNextCursor();
		// A null, empty or "0" cursor means there is no next page, so only the current page is
		// preloaded.
		if(requestCursor != null && !"".equals(requestCursor) && !"0".equals(requestCursor)) {
			// With boardId "b1" and cursor "c9" this gives
			// <domain>/b1/posts?cursor=c9&fetchSize=20.
			String url = String.format(Locale.ENGLISH, "%s/%s/posts?cursor=%s&fetchSize=%d", 
					ArtistApplication.getInstance().getAPI("domain"), boardId, requestCursor, 20);
			NetworkThread networkThread = new NetworkThread(handler, posts.getClass(), url);
			networkThread.setBoardId(boardId);
			networkThread.setCacheOption(2);
			NetworkThreadPoolExecutor.runTask(networkThread);
		}
	}
	
	/**
	 * Built along with the runnable, so it is tied to the constructing thread's looper. Message 0
	 * means the current page; any other message is taken as the fetch reply, and only a Posts in
	 * obj is used.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg == null)
				return;
			if(msg.what == 0) {
				getThumbnailImage(type, posts);
				return;
			}
			if(msg.obj == null)
				return;
			ExceptionHandler.printLog(TAG, msg.obj.toString());
			if(msg.obj instanceof Posts) {
				Posts entity = (Posts) msg.obj;
				getThumbnailImage(type, entity);
			}
		}
	};
	
	private void getThumbnailImage(ImageProxyUtil.TYPE type, Posts entity) {
		Result result = entity.getResult();
		if(result == null || result.getItems() == null)
			return;
		for(Object obj : result.getItems()) {
			if(obj == null || !(obj instanceof Items))
				continue;
			Items item = (Items) obj;
			ThumbnailMedia informationObj =  item.getThumbnailMedia();
			if(informationObj == null)
				continue;
			String thumbnailUrl = informationObj.getThumbnailProxyUrl();
			if(thumbnailUrl != null) {
				String url = thumbnailUrl + 
						ImageProxyUtil.getProxySuffix(type, 
							informationObj.isObsMedia());
				
				ExceptionHandler.printLog(TAG, url);
				ImageProviderEx.getInstance().getImagePreload(url, null);
			}
		}
	}
}
