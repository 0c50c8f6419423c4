/*
 * Gallery base with fixed defaults that changes selection only through code and non-fling input.
 * Touch flings are consumed without moving. moveNext and movePrev reuse Gallery's D-pad handling
 * to animate one step, and flingSelection picks between an animated one-step move and a direct
 * jump.
 */
package jp.quatenex.android.artist.ygfamily.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public abstract class ArtistBaseGallery extends Gallery {
	
	public ArtistBaseGallery(Context context) {
		this(context, null);
	}
	
	public ArtistBaseGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArtistBaseGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Sets a 500 ms animation, shows unselected items at half opacity, sends no selection
		// callbacks during flings, and turns off sound and haptic feedback.
		this.setAnimationDuration(500);
		this.setUnselectedAlpha(0.5f);
		this.setCallbackDuringFling(false);
		this.setSoundEffectsEnabled(false);
		this.setHapticFeedbackEnabled(false);
	}
	
	public void moveNext() {
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
	
	public void movePrev() {
		super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}
	
	/**
	 * When the target is next to the current item, it nudges the gallery 10 px and sends a D-pad
	 * key so the move animates; farther targets jump with setSelection. Example: current 3, target
	 * 2 gives move 1, which scrolls -10 and sends DPAD_LEFT. Current 3, target 7 gives move -4,
	 * which calls setSelection(7, true). The same position does nothing.
	 */
	public void flingSelection(int position) {
	    int curPosition = this.getSelectedItemPosition();
	    if (curPosition != position) {
	        int move = curPosition - position;
	        if (1 == Math.abs(move)) {
	            if (move > 0) {
	                this.onScroll(null, null, -10, 0);
	                super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);	                
	            } else if (move < 0) {
	                this.onScroll(null, null, 10, 0);
	                super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	            }
	        } else {
	            setSelection(position, true);
	        }
	    }
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns true without calling super, so a fling is consumed and does not scroll the
		// gallery.
		return true;
	}
	
	
}
