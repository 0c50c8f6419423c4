/*
 * Handles image-loader callbacks for an ImageView. onPreReserved releases the bitmap the view
 * holds and shows a sibling progress view. onLoadCompleted hides that view, then either shows a
 * fallback image, drops the result when the view's context is not currentContext, or stores the
 * SafeBitmap in the view's tag after releasing the one there before. Views tagged as preloaded
 * skip all progress toggling.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.cafe.R;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.ImageLogger;
import jp.quatenex.common.android.image.SafeBitmap;

public class ImageDownloaderListenerImpl implements ImageDownloader.OnLoadListener {

	/**
	 * 再読み込み可能状態.
	 */
	public static final int RELOADABLE = -1;

	/**
	 * onLoadCompleted()時に、画像が取得できなかった場合に表示させるイメージのリソースID.
	 * 0 の場合、デフォルトの透明カラードローアブルを表示する。
	 */
	int defaultImageNotFoundResourceId;

	/**
	 * 画像をImageViewに与える際、currentContextとImageView.getContext()が一致していないと、
	 * 画像をImageViewにセットせず解放する.
	 */
	Context currentContext = null;
	
	/**
	 * With a null context, the identity check in onLoadCompleted fails for every view whose
	 * getContext() is non-null, so successful loads are released until setCurrentContext is
	 * called.
	 */
	public ImageDownloaderListenerImpl() {
		this(R.drawable.userprofile_default3, null);
	}

    public ImageDownloaderListenerImpl(int defaultImageNotFoundResourceId, Context currentContext) {
        this.defaultImageNotFoundResourceId = defaultImageNotFoundResourceId;
        this.currentContext = currentContext;
    }

	/**
	 * Searches the ImageView's parent for the progress view by id. It returns null when the parent
	 * is not a View or has no such child.
	 */
	View getProgressFromImageView(ImageView iv){
		ViewParent parent = iv.getParent();
		if( parent != null && parent instanceof View){
			return ((View)parent).findViewById(R.id.image_loading_progress);
		}
		return null;
	}
		

    /**
     * 現在のContextを設定する.
     * onLoadCompleted()に戻された時に、このインターフェースを実装したクラスが保持しているコンテキストと、 onLoadCompletedのImageViewが保持するコンテキストが異なっていた場合は、 ImageLoader側からの画像通知を無視して、画像をImageViewにセットしない。
     * 
     * @param currentContext
     *            コンテキスト
     */
    public void setCurrentContext(Context currentContext) {
        if (ImageLogger.canDebug()) {
            ImageLogger.debug("ImageDownloaderListenerImpl.currentContext = " + currentContext);
        }
        this.currentContext = currentContext;
    }

	/** インターフェース ImageDownloader.OnLoadListener の実装メソッド */
	public void onLoadCompleted(ImageView iv, boolean result, SafeBitmap safeBitmap) {
		if (ImageLogger.canDebug()) {
			ImageLogger.debug(String.format("onLoadCompleted (%s, %s, %s)", iv, result, safeBitmap));
		}
		// Replacing null with an empty SafeBitmap lets the release calls below run without null
		// checks.
		if (safeBitmap == null){
			safeBitmap = new SafeBitmap();
		}
		AssertException.assertNotNull(safeBitmap);	
		// No view will hold the bitmap, so it is released here.
		if( iv == null ){
			safeBitmap.release();
			return;
		}
    	// 非同期で画像の読み込みが終わったら、まず progress bar 非表示にする
    	showProgress( iv, false );
		if (!result) {
			if (defaultImageNotFoundResourceId == 0) {
				iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			} else {
				iv.setImageResource(defaultImageNotFoundResourceId);
			}
		} else if (currentContext != iv.getContext()) {
			if (ImageLogger.canInfo()) {
				ImageLogger.info("** onLoadCompleted cancelled **");
			}
			safeBitmap.release();
			iv.setImageDrawable(null);
			return;
		} else {
			if (ImageLogger.canDebug()) {
				ImageLogger.debug(String.format("currentContext : %s, safeBitmap : %s", currentContext, safeBitmap));
			}
			// The old bitmap is released before the tag is overwritten, so each view keeps at most
			// one SafeBitmap in its tag.
			ImageCacheHelper.releaseExistingSafeBitmapInImageView(iv);
			iv.setTag(R.id.safe_bitmap_tag, safeBitmap);
		}
	}

	@Override
	public void onBeginOfTask(ImageView imageView, String url) {
	}

	@Override
	public void onEndOfTask(ImageView imageView, String url) {
	}

    /**
     * A null view counts as preloaded, so showProgress does nothing for it.
     */
    private boolean isPreloadedImageView(ImageView iv) {
        boolean isPreloadedImageView = true;
        if (iv != null) {
            Boolean tag = (Boolean) iv.getTag(R.id.image_preload_tag);
            // A missing tag or false means not preloaded; only Boolean.TRUE skips the progress
            // toggling.
            if (tag == null || tag.equals(false)) {
                isPreloadedImageView = false;
            }
        }
        return isPreloadedImageView;
    }

	protected void showProgress(ImageView iv, boolean show){
		if( isPreloadedImageView(iv)) {
		    return;
		}
    	// プログレス表示を切り替える
    	View pv = getProgressFromImageView(iv);
    	if( pv != null ){
    		pv.setVisibility( show ? View.VISIBLE : View.GONE );
    	}	    		    	
	}


	@Override
	public void onPreReserved(ImageView iv, String uri) {
		// A null view gets no release and no progress change.
		if( iv == null ){
			return;
		}
		
		if (ImageLogger.canDebug()) {
			ImageLogger.debug(String.format("onPreReserved (%s, %s)", iv, uri));
		}

		// ImageViewに設定済みのビットマップを解放する.
		ImageCacheHelper.releaseBitmapInImageView(iv);

	    	// 読み込み開始時に、progress bar 表示
	    	showProgress( iv, true );
	}

	/**
	 * The grayscale URL is dropped and only the normal URL is passed on.
	 */
	@Deprecated
	public void onPreReserved(ImageView imageView, String normalImageUrl, String grayAlphaImageUrl) {
		// グレースケールは無視して、同じ処理に流す
		onPreReserved(imageView, normalImageUrl);
	}
	

	@Override
	public void onPreExecute(ImageView iv) {
	}

}
