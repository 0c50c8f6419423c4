package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.quatenex.cafe.R;

/**
 * 카페 이름을 포함하는 레이아웃.
 * 눌림 상태를 Touch 이벤트 처리부분에서 제어하고 cafename_pressed_layout 에 반영한다.
 */
public class PressEffectedCafeNameLayout extends LinearLayout {

    public PressEffectedCafeNameLayout(Context context) {
	super(context);
    }

    public PressEffectedCafeNameLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /**
     * 부모의 cafename_pressed_layout 크기를 이 레이아웃 크기에 맞추고 눌림 상태를 전달한다.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
	super.dispatchSetPressed(pressed);
	// The pressed view is looked up through the parent, so the parent must be a View for this
	// cast.
	final View pressedView = ((View) getParent()).findViewById(R.id.cafename_pressed_layout);
	if (null != pressedView) {
	    // This layout's own LayoutParams object is handed to the pressed view, so both share it.
	    // Its width and height are set to this layout's current laid-out size.
	    final ViewGroup.LayoutParams layoutparams = getLayoutParams();
	    layoutparams.height = getHeight();
	    layoutparams.width = getWidth();
	    pressedView.setLayoutParams(layoutparams);
	    pressedView.setPressed(pressed);
	}
    }

    // 이벤트 처리 오버라이딩
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        
        final int action = ev.getAction();
        // Only down, cancel and outside change the pressed state here. Up and move are left
        // entirely to the default touch handling.
        switch (action & MotionEvent.ACTION_MASK) {
        // 손가락 누름
        case MotionEvent.ACTION_DOWN:
            setPressed(true); // View 자신의 setPressed를 호출해 줌
            result = super.dispatchTouchEvent(ev);
            break;

        // 이벤트 중지
        case MotionEvent.ACTION_CANCEL:
            setPressed(false); // View 자신의 setPressed를 호출해 줌
            result = super.dispatchTouchEvent(ev);
            break;

        // 영역 밖 터치
        case MotionEvent.ACTION_OUTSIDE:
            setPressed(false); // View 자신의 setPressed를 호출해 줌
            result = super.dispatchTouchEvent(ev);
            break;
            
        default: 
            result = super.dispatchTouchEvent(ev);
        }
        
        return  result;
    }

}
