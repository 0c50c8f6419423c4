/*
 * Shows one LocationModel, received as the "location" intent extra, as a single pin on a map view
 * built in code, with its address printed below. The user can also open the same point in an
 * external map app. onCreate must create the map view before addNewMyLocation runs, because that
 * method converts the location to a GeoPoint, replaces every overlay with one pin overlay and
 * redraws. The title-bar button opens a confirmation dialog whose positive choice fires a geo:
 * view intent.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;

import java.util.List;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.LocationModel;
import jp.quatenex.cafe.android.app.CafeDialog;
import jp.quatenex.cafe.android.controller.CommonTitleBarController;
import jp.quatenex.cafe.android.helper.AlertHelper;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.view.TouchableMapView;

public class SpotMapActivity extends MapActivity {
    /**
     * GeoPoint takes integer microdegrees, so degrees are scaled by one million: 35.681236 becomes
     * 35681236.
     */
    private static final double GEOPOINT_MULTIPLIER = 1000000;

    private MapController mapController;

    private LocationModel currentLocation;

    private TouchableMapView mapView;

    private FrameLayout mapParentView;

    private TextView addressTextView;

    private CommonTitleBarController titleController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_spot_map);

        titleController = new CommonTitleBarController(this, R.id.title_layout);
        titleController.setTitleText(R.string.location_info);
        titleController.setButtonVisible(true);
        titleController.setButtonImage(R.drawable.title_icon_share);

        titleController.setOnTitleButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLaunchGoogleMapButton(view);
            }
        });

        mapParentView = (FrameLayout) findViewById(R.id.locationMapParentView);
        addressTextView = (TextView)findViewById(R.id.locationTextView);
        // The map view is created here with the API key and placed into mapParentView rather than
        // inflated from the layout.
        mapView = new TouchableMapView(this, OtherAppHelper.getMapViewAPIKey());
        mapView.setClickable(true);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mapParentView.addView(mapView);
        mapController = mapView.getController();

        FrameLayout zoomControlPanel = (FrameLayout)findViewById(R.id.zoomControlPanel);
        ZoomControls zoomControls = (ZoomControls)mapView.getZoomControls();
        // The zoom controls are moved into their own panel and pinned to its bottom-right corner.
        zoomControlPanel.addView(zoomControls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        mapController.setZoom(MapZoomLevels.STREET.getLevel());
        // The intent must carry a LocationModel under "location"; without it currentLocation is
        // null and the name check below throws.
        currentLocation = (LocationModel)getIntent().getParcelableExtra("location");

        // An empty name is replaced by the dropped-location label so the pin and the geo query
        // have text to show.
        if ("".equals(currentLocation.getName())) {
            currentLocation.setName(getString(R.string.dropped_location));
        } else {
            currentLocation.setName(currentLocation.getName());
        }

        SpotMapOverlayLocation myLocationOverlay = addNewMyLocation();
        // Taps item 0 on the user's behalf so the pin starts selected.
        myLocationOverlay.onTap(0);
        addressTextView.setText(currentLocation.getAddress());
    }

    private SpotMapOverlayLocation addNewMyLocation() {
        // intValue truncates toward zero after scaling, so 139.7671234 gives 139767123
        // microdegrees.
        SpotMapOverlayLocation myLocationOverlay = new SpotMapOverlayLocation(
                mapView,
                new GeoPoint(
                        Double.valueOf(currentLocation.getLatitude() * GEOPOINT_MULTIPLIER).intValue(),
                        Double.valueOf(currentLocation.getLongitude() * GEOPOINT_MULTIPLIER).intValue()),
                R.drawable.map_pin_red,
                currentLocation.getName(),
                "");
        List<Overlay> mapOverlays = mapView.getOverlays();
        // Each existing overlay is cast to BalloonItemizedOverlay so its balloon can be hidden
        // before the list is cleared; any other overlay type would throw ClassCastException here.
        for (Overlay overlay : mapView.getOverlays()) {
            ((BalloonItemizedOverlay<?>)overlay).hideBalloon();
        }

        mapOverlays.clear();

        mapView.getOverlays().add(myLocationOverlay);
        // Invalidating makes the map redraw with only the new pin.
        mapView.invalidate();
        return myLocationOverlay;
    }

    @Override
    protected boolean isRouteDisplayed () {
        // No route is drawn on this map, so this MapActivity reports false.
        return false;
    }

    public void onClickLaunchGoogleMapButton(View view) {
        new CafeDialog.Builder(this).setTitle(R.string.alert_dialog_title_confirm)
                .setMessage(R.string.sure_to_launch_google_map)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds a query such as geo:0,0?q=35.68,139.76(Shop)&z=20 from
                                // the latitude, longitude, name and the BUILDING zoom level.
                                Uri geoUri = Uri.parse(String.format("geo:0,0?q=%s,%s(%s)&z=%s", currentLocation.getLatitude(),
                                        currentLocation.getLongitude(), currentLocation.getName(),MapZoomLevels.BUILDING.getLevel()));
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, geoUri));
                                } catch (ActivityNotFoundException e) {
                                    // When no installed app handles the geo intent, a temporary
                                    // error is shown instead of letting the exception escape.
                                    AlertHelper.showTemporalError();
                                }
                            }
                        }).setNegativeButton(R.string.no, null).show();
    }
}
