/*
 * An ImageView that, each time a new drawable is set, takes the bitmap behind the old drawable,
 * installs the new drawable, reapplies a fit-width, top-aligned scale sized to the application's
 * width and height, and then recycles the old bitmap. Only an old BitmapDrawable yields a bitmap
 * to recycle. Any other kind of old drawable is logged and left alone.
 */
package jp.quatenex.android.artist.ygfamily.main.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;

/**
 * 
 * 사용이 끝난 image memory를 recycle할 수 있도록 만들기 위한 class<br>
 * 
 * Animation을 위한 image view 에서 이전 image를 recyle함
 * 
 */
public class RecyclableImageView extends ImageView {

	private static final String TAG = "AnimationHandler";

	public RecyclableImageView(final Context context) {
		super(context);
	}

	public RecyclableImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecyclableImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override 
	public void setImageDrawable(Drawable drawable){
		// Taken before super.setImageDrawable runs, because after that call getDrawable returns
		// the new drawable.
		Bitmap oldBitmap = getCurrentBitmap();

		// 새로운 image를 설정(Drawable)
		super.setImageDrawable(drawable);

		// scale option 설정
		ArtistApplication artistApplication = ArtistApplication.getInstance();

		ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, 
				this, 
				artistApplication.getWidth(), 
				artistApplication.getHeight(true));

		// old image 해제
		if (oldBitmap != null) {
			// Recycling comes last, after the view holds the new drawable, so the view is no
			// longer drawing the bitmap being freed.
			recycleBitmap(oldBitmap);
		}
	}

	// image가 Bitmap type인 경우에만 가능하다.
	private Bitmap getCurrentBitmap() {
		BitmapDrawable oldBitmapDrawable = null;
		Bitmap oldBitmap = null;

		if (getDrawable() instanceof BitmapDrawable) {
			oldBitmapDrawable = (BitmapDrawable)getDrawable();
			oldBitmap = oldBitmapDrawable.getBitmap();
		}else{
			ExceptionHandler.printLog(TAG, "getCurrentBitmap() - bitmap is null");
		}

		return oldBitmap;
	}

	// 사용이 끝난 bitmap을 recycle
	private void recycleBitmap(Bitmap oldbitmap) {
		// A bitmap that is already recycled is skipped, so a bitmap reached twice is recycled only
		// once.
		if (oldbitmap != null) {
			if (!oldbitmap.isRecycled()) {
				ExceptionHandler.printLog(TAG, "recycleBitmap() - bitmap: " + oldbitmap);
				oldbitmap.recycle();
			}
		}
	}

}
