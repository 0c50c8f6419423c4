/*
 * Posts confirmation dialogs through CafeDialogHelper onto the activity's UI thread, first turning
 * a string resource into text where needed.
 */
package jp.quatenex.cafe.android.util;

import android.app.Activity;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.app.CafeDialogHelper;

/**
 * Dialogs that worker threads may ask for: each is posted to the activity's UI thread.
 */
public class UIThreadUtils {

	public static void showConfirmCafeDialog(final Activity activity, final int resId) {
		showConfirmCafeDialog(activity, activity.getString(resId));
	}

	public static void showConfirmCafeDialog(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// This is checked when the Runnable runs, not when it is posted, because the
				// activity may finish in between.
				if (!activity.isFinishing()) {
					CafeDialogHelper.showInfo(activity, message);
				}
			}
		});
	}

	public static void showTemporaryErrorCafeDialog(Activity activity) {
		showConfirmCafeDialog(activity, R.string.b2_err_temporary_problem_occured);
	}
}
