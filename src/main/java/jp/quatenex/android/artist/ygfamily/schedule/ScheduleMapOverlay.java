/*
 * An ItemizedOverlay backed by a plain list: addOverlay appends an item and calls populate, and
 * ItemizedOverlay then reads the items through size and createItem. mContext is set only by the
 * two-argument constructor.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMapOverlay extends ItemizedOverlay<OverlayItem> {
	
	public Context mContext;
	private List<OverlayItem> tmpOverlays = null;
	
	public ScheduleMapOverlay(Drawable defaultMarker) {
		super(defaultMarker);
		tmpOverlays = new ArrayList<OverlayItem>();
	}

	public ScheduleMapOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		tmpOverlays = new ArrayList<OverlayItem>();

		mContext = context;
	}

	/**
	 * populate runs after every addition so that the overlay picks up the new item.
	 */
	public void addOverlay(OverlayItem overlay) {
		tmpOverlays.add(overlay);
		mPopulate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return tmpOverlays.get(i);
	}
	@Override
	public int size() {
		return tmpOverlays.size();
	}

	public void mPopulate()
	{
		populate();
	}
}
