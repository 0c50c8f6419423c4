/*
 * Extends the image listener so that, after the base handling, the ImageView's corners are rounded
 * by roundPixelSize pixels, which is 8 unless set through the three-argument constructor.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.widget.ImageView;

import jp.quatenex.cafe.android.util.ImageUtil;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.SafeBitmap;

/**
 * 丸めた画像を使う場合のImageDownloaderリスナー。
 */
public class ImageDownloaderListenerImplWithRound extends ImageDownloaderListenerImpl implements ImageDownloader.OnLoadListener {

	private int roundPixelSize = 8;

	public ImageDownloaderListenerImplWithRound() {
		super();
	}
	
	public ImageDownloaderListenerImplWithRound(int defaultImageNotFoundResourceId, Context currentContext, int roundSize) {
		super(defaultImageNotFoundResourceId, currentContext);
		roundPixelSize = roundSize;
	}

	/**
	 * 画像読み込み完了したら、画像の角を丸くする
	 */
	public void onLoadCompleted(ImageView iv, boolean result, SafeBitmap safeBitmap) {
		super.onLoadCompleted(iv, result, safeBitmap);
		
		// Runs after the base method whatever branch it took, including the fallback-image and
		// cancelled cases.
		ImageUtil.processRoundedCornerBitmapWithoutResizing(iv, roundPixelSize);
		
	}
};
