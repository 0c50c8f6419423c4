/*
 * Extends AsyncCommand with a safe-execute entry point plus success, failure, finally and
 * context-aware exception hooks.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;

import jp.quatenex.android.common.helper.AsyncCommand;

public interface ExtAsyncCommand extends AsyncCommand {

	boolean executeExceptionSafely();
	
	void onFinally();

	void onSucceeded();
	
	void onFailed();
	
	void onException(Context context, Exception e, String errorMessage);

}
