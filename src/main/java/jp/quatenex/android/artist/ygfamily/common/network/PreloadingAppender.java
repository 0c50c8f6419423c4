/*
 * Wraps a page of posts, its image type and its board id in a PreloadingRunnable, and queues it on
 * the shared executor's preloading path.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.model.Posts;

public class PreloadingAppender {
	private static String TAG = PreloadingAppender.class.getSimpleName();

	public static void addPreloadingFromDataModel(Posts modelObj, ImageProxyUtil.TYPE type, String boardId) {
		NetworkThreadPoolExecutor.addPreloading(new PreloadingRunnable(boardId, modelObj, type));
	}
}
