/*
 * Horizontal scroller with its scrollbar hidden that keeps one inner LinearLayout as its child;
 * addChild puts items into that layout, and the grand-child methods index into it. reset removes
 * everything and builds a fresh empty layout, so a LinearLayout obtained earlier from getLayout is
 * no longer attached. setSelectionToBottom scrolls to the right end once pending layout is done.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 이 컴포넌트는 수평스크롤 컴포넌트에 아이템들을 추가하기 위함입니다.
 * 
 * 내부에 LinearLayout을 관리하며, 아이템들은 이 LinearLayout에 추가됩니다.
 */
public class OrderableHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = OrderableHorizontalScrollView.class.getSimpleName();
    
    /**
     * Replaced on each reset; added to this view as child 0.
     */
    private LinearLayout layout; 

    public OrderableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OrderableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public OrderableHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
        //스크롤바 숨김 및 내부 레이아웃 생성
        setHorizontalScrollBarEnabled(false);
        initInnerLayout();
    }
    
    private void initInnerLayout() {
        layout = new LinearLayout(getContext());
        // HorizontalScrollView accepts only one direct child, which is why items go into this
        // layout instead of straight into the scroller.
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    public void reset() {
        removeAllViews();
        init();
    }
    
    public void addChild(View view) {
        layout.addView(view);
    }
    
    public LinearLayout getLayout() {
        return layout;
    }
    
    public void removeGrandChildAt(int index) {
        final View view = getGrandChildAt(index);
        getLayout().removeView(view);
    }
    
    public View getGrandChildAt(int index) {
        final ViewGroup mainView = ((ViewGroup) getChildAt(0));
        // An index at or past the item count gives null instead of throwing; with 3 items, index 3
        // yields null.
        return mainView != null && mainView.getChildCount() > index ? mainView.getChildAt(index) : null;
    }
    
    public int getGrandChildCount() {
        final ViewGroup mainView = ((ViewGroup) getChildAt(0));
        return mainView != null ? mainView.getChildCount() : 0;
        
    }
    
    public void setSelectionToBottom() {
        // Posted so the scroll runs after pending layout, once newly added items have widths;
        // FOCUS_RIGHT scrolls to the right end.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }
}
