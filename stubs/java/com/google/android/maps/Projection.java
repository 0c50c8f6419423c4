// Stand-in for the Google Maps API v1 add-on (com.google.android.maps.Projection): geo points to view pixels and back.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Lacks the library's metersToEquatorPixels.
 */
public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
