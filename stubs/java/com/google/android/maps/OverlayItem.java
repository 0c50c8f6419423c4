// Stand-in for the Google Maps API v1 add-on (com.google.android.maps.OverlayItem): one marked point with a title and snippet.
package com.google.android.maps;

/**
 * No marker drawable here, unlike the library's OverlayItem.
 */
public class OverlayItem {
    protected final GeoPoint mPoint;
    protected final String mTitle, mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() { return mPoint; }

    public String getTitle() { return mTitle; }

    public String getSnippet() { return mSnippet; }
}
