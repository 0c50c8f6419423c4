/*
 * Serializable pair of latitude and longitude doubles, read-only here and 0.0 until filled.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

public class Point implements Serializable {

	private static final long serialVersionUID = -874458079399915360L;

	private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
