// Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library.PullToRefreshBase) in the forked
// API its callers use (a no-arg onRefresh()). A vertical layout: a header row above the refreshable view; pulling the
// view down past its top by HEADER_DP shows "release", and releasing there starts a refresh and calls the listener
// until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Only these two modes exist in this stub; the library also has modes that refresh by pulling
     * up from the end of the list.
     */
    public enum Mode { DISABLED, PULL_DOWN_TO_REFRESH }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int HEADER_DP = 60;
    private final Mode mMode;
    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    private final int mThreshold, mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing, mDisableScrollingWhileRefreshing = true, mTracking, mBeingDragged;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_DOWN_TO_REFRESH);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_DOWN_TO_REFRESH);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mThreshold = (int) (HEADER_DP * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderText = new TextView(context);
        mHeader.addView(mHeaderProgress);
        mHeader.addView(mHeaderText);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mThreshold));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view is scrolled to its top, so a further pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        mDisableScrollingWhileRefreshing = disable;
    }

    /**
     * The header vanishes at once here; the library scrolls it back out of sight with an
     * animation.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private void showHeader(int height, String text, boolean progress) {
        mHeader.getLayoutParams().height = height;
        mHeaderText.setText(text);
        mHeaderProgress.setVisibility(progress ? VISIBLE : GONE);
        mHeader.setVisibility(VISIBLE);
        mHeader.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return mDisableScrollingWhileRefreshing;
        }
        if (mMode == Mode.DISABLED) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTracking = isReadyForPull();
            mBeingDragged = false;
            mInitialY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mTracking && event.getY() - mInitialY > mTouchSlop) {
            mBeingDragged = isReadyForPull();
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return mRefreshing && mDisableScrollingWhileRefreshing;
        }
        // The pull is halved, as if against friction.
        int pull = (int) (event.getY() - mInitialY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mTracking = isReadyForPull();
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                mBeingDragged |= mTracking && pull * 2 > mTouchSlop;
                if (mBeingDragged) {
                    // The labels are fixed English strings in this stub, where the library reads
                    // them from its string resources and lets callers change them; the library
                    // also moves the header into view by scrolling the whole layout, while this
                    // stub resizes the header instead.
                    showHeader(Math.max(0, Math.min(pull, mThreshold)), pull >= mThreshold ? "Release to refresh" : "Pull to refresh", false);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragged = mBeingDragged;
                mBeingDragged = mTracking = false;
                if (wasDragged && pull >= mThreshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    showHeader(mThreshold, "Loading...", true);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else {
                    mHeader.setVisibility(GONE);
                }
                return wasDragged;
        }
        return false;
    }
}
