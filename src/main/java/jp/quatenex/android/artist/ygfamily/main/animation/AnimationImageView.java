/*
 * Overlay ImageView that shows a new bitmap on top of a base ImageView and then hands the bitmap
 * over to it. In fade mode it shows the bitmap itself and fades in from 0.3 to full opacity. When
 * the fade-in ends, it copies the bitmap to the base view and hides itself with GONE. A runnable
 * posted after the frame delay then runs a full-to-zero fade-out. Without fade, the bitmap goes
 * straight to the base view. stopAnimation cancels the pending fade-out and any running animation.
 */
package jp.quatenex.android.artist.ygfamily.main.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;

public class AnimationImageView extends ImageView{
	private static final String TAG = AnimationHandler.class.getSimpleName();
	
	private boolean isAnimation = false;

	private ImageView mImageView;
	private Bitmap mBitmap;
	
	private final Runnable fadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			startAnimation(mFadeOut);
		}
	};
	
	/**
	 * The fade-in starts at 0.3 rather than 0, so the incoming image is partly visible from its
	 * first frame.
	 */
	private final AlphaAnimation mFadeIn = new AlphaAnimation(0.3f,1.0f); 
	private final AlphaAnimation mFadeOut = new AlphaAnimation(1.0f, 0.0f);
	
	public AnimationImageView(Context context) {
		super(context);
		
		/**
		 * fade in 
		 */
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(getVisibility() != View.VISIBLE)
					setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ExceptionHandler.printLog(TAG, "mFadeIn.AnimationListener().onAnimationEnd() - bitmap: " + String.valueOf(mBitmap));
				// The base view gets the bitmap only after the fade-in finishes, so the previous
				// frame stays underneath during the fade.
				if(mImageView != null && mBitmap != null)
					mImageView.setImageBitmap(mBitmap);
				
				if(getVisibility() != View.GONE)
					setVisibility(View.GONE);
			}
		});
		
		/**
		 * fade out
		 */
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(getVisibility() != View.VISIBLE)
					setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ExceptionHandler.printLog(TAG, "mFadeOut.AnimationListener().onAnimationEnd() - bitmap: " + String.valueOf(mBitmap));
				if(getVisibility() != View.GONE)
					setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Every drawable set on this view is rescaled with FITX_ALIGNTOP to the screen width and
	 * height.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		ArtistApplication artistApplication = ArtistApplication.getInstance() ;
	
		ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, this, artistApplication.getWidth(), artistApplication.getHeight(true)) ;			
	}

	/**
	 * mImageView is replaced only when a different base view is passed. Without fade, it must be
	 * non-null, which AnimationHandler guarantees by passing its own view.
	 */
	public void startAnimation(ImageView imageView, Bitmap bitmap, boolean isAnimation, int duration, int fadeOutDelay) {
		if(bitmap == null) throw new IllegalArgumentException("bitmap is null");
		this.mBitmap = bitmap;
		// The flag is sticky: once any frame fades, it stays true until stopAnimation resets it,
		// so stopAnimation still cancels after later frames without fade.
		this.isAnimation = this.isAnimation || isAnimation;
			
		if(mImageView != imageView)
			mImageView = imageView;
		
		if(isAnimation){
			setImageBitmap(bitmap);
			setDuration(duration, fadeOutDelay);
		} else {
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Does nothing unless a fade has been requested since the last stop, because only fade mode
	 * posts the fade-out runnable and starts an animation.
	 */
	public void stopAnimation(){
		if(isAnimation){
			this.removeCallbacks(fadeOutRunnable);
			this.clearAnimation();
			this.isAnimation = false;
		}
	}
	
	private void setDuration(int duration, int delay){
		// fade-in takes two thirds of the duration, fade-out four thirds
		final int unit = duration/3;
		// With duration 900, unit is 300, so the fade-in lasts 600 ms and the fade-out 1200 ms.
		// Integer division makes 1000 give 667 and 1333.
		mFadeIn.setDuration(duration - unit);
		mFadeOut.setDuration(duration + unit);
		
		removeCallbacks(fadeOutRunnable);
		startAnimation(mFadeIn);
		
		// The fade-out delay is counted from the start of the fade-in. Any earlier pending
		// fade-out was removed above, so only one is ever queued.
		postDelayed(fadeOutRunnable, delay);
	}

}
