/*
 * Builds the GET request for a local place search near the current map view. The place name is
 * URL-encoded when set, through the constructor or the setter. toUrlString formats it, together
 * with the default language, the map center, the view span in degrees and the key, into a query
 * under the configured base URL. The request is marked as needing no authentication.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import com.google.android.maps.GeoPoint;

import java.net.URLEncoder;
import java.util.Locale;

import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.api.request.HttpCommandGet;

public class LocalDBRequest extends HttpCommandGet {
	/**
	 * The language is read once, when the class loads, so later changes to the default locale are
	 * not reflected in requests.
	 */
	private static final String GOOGLE_API_LANG = Locale.getDefault().getLanguage();
	private static final String GOOGLE_API_KEY  = "YOUR_GOOGLE_API_KEY";
	private static final String GOOGLE_API_URL = "/ajax/services/search/local?rsz=large&hl=%s&q=%s&sll=%f,%f&sspn=%f,%f&key=%s&v=1.0";

	private GeoPoint mapCenter;
	private GeoPoint viewSpan;
	private String placeName;

	public LocalDBRequest(GeoPoint mapCenter, GeoPoint viewSpan, String placeName) {
		this.mapCenter = mapCenter;
		this.viewSpan = viewSpan;
		// Encoded on entry, so a space becomes "+" and "Tokyo Station" is stored as
		// "Tokyo+Station".
		this.placeName = URLEncoder.encode(placeName);
	}

	/**
	 * Locale.US keeps "." as the decimal separator even on devices whose locale uses ","; %f
	 * prints six decimals, which carries every microdegree.
	 */
	@Override
	public String toUrlString() {
		// GeoPoint values are in microdegrees. Dividing by 1e6 gives degrees, so 35681236 becomes
		// 35.681236.
		// The search service is asked under the API root (the stand-in server here).
		return ConstFields.buildPhase.getBaseURL() + String.format(Locale.US, LocalDBRequest.GOOGLE_API_URL,
				GOOGLE_API_LANG,
				placeName,
				mapCenter.getLatitudeE6()/1000000d, mapCenter.getLongitudeE6()/1000000d,
				viewSpan.getLatitudeE6()/1000000d, viewSpan.getLongitudeE6()/1000000d,
				GOOGLE_API_KEY);
	}

	@Override
	public boolean isRequireAuthentication() {
		// The search is sent without the app's authentication.
		return false;
	}

	public void setMapCenter(GeoPoint mapCenter) {
		this.mapCenter = mapCenter;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	public void setViewSpan(GeoPoint viewSpan) {
		this.viewSpan = viewSpan;
	}

	public GeoPoint getViewSpan() {
		return viewSpan;
	}

	public void setPlaceName(String placeName) {
		// The setter also encodes, so getPlaceName always returns the encoded form, never the text
		// as given.
		this.placeName = URLEncoder.encode(placeName);
	}

	public String getPlaceName() {
		return placeName;
	}
}
