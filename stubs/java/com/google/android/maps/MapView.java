// Stand-in for the Google Maps API v1 add-on (com.google.android.maps.MapView). There is no map renderer here: the view
// keeps a centre and zoom (1..21), projects with Web Mercator (256 px tiles), draws a plain tile grid with its overlays on
// top, lays out child views at geo points (MapView.LayoutParams), pans on drag and passes taps to the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1, MAX_ZOOM = 21, TILE = 256;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Paint mGridPaint = new Paint();
    private ZoomControls mZoomControls;
    /** Centre in world pixels at the current zoom. */
    private double mCenterX, mCenterY;
    private int mZoom = MIN_ZOOM;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    private final Projection mProjection = new Projection() {
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            out.set((int) Math.round(worldX(in.getLongitudeE6(), mZoom) - mCenterX + getWidth() / 2.0),
                    (int) Math.round(worldY(in.getLatitudeE6(), mZoom) - mCenterY + getHeight() / 2.0));
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            return toGeo(mCenterX + x - getWidth() / 2.0, mCenterY + y - getHeight() / 2.0, mZoom);
        }
    };

    /**
     * apiKey is ignored here, whereas the real MapView needs a valid key to load map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mGridPaint.setColor(Color.rgb(200, 196, 186));
        moveTo(new GeoPoint(0, 0), MIN_ZOOM);
    }

    private static double worldSize(int zoom) {
        return TILE * Math.pow(2, zoom);
    }

    private static double worldX(int lngE6, int zoom) {
        return (lngE6 / 1E6 + 180) / 360 * worldSize(zoom);
    }

    private static double worldY(int latE6, int zoom) {
        double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, latE6 / 1E6)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
    }

    private static GeoPoint toGeo(double x, double y, int zoom) {
        double n = Math.PI * (1 - 2 * y / worldSize(zoom));
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        double lng = x / worldSize(zoom) * 360 - 180;
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
    }

    void moveTo(GeoPoint center, int zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        mCenterX = worldX(center.getLongitudeE6(), mZoom);
        mCenterY = worldY(center.getLatitudeE6(), mZoom);
        if (mZoomControls != null) {
            mZoomControls.setIsZoomInEnabled(mZoom < MAX_ZOOM);
            mZoomControls.setIsZoomOutEnabled(mZoom > MIN_ZOOM);
        }
        requestLayout();
        invalidate();
    }

    /** The span in microdegrees that the view covers at the zoom (a 256 px view before layout). */
    int spanE6(int zoom, boolean latitude) {
        double w = getWidth() > 0 ? getWidth() : TILE, h = getHeight() > 0 ? getHeight() : TILE;
        if (!latitude) {
            return (int) Math.round(w / worldSize(zoom) * 360E6);
        }
        double y = worldY(getMapCenter().getLatitudeE6(), zoom);
        return toGeo(0, y - h / 2, zoom).getLatitudeE6() - toGeo(0, y + h / 2, zoom).getLatitudeE6();
    }

    public MapController getController() { return mController; }

    public List<Overlay> getOverlays() { return mOverlays; }

    public Projection getProjection() { return mProjection; }

    public GeoPoint getMapCenter() { return toGeo(mCenterX, mCenterY, mZoom); }

    public int getZoomLevel() { return mZoom; }

    /**
     * Always 21 in this stub, whereas the real map reports the deepest zoom available at its
     * current centre.
     */
    public int getMaxZoomLevel() { return MAX_ZOOM; }

    public int getLatitudeSpan() { return spanE6(mZoom, true); }

    public int getLongitudeSpan() { return spanE6(mZoom, false); }

    /** Zoom buttons bound to this map; the caller adds them to its layout. */
    public View getZoomControls() {
        if (mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                public void onClick(View v) { mController.zoomIn(); }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                public void onClick(View v) { mController.zoomOut(); }
            });
            moveTo(getMapCenter(), mZoom);
        }
        return mZoomControls;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 232, 222));
        float left = (float) (getWidth() / 2.0 - mCenterX % TILE), top = (float) (getHeight() / 2.0 - mCenterY % TILE);
        for (float x = left % TILE; x < getWidth(); x += TILE) {
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        for (float y = top % TILE; y < getHeight(); y += TILE) {
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        long when = SystemClock.uptimeMillis();
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            // The result of draw, which asks for another frame, is ignored here, so an animating
            // overlay is not redrawn as the real MapView would redraw it.
            overlay.draw(canvas, this, true, when);
            overlay.draw(canvas, this, false, when);
        }
    }

    /** A drag pans the map; a touch that does not move is a tap, offered to the overlays topmost first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                mDragging |= Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop;
                if (mDragging) {
                    mCenterX -= event.getX() - mLastX;
                    mCenterY = Math.max(0, Math.min(worldSize(mZoom), mCenterY - (event.getY() - mLastY)));
                    requestLayout();
                    invalidate();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
                    for (int i = mOverlays.size() - 1; i >= 0 && !mOverlays.get(i).onTap(p, this); i--) {
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (lp.point == null) {
                p.set(lp.x, lp.y);
            } else {
                mProjection.toPixels(lp.point, p);
            }
            if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
                p.offset(-w / 2, -h);
            } else if (lp.alignment == LayoutParams.CENTER) {
                p.offset(-w / 2, -h / 2);
            }
            child.layout(p.x, p.y, p.x + w, p.y + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
        return generateLayoutParams(p);
    }

    /** Places a child at a geo point, or at view pixels when point is null. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int TOP_LEFT = 0, CENTER = 1, BOTTOM_CENTER = 2;
        public GeoPoint point;
        public int x, y, alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }

        public LayoutParams(int width, int height, int x, int y, int alignment) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
