/*
 * Shows a gallery image in two stages and lets a GestureTrigger drive the image matrix. setImage
 * stores the URLs and preload size and clears the current bitmap. If the full image is already
 * downloaded, it is loaded straight into the view. Otherwise its download starts, a placeholder
 * may be shown, and the small preload image is loaded; the preload callback then requests the full
 * image. Touches go to the trigger through callOnTouch, its translate and scale callbacks push
 * matrices back, and tap and animation events are passed on to the OnTouchImageListener.
 */
package jp.quatenex.android.artist.ygfamily.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx.OnImageLoadListener;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx.TYPE;
import jp.quatenex.android.artist.ygfamily.ui.gallery.GestureTrigger.OnGestureTriggerListener;

public class TouchImageView extends ImageView implements OnGestureTriggerListener {
	private static final String TAG = TouchImageView.class.getSimpleName();
	
	private static final int INVALID_IMAGE_ID = -1;
	
	
	// external use interface
	public interface OnTouchImageListener {
		void beginLoadImage();
		void endLoadImage();
		
		void beginAnimation();
		void endAnimation();
		
		void onSingleTap(MotionEvent e);
		void onDoubleTap(MotionEvent e);
	}
	
	private int imageId = INVALID_IMAGE_ID;
	private String mainUrl = null;
	private String preloadUrl = null;
	private int preloadImageWidth = 0;
	private int preloadImageHeight = 0;
	/**
	 * Owned by this view and recycled either when a new image is set or when the main load reports
	 * a result, so it never outlives the image it stands in for.
	 */
	private Bitmap prelaodBitmap = null;
	private boolean imageLoading = false;
	private OnTouchImageListener onTouchImageListener = null;
	private GestureTrigger gestureTrigger = null;
	
	//callback from ImageProviderEx for preload image
	private OnImageLoadListener preloadImageLoadListener = new OnImageLoadListener() {
		@Override
		public boolean onPreImageLoad(String url, ImageView iv, String filePath) {
			return true;
		}
		
		// mainUrl is read when this callback fires, not when the preload began, so after a newer
		// setImage call the newer full image is requested.
		@Override
		public void onPostImageLoad(String url, ImageView iv, String filePath) {
			// 프리로드가 끝나면 고화질 이미지를 로드한다
			ImageProviderEx.getInstance().getImage(TYPE.EXTERNAL_MIG, mainUrl, 
					TouchImageView.this, 
					mainImageLoadListener);
		}
		
		@Override
		public void onImageLoaded(boolean isSuccess, String url, ImageView iv, String filePath) {
			if (true == isSuccess) {
				Bitmap sourceImage = BitmapFactory.decodeFile(filePath);
				if (null == sourceImage) {
					return;
				}
				// Only the scaled copy is kept, so the decoded source is recycled next unless scaling returned it.
				// createScaledBitmap needs positive preloadImageWidth and preloadImageHeight, so
				// setImage() must pass sizes above zero.
				prelaodBitmap = Bitmap.createScaledBitmap(sourceImage, preloadImageWidth, preloadImageHeight, true);
				if (sourceImage != prelaodBitmap) {
					sourceImage.recycle();
				}
				
				setImageBitmap(prelaodBitmap);
			}
		}
	};
	
	//callback from ImageProviderEx
	private OnImageLoadListener mainImageLoadListener = new OnImageLoadListener() {
		@Override
		public boolean onPreImageLoad(String url, ImageView iv, String filePath) {
			return true;
		}
		
		@Override
		public void onPostImageLoad(String url, ImageView iv, String filePath) {			
			// The flag is reset through post, so it changes only on the UI thread and after this
			// callback; endLoadImage below runs at once, so isImageLoading may still return true
			// inside it.
			post(new Runnable() {
				@Override
				public void run() {
					imageLoading = false;
				}
			});
			
			if (onTouchImageListener != null) {
				onTouchImageListener.endLoadImage();
			}	// if
		}
		
		@Override
		public void onImageLoaded(boolean isSuccess, String url, ImageView iv, String filePath) {
			// Runs for success and failure alike; on failure the error drawable goes into iv, the
			// view handed to getImage, replacing the released preload bitmap.
			recyclePreloadBitmap();
			
			if (false == isSuccess) {
				BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.image_error);
				Bitmap bm = bd.getBitmap();
				iv.setImageBitmap(bm);
			}
		}
	};
	// eom: downloaded callback instance
	
	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public TouchImageView(Context context) {
		this(context, null);
	}
	
	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initialize() {
		gestureTrigger = new GestureTrigger(this, this);
		
		// ImageView applies setImageMatrix only with the MATRIX scale type, so without it pans and
		// zooms from the trigger would have no visible effect.
		setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The trigger recomputes its matrix from the new bounds before it is applied, so a
		// rotation or resize re-fits the image.
		gestureTrigger.callOnLayout(changed, left, top, right, bottom);
		setImageMatrix(gestureTrigger.getMatrix());
	}
		
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// Every bitmap change, including the placeholder and the preload bitmap, passes through
		// here, so the trigger always fits its matrix to the bitmap currently shown.
		gestureTrigger.callSetImageBitmap(bm);
		setImageMatrix(gestureTrigger.getMatrix());
	}

	public boolean callOnTouch(MotionEvent event) {
		gestureTrigger.callOnTouch(event);
		
		// True while the trigger is dragging, pinching or animating, so the caller can tell that
		// the gesture belongs to the image.
		return gestureTrigger.isDragging() || gestureTrigger.isPinching() || gestureTrigger.isAnimationing();
	}
	
	public void setOnTouchImageListener(OnTouchImageListener onTouchImageListener) {
		this.onTouchImageListener = onTouchImageListener;
	}
	
	public void setImageId(int id) {
		imageId = id;
	}
	
	public int getImageId() {
		return imageId;
	}

	public boolean isImageLoading() {
		return imageLoading;
	}
	
	public void setImage(String mainUrl, String preloadUrl, int preloadImageWidth, int preloadImageHeight) {
		this.mainUrl = mainUrl;
		this.preloadUrl = preloadUrl;
		this.preloadImageWidth = preloadImageWidth;
		this.preloadImageHeight = preloadImageHeight;

		// start show loading progress
		if (onTouchImageListener != null) {
			// The flag is raised only when a listener is registered, so without one isImageLoading
			// stays false.
			this.imageLoading = true;
			onTouchImageListener.beginLoadImage();
		}	// if

		// 뷰의 이미지를 즉시 떼어낸다
		ImageProviderEx.getInstance().explicitRecycle(this);
		
		// preload image를 recycle한다.
		recyclePreloadBitmap();
		
		// load full image
		if (null == ImageProviderEx.getInstance().getDownloadedPath(TYPE.EXTERNAL_MIG, mainUrl)) {
			// show preload image
			ImageProviderEx.getInstance().getImage(TYPE.EXTERNAL_MIG, mainUrl, null, null);
			// The call above only starts fetching the full image, with no view or listener. If the
			// preload file is not cached either, the noimage placeholder fills the view until the
			// preload listener shows the decoded bitmap.
			if (null == ImageProviderEx.getInstance().getDownloadedPath(this.preloadUrl)) {
				BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.noimage);
				Bitmap bm = bd.getBitmap();
				
				setImageBitmap(bm);
			}
			// No target view is passed, so preloadImageLoadListener decodes and scales the file
			// itself and then chains the full-image request.
			ImageProviderEx.getInstance().getImage(this.preloadUrl, null, this.preloadImageLoadListener);
		}	// if
		else {
			// The full image is already on disk, so the preload step is skipped.
			ImageProviderEx.getInstance().getImage(TYPE.EXTERNAL_MIG, mainUrl, this, mainImageLoadListener);
		}	// else
	}	// setImage()
	
	private void recyclePreloadBitmap() {
		if (null != prelaodBitmap) {
			// The field is nulled after recycling, so repeated calls are harmless.
			prelaodBitmap.recycle();
			prelaodBitmap = null;
		}	// if
	}
	
	public void initImageView() {
		gestureTrigger.initMatrix();
	}
	
	public boolean isScaled() {
		return gestureTrigger.isScaled();
	}
	
	@Override
	public void onTranslate(Matrix m) {
		// A null matrix is ignored; invalidate forces a redraw with the new matrix.
		if (m != null) {
			setImageMatrix(m);
			invalidate();
		}	// if
	}

	@Override
	public void onScale(Matrix m) {
		if (m != null) {
			setImageMatrix(m);
			invalidate();
		}	// if
	}	// onScale
	
	@Override
	public void onBeginAnimation() {
		// Every forwarding callback checks the listener for null, so registering one is optional.
		if (onTouchImageListener != null) {
			onTouchImageListener.beginAnimation();
		}	// if
	}

	@Override
	public void onEndAnimation() {
		if (onTouchImageListener != null) {
			onTouchImageListener.endAnimation();
		}	// if
	}
	
	
	// gesture
	@Override
	public void onSingleTap(MotionEvent e) {
		if (onTouchImageListener != null) {
			onTouchImageListener.onSingleTap(e);
		}	// if
	}
	
	@Override
	public void onDoubleTap(MotionEvent e) {
		if (onTouchImageListener != null) {
			onTouchImageListener.onDoubleTap(e);
		}	// if
	}	// onDoubleTap()
}
