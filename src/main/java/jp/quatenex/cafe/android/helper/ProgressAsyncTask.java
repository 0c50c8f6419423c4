/*
 * Runs a command's executeExceptionSafely on a background thread while an optional
 * CafeProgressDialog is shown, then routes the outcome to the command on the main thread.
 * doInBackground stores any exception in exception and errorMessage instead of letting it escape.
 * onPostExecute or onCancelled then read those fields to choose between onSucceeded, onFailed and
 * onException, or, for a HandyAsyncCommand, onResult. A non-cancelable dialog arms a timer that
 * cancels the task after 60 seconds.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.common.helper.SimpleCommand;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.android.app.CafeProgressDialog;
import jp.quatenex.cafe.android.exception.NotModifiedException;

/**
 * <pre>
 * 백그라운드 작업 및 취소가 가능한 Progress를 수행하는 AsyncTask를 구현한 class
 * </pre>
 */
public class ProgressAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final long VALUE_LONG_PROGRESS_TIMEOUT = 60000L;
	private static final LogObject LOG = new LogObject("common");

	String errorMessage = "";
	Exception exception = null;

	CafeProgressDialog pd;

	Context context;
	String progressMessage;
	protected boolean isRevocableTask = true;
	private AsyncCommand asyncCommand = null;
	private HandyAsyncCommand handyAsyncCommand = null;
	SimpleCommand simpleCommand;
	protected boolean isHideProgressBar;

	// Progress를 Frontend에 표시할 때의 time out
	private Timer cancelTimeoutTimer;

	/**
	 * The AsyncCommand constructors leave isHideProgressBar false, so a dialog is shown; the
	 * two-argument HandyAsyncCommand constructor hides it.
	 */
	public ProgressAsyncTask(final Context context, AsyncCommand asyncCmd) {
		AssertException.assertNotNull(context);
		AssertException.assertNotNull(asyncCmd);

		this.context = context;
		simpleCommand = asyncCmd;
		asyncCommand = asyncCmd;

	}

	public ProgressAsyncTask(final Context context, HandyAsyncCommand handyAsyncCommand) {
		AssertException.assertNotNull(context);
		AssertException.assertNotNull(handyAsyncCommand);

		this.context = context;
		simpleCommand = handyAsyncCommand;
		this.handyAsyncCommand = handyAsyncCommand;
		isHideProgressBar = true;
	}

	public ProgressAsyncTask(final Context context, HandyAsyncCommand handyAsyncCommand, final boolean isHideProgressBar) {
		AssertException.assertNotNull(context);
		AssertException.assertNotNull(handyAsyncCommand);

		this.context = context;
		simpleCommand = handyAsyncCommand;
		this.handyAsyncCommand = handyAsyncCommand;
		this.isHideProgressBar = isHideProgressBar;
	}

	public ProgressAsyncTask(Context context, AsyncCommand ayncJob, boolean isHideProgressBar) {
		this(context, ayncJob);
		this.isHideProgressBar = isHideProgressBar;
	}

	/**
	 * 다이얼로그에 표시할 메시지를 설정한다.
	 * @param progressMessage String
	 */
	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	/**
	 * Progress 다이얼로그를 Cancel 가능한 것으로 설정한다.
	 * @param revocable boolean
	 */
	public void setRevocableTask(boolean revocable) {
		isRevocableTask = revocable;
	}

	@Override
	protected void onPreExecute() {
		if (isHideProgressBar == false) {
			pd = new CafeProgressDialog(context);
			pd.setCancelable(isRevocableTask);
			// Backing out of the dialog cancels the task with interruption, so onCancelled runs
			// instead of onPostExecute.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface e) {
					LOG.debug("execution cancelled");
					ProgressAsyncTask.this.cancel(true);
				};
			});

			try {
				pd.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				cancel(true);
			}

			if (isRevocableTask == false) {
				// cancel 불가능한 ProgressDialog의 경우
				// 60초 안에 Thread가 종료되지 않는다면 Error로 판단.
				cancelTimeoutTimer = new Timer();
				// The timer fires on its own thread; cancel(true) from there still ends in
				// onCancelled on the main thread.
				cancelTimeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						ProgressAsyncTask.this.cancel(true);
					}
				}, VALUE_LONG_PROGRESS_TIMEOUT);
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		// Only an AsyncCommand hears about cancellation; a HandyAsyncCommand gets no callback on
		// this path.
		if (asyncCommand != null) {
			if (exception != null) {
				fireException(exception, errorMessage);
			} else {
				asyncCommand.onFailed();
			}
		}

		if (cancelTimeoutTimer != null) {
			cancelTimeoutTimer.cancel();
		}

		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// currentThreadTimeMillis counts the time this thread spent running, not wall time, so
			// the logged figure leaves out time blocked on network I/O.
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
			setError(e, "");
			// The exception is recorded, but the call usually counts as success. It returns false
			// only when the app runs inside another app, the message is "150101" or "150401", and
			// an auth error handler bean is registered. Example: "150101" outside another app
			// gives true, so onSucceeded runs.
			return !(OtherAppHelper.isInOtherApp() &&
					(Integer.toString(150101).equals(e.getMessage()) || Integer.toString(150401).equals(e.getMessage())) &&
					BeanContainerImpl.instance().getNullableBean(OtherAppHelper.OTHER_APP_AUTH_ERROR_HANDLER, OtherAppHelper.OtherAppAuthErrorHandler.class) != null);
		} catch (Exception e) {
			setError(e, "");
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pd != null && pd.isShowing()) {
			try {
				pd.dismiss();
			} catch(Exception e) {
				// window leak 등으로 dismiss 에 실패할 수 있음
				LOG.warn(e);
			}
		}

		// When the unauthorized-exception helper takes the exception, no command callback runs.
		if (UnAuthorizedExceptionHelper.processIfExceptionRaised(exception, context)) {
			if (pd != null) {
				pd.dismiss();
			}
			return;
		}

		if (asyncCommand != null) {
			if (result)  {
				asyncCommand.onSucceeded();
				LOG.debug("asyncJob succeeded");
			} else {
				if (exception != null) {
					// These are the same three conditions as in doInBackground. The host's handler
					// runs first, and fireException below still gives the command onException.
					if (OtherAppHelper.isInOtherApp() && exception instanceof NotModifiedException &&
							(exception.getMessage().equals(Integer.toString(150101)) || exception.getMessage().equals(Integer.toString(150401))) &&
							BeanContainerImpl.instance().getNullableBean(OtherAppHelper.OTHER_APP_AUTH_ERROR_HANDLER, OtherAppHelper.OtherAppAuthErrorHandler.class) != null) {
						BeanContainerImpl.instance().getNullableBean(OtherAppHelper.OTHER_APP_AUTH_ERROR_HANDLER, OtherAppHelper.OtherAppAuthErrorHandler.class).onAuthError(context, exception.getMessage());
					}

					fireException(exception, errorMessage);
				} else {
					asyncCommand.onFailed();
				}
				LOG.debug("asyncJob failed : " + errorMessage);
			}
		} else if (handyAsyncCommand != null) {
			// A HandyAsyncCommand gets the raw result and exception, so a NotModifiedException can
			// arrive together with true.
			handyAsyncCommand.onResult(result, exception);
		}

		// Stopping the timer here keeps it from cancelling a task that has already finished.
		if (isHideProgressBar == false) {
			if (pd != null && pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			if (cancelTimeoutTimer != null) {
				cancelTimeoutTimer.cancel();
			}
		}

		super.onPostExecute(result);
	}


	private void setError(Exception e, String errorMessage) {
		this.exception = e;
		this.errorMessage = errorMessage;

		LOG.error("errorMeesage : " + errorMessage, e);
	}

	private void fireException(Exception e, String errorMessage) {
		// A command that implements DialogShowableOnException also gets the context, so it can
		// show a dialog.
		if (asyncCommand instanceof DialogShowableOnException) {
			((DialogShowableOnException) asyncCommand).onException(context, e, errorMessage);
		} else {
			asyncCommand.onException(e, errorMessage);
		}
	}
}
