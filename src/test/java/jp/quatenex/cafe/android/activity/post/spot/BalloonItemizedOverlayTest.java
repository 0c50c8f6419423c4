/*
 * Checks the balloon behaviour of SpotMapOverlayLocation on a laid-out MapView. A tap away from
 * the pin shows nothing, and a tap on the pin adds a visible balloon child with the place's title
 * and centres the map on the pin. A tap on the balloon reports the point and title to the
 * listener, and hideBalloon hides the balloon again. setUp builds the map fresh for each test and
 * records what the listener receives in two fields.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.cafe.R;

@RunWith(RobolectricTestRunner.class)
public class BalloonItemizedOverlayTest {
    /**
     * GeoPoint takes microdegrees, so this is latitude 35.681236 and longitude 139.767125.
     */
    private static final GeoPoint SPOT = new GeoPoint(35681236, 139767125);
    private MapView mapView;
    private SpotMapOverlayLocation overlay;
    /**
     * Both stay null until the balloon itself is tapped.
     */
    private GeoPoint tappedPoint;
    private String tappedTitle;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is the API key string the MapView constructor takes.
        mapView = new MapView(activity, "key");
        // Made clickable so the map takes the touches tap sends.
        mapView.setClickable(true);
        activity.setContentView(mapView);
        overlay = new SpotMapOverlayLocation(new SpotMapOverlayLocation.BalloonTapListener() {
            public void onBalloonTapped(GeoPoint gp, String title, String snippet) {
                tappedPoint = gp;
                tappedTitle = title;
            }
        }, mapView, SPOT, R.drawable.map_pin_red, "Tokyo Station", "1-9-1 Marunouchi");
        mapView.getOverlays().add(overlay);
        mapView.getController().setZoom(MapZoomLevels.STREET.getLevel());
        // Centred slightly away from the pin, so the later check that a pin tap recentres on SPOT
        // means something.
        mapView.getController().setCenter(new GeoPoint(35680000, 139766000));
        // Measured and laid out by hand at 480×800, so the projection has a size to turn the pin
        // into pixels.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 480, 800);
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at one point, short enough to count as a tap rather than a
        // long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingThePinOpensItsBalloonAndTappingTheBalloonReportsIt() {
        // (10, 10) lies away from the pin, so no balloon view may be added.
        tap(10, 10);
        assertEquals(0, mapView.getChildCount());

        // The pin's pixel position under the current projection.
        Point pin = mapView.getProjection().toPixels(SPOT, null);
        tap(pin.x, pin.y);
        View balloon = mapView.getChildAt(0);
        assertEquals(View.VISIBLE, balloon.getVisibility());
        assertEquals("Tokyo Station", ((TextView) balloon.findViewById(R.id.mapview_balloon_item_title)).getText().toString());
        assertEquals(SPOT, mapView.getMapCenter());
        // Opening the balloon must not call the listener yet.
        assertNull(tappedPoint);

        balloon.performClick();
        // The listener receives the very GeoPoint instance passed to the overlay.
        assertSame(SPOT, tappedPoint);
        assertEquals("Tokyo Station", tappedTitle);

        overlay.hideBalloon();
        assertEquals(View.GONE, balloon.getVisibility());
    }
}
