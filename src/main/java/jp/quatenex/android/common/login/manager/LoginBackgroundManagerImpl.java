/*
 * Wraps the blocking login of its parent in a worker thread and brings the outcome back through a
 * main-looper Handler, where onLoginEnded reports it.
 */
package jp.quatenex.android.common.login.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.quatenex.android.common.login.R;

/**
 * Signs in again with the stored account on a worker thread, without a login screen; the listener
 * is told on the UI thread. With dialogShow and an activity, a progress dialog shows meanwhile.
 */
public class LoginBackgroundManagerImpl extends SyncLoginBackgroundManager {

	private final boolean dialogShow;
	private ProgressDialog dialog;

	public LoginBackgroundManagerImpl(Context context, boolean dialogShow) {
		super(context);
		this.dialogShow = dialogShow;
	}

	@Override
	public void execute() {
		// A ProgressDialog needs an activity window, so other contexts run without one.
		if (dialogShow && context instanceof Activity) {
			dialog = ProgressDialog.show(context, null, context.getString(R.string.loginProgressRequestLogin));
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				login();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skipped if the dialog was never shown or is already gone.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						onLoginEnded();
					}
				});
			}
		}.start();
	}

	/**
	 * Runs on the main thread after the dialog closes; subclasses may add work before or after
	 * report.
	 */
	protected void onLoginEnded() {
		report();
	}
}
