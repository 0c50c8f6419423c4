/*
 * Walks a view tree depth-first from the root found by id, clearing each view's drawables,
 * drawable callbacks and listeners, then detaching children.
 */
package jp.quatenex.cafe.android.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops drawables and listeners under a screen's root view when it is destroyed, so the views
 * no longer hold bitmaps or the activity.
 */
public class MemoryLeakHelper {

	public static void unbindReferences(Activity activity, int rootViewId) {
		// An id with no view makes the call do nothing.
		View root = activity.findViewById(rootViewId);
		if (root != null) {
			unbindViewReferences(root);
		}
	}

	private static void unbindViewReferences(View view) {
		if (view.getBackground() != null) {
			// Clearing the callback first cuts the drawable's link back to the view before the
			// view lets go of it.
			view.getBackground().setCallback(null);
		}
		view.setBackground(null);
		try {
			view.setOnClickListener(null);
			view.setOnTouchListener(null);
			view.setOnLongClickListener(null);
		} catch (RuntimeException e) {
			// AdapterView refuses setOnClickListener
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (imageView.getDrawable() != null) {
				imageView.getDrawable().setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited before removeAllViews so that every descendant is cleared.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindViewReferences(group.getChildAt(i));
			}
			// AdapterView throws on removeAllViews, so its children are cleared but left attached.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
