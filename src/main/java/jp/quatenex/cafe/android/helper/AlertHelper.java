/*
 * Routes user-facing messages to either a toast or an info dialog. showException turns an
 * exception into text: a status-code error maps through ErrorCodes to a string resource with the
 * code appended, a network error shows the network toast, and any other exception shows the
 * temporary-problem text with its class name. Toasts appear only while the process is in the
 * foreground. setContext must run before showException, because message strings are resolved from
 * the static context.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.enums.ErrorCodes;

public abstract class AlertHelper {

	/**
	 * Application-wide context used for getString; it is null until setContext is called.
	 */
	static Context context;
	
	static BeanContainer container = BeanContainerImpl.instance();

	public static void setContext(Context context) {
        AlertHelper.context = context;
    }

	public static void show(Context activityContext, int messageResId) {
		if (isToastString(messageResId)) {
			showToast(messageResId);
		}
		else {
			CafeDialogHelper.showInfo(activityContext, messageResId);
		}
	}

	public static void showException(Context activityContext, Exception e) {
		if (e instanceof InvalidStatusCodeException) {
			InvalidStatusCodeException ex = (InvalidStatusCodeException)e;
			// The message becomes the resource text, a newline, then the code in parentheses.
			int stringResId = ErrorCodes.byCode(ex.actualCode).getResourceId();
			String message = String.format(
					"%s\n(%s)",
					context.getString(stringResId),
					ex.actualCode);

			if (isToastString(stringResId)) {
				showToast(message);
			}
			else {
				CafeDialogHelper.showInfo(activityContext, message);
			}
		}
		else if (e instanceof NetworkException) {
			showNetworkError();
		}
		else if (e != null){
			String message = String.format(
					"%s\n(%s)",
					context.getString(R.string.b2_err_temporary_problem_occured),
					e.getClass().getSimpleName());
			showToast(message);
		}
	}

	/**
	 * Unlike showToast, these two methods do not check whether the process is in the foreground.
	 */
	public static void showTemporalError() {
		CafeToastHelper.showError(R.string.b2_err_temporary_problem_occured);
	}

	public static void showNetworkError() {
		CafeToastHelper.showError(R.string.b1_err_exception_network);
	}

	public static void showToast(int messageResId) {
		if (ProcessHelper.isForeground()) {
			CafeToastHelper.show(messageResId);
		}
	}

	public static void showToast(String message) {
		if (ProcessHelper.isForeground()) {
			CafeToastHelper.show(message);
		}
	}
	
	public static void showCompleteToast(int messageResId) {
		if (ProcessHelper.isForeground()) {
			CafeToastHelper.showComplete(messageResId);
		}
	}

	public static void showCompleteToast(String message) {
		if (ProcessHelper.isForeground()) {
			CafeToastHelper.showComplete(message);
		}
	}
	
	/**
	 * Answers false for every id, so show and the status-code branch of showException always open
	 * a dialog.
	 */
	private static boolean isToastString(int messageResId) {
		return false;
	}
	
}
