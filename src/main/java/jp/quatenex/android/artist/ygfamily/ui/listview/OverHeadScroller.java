/*
 * Turns each touch event into a stretch of the list's top edge view. While the list sits at its
 * top, a downward move adds half the pull to overScrolled. setOverScrolled applies that amount as
 * extra top padding on the edge, on top of the padding first read there. Up or cancel starts a
 * ValueAnimator that winds the stretch back to 0. A new down or resetOverScrolled stops it. Only
 * one animation exists at a time.
 */
package jp.quatenex.android.artist.ygfamily.ui.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Over-scroll of the refresh edge: pulling down while the list is at its very top stretches the
 * top edge by half the pull, and it bounces back when released.
 */
public class OverHeadScroller {

    private static final int BOUNCE_DURATION = 300;

    private final CommonListView listView;
    private final int touchSlop;

    /**
     * Y of the last move that counted; every dy is measured from here.
     */
    private float lastY = 0;
    private int overScrolled = 0;
    /**
     * Edge's own top padding, read on the first setOverScrolled (-1 until then). Heights are added
     * to it, not to the current padding, so repeated calls don't pile up.
     */
    private int edgePaddingTop = -1;
    private ValueAnimator bounce = null;

    public OverHeadScroller(Context context, CommonListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @return true when the event stretched the edge and the list must not scroll with it
     */
    public boolean relayOnTouch(MotionEvent event) {
        final float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            // A new touch freezes a running bounce, so the pull carries on from the current
            // stretch.
            stopBounce();
            return false;
        case MotionEvent.ACTION_MOVE:
            final float dy = y - lastY;
            // Once stretched, upward moves shrink the stretch through the max below, and no top
            // check is needed.
            if (overScrolled == 0) {
                // The pull is measured from where the list reached its top.
                if (dy < 0 || !isAtTop()) {
                    lastY = y;
                    return false;
                }
                // Ignores jitter below the touch slop.
                if (dy < touchSlop) {
                    // lastY is kept at the anchor here, so dy keeps growing from the anchor until
                    // it passes the slop. With a slop of 16, a pull that reaches 20 then stretches
                    // by 10.
                    return false;
                }
            }
            lastY = y;
            // A 40px move adds 20. The cast drops fractions, and the max keeps the stretch from
            // going below 0.
            setOverScrolled(Math.max(0, overScrolled + (int) (dy / 2)));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The release is not consumed, so the gesture trigger still sees it.
            showBounce();
            return false;
        }
        return false;
    }

    /**
     * Springs the stretched edge back to its normal height.
     */
    public void showBounce() {
        stopBounce();
        // With no stretch there is nothing to animate, and bounce stays null.
        if (overScrolled == 0) {
            return;
        }
        bounce = ValueAnimator.ofInt(overScrolled, 0);
        bounce.setDuration(BOUNCE_DURATION);
        bounce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame rewrites overScrolled, so a touch in mid-bounce starts from the value
                // shown.
                setOverScrolled((Integer) animation.getAnimatedValue());
            }
        });
        bounce.start();
    }

    public void resetOverScrolled() {
        stopBounce();
        setOverScrolled(0);
    }

    private void stopBounce() {
        if (bounce != null) {
            bounce.cancel();
            bounce = null;
        }
    }

    private boolean isAtTop() {
        if (listView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // At top means the first item is at position 0 and its top is not above the list padding;
        // an empty list also counts as at the top.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    private void setOverScrolled(int height) {
        overScrolled = height;
        View edge = listView.getTopEdge();
        // Without an edge view only the count changes; edgePaddingTop stays unread.
        if (edge == null) {
            return;
        }
        if (edgePaddingTop < 0) {
            edgePaddingTop = edge.getPaddingTop();
        }
        edge.setPadding(edge.getPaddingLeft(), edgePaddingTop + height, edge.getPaddingRight(), edge.getPaddingBottom());
    }
}
