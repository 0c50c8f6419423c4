package jp.quatenex.cafe.android.activity.post.spot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpotMapActivityTest.DeviceGeocoder.class)
public class SpotMapActivityTest {
    /** The device's geocoder: every Geocoder answers the addresses the test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it holds across tests; it is empty until set, and a lookup then finds no
         * address.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Before
    public void setUp() {
        // Runs AsyncTasks inline, so lookups and searches finish within the call that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Address address(String line) {
        // Only the first address line is set on each address.
        Address a = new Address(Locale.JAPAN);
        a.setAddressLine(0, line);
        return a;
    }

    /**
     * Returns the first MapView among the parent's direct children, or fails the test if there is
     * none. It measures and lays the map out at 480×640, so projection and touch handling have a
     * size.
     */
    private static MapView map(Activity activity, int parent) {
        ViewGroup layout = (ViewGroup) activity.findViewById(parent);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MapView) {
                MapView map = (MapView) layout.getChildAt(i);
                map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
                map.layout(0, 0, 480, 640);
                return map;
            }
        }
        throw new AssertionError("no map");
    }

    private static TextView balloon(MapView map, int id) {
        // Takes the map's last child as the balloon, since a balloon is added after the map's
        // other children.
        return (TextView) map.getChildAt(map.getChildCount() - 1).findViewById(id);
    }

    @Test
    public void showsThePlaceWithItsPinBalloonAddressAndTheMapLink() {
        LocationModel place = new LocationModel();
        place.setName("Tokyo Dome");
        place.setAddress("1-3-61 Koraku, Bunkyo, Tokyo");
        place.setLatitude(35.705639);
        place.setLongitude(139.751891);
        // The place goes in under the extra location, the one SpotMapActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotMapActivity.class).putExtra("location", (Parcelable) place);
        SpotMapActivity activity = Robolectric.buildActivity(SpotMapActivity.class, intent).setup().get();
        // Runs what the screen posted to the main looper during setup.
        shadowOf(getMainLooper()).idle();

        MapView map = map(activity, R.id.locationMapParentView);
        // Showing a place adds exactly one overlay, the place's pin.
        assertEquals(1, map.getOverlays().size());
        // 35.705639 degrees is 35705639 in microdegrees.
        assertEquals(35705639, map.getMapCenter().getLatitudeE6());
        assertEquals("Tokyo Dome", balloon(map, R.id.mapview_balloon_item_title).getText().toString());
        assertEquals("1-3-61 Koraku, Bunkyo, Tokyo", ((TextView) activity.findViewById(R.id.locationTextView)).getText().toString());

        // The right title button asks for confirmation. Its positive button opens a geo: URI
        // holding the coordinates, with the name in parentheses.
        activity.findViewById(R.id.title_img_btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        shadowOf(getMainLooper()).idle();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getDataString().startsWith("geo:0,0?q=35.705639,139.751891(Tokyo Dome)"));
    }

    @Test
    public void picksAPlaceFromTheFixATapAndTheSearch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider so the attach screen can ask it for a fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceGeocoder.answer = (Arrays.asList(address("1-3-61 Koraku, Bunkyo, Tokyo")));
        SpotMapAttachActivity activity = Robolectric.buildActivity(SpotMapAttachActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.705639);
        fix.setLongitude(139.751891);
        fix.setTime(System.currentTimeMillis());
        // Sends the simulated fix to the listeners registered on the shadowed manager. The balloon
        // then shows the current-location title with the geocoder's address as its snippet.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        MapView map = map(activity, R.id.spotMapLayout);
        assertEquals(activity.getString(R.string.current_location), balloon(map, R.id.mapview_balloon_item_title).getText().toString());
        assertEquals("1-3-61 Koraku, Bunkyo, Tokyo", balloon(map, R.id.mapview_balloon_item_snippet).getText().toString());

        // A tap elsewhere drops the pin there, with that spot's address.
        DeviceGeocoder.answer = (Arrays.asList(address("2-1 Korakuen, Bunkyo, Tokyo")));
        // The geocoder answer was changed just before, so the new snippet proves a fresh lookup
        // for the tapped spot.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dropped_location), balloon(map, R.id.mapview_balloon_item_title).getText().toString());
        assertEquals("2-1 Korakuen, Bunkyo, Tokyo", balloon(map, R.id.mapview_balloon_item_snippet).getText().toString());

        // A place search that finds nothing leaves the map where it was.
        activity.findViewById(R.id.spotMapLocationEditText).performClick();
        TextView search = (TextView) activity.findViewById(R.id.spotMapSearchEditText);
        // Makes the search field the focused view, as typing into it would.
        shadowOf(activity).setCurrentFocus(search);
        // Keeps the centre and zoom to compare after the empty search; a centre within one
        // microdegree counts as unchanged.
        GeoPoint center = map.getMapCenter();
        int zoom = map.getZoomLevel();
        search.setText("nowhere");
        // Called directly with the search field as the view, as the search button's handler would
        // be.
        activity.onClickSearchButton(activity.findViewById(R.id.spotMapSearchEditText));
        shadowOf(getMainLooper()).idle();
        assertEquals(center.getLatitudeE6(), map.getMapCenter().getLatitudeE6(), 1);
        assertEquals(center.getLongitudeE6(), map.getMapCenter().getLongitudeE6(), 1);
        assertEquals(zoom, map.getZoomLevel());

        // The place search: the stand-in finds both Tokyo places, one pin each beside the own pin,
        // also on a device whose numbers take a decimal comma.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        search.setText("tokyo");
        activity.onClickSearchButton(activity.findViewById(R.id.spotMapSearchEditText));
        shadowOf(getMainLooper()).idle();
        // The first request the server received must be the local search.
        assertTrue(rule.server().received.get(0).path.endsWith("/ajax/services/search/local"));
        // Three overlays: the screen's own pin plus one per place found.
        assertEquals(3, map.getOverlays().size());

        // The overlay at index 2 must be the second place found; tapping its item 0 opens that
        // place's balloon.
        Overlay tower = map.getOverlays().get(2);
        ((SpotMapOverlayLocation) tower).onTap(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Tokyo Tower", balloon(map, R.id.mapview_balloon_item_title).getText().toString());
        // Tapping the balloon picks the place: the screen must finish with a LocationModel under
        // location as its result.
        map.getChildAt(map.getChildCount() - 1).performClick();

        assertTrue(activity.isFinishing());
        LocationModel picked = shadowOf(activity).getResultIntent().getParcelableExtra("location");
        assertEquals("Tokyo Tower", picked.getName());
        assertEquals("4-2-8 Shibakoen, Minato, Tokyo", picked.getAddress());
        // Latitude compared to within 1e-6 degrees.
        assertEquals(35.658581, picked.getLatitude(), 1e-6);
    }
}
