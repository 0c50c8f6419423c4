// Stand-in for the Google Maps API v1 add-on (com.google.android.maps.MapController): moves and zooms its MapView (no animation).
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mMapView.moveTo(point, mMapView.getZoomLevel());
    }

    /** Returns the zoom level set, clamped to 1..getMaxZoomLevel(). */
    public int setZoom(int zoomLevel) {
        mMapView.moveTo(mMapView.getMapCenter(), zoomLevel);
        return mMapView.getZoomLevel();
    }

    public boolean zoomIn() {
        int zoom = mMapView.getZoomLevel();
        return setZoom(zoom + 1) != zoom;
    }

    public boolean zoomOut() {
        int zoom = mMapView.getZoomLevel();
        return setZoom(zoom - 1) != zoom;
    }

    /** Picks the closest zoom at which the given span (microdegrees) still fits in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = mMapView.getMaxZoomLevel();
        while (zoom > 1 && (mMapView.spanE6(zoom, true) < Math.abs(latSpanE6) || mMapView.spanE6(zoom, false) < Math.abs(lonSpanE6))) {
            zoom--;
        }
        setZoom(zoom);
    }
}
