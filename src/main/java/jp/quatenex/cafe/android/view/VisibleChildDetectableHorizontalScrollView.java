/*
 * Reports which children of the inner LinearLayout, taken from getLayout, overlap the viewport, as
 * the first and last such index, to one listener. Both layout passes and scroll changes recompute
 * the range. The last reported pair prevents repeat calls, so the listener hears only of a change.
 * resetScroll clears that memory to force a report.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 수평스크롤 안의 아이템 중 화면에 보이는 범위를 알려주는 컴포넌트.
 * 
 * 레이아웃 후와 스크롤할 때 보이는 아이템의 시작/끝 인덱스가 바뀌었으면 리스너에 전달한다.
 */
public class VisibleChildDetectableHorizontalScrollView extends OrderableHorizontalScrollView {

    public interface OnVisibleItemChangedListener {
        void onVisibleItemChanged(VisibleChildDetectableHorizontalScrollView v, int startIndex, int lastIndex);
    }

    private OnVisibleItemChangedListener listener;
    // The range last reported: a listener that loads images lays the view out again.
    private int reportedStart = -1;
    private int reportedLast = -1;

    public VisibleChildDetectableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VisibleChildDetectableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibleChildDetectableHorizontalScrollView(Context context) {
        super(context);
    }

    public void setOnVisibleItemChangedListener(OnVisibleItemChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls back to the start and reports the visible items again, changed or not.
     */
    public void resetScroll() {
        scrollTo(0, 0);
        // Clearing only the start is enough: a reported start is never -1, so the comparison below
        // always sees a change.
        reportedStart = -1;
        notifyVisibleItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyVisibleItems();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyVisibleItems();
    }

    /**
     * Items of the inner layout that overlap [scrollX, scrollX + width); nothing is reported
     * before the view has a width or when no item is in view.
     */
    private void notifyVisibleItems() {
        LinearLayout layout = getLayout();
        // A width of 0 means the view is not laid out yet, and onLayout will run this again.
        if (listener == null || layout == null || getWidth() == 0) {
            return;
        }
        int left = getScrollX();
        int right = left + getWidth();
        int start = -1;
        int last = -1;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // The strict comparisons leave out a child that only touches the viewport edge. E.g.
            // with scrollX 300 and width 400, a child spanning 650-900 counts as visible, but one
            // spanning 700-900 does not.
            if (child.getRight() > left && child.getLeft() < right) {
                if (start < 0) {
                    start = i;
                }
                last = i;
            }
        }
        // When no child is in view nothing is reported, and the last reported range stays as it
        // was.
        if (start >= 0 && (start != reportedStart || last != reportedLast)) {
            reportedStart = start;
            reportedLast = last;
            listener.onVisibleItemChanged(this, start, last);
        }
    }
}
