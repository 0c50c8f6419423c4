/*
 * Static helpers for tab hosts and nested activities: tab selection, badge text, and walking up to
 * the outermost parent activity.
 */
package jp.quatenex.cafe.android.helper;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public abstract class ContainerHelper {
	
	public static void selectTab(TabHost tabHost, int tabIndex, View[] tabViewArray) {
		// Marks only the view at tabIndex as selected; an index outside the array deselects all
		// views and leaves the current tab unchanged.
		for (int i = 0; i < tabViewArray.length; i++) {
			View view = tabViewArray[i];
			if (tabIndex == i) {
				tabHost.setCurrentTab(i);
			}
			view.setSelected(tabIndex == i);
		}
	}
	
	@Deprecated
	public static void updateBadgeText(TextView textView, int count) {
		textView.setText(Integer.toString(count));
		textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public static Activity getTopParent(Activity activity) {
		if (activity.getParent() != null) {
			return getTopParent(activity.getParent());
		}
		return activity;
	}

	public static boolean containedInMainContainer(Activity activity) {
		// Answers false for every activity, so ActivityStackManager.push never takes its clearing
		// branch.
		return false;
	}
	
	
}
