/*
 * Default no-op implementation of ExtAsyncCommand in which every outcome hook ends by calling
 * onFinally, so a subclass can put shared cleanup there. A subclass that overrides onSucceeded,
 * onFailed or onException must call super, or call onFinally itself, to keep that cleanup.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;
import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

public class DefaultExtAsyncCommand implements ExtAsyncCommand, DialogShowableOnException {
	
	private static final String TAG = DefaultExtAsyncCommand.class.getName();
	
	/* (non-Javadoc)
	 * @see jp.quatenex.cafe.android.helper.ExtAsyncCommand#executeExceptionSafely()
	 */
	@Override
	public boolean executeExceptionSafely() {
		return true;
	}

	/* (non-Javadoc)
	 * @see jp.quatenex.cafe.android.helper.ExtAsyncCommand#onFinally()
	 */
	@Override
	public void onFinally() {
	}

	/* (non-Javadoc)
	 * @see jp.quatenex.cafe.android.helper.ExtAsyncCommand#onSucceeded()
	 */
	@Override
	public void onSucceeded() {
		onFinally();
	}

	/* (non-Javadoc)
	 * @see jp.quatenex.cafe.android.helper.ExtAsyncCommand#onFailed()
	 */
	@Override
	public void onFailed() {
		onFinally();
	}

	@Override
	public void onException(Exception e, String errorMessage) {
	    // In debug builds the old two-argument form fails fast with an AssertionError; otherwise
	    // it only runs onFinally.
	    if (AppConfig.isDebug()) {
	        throw new AssertionError("this method is deprecated. use onException(Context, Exception, String) instead.");
	    }
	    
	    onFinally();
	}
	
	@Override
	public void onException(Context context, Exception e, String errorMessage) {
		// Logs the error, then shows the user-facing alert through AlertHelper before cleanup
		// runs.
		Log.e(TAG, e.toString() + ", errorMessage: " + errorMessage);
		AlertHelper.showException(context, e);
        onFinally();
    }

}
