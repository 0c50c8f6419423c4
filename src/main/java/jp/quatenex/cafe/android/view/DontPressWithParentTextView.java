/*
 * A TextView that keeps out of its parent's pressed state, so pressing the surrounding view does
 * not also highlight this text.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class DontPressWithParentTextView extends TextView {

    public DontPressWithParentTextView(Context context) {
        super(context);
    }

    public DontPressWithParentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DontPressWithParentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // View 자신이 아니고 parent 만 press가 되면 무시
    @Override
    public void setPressed(boolean pressed) {

        // Every unpress passes through; a press passes only when the parent is not a View or is
        // not pressed itself, so a press arriving together with the parent's is dropped.
        if (!pressed || !(getParent() instanceof View) || !((View) getParent()).isPressed()) {
            super.setPressed(pressed);
        }
    }
}
