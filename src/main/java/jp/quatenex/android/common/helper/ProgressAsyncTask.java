/*
 * Passes both command kinds straight to the cafe library's ProgressAsyncTask and adds no behavior
 * of its own.
 */
package jp.quatenex.android.common.helper;

import android.content.Context;

/**
 * The login library's name for the cafe library's ProgressAsyncTask, which does the work.
 */
public class ProgressAsyncTask extends jp.quatenex.cafe.android.helper.ProgressAsyncTask {

	public ProgressAsyncTask(Context context, AsyncCommand command) {
		super(context, command);
	}

	/**
	 * The third argument is passed on unchanged for the HandyAsyncCommand form.
	 */
	public ProgressAsyncTask(Context context, HandyAsyncCommand command, boolean isHideProgressBar) {
		super(context, command, isHideProgressBar);
	}
}
