/*
 * Lets the current page veto paging in each direction. Both the intercept and the touch handlers
 * ask isBlocked. When a move is blocked, the intercept handler returns false so the child view
 * keeps the gesture, and the pager's own handler consumes the event without paging. isBlocked
 * stores the x of ACTION_DOWN in downX and measures every later move from it.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not turn the page while the current page refuses a swipe in that
 * direction (IFragmentSwipable.canSwipeLeft/Right); the page's own view then gets the touch.
 * The context must be the IFragmentSwipableContainer; otherwise it swipes like a ViewPager.
 */
public class StoppableViewPager extends ViewPager {

    /**
     * X of the last ACTION_DOWN; every move is compared against this point.
     */
    private float downX;

    public StoppableViewPager(Context context) {
        super(context);
    }

    public StoppableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isBlocked(MotionEvent ev) {
        // The mask removes the pointer index bits, so a secondary pointer's down or up is compared
        // by action type alone.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        // Up, cancel and the other actions are never blocked, so the pager always sees the end of
        // a gesture.
        if (action != MotionEvent.ACTION_MOVE || !(getContext() instanceof IFragmentSwipableContainer)) {
            return false;
        }
        IFragmentSwipable page = ((IFragmentSwipableContainer) getContext()).getCurrentFragment();
        float dx = ev.getX() - downX;
        if (page == null || dx == 0) {
            return false;
        }
        // With a down at x=100 and a move to x=140, dx is 40; the finger moves right, so the move
        // is blocked when the page refuses canSwipeLeft.
        return dx > 0 ? !page.canSwipeLeft() : !page.canSwipeRight();
    }
}
