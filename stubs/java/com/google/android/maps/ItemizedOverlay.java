// Stand-in for the Google Maps API v1 add-on (com.google.android.maps.ItemizedOverlay): draws a marker per item and
// reports a tap on a marker to onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    /** Pixels a tap may miss a marker by and still hit it. */
    private static final int TOUCH_SLOP = 8;
    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
        if (defaultMarker != null && defaultMarker.getBounds().isEmpty()) {
            boundCenterBottom(defaultMarker);
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads size() and createItem() again; subclasses call it whenever their items change. */
    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return mItems.get(position);
    }

    /** Centres the marker's bounds on the point. */
    protected static Drawable boundCenter(Drawable d) {
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    /** Puts the marker's bottom centre on the point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass draws nothing here, whereas the real class also draws each marker's
        // shadow.
        if (shadow || mDefaultMarker == null) {
            return;
        }
        Point p = new Point();
        for (Item item : mItems) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            // Every item gets the default marker, whereas the real class uses an item's own marker
            // when it has one.
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** Hits the topmost (last drawn) marker under the tap. */
    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        if (mDefaultMarker == null) {
            return false;
        }
        Point t = mapView.getProjection().toPixels(tapped, null), p = new Point();
        Rect bounds = new Rect(mDefaultMarker.getBounds());
        bounds.inset(-TOUCH_SLOP, -TOUCH_SLOP);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
            if (bounds.contains(t.x - p.x, t.y - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
