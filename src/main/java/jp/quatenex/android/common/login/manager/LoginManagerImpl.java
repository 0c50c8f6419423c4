/*
 * Wraps the background sign-in with a screen fallback. execute() waits the delay on the main
 * thread, then either runs the inherited silent sign-in or opens LoginActivity. The overridden
 * onLoginEnded hook reports success, or falls back to LoginActivity when the sign-in failed.
 * LoginActivity's result then arrives in the activity's onActivityResult under requestCode.
 */
package jp.quatenex.android.common.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;

/**
 * After the delay, signs in silently with the stored account; when there is none or it fails,
 * starts LoginActivity for the request code instead, whose result goes to the activity.
 */
public class LoginManagerImpl extends LoginBackgroundManagerImpl {

	private final Activity activity;
	private final int requestCode;
	private final long delay;

	public LoginManagerImpl(Activity activity, int requestCode, long delay) {
		super(activity, true);
		this.activity = activity;
		this.requestCode = requestCode;
		this.delay = delay;
	}

	@Override
	public void execute() {
		// The main looper runs the check even when execute() is called from another thread, so the
		// stored account is loaded on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				PersistentLoginAccount account = new PersistentLoginAccount(activity);
				account.load();
				if (account.isValid()) {
					LoginManagerImpl.super.execute();
				} else {
					startLoginActivity();
				}
			}
		}, delay);
	}

	@Override
	protected void onLoginEnded() {
		if (succeeded()) {
			report();
		} else {
			startLoginActivity();
		}
	}

	private void startLoginActivity() {
		// Skipped when the activity is already finishing, as it can be once the delay has passed.
		if (!activity.isFinishing()) {
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
		}
	}
}
