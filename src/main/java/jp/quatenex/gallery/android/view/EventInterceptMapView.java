/*
 * Extends the Maps MapView so that every touch first feeds an optional GestureDetector, which
 * setGestureListener builds or clears, and then always goes on through the map's normal dispatch.
 */
package jp.quatenex.gallery.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Map view that shows every touch to an optional gesture listener (e.g. double tap to zoom) before
 * the map handles it.
 */
public class EventInterceptMapView extends MapView {
	private GestureDetector gestureDetector;

	public EventInterceptMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Either listener may be null; with both null nothing is intercepted.
	 */
	public void setGestureListener(GestureDetector.OnGestureListener gestureListener, GestureDetector.OnDoubleTapListener doubleTapListener) {
		if (gestureListener == null && doubleTapListener == null) {
			gestureDetector = null;
			return;
		}
		// GestureDetector needs a non-null gesture listener, so an empty SimpleOnGestureListener
		// stands in when only the double-tap listener is given.
		gestureDetector = new GestureDetector(getContext(), gestureListener != null ? gestureListener : new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(doubleTapListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's result is dropped, so a listener can never stop the map from
			// receiving the touch.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
