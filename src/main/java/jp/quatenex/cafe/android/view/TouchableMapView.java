/*
 * Turns raw touches on a Google Maps MapView into single-tap, double-tap and long-press callbacks
 * carrying the touched GeoPoint, and still passes every event on to MapView for its own panning
 * and zooming. onTouchEvent sorts DOWN, MOVE and UP events, timing the long press with a
 * java.util.Timer and the double tap with the clock. sendSignal hands each result to a Handler,
 * which calls the GestureListener on the Handler's thread. isEffectiveTap, lastTappedTime,
 * lastMapCenter and longpressTimer carry state from one touch event to the next and into the timer
 * task.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class TouchableMapView extends MapView {
    public TouchableMapView(Context context, String apiKey) {
        super(context, apiKey);
        onInstantiation(context);
    }

    public TouchableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInstantiation(context);
    }

    public TouchableMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInstantiation(context);
    }

    /**
     * Every constructor runs this; the no-op listener lets events be dispatched before
     * setGestureListener is called.
     */
    protected void onInstantiation(Context context) {
        longpressTimer = new Timer();
        gestureListener = new GestureListener() {

            @Override
            public void onSingleTap(MapView mapView, GeoPoint point) {
            }

            @Override
            public void onLongPress(MapView mapView, GeoPoint point) {
            }

            @Override
            public void onDoubleTap(MapView mapView, GeoPoint point) {
            }
        };
        lastTappedTime = 0;
        // The no-argument Handler is tied to the Looper of the thread building the view, so a long
        // press raised on the Timer thread reaches the listener on that thread instead.
        handler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case EVENT_SINGLE_TAP:
                        gestureListener.onSingleTap(TouchableMapView.this, (GeoPoint) message.obj);
                        break;
                    case EVENT_DOUBLE_TAP:
                        gestureListener.onDoubleTap(TouchableMapView.this, (GeoPoint) message.obj);
                        break;
                    case EVENT_LONG_PRESS:
                        gestureListener.onLongPress(TouchableMapView.this, (GeoPoint) message.obj);
                    default:
                        break;
                }
            }
        };
    }

    public interface GestureListener {
        void onSingleTap(MapView mapView, GeoPoint geoPoint);

        void onDoubleTap(MapView mapView, GeoPoint geoPoint);

        void onLongPress(MapView mapView, GeoPoint geoPoint);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public GestureListener getGestureListener() {
        return gestureListener;
    }

    private void sendSignal(int event, GeoPoint geoPoint) {
        Message message = Message.obtain();
        message.what = event;
        message.obj = geoPoint;
        handler.sendMessage(message);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Computed for every event, but the long-press task keeps the DOWN location, so a long
        // press is reported where the finger went down.
        final GeoPoint touchLocation = getProjection().fromPixels((int) event.getX(), (int) event.getY());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isEffectiveTap = true;
            longpressTimer = new Timer();
            // Fires LONG_PRESS_TIMEOUT ms after DOWN unless a pan, UP or a second pointer cancels
            // it first; once it fires, the coming UP is no longer a single tap.
            longpressTimer.schedule(new TimerTask() {
                public void run() {
                    isEffectiveTap = false;
                    sendSignal(EVENT_LONG_PRESS, touchLocation);
                }
            }, LONG_PRESS_TIMEOUT);

            lastMapCenter = getMapCenter();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // パンしていることが分かる場合は長押し判定しない
            if (!(getMapCenter()).equals(lastMapCenter)) {
                longpressTimer.cancel();
                isEffectiveTap = false;
            }

            lastMapCenter = getMapCenter();
        }

        // ACTION_UP のタイミングでタップイベント判定を行う
        if (event.getAction() == MotionEvent.ACTION_UP) {
            longpressTimer.cancel();
            long tappedTime = System.currentTimeMillis();
            // lastTappedTime starts at 0, so the first UP is never a double tap; single taps
            // released at 1000 and 1200 ms are 200 < 300 ms apart, making the second a double tap,
            // and because this branch keeps lastTappedTime, a release at 1250 ms is also one.
            if (tappedTime - lastTappedTime < DOUBLE_TAP_TIMEOUT) {
                sendSignal(EVENT_DOUBLE_TAP, touchLocation);
            } else if (isEffectiveTap) {
                sendSignal(EVENT_SINGLE_TAP, touchLocation);
                lastTappedTime = System.currentTimeMillis();
            } else {
                lastTappedTime = System.currentTimeMillis();
            }
        }

        // A second pointer means multi-touch, so this gesture reports neither a long press nor a
        // single tap.
        if (event.getPointerCount() > 1) {
            longpressTimer.cancel();
            isEffectiveTap = false;
        }

        return super.onTouchEvent(event);
    }

    private GestureListener gestureListener;

    private Timer longpressTimer;

    private static final int LONG_PRESS_TIMEOUT = 500;

    private static final int DOUBLE_TAP_TIMEOUT = 300; // 倍タップの間隔

    /**
     * シングルタップイベント
     */
    private static final int EVENT_SINGLE_TAP = 1;

    /**
     * ダブルタップイベント
     */
    private static final int EVENT_DOUBLE_TAP = 2;

    /**
     * ロングプレスイベント
     */
    private static final int EVENT_LONG_PRESS = 3;

    private Handler handler;

    private long lastTappedTime; // 直前のクリック時刻

    private GeoPoint lastMapCenter;

    private boolean isEffectiveTap = true;
}
