/*
 * Runs a HandyAsyncCommand on an AsyncTask. executeExceptionSafely runs in the background and any
 * exception is stored with a message. onPostExecute, on the UI thread, may show an alert and then
 * passes the result and exception to the command's onResult. The result stays false whenever an
 * exception was caught, and a NotModifiedException never triggers the alert because setError
 * clears showAlertFlag.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.exception.NotModifiedException;

public class HandyAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private static final LogObject LOG = new LogObject("common");
	
	String errorMessage = "";
	Exception exception = null;
	HandyAsyncCommand asyncCmd;
	boolean showAlertFlag = true;
	protected Context context;
	
	public HandyAsyncTask(Context context, HandyAsyncCommand asyncCmd) {
		this(context, asyncCmd, true);
	}

	public HandyAsyncTask(Context context, HandyAsyncCommand asyncCmd, boolean showAlertFlag) {
		AssertException.assertNotNull(context);
		AssertException.assertNotNull(asyncCmd);
		this.context = context;
		this.asyncCmd = asyncCmd;
		this.showAlertFlag = showAlertFlag;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		try {
			// currentThreadTimeMillis counts only the time this thread spent running, not
			// wall-clock time, so time spent waiting on the network is not included.
			long cur = SystemClock.currentThreadTimeMillis();
			result = asyncCmd.executeExceptionSafely();
			LOG.debug(String.format("elapsed time in : %d", SystemClock.currentThreadTimeMillis() - cur));
		} catch (NetworkException e) {
			setError(e, context.getString(R.string.b1_err_exception_network));
		} catch (Exception e) {
			if(OtherAppHelper.isInOtherApp()){
			    // In other-app mode, a NotModifiedException whose message is exactly one of these
			    // two codes counts as an auth error.
			    boolean isAuthError = e instanceof NotModifiedException && (Integer.toString(150101).equals(e.getMessage()) || Integer.toString(150401).equals(e.getMessage()));
				if (isAuthError){
				    // The handler bean is optional; when it is registered, it receives the context
				    // and the code on this background thread. The stored error message is null in
				    // this case.
				    if(BeanContainerImpl.instance().getNullableBean("OTHER_APP_AUTH_ERROR_HANDLER", OtherAppHelper.OtherAppAuthErrorHandler.class) != null) {
			            BeanContainerImpl.instance().getNullableBean("OTHER_APP_AUTH_ERROR_HANDLER", OtherAppHelper.OtherAppAuthErrorHandler.class).onAuthError(context, e.getMessage());
				    }
				    setError(e, null);
				}else{
				    setError(e,context.getString(R.string.error_fail_retry_default_msg));
				}
			}else{
	            setError(e,context.getString(R.string.error_fail_retry_default_msg));
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// showAlertFlag may have been cleared by setError after construction.
		if (exception != null && showAlertFlag) {
			AlertHelper.showException(context, exception);
		}
		asyncCmd.onResult(result, exception);
		super.onPostExecute(result);
	}
	
	private void setError(Exception e, String errorMessage) {
		this.exception = e;
		this.errorMessage = errorMessage;
		if(e instanceof NotModifiedException){
			showAlertFlag = false;
			LOG.info("Not Modificated Content ");
		}else{
			LOG.error("errorMeesage : " + errorMessage , e);
		}
		
	}

}
