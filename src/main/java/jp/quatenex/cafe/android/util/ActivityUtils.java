/*
 * Walks an activity's parent chain, either up to the root or just one step when the parent is a
 * TabActivity.
 */
package jp.quatenex.cafe.android.util;

import android.app.Activity;
import android.app.TabActivity;

public class ActivityUtils {

    /**
     * Recurses through getParent() until an activity with no parent is reached.
     */
    public static Activity getTopParent(final Activity activity) {
        Activity current = activity;
        if (current.getParent() != null) {
            return getTopParent(current.getParent());
        }
        return current;
    }

    @SuppressWarnings("deprecation")
	public static Activity getForeActivity(final Activity activity) {
        Activity current = activity;
        if (current.getParent() != null && current.getParent() instanceof TabActivity) {
            current = activity.getParent();
        }
        return current;
    }
}
