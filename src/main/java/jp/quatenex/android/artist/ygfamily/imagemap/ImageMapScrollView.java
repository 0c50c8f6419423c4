/*
 * Forwards each scroll position change to one registered ScrollEvent listener before the normal
 * ScrollView handling. The same interface declares isDraw, which lets content views ask the
 * listener whether a rectangle is currently visible.
 */
package jp.quatenex.android.artist.ygfamily.imagemap;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView를 Custom하여 ImageMapView에 스크롤 정보를 알려주기 위해서 존재한다.
 * 
 */
public class ImageMapScrollView extends ScrollView {

    // 이벤트를 받을 리스너
    private ScrollEvent listener;

    public ImageMapScrollView(Context context) {
        super(context);
    }

    public ImageMapScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageMapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * l and t are the new horizontal and vertical offsets, and the old ones are not passed on;
     * with no listener it acts as a plain ScrollView.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (listener != null) {
            listener.onScrollChanged(l, t);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollEventListener(ScrollEvent eventListener) {
        listener = eventListener;
    }

    public static interface ScrollEvent {

        public void onScrollChanged(int horizontal, int vertical);

        /**
         * Not called here; views inside the scroll view call it to skip drawing rectangles outside
         * the visible area.
         */
        public boolean isDraw(Rect rect);
    }
}
