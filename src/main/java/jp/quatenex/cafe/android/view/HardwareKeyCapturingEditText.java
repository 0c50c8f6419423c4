/*
 * EditText with two hooks: a Runnable fired when the back key reaches it before the input method,
 * and a listener told of every selection change. getNotNullableString returns the current text as
 * a String.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import jp.quatenex.cafe.android.interfaces.OnSelectionChangedListener;

public class HardwareKeyCapturingEditText extends EditText {

    /**
     * Optional; while null, back key events pass through with no callback.
     */
    private Runnable backKeyEventCallback;
    private int motionEvent;
    private OnSelectionChangedListener selChangeListener;

    public HardwareKeyCapturingEditText(Context context) {
        super(context);
    }

    public HardwareKeyCapturingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HardwareKeyCapturingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {


        // The action is not checked, so the callback fires for both the down and the up event of
        // one back press; the event still goes on to the superclass afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            executeIfNotNull(backKeyEventCallback);
        }

        return super.dispatchKeyEventPreIme(event);
    }

    private void executeIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener){
    	selChangeListener = listener;
    }
    
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
    	// The listener hears the new selection before the superclass handles it.
    	if(selChangeListener != null){
    		selChangeListener.onSelectionChanged(selStart, selEnd);
    	}
    	super.onSelectionChanged(selStart, selEnd);
    }
    
    
    public void setBackKeyEventCallback(Runnable backKeyEventCallback) {
        this.backKeyEventCallback = backKeyEventCallback;
    }

    public Runnable getBackKeyEventCallback() {
        return backKeyEventCallback;
    }

    public String getNotNullableString() {
        Editable content = getText();
        String text = content.toString();
        if (text == null) {
            text = "";
        }
        return text;
    }
}
