/*
 * Adds a tappable info balloon to a map marker layer. onTap records the tapped item, closes the
 * balloons of other such overlays on the same MapView, places one reused balloon view at the
 * item's point and pans the map there. The balloon's click listener reads the recorded index and
 * item, so subclasses only override onBalloonTap.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * ItemizedOverlay that opens a BalloonOverlayView above the tapped item. A tap on the balloon is
 * passed to onBalloonTap. Only one balloon is open on the map at a time.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	/**
	 * Height of the marker above its point, taken from the negative top of its bounds: a top of
	 * -40 gives 40, and a top of 0 or more gives 0.
	 */
	private final int balloonBottomOffset;
	private BalloonOverlayView<Item> balloonView;
	private int focusedIndex;
	private Item focusedItem;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		// The balloon's bottom sits on the top edge of the marker.
		balloonBottomOffset = Math.max(0, -defaultMarker.getBounds().top);
	}

	/**
	 * Called when the open balloon is tapped. Returns true when the tap was handled.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/**
	 * Public so that map screens can open an item's balloon themselves, e.g. onTap(0) on start.
	 */
	@Override
	public boolean onTap(int index) {
		focusedIndex = index;
		// Kept in fields so the single listener created below always reports the most recently
		// tapped item.
		focusedItem = getItem(index);
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay != this && overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
		// The balloon view is created once and afterwards only refilled and moved.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), balloonBottomOffset);
			balloonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(focusedIndex, focusedItem);
				}
			});
		}
		balloonView.setData(focusedItem);
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				focusedItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// The first tap adds the view to the map; later taps only move it, because it stays a
		// child of the map even while GONE.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		mapView.getController().animateTo(focusedItem.getPoint());
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			// GONE keeps the view attached for reuse; the focused index and item stay set.
			balloonView.setVisibility(View.GONE);
		}
	}
}
