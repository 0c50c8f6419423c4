/*
 * Adds nothing to FrameLayout. Its three constructors only pass context, attributes and default
 * style up, so layouts can name this class for a row's selector frame.
 */
package jp.quatenex.android.artist.ygfamily.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Row frame that carries the row's selector background. FrameLayout passes the row's pressed
 * state down to it, so the selector follows a tap on the row.
 */
public class SelectorLayout extends FrameLayout {

    public SelectorLayout(Context context) {
        super(context);
    }

    public SelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
