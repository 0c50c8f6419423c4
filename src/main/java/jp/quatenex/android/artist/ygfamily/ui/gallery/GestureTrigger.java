/*
 * Turns raw touch events on one image view into pan, pinch-zoom, tap and double-tap callbacks, and
 * computes the matrices through CoreMatrix. callOnTouch feeds each event to a GestureDetector for
 * taps, then to pinchDetector, then to dragDetector, and drops every event while a scale animation
 * runs. A double tap animates toward the far min/max scale. Ending a pinch animates back to the
 * near limit when CoreMatrix says a bounce is needed. Each animation runs five frames posted to
 * the view, bracketed by onBeginAnimation and onEndAnimation.
 */
package jp.quatenex.android.artist.ygfamily.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTrigger extends GestureDetector.SimpleOnGestureListener {

	private static final String TAG = "GestureTrigger";

	private static final int SCALE_ANIMATION_LEVEL = 5;
	/**
	 * A pinch is applied only when its finger distance differs by at least this many pixels from
	 * the last applied distance.
	 */
	private static final float MIN_PINCH_DISTANCE = 1f;
	
	public interface OnGestureTriggerListener {
		void onDoubleTap(MotionEvent e);
		void onSingleTap(MotionEvent e);
		void onBeginAnimation();
		
		void onTranslate(Matrix translateMatrix);
		void onScale(Matrix scaleMatrix);
		void onEndAnimation();
	}
	
	private CoreMatrix coreMatrix = new CoreMatrix();
	/**
	 * The tap callbacks this detector produces come back to the overrides in this class.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);
	private OnGestureTriggerListener onGestureTriggerListener = null;

	private PointF previousPos = new PointF(0,0);
	private PointF currentPos = new PointF(0,0);
	private PointF translate = new PointF(0,0);
	/**
	 * True when the last horizontal move had room to pan in its direction according to CoreMatrix.
	 */
	private boolean isDragging = false;
	
	/**
	 * A value of 0 means the baseline distance for the current pinch has not been captured yet.
	 */
	private float startPinchDistance = 0;
	private float prevPinchDistance = 0;
	private PointF pivot = new PointF(0, 0);
	private float scale = 1f;
	private boolean isPinching = false;

	private boolean isAnimationing = false;
	private View view = null;
	
	public GestureTrigger(View view, OnGestureTriggerListener onGestureTriggerListener) {
		this.view = view;
		this.onGestureTriggerListener = onGestureTriggerListener;
	}
	
	/**
	 * Pinch detection runs before drag detection, so isPinching is already up to date when
	 * dragDetector checks it for the same event.
	 */
	public void callOnTouch(MotionEvent event) {
		if ( true != isAnimationing ) {
			gestureDetector.onTouchEvent(event);
			pinchDetector(event);
			dragDetector(event);
		}
	}

	public void callOnLayout(boolean changed, int left, int top, int right, int bottom) {
		coreMatrix.callOnLayout(changed, left, top, right, bottom);
	}

	public void callSetImageBitmap(Bitmap bitmap) {
		coreMatrix.callSetImageBitmap(bitmap);
	}
	
	public void initMatrix() {
		coreMatrix.initialize();
	}

	public boolean isDragging() {
		return isDragging;
	}
	public boolean isPinching() {
		return isPinching;
	}
	public boolean isAnimationing() {
		return isAnimationing;
	}

	public boolean isScaled() {
		return coreMatrix.isScaled();
	}
	
	public Matrix getMatrix() {
		return coreMatrix.getMatrix();
	}

	private void initDrag( MotionEvent event ) {
		previousPos.set(event.getX(), event.getY());
		currentPos.set(event.getX(), event.getY());
		translate.set( 0, 0 );
	}
	
	private void dragDetector( MotionEvent event ) {
		final int action = event.getAction();
		switch ( action & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN :
				initDrag(event);
				isDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP : 
				initDrag(event);
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE : 
				currentPos.set(event.getX(), event.getY());
				// Panning is skipped during a pinch, but previousPos is still updated below, so
				// panning after the pinch does not jump.
				if ( false == isPinching ) {
					// The delta is taken from the previous move; (100,200) to (90,205) gives a
					// translate of (-10,5).
					final float movingX = currentPos.x - previousPos.x;
					final float movingY = currentPos.y - previousPos.y;
					translate.set(movingX, movingY);
					
					Matrix matrix = coreMatrix.getTranslateMatrix(translate);

					if ( onGestureTriggerListener != null ) {
						onGestureTriggerListener.onTranslate(matrix);
					}

					// A zero allowance from CoreMatrix means the image is at that edge. A purely
					// vertical move leaves isDragging unchanged.
					if ( 0 > movingX ) { // drag to left.
						float moveX = coreMatrix.getCanDragToLeft(movingX);
						if ( 0 == moveX ) {
							isDragging = false;
						} else {
							isDragging = true;
						}
					} else if ( 0 < movingX ) { // drag to right.
						float moveX = coreMatrix.getCanDragToRight(movingX);
						if ( 0 == moveX ) {
							isDragging = false;
						} else {
							isDragging = true;
						}
					}
					
				}
				previousPos.set(currentPos.x, currentPos.y);
				break;
		}
	}
	
	private void initPinch( MotionEvent event ) {
		// Resets CoreMatrix's scaling base, so each pinch's scale factors are relative to where
		// the pinch started.
		coreMatrix.prepareToScale();
		scale = 1f;
		startPinchDistance = 0;
		prevPinchDistance = 0;
	}

	private void pinchDetector( MotionEvent event ) {
		final int action = event.getAction();
		switch ( action & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN :
				initPinch(event);
				isPinching = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP :
				if ( true == isPinching ) {
					// Only a gesture that was pinching can trigger the bounce back into range.
					launchBounceScaleAnimation();
				} 
				initPinch(event);
				isPinching = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if ( 1 < event.getPointerCount() ) { // begin to pinch.
					initPinch(event);
					isPinching = true;
					// The pivot is the midpoint of the first two pointers and stays fixed for the
					// whole pinch.
					float averageX = (event.getX(0) + event.getX(1)) / 2.0f;
					float averageY = (event.getY(0) + event.getY(1)) / 2.0f;
					pivot.set(averageX, averageY);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if ( 1 < event.getPointerCount() ) { // end to pinch.
					float sx = event.getX(0) - event.getX(1);
					float sy = event.getY(0) - event.getY(1);
					// During POINTER_UP the lifting finger is still counted, so the new baseline
					// is measured from pointers 0 and 1 of this event.
					startPinchDistance = (float) Math.sqrt(sx*sx + sy*sy);
				}				
				break;
			case MotionEvent.ACTION_MOVE:
				if ( 1 < event.getPointerCount() ) {
					float cx = event.getX(0) - event.getX(1);
					float cy = event.getY(0) - event.getY(1);
					float currentPinchDistance = (float) Math.sqrt(cx*cx + cy*cy);
					
					// The first two-finger move only records the baseline and applies no scale.
					if ( 0 == startPinchDistance ) {
						startPinchDistance = currentPinchDistance;
						return;
					}
					
					// Ignore distance changes smaller than MIN_PINCH_DISTANCE
					if ( currentPinchDistance <= prevPinchDistance - MIN_PINCH_DISTANCE ||
							prevPinchDistance + MIN_PINCH_DISTANCE <= currentPinchDistance ) {
						// The scale is relative to the pinch start: a start of 200 px and a
						// current distance of 300 px give 1.5. A move from 300 to 300.5 is ignored
						// by the check above.
						scale = currentPinchDistance / startPinchDistance;
					} else {
						break;
					}
					
					Matrix matrix = coreMatrix.getScaleMatrix(scale, pivot, true);
					if ( onGestureTriggerListener != null ) {
						onGestureTriggerListener.onScale(matrix);
					}
					
					prevPinchDistance = currentPinchDistance;
				}
				break;
		}
	}
	
	boolean doubleTabZoomed = false;
	
	/**
	 * {@link GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(MotionEvent)}
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if ( onGestureTriggerListener != null ) {
			onGestureTriggerListener.onSingleTap(e);
		}
		return super.onSingleTapConfirmed(e);
	}
	
	/**
	 * {@link GestureDetector.OnDoubleTapListener#onDoubleTap(MotionEvent)}
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The tapped point becomes the pivot for the zoom animation.
		pivot.set(e.getX(), e.getY());
		
		launchAutoScaleAnimation();
		
		if ( onGestureTriggerListener != null ) {
			onGestureTriggerListener.onDoubleTap(e);
		}
		return super.onDoubleTap(e);
	}

	private void launchBounceScaleAnimation() {
		float existScale = coreMatrix.getExistScale();
		// Animates only when CoreMatrix reports the current scale is out of range.
		if ( true == coreMatrix.needBounce(existScale) ) {
			float toScale = coreMatrix.getNearMinMaxScale(existScale); // MIN or MAX
			AnimationRunnable animationRunnable = new AnimationRunnable(view, existScale, toScale, pivot, SCALE_ANIMATION_LEVEL);
			animationRunnable.execute();
		}
	}
	
	private void launchAutoScaleAnimation() {
		float existScale = coreMatrix.getExistScale();
		float toScale = coreMatrix.getFarMinMaxScale(existScale); // MIN or MAX
		AnimationRunnable animationRunnable = new AnimationRunnable(view, existScale, toScale, pivot, SCALE_ANIMATION_LEVEL);
		animationRunnable.execute();
	}
	
	public class AnimationRunnable implements Runnable {
		private View view = null;
		private float fromScale = 1f;
		private float toScale = 1f;
		private float scaleUnit = 1f;
		private int animationLevelPos = 1;
		private boolean zoom = false;
		private final PointF fromPivot;
		private final int animationLevel;
		
		public AnimationRunnable( View view, float fromScale, float toScale, PointF fromPivot, int animationLevel ) {
			this.view = view;
			this.fromScale = 1f;
			// Because prepareToScale makes scaling relative, the animation runs from 1 to the
			// ratio of target to current scale. From 2.0 to 1.0 the ratio is 0.5 and each of the 5
			// steps is 0.1, giving frames 0.9, 0.8, 0.7, 0.6 and 0.5. The zoom direction comes
			// from the original absolute values.
			this.toScale = toScale / fromScale;
			this.fromPivot = fromPivot;
			this.animationLevel = animationLevel;
			this.scaleUnit = Math.abs(this.fromScale - this.toScale) / animationLevel;
			
			if ( fromScale < toScale ) {
				zoom = true;
			} else {
				zoom = false;
			}
			
			coreMatrix.prepareToScale();
			
			// Set at construction, so callOnTouch drops events from now until the last frame runs.
			isAnimationing = true;
		}
		
		public void execute() {
			if ( onGestureTriggerListener != null) {
				onGestureTriggerListener.onBeginAnimation();
			}
			// Each frame is posted to the view's message queue, so every step runs on the UI
			// thread after earlier queued work.
			view.post(this);
		}
		
		public void run() {
			float curScaleUnit;
			if ( true == zoom ) {
				curScaleUnit = fromScale + scaleUnit * animationLevelPos;
			} else {
				curScaleUnit = fromScale - scaleUnit * animationLevelPos;
			}
			Matrix matrix = coreMatrix.getScaleMatrix(curScaleUnit, fromPivot, false);
			if ( onGestureTriggerListener != null ) {
				onGestureTriggerListener.onScale(matrix);
			}
			
			// animationLevelPos runs from 1 to animationLevel, so the final frame lands exactly on
			// the target ratio before isAnimationing is cleared.
			if ( animationLevelPos < animationLevel) {
				animationLevelPos++;
				view.post(this);
			} else {
				isAnimationing = false;
				
				if ( onGestureTriggerListener != null) {
					onGestureTriggerListener.onEndAnimation();
				}
			}
		}
	}
}
