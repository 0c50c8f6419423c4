/*
 * An ImageView in MATRIX scale mode whose matrix GestureTrigger computes. Touch events go to the
 * trigger, which sends new matrices back through onTranslate and onScale. Layout and drawable
 * changes are forwarded to the trigger, and each time its current matrix is copied into the view.
 * The edge checks map the drawable's bounds through the image matrix, so callers can tell whether
 * the image can still pan that way.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.ui.gallery.GestureTrigger;
import jp.quatenex.android.artist.ygfamily.ui.gallery.GestureTrigger.OnGestureTriggerListener;

/**
 * 핀치 줌/드래그/더블탭 확대가 되는 이미지 뷰. 제스처 처리는 GestureTrigger(CoreMatrix)에 맡긴다.
 */
public class ZoomImageView extends ImageView implements OnGestureTriggerListener {
    /** Slack in pixels when deciding that the image touches an edge. */
    private static final float EDGE_SLOP = 1f;

    public interface OnSingleTapUpListener {
        void onSingleTapUp();
    }

    private GestureTrigger gestureTrigger;
    private OnSingleTapUpListener onSingleTapUpListener;

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    private void init() {
        gestureTrigger = new GestureTrigger(this, this);
        // The view uses the image matrix only in MATRIX scale type, so the matrices set below take
        // effect only with this setting.
        setScaleType(ScaleType.MATRIX);
        // Picks up any drawable already on the view, so the trigger's matrix is set up for it from
        // the start.
        applyDrawable(getDrawable());
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener listener) {
        this.onSingleTapUpListener = listener;
    }

    /**
     * Back to the unzoomed, centred image.
     */
    public void zoomInit() {
        gestureTrigger.initMatrix();
        // Passes the current bounds with changed set to true, as a fresh layout would, after the
        // reset above.
        gestureTrigger.callOnLayout(true, getLeft(), getTop(), getRight(), getBottom());
        setImageMatrix(gestureTrigger.getMatrix());
    }

    /** True when the image's left edge is in view, so nothing more is to the left. */
    public boolean isScrollLeftEnd() {
        RectF rect = getImageRect();
        // EDGE_SLOP absorbs float rounding, so a left edge at -0.4 still counts as the end.
        // Without a drawable, the image counts as being at both ends.
        return rect == null || rect.left >= -EDGE_SLOP;
    }

    /** True when the image's right edge is in view, so nothing more is to the right. */
    public boolean isScrollRightEnd() {
        RectF rect = getImageRect();
        return rect == null || rect.right <= getWidth() + EDGE_SLOP;
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Mapping the intrinsic bounds through the current matrix gives the image's rectangle in
        // view coordinates. E.g. a 1000-wide image scaled 2x and moved by -500 spans -500 to 1500.
        getImageMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before gestureTrigger exists.
        if (gestureTrigger != null) {
            applyDrawable(drawable);
        }
    }

    private void applyDrawable(Drawable drawable) {
        // A drawable that is not a BitmapDrawable hands the trigger null.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        gestureTrigger.callSetImageBitmap(bitmap);
        setImageMatrix(gestureTrigger.getMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The trigger gets every layout's bounds, and its matrix is copied into the view right
        // after.
        gestureTrigger.callOnLayout(changed, left, top, right, bottom);
        setImageMatrix(gestureTrigger.getMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureTrigger.callOnTouch(event);
        // Always consumed, so the view keeps receiving the rest of the touch sequence after the
        // first event.
        return true;
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        if (onSingleTapUpListener != null) {
            onSingleTapUpListener.onSingleTapUp();
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
    }

    @Override
    public void onBeginAnimation() {
    }

    @Override
    public void onEndAnimation() {
    }

    @Override
    public void onTranslate(Matrix m) {
        if (m != null) {
            setImageMatrix(m);
            // A null matrix from the trigger leaves the current one in place.
            invalidate();
        }
    }

    @Override
    public void onScale(Matrix m) {
        // Scaling and panning are applied the same way, by replacing the whole matrix.
        onTranslate(m);
    }
}
