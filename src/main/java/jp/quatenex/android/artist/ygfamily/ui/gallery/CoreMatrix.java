/*
 * Keeps the transform that draws a bitmap inside a view for zoom and pan. A fit-and-centre
 * transform (baseMatrix) is followed by a user transform (setupMatrix) that collects scales and
 * translations. mixMatrix multiplies them into imageMatrix and maps the bitmap bounds into
 * imageRect, which the drag and scale limits then read. Layout and bitmap callbacks rebuild the
 * fit transform once all four sizes are known, keeping the current zoom about the view centre but
 * dropping any pan. A scale gesture needs prepareToScale before its getScaleMatrix calls.
 */
package jp.quatenex.android.artist.ygfamily.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class CoreMatrix {

	private static final float MIN_SCALE = 1f;
	/**
	 * Scales from 0.7 up to 1 and from 3 up to 3.9 are overshoot bands: getScaleMatrix allows them
	 * when bounce checking is on, and needBounce reports a scale inside either band.
	 */
	private static final float MIN_SCALE_BOUNCE = 0.7f; // 1.0 - 0.7 = 30%
	private static final float MAX_SCALE = 3f;
	private static final float MAX_SCALE_BOUNCE = 3.9f; // 3.9 - 3.0 = 30%
	@SuppressWarnings("unused")
	private static final String TAG = "CoreMatrix";

	/**
	 * View and bitmap sizes in pixels; while any of them is zero, setupMatrix returns without
	 * doing anything.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	
	/**
	 * These are the fit-and-centre transform, the user zoom and pan applied after it, and their
	 * product; getMatrix hands the same imageMatrix instance to every caller.
	 */
	private Matrix baseMatrix = new Matrix();
	private Matrix setupMatrix = new Matrix();
	private Matrix imageMatrix = new Matrix();

	/**
	 * Bitmap bounds mapped through imageMatrix, in view coordinates; every drag limit and centring
	 * step is measured against it.
	 */
	private RectF imageRect = new RectF(0, 0, 0, 0);
	
	/**
	 * With every size zero, initialize only resets the matrices, so imageMatrix stays identity
	 * until both a layout and a bitmap have arrived.
	 */
	public CoreMatrix() {
		initialize();
	}
	
	public CoreMatrix(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		
		initialize();
	}
	
	/**
	 * After the reset getExistScale reads 1, so setupMatrix rebuilds with no user zoom.
	 */
	public void initialize() {
		baseMatrix.reset();
		setupMatrix.reset();
		imageMatrix.reset();

		setupMatrix();
	}

	public void callOnLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only a changed layout recomputes anything; the view size is taken from the bounds' width
		// and height.
		if (true == changed) {
			viewWidth = right - left;
			viewHeight = bottom - top;

			setupMatrix();
		}
	}

	public void callSetImageBitmap(Bitmap bm) {
		// A null bitmap zeroes the image size without a rebuild, so the matrices and imageRect
		// keep their previous values.
		if (bm == null) {
			imageWidth = 0;
			imageHeight = 0;
		} else {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
			
			setupMatrix();
		}
	}
	
	private void setupMatrix() {
		if (viewWidth == 0 || viewHeight == 0 || imageWidth == 0 || imageHeight == 0) {
			return;
		}

		baseMatrix.reset();
		centerInside(baseMatrix, viewWidth, viewHeight, imageWidth, imageHeight);

		// The zoom is read before setupMatrix is reset and is then reapplied about the view
		// centre, so zoom survives a layout or bitmap change while any pan is discarded.
		float scale = getExistScale();
		setupMatrix.reset();
		scale(scale, viewWidth / 2, viewHeight / 2);

		mixMatrix();
	}

    public Matrix getMatrix() {
		return imageMatrix;
	}

    public RectF getRect() {
		return imageRect;
	}

    /**
     * Base comes first and the user transform after it, so user pivots and translations are in
     * view pixels, not bitmap pixels.
     */
    private void mixMatrix() {
    	imageMatrix.set(baseMatrix);
		imageMatrix.postConcat(setupMatrix);
    	
		imageRect.set(0, 0, imageWidth, imageHeight);
		imageMatrix.mapRect(imageRect);
	}

	// ミックスに影響をするので非公開圧推奨
	private void translate(float translateX, float translateY) {
		setupMatrix.postTranslate(translateX, translateY);
		mixMatrix();
	}
    
	// ミックスに影響をするので非公開圧推奨
	private void scale(float scale, float pivotX, float pivotY) {
		setupMatrix.postScale(scale, scale, pivotX, pivotY);
		mixMatrix();
	}
	
    /**
     * This only scales down, never up. A 2160x1440 image in a 1080x1920 view gets min(1.333, 0.5)
     * = 0.5, becomes 1080x720 and is shifted by (0, 600). A 500x400 image keeps scale 1 and is
     * shifted by (290, 760).
     */
    private void centerInside(Matrix matrix, int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
    	float scale = 1.0f;

    	if (viewWidth < imageWidth || viewHeight < imageHeight) {
    		float scaleWidth = (float)viewWidth / (float)imageWidth;
    		float scaleHeight = (float)viewHeight / (float)imageHeight;
    		scale = Math.min(scaleHeight, scaleWidth);
    	}
    	
    	float scaledImageWidth = imageWidth * scale;
    	float scaledImageHeight = imageHeight * scale;
    	
    	float translateX = (viewWidth - scaledImageWidth) / 2.0f;
    	float translateY = (viewHeight - scaledImageHeight) / 2.0f;
    	
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
    }
    
    /**
     * Returns the limit farther from scale: 1.5 is 0.5 from 1 and 1.5 from 3, so 3 comes back. At
     * the tie 2.0 the else branch gives MIN_SCALE.
     */
    public float getFarMinMaxScale(float scale) {
    	float limit = MAX_SCALE;
    	if (Math.abs(1.0f - scale) < Math.abs(MAX_SCALE - scale)) {
    		limit = MAX_SCALE;
		} else {
			limit = MIN_SCALE;
		}
    	
		return limit;
   }
    
    /**
     * Returns the nearer limit: 1.5 gives MIN_SCALE and 2.5 gives MAX_SCALE, while the tie 2.0
     * gives MAX_SCALE.
     */
    public float getNearMinMaxScale(float scale) {
    	float limit = MAX_SCALE;
    	if (Math.abs(1.0f - scale) < Math.abs(MAX_SCALE - scale)) {
    		limit = MIN_SCALE;
		} else {
			limit = MAX_SCALE;
		}
    	
		return limit;
   }
    
    /**
     * True only inside an overshoot band; 0.7 and 3.9 count, but 1 and 3 themselves do not.
     */
    public boolean needBounce(float scale) {
    	if (MIN_SCALE_BOUNCE <= scale && scale < MIN_SCALE) {
			return true;
		} else if (MAX_SCALE < scale && scale <= MAX_SCALE_BOUNCE) {
			return true;
		}

		return false;
    }
    
    /**
     * Clamps to [1, 3], so 0.5 becomes 1 and 4 becomes 3.
     */
    private float getMinMaxScale(float scale) {
		float limit = Math.min(MAX_SCALE, Math.max(scale, MIN_SCALE));
		return limit;
   }
    
    /**
     * Clamps to the wider band [0.7, 3.9].
     */
    private float getMinMaxScaleBounce(float scale) {
		float limit = Math.min(MAX_SCALE_BOUNCE, Math.max(scale, MIN_SCALE_BOUNCE));
		return limit;
   }

    /**
     * Reads only the user transform, without the fit offset held in baseMatrix.
     */
    public PointF getExistTranslate() {
    	float[] values = new float[9];
    	setupMatrix.getValues(values);
    	return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }
    
    /**
     * Every scale posted here is uniform and unrotated, so MSCALE_X is the zoom relative to the
     * fitted size, with 1 meaning no zoom.
     */
    public float getExistScale() {
    	float[] values = new float[9];
    	setupMatrix.getValues(values);
    	return values[Matrix.MSCALE_X];
    }
    
    /**
     * True once the user transform changes the combined matrix, whether by a zoom or by a pan.
     */
    public boolean isScaled() {
		return !baseMatrix.equals(imageMatrix);
	}
    
    /**
     * 画像を右に引っ張るとき、もう引けないかをチェックする(Move to Right)
     * @param translate
     */
    public float getCanDragToRight (float translate) {
    	// A positive translate moves the image right, which is allowed only while its left edge is
    	// off-screen, and only by that overhang. With left = -30.7, a pull of 50 becomes (int)30.7
    	// = 30 and a pull of 10 stays 10. With left >= 0 the result is 0.
    	int availableLeft = 0;
    	
		if (imageRect.left < 0) {
			float tryTranslateLeft = Math.abs(translate);
			float maxTranslateLeft = Math.abs(0 - imageRect.left);

			if (maxTranslateLeft < tryTranslateLeft) {
				availableLeft = (int)maxTranslateLeft;
			} else {
				availableLeft = (int)tryTranslateLeft;
			}

			availableLeft *= (translate < 0) ? -1 : 1;
		}
		
		return availableLeft;
    }
    
    /**
     * 画像を下に引っ張るとき、もう引けないかをチェックする(Move to Bottom)
     * @param translate
     */
    public float getCanDragToBottom (float translate) {
    	// The same rule applies vertically: a downward move is capped by how far the top edge sits
    	// above the view.
    	int availableTop = 0;
    	
		if (imageRect.top < 0) {
			float tryTranslateTop = Math.abs(translate);
			float maxTranslateTop = Math.abs(0 - imageRect.top);

			if (maxTranslateTop < tryTranslateTop) {
				availableTop = (int)maxTranslateTop;
			} else {
				availableTop = (int)tryTranslateTop;
			}

			availableTop *= (translate < 0) ? -1 : 1;
		}
		
		return availableTop;
    }
    
    /**
     * 画像を左に引っ張るとき、もう引けないかをチェックする(Move to Left)
     * @param translate
     */
    public float getCanDragToLeft (float translate) {
    	// A negative translate moves the image left, capped by the overhang past the right side.
    	// With viewWidth 1080 and right 1200, a pull of -200 becomes -120. The result is truncated
    	// to whole pixels and keeps translate's sign.
    	int availableRight = 0;
    	
		if (viewWidth < imageRect.right) {
			float tryTranslateRight = Math.abs(translate);
			float maxTranslateRight = Math.abs(imageRect.right - viewWidth);

			if (maxTranslateRight < tryTranslateRight) {
				availableRight = (int)maxTranslateRight;
			} else {
				availableRight = (int)tryTranslateRight;
			}

			availableRight *= (translate < 0) ? -1 : 1;
		}

		return availableRight;
    }
    
    /**
     * 画像を上に引っ張るとき、もう引けないかをチェックする(Move to Top)
     * @param translate
     */
    public float getCanDragToTop (float translate) {
    	// This is the upward counterpart, capped by how far the bottom edge extends below
    	// viewHeight.
    	int availableBottom = 0;
    	
		if (viewHeight < imageRect.bottom) {
			float tryTranslateBottom = Math.abs(translate);
			float maxTranslateBottom = Math.abs(imageRect.bottom - viewHeight);

			if (maxTranslateBottom < tryTranslateBottom) {
				availableBottom = (int)maxTranslateBottom;
			} else {
				availableBottom = (int)tryTranslateBottom;
			}

			availableBottom *= (translate < 0) ? -1 : 1;
		}
		
		return availableBottom;
    }

	public Matrix getTranslateMatrix(PointF translate) {
		// Each axis is clamped on its own according to its direction, and a zero component leaves
		// that axis still.
		float translateX = 0;
		if (0 > translate.x) {
			translateX = getCanDragToLeft(translate.x);
		} else if (0 < translate.x) {
			translateX = getCanDragToRight(translate.x);
		}

		float translateY = 0;
		if (0 > translate.y) {
			translateY = getCanDragToTop(translate.y);
		} else if (0 < translate.y) {
			translateY = getCanDragToBottom(translate.y);
		}

		translate(translateX, translateY);
		
		return getMatrix();
	}
    
    /**
     * Zoom captured by prepareToScale when a gesture starts; getScaleMatrix treats its scale
     * argument as a factor of this value.
     */
    private float previousScale = 1;
	
	public void prepareToScale() {
		previousScale = getExistScale();
	}
	
	public Matrix getScaleMatrix(float scale, PointF pivot, boolean checkMinMaxBounce) {
		// The factor is applied to the starting zoom and only the ratio to the current zoom is
		// posted, so repeated calls do not compound. Start 2, factor 1.5 and current 2.5 give
		// whole 3 and delta 1.2. With bounce checking, start 3 and factor 1.5 give 4.5, which is
		// clamped to 3.9.
		float wholeScale = (scale * previousScale);
		if (true == checkMinMaxBounce) {
			wholeScale = getMinMaxScaleBounce(wholeScale);
		}

		float currentScale = getExistScale();
    	float deltaScale = wholeScale / currentScale;
    	
    	scale(deltaScale, pivot.x, pivot.y);

    	// After each scale the image is re-centred or pulled back against the edges, undoing gaps
    	// that the pivot opened.
    	adjustTranslateAfterScale();
		
		return getMatrix();
	}

	public void adjustTranslateAfterScale() {
		float deltaX = 0.0f;
		float deltaY = 0.0f;

		// Each axis is handled separately. With viewHeight 1920, top 100 and bottom 1000, the
		// height is 900, so deltaY = (1920 - 900) / 2 - 100 = 410.
		float height = imageRect.height();
		float width = imageRect.width();

		// 上下の移動整合処理
		if (height < viewHeight) { // 縦の高さが表示より小さければ中央に持ってくる
			deltaY = (viewHeight - height) / 2 - imageRect.top;
		} else if (imageRect.top > 0) { // 上側に空きがある場合は上に引っ張ってくる
			deltaY = -imageRect.top;
		} else if (imageRect.bottom < viewHeight) { // 下側に空きがある場合は下に引っ張ってくる
			deltaY = viewHeight - imageRect.bottom;
		}

		// 左右の移動整合処理
		if (width < viewWidth) { // 横幅が画面内に収まる場合は中央に持ってくる
			deltaX = (viewWidth - width) / 2 - imageRect.left;
		} else if (imageRect.left > 0) { // 左側に空きがある場合は左に引っ張ってくる
			deltaX = -imageRect.left;
		} else if (imageRect.right < viewWidth) { // 右側に空きがある場合は右に引っ張ってくる
			deltaX = viewWidth - imageRect.right;
		}

		// Skips the rebuild when nothing needs to move.
		if (deltaX != 0 || deltaY != 0) {
			translate(deltaX, deltaY);
		}
	}
}
