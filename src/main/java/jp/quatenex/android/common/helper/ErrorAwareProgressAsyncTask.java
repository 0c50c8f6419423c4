/*
 * Wraps the caller's command in a delegating HandyAsyncCommand. The work runs through
 * executeExceptionSafely unchanged. onResult first toasts the message that messageOf picks for the
 * exception, then passes the same result and exception on. The wrapper goes to ProgressAsyncTask
 * with false as its third argument.
 */
package jp.quatenex.android.common.helper;

import android.app.Activity;
import android.widget.Toast;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.common.login.R;

/**
 * Shows the progress dialog, and on an exception a toast naming its kind before the command gets
 * onResult(false, e).
 */
public class ErrorAwareProgressAsyncTask extends ProgressAsyncTask {

	public ErrorAwareProgressAsyncTask(final Activity activity, final HandyAsyncCommand command) {
		super(activity, new HandyAsyncCommand() {
			@Override
			public boolean executeExceptionSafely() {
				return command.executeExceptionSafely();
			}

			@Override
			public void onResult(boolean result, Exception e) {
				// No toast while the activity is finishing, but the command is told either way.
				if (e != null && !activity.isFinishing()) {
					Toast.makeText(activity, messageOf(e), Toast.LENGTH_SHORT).show();
				}
				command.onResult(result, e);
			}
		}, false);
	}

	/**
	 * Order matters: InvalidStatusCodeException is an InvalidResponseException and gets its
	 * message. Anything unmatched falls through to the unknown-error text.
	 */
	static int messageOf(Exception e) {
		if (e instanceof NetworkException) {
			return R.string.errMsgNetworkException;
		} else if (e instanceof InvalidResponseException) {
			return R.string.errMsgInvalidResponseException;
		} else if (e instanceof IllegalArgumentException) {
			return R.string.errMsgIllegalArgumentException;
		}
		return R.string.errMsgUnknownException;
	}
}
