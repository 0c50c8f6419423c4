/*
 * An image view that draws its drawable across only a left-hand share of its width, given as a
 * percentage through setProgressStroke.
 */
package jp.quatenex.android.artist.ygfamily.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProgressStrokeView extends ImageView {
	
	private int progressPercent = 0;
	private int progressWidth = 0;
	
	public ProgressStrokeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ProgressStrokeView(Context context) {
		this(context, null);
	}

	public ProgressStrokeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setProgressStroke(int percentage) {
		progressPercent = percentage;
		// Pixel width is fixed from the current width at call time, e.g. 200 px at 25 gives 50; a
		// later resize has no effect until the next call.
		progressWidth = (getWidth() * progressPercent) / 100;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final Drawable drawable = getDrawable();
		// The right edge of the bounds sets how far the drawable extends.
		drawable.setBounds(getLeft(), getTop(), progressWidth, getBottom());
		drawable.draw(canvas);
	}
}
