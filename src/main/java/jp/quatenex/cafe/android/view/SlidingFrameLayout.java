/*
 * Hosts two inflated views placed side by side, the second just right of the first, and slides
 * both horizontally together between a closed position of 0 and a negative open position.
 * initSlide must be called to set the thumb and, on the first global layout, re-add both views at
 * sizes supplied by the SizeCallback; setIsUse(true) turns on touch handling. Taps, flings and
 * drags either pick a destination through slideOpen or slideClose, or set the position directly.
 * dispatchDraw eases mCurrPos toward mDestPos and moveViews shifts the views, while onLayout
 * recomputes widths, thumb bounds and the open position.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.nclick.CafeEvent;
import jp.quatenex.nclick.CafeSession;

public class SlidingFrameLayout extends FrameLayout {

    /**
     * Item code sent with the click event that slideOpen reports.
     */
    private static final String NCLICK_ITEM_CODE_CAF_TTB_SIDEMENU = "sidemenu";

    private static final int INVALID_POINTER = -1;

    public static final String NCLICK_AREA_CODE_CAF_TTB = "caf_ttb";

    /**
     * Distance in raw pixels under which a thumb release counts as a tap that toggles the menu.
     */
    private static final int THUMB_CLICK_RANGE = 20;
    /**
     * Width in pixels of the strip at the right edge; a drag that starts there is taken away from
     * the children in onInterceptTouchEvent.
     */
    private static final int SLIDING_AREA_SIZE = 25;
    /**
     * Fling speed in pixels per second beyond which the fling's direction alone picks open or
     * close.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Fraction of the remaining distance covered on each frame in dispatchDraw.
     */
    private static final float DEFAULT_SLIDING_ACCEL = 0.4F;

    private float mStartX;
    private float mStartY;
    private float mLastX;
    private float mLastY;
    /**
     * The X and Y in effect before the latest change, compared on release to tell a tap from a
     * drag.
     */
    private float mLastLastX;
    private float mLastLastY;

    private float mWidth;
    private float mThumbWidth;
    /**
     * NaN until the first layout sets both to 0; after that they are kept across layouts, so the
     * slide position survives relayout.
     */
    private float mCurrPos = Float.NaN;
    private float mDestPos = Float.NaN;
    private float mClosedPos;
    private float mOpenPos;
    private float mSlidingAccel = DEFAULT_SLIDING_ACCEL;

    /**
     * The shift already applied to each view since the last layout, so moveViews only adds the
     * difference needed to reach a new position.
     */
    private int mFirstViewOffset;
    private int mSecondViewOffset;
    private View mFirstView;
    private View mSecondView;

    private View mThumbView;
    /**
     * Per-gesture flags, set on ACTION_DOWN and used on move and release.
     */
    private boolean mIsTouchThumb = false;
    private boolean mIsClosed = true;

    private Rect mThumbGlobalRect = new Rect();
    private Rect thumbRect = new Rect();

    private boolean mIsMenuSelected = false;
    private boolean mSlideDraged = false;
    private boolean mIsUse = false;

    private VelocityTracker mVelocityTracker;

    private int mMaximumVelocity;
    private int mTouchSlop;
    private float mStartMotionX;
    private float mLastMotionX;
    /**
     * Pointer tracked by onInterceptTouchEvent between down and up or cancel.
     */
    private int mActivePointerId = INVALID_POINTER;

    public interface SizeCallback {
        /**
         * Called when onGlobalLayout() of the hierarchy tree is called.
         */
        public void onGlobalLayout();

        /**
         * Called for each child view before it is added back to the layout.
         * 
         * @param viewIndex
         *            index of the view being measured right now.
         * @param parentWidth
         *            width of parent view.
         * @param parentHeight
         *            height of parent view.
         * @param output
         *            array of two, width and height to set to the view being
         *            measured right now.
         */
        public void getViewSize(int viewIndex, int parentWidth, int parentHeight, int[] output);

        public View getThumb();
    }

    public SlidingFrameLayout(Context context, int layoutRes1, int layoutRes2) {
        super(context);

        mFirstView = inflate(context, layoutRes1, null);
        mSecondView = inflate(context, layoutRes2, null);
        addView(mFirstView);
        addView(mSecondView);

        // The views are added at their inflated sizes here; initSlide later re-adds them at sizes
        // from the SizeCallback.
        setBackgroundColor(0); // transparent.
        setClickable(false);
    }

    /**
     * initialize SlidingFrameLayout based on SizeCallback.
     * 
     * @param sizeCallback
     */
    public void initSlide(SizeCallback sizeCallback) {

        // setup thumb: prepare touch event handler.
        setThumb(sizeCallback.getThumb());

        View[] children = new View[] { mFirstView, mSecondView };

        // setup children: listen on measure onGlobalLayout events.
        ViewTreeObserver.OnGlobalLayoutListener listener = new MyOnGlobalLayoutListener(this, children, sizeCallback);
        getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // Until this runs, mMaximumVelocity and mTouchSlop stay 0, and the touch code reads both.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();

    }

    /**
     * One-shot listener that lets the SizeCallback size both views once the layout's own size is
     * known.
     */
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        SizeCallback sizeCallback;
        View[] children;
        ViewGroup parent;

        public MyOnGlobalLayoutListener(ViewGroup parent, View[] children, SizeCallback sizeCallback) {
            this.parent = parent;
            this.children = children;
            this.sizeCallback = sizeCallback;
        }

        @Override
        public void onGlobalLayout() {
            SlidingFrameLayout me = SlidingFrameLayout.this;

            // Removed first, so this runs only on the first global layout. The constructor added
            // the two views first, so removing indexes 0 to children.length takes out exactly
            // those two; removeViewsInLayout does this without asking for another layout.
            me.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            // inform sizecallback as global layout method is called.
            sizeCallback.onGlobalLayout();

            // remove children from sliding frame layout.
            parent.removeViewsInLayout(0, children.length);

            int width = me.getMeasuredWidth();
            int height = me.getMeasuredHeight();
            int[] sizeOut = new int[2]; // will hold width and height of the view
                                        // being handled.
            for (int i = 0; i < children.length; ++i) {
                sizeCallback.getViewSize(i, width, height, sizeOut);
                children[i].setVisibility(View.VISIBLE);
                // sizeOut is reused, so each view receives the width and height written for its
                // own index; addView asks for a new layout, and its onLayout reruns initLayout
                // with the new widths.
                parent.addView(children[i], sizeOut[0], sizeOut[1]);
            }
        }
    }

    /**
     * Set view as the thumb view on this layout. Thumb view can be of any
     * position on this layout and will receive drag event to open/close
     * sliding. Thumb view can react to normal click events.
     * 
     * @param thumb
     */
    public void setThumb(View thumb) {
        mThumbView = thumb;
        // Requests layout so that initLayout recaptures the thumb's screen bounds and width.
        requestLayout();
    }

    public void slideClose() {
        mDestPos = mClosedPos;
        mIsClosed = true;

        // Only the destination changes; the redraw lets dispatchDraw ease toward it.
        postInvalidate();
    }

    public void slideOpen() {
        CafeSession nclickSession = CafeSession.getInstance();
        CafeEvent event = new CafeEvent(NCLICK_AREA_CODE_CAF_TTB, NCLICK_ITEM_CODE_CAF_TTB_SIDEMENU);
        // Passes a CafeEvent with the area and item codes to EventCollector.click before the slide
        // begins, so every open path, by touch or by a direct call, reports it.
        EventCollector.click(nclickSession.getTimeoutSession(), event);
        mDestPos = mOpenPos;
        mIsClosed = false;

        postInvalidate();
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    public void setSlidingAccel(float slidingAccel) {
        mSlidingAccel = slidingAccel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mCurrPos != mDestPos) {
            // Covers mSlidingAccel of the remaining gap per frame; from 0 toward -300 at 0.4 the
            // position runs -120, -192, -235.2, and so on, and snaps to the target once it is
            // within 1 pixel.
            mCurrPos = mCurrPos + (mDestPos - mCurrPos) * mSlidingAccel;
            if (Math.abs(mCurrPos - mDestPos) < 1) {
                mCurrPos = mDestPos;
            }

            postInvalidate();
        }

        // Runs on every draw, including once the slide has settled, because a layout can place the
        // views back at their unshifted positions.
        moveViews(mCurrPos);

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // super.onLayout places the views back at their laid-out spots, removing earlier offsets;
        // initLayout resets the offset records to match, and the next draw reapplies mCurrPos.
        initLayout();
    }

    private boolean isMoveable(int x) {
        // Read as closed ? mIsTouchThumb : (x >= mThumbWidth || x <= mWidth - mThumbWidth); while
        // closed, only a gesture that began on the thumb can drag.
        return isClosed() ?

        mIsTouchThumb : !(x < mThumbWidth) || !(x > mWidth - mThumbWidth);
    }

    public boolean isMenuSelected(float x) {
        // When open, a touch right of the thumb-width strip counts as being on the menu.
        return !isClosed() && x > mThumbWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;

        final int action = ev.getAction();
        boolean intercept = false;

        try {
            if (mIsUse) {
                // Compared against the raw action, so events carrying a pointer index, such as a
                // second finger going down, match no case.
                switch (action) {
                case MotionEvent.ACTION_MOVE:

                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    final float moveX = ev.getX(pointerIndex);
                    final int xDiff = (int) Math.abs(moveX - mLastMotionX);
                    final int touchSlop = mTouchSlop;

                    // For example, with a slop of 16, a move of 17 pixels from the last tracked X
                    // counts as a horizontal drag.
                    if (xDiff > touchSlop) {
                        intercept = true;

                        mLastMotionX = moveX;
                        // 오른쪽 끝 SLIDING_AREA_SIZE 영역에서 시작된 드래그인 경우
                        if (mStartMotionX > mWidth - SLIDING_AREA_SIZE) {
                            // 슬라이딩 방식으로 변경 및 return true; 줌.
                            // (결국 터치 슬라이드를 잡아내서 onTouchEvent 까지 들어오게 되는 이벤트 잡으려 함)
                            mSlideDraged = true;
                            // Returning true takes the rest of the gesture away from the children
                            // and hands it to this view, with mSlideDraged already set.
                            return result;
                        }
                    }

                    break;

                case MotionEvent.ACTION_DOWN:
                    final float x = ev.getX();

                    mStartMotionX = x;
                    mLastMotionX = x;
                    mActivePointerId = ev.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mActivePointerId = INVALID_POINTER;
                    break;
                }
            }

        } catch (Exception e) {
        }
        
        // Any other case, including an exception caught above, leaves the decision to FrameLayout.
        result = super.onInterceptTouchEvent(ev);

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;

        try {

        if (mIsUse) {

            // Every event is added while touch is enabled; the tracker is recycled on release, and
            // a new one is obtained with the next event.
            acquireVelocityTrackerAndAddMovement(ev);

            if (null != mThumbView) {
                final int action = ev.getAction();

                // Raw screen coordinates, so they can be compared with the thumb's global visible
                // rect.
                final float x = ev.getRawX();
                final float y = ev.getRawY();

                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // slide 뷰를 클릭 했다면 true
                    mThumbView.getGlobalVisibleRect(thumbRect);

                    mStartX = x;
                    mStartY = y;
                    // Adds 0.5 before truncating to int, so the point rounds to the nearest pixel
                    // for the positive coordinates compared here.
                    mIsTouchThumb = thumbRect.contains((int) (mStartX + 0.5f), (int) (mStartY + 0.5f));
                    mLastX = x;
                    mLastY = y;
                    mLastLastX = x;
                    mLastLastY = y;
                    mSlideDraged = false;

                    mIsMenuSelected = isMenuSelected(x);

                    if (isNotMenuAreaClicked(x)) {
                        // Returning true without calling super keeps this touch from the children,
                        // so the exposed strip of the first view does not react while open; the
                        // rest of the gesture comes back here.
                        return true;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Parsed as (!mSlideDraged && !mIsTouchThumb) || mIsMenuSelected: a plain tap,
                    // or any touch that began on the open menu, only closes if it ends in the
                    // exposed strip away from the thumb.
                    if (!mSlideDraged && !mIsTouchThumb || mIsMenuSelected) {
                        if (isNotMenuAreaClicked(x)) {
                            slideClose();
                        }
                    } else {
                        final double distance = Math.hypot(mStartX - x, mStartY - y);
                        float velocityDiff = mLastLastX - x;

                        // A release within 20 pixels of the start, or with no change from the
                        // previous distinct X, counts as a tap and toggles the state.
                        if (Math.abs(distance) < THUMB_CLICK_RANGE || velocityDiff == 0) {
                            if (isClosed()) {
                                slideOpen();
                            } else {
                                slideClose();
                            }
                            break;
                        } else {
                            VelocityTracker velocityTracker = mVelocityTracker;
                            // Units of 1000 give pixels per second, capped at the system maximum
                            // fling speed.
                            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                            int initialVelocity = (int) velocityTracker.getXVelocity();

                            // Positive velocity is a rightward fling and closes, a leftward one
                            // opens; slower releases are decided by side, so with a width of 480 a
                            // release at x 200 opens and one at 300 closes.
                            if (initialVelocity > SNAP_VELOCITY) {
                                slideClose();
                            } else if (initialVelocity < -SNAP_VELOCITY) {
                                slideOpen();
                            } else if (x < mWidth / 2) {
                                slideOpen();
                            } else {
                                slideClose();
                            }

                            postInvalidate();
                        }
                    }
                    mIsTouchThumb = false;
                    mIsMenuSelected = false;
                    releaseVelocityTracker();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // initial draged 가 false 라면 (ACTION_MOVE 최초 이벤트가 실행될 때 반응함.)

                    if (!mSlideDraged) {
                        // Decided on the first move of the gesture using view-local X; once true,
                        // it stays set until the next down.
                        mSlideDraged = isMoveable((int) ev.getX());
                    }

                    if (mSlideDraged && !mIsMenuSelected) {
                        // Places the thumb's centre under the finger; mThumbGlobalRect was
                        // captured at the last layout.
                        float relativeXPos = x - mThumbGlobalRect.centerX();
                        // relativeXPos 값이 (mThumbWidth - mWidth) 와 0 사이일 때만 뷰를 이동
                        if (isNotOverTheEdge(relativeXPos)) {

                            // Setting both values together moves the views directly, skipping the
                            // easing in dispatchDraw.
                            mCurrPos = relativeXPos;
                            mDestPos = relativeXPos;

                            postInvalidate();
                        }
                    }

                    break;
                }

                // velocity 제어
                if (mLastX != x)
                    mLastLastX = mLastX;
                if (mLastY != y)
                    mLastLastY = mLastY;

                // The older pair advances above only when the position actually changed, so
                // mLastLastX is the previous distinct X; moves at 100, 110, 110 leave it at 100.
                mLastX = x;
                mLastY = y;
            }
        }

        } catch (Exception e) {
        }
        
        // An exception raised in the tracking above is caught, and the event still reaches
        // FrameLayout for the children.
        result = super.dispatchTouchEvent(ev);

        return result;
    }

    private boolean isNotMenuAreaClicked(float x) {
        return !isClosed() && x < mThumbWidth && !mIsTouchThumb;
    }

    private boolean isNotOverTheEdge(float relativeXPos) {
        // With a width of 480 and a thumb 60 wide, positions strictly between -420 and 0 are
        // accepted.
        return mThumbWidth - mWidth < relativeXPos && relativeXPos < 0;
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // sidemenu sliding position diff 
    private void moveViews(float position) {
        // Truncating position + 0.5 gives the target integer; the difference from the stored
        // offset is applied, so an offset of -100 and a target of -150 shift the view by -50.
        int newPos1 = (int) (position + .5f) - mFirstViewOffset;
        mFirstViewOffset += newPos1;

        int newPos2 = (int) (position + .5f) - mSecondViewOffset;
        mSecondViewOffset += newPos2;
        mFirstView.offsetLeftAndRight(newPos1);
        mSecondView.offsetLeftAndRight(newPos2);
    }

    private void initLayout() {
        mWidth = getWidth();

        if (null != mThumbView) {
            mThumbView.getGlobalVisibleRect(mThumbGlobalRect);
            mThumbWidth = mThumbView.getMeasuredWidth();
        } else {
            mThumbGlobalRect.setEmpty();
        }

        mFirstViewOffset = 0;
        // Recorded as -firstWidth, so the first moveViews call pushes the second view right by the
        // first view's width and places it just after the first view.
        mSecondViewOffset = -mFirstView.getWidth();

        mClosedPos = 0;
        // For example, with a width of 480 and views 480 and 420 wide, the open position is -421.
        mOpenPos = mWidth - (mFirstView.getWidth() + mSecondView.getWidth() + 1);

        if (Float.isNaN(mCurrPos)) {
            // Only on the first layout; later layouts keep the current slide position.
            mCurrPos = 0;
            mDestPos = 0;
        }
    }

    public void setIsUse(boolean isUse) {
        // While false, dispatchTouchEvent and onInterceptTouchEvent skip all slide tracking and
        // only call FrameLayout.
        this.mIsUse = isUse;
    }

}
