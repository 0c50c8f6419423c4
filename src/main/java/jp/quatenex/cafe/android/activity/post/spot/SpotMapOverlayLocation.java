/*
 * Map overlay holding exactly one pin with a title and snippet, drawn with the given image
 * centered on its point. Tapping the pin's balloon passes its point, title and snippet to an
 * optional BalloonTapListener.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * CurrentLocation用のオーバーレイ
 */
public class SpotMapOverlayLocation extends BalloonItemizedOverlay<OverlayItem> {
	private OverlayItem myOverlay;
	private BalloonTapListener listener;
	
	public SpotMapOverlayLocation(MapView mapView, GeoPoint geoPoint, int overlayImageId, String title, String snippet) {
		this(null, mapView, geoPoint, overlayImageId, title, snippet);
	}
	
	public SpotMapOverlayLocation(BalloonTapListener listener, MapView mapView, GeoPoint geoPoint, int overlayImageId, String title, String snippet) {
		// populate must run after myOverlay is set, because it reads size and createItem to build
		// the item list.
		super(boundCenter(mapView.getContext().getResources().getDrawable(overlayImageId)),mapView);
		this.listener = listener;
        myOverlay = new OverlayItem(geoPoint, title, snippet);
        populate();
	}
	
	@Override
    protected OverlayItem createItem(int i) {
        return myOverlay;
    }
	@Override
    public int size() {
        return 1;
    }
	
	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		if(listener != null) {
			listener.onBalloonTapped(myOverlay.getPoint(), myOverlay.getTitle(), myOverlay.getSnippet());
		}
		return true;
	}
	
	public interface BalloonTapListener {
		public void onBalloonTapped(GeoPoint gp, String title, String snippet);
	}
}
