/*
 * Runs a command's executeExceptionSafely in the background with no dialog and reports the outcome
 * quietly on the main thread. Exceptions are stored in exception and errorMessage. An AsyncCommand
 * gets only onSucceeded, while a HandyAsyncCommand gets onResult with the result and any stored
 * exception.
 */
package jp.quatenex.cafe.android.helper;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.common.helper.SimpleCommand;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.android.exception.NotModifiedException;

public class QuietAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final LogObject LOG = new LogObject("common");

	String errorMessage = "";
	Exception exception = null;

	Dialog pd;

	String progressMessage;
	private AsyncCommand asyncCommand = null;
	private HandyAsyncCommand handyAsyncCommand = null;
	SimpleCommand simpleCommand;
	protected boolean isHideProgressBar;

	public QuietAsyncTask(AsyncCommand asyncCmd) {
		AssertException.assertNotNull(asyncCmd);

		simpleCommand = asyncCmd;
		asyncCommand = asyncCmd;
	}

	public QuietAsyncTask(HandyAsyncCommand handyAsyncCommand) {
		AssertException.assertNotNull(handyAsyncCommand);

		simpleCommand = handyAsyncCommand;
		this.handyAsyncCommand = handyAsyncCommand;
	}

	public QuietAsyncTask(AsyncCommand ayncJob, boolean isHideProgressBar) {
		this(ayncJob);
		this.isHideProgressBar = isHideProgressBar;
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Cancellation calls back neither kind of command.
	 */
	@Override
	protected void onCancelled() {

		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			long cur = SystemClock.currentThreadTimeMillis();
			boolean result = simpleCommand.executeExceptionSafely();
			LOG.debug(String.format("elapsed time in (%s): %d", progressMessage, SystemClock.currentThreadTimeMillis() - cur));

			return result;
		} catch (InvalidResponseException e) {
			setError(e, "");
		} catch (NetworkException e) {
			setError(e, "");
		} catch (IllegalArgumentException e) {
			setError(e, "");
		} catch (NotModifiedException e) {
			// A not-modified response always counts as success here, with a null message, without
			// the auth checks that ProgressAsyncTask makes.
			setError(e, null);
			return true;
		} catch (Exception e) {
			setError(e, "");
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (asyncCommand != null) {
			if (result)  {
				asyncCommand.onSucceeded();
				LOG.debug("asyncJob succeeded");
			} else {
				LOG.debug("asyncJob failed : " + errorMessage);
			}
		} else if (handyAsyncCommand != null) {
			handyAsyncCommand.onResult(result, exception);
		}

		super.onPostExecute(result);
	}


	/**
	 * The error is stored without logging, unlike ProgressAsyncTask's setError.
	 */
	private void setError(Exception e, String errorMessage) {
		this.exception = e;
		this.errorMessage = errorMessage;
	}
}
