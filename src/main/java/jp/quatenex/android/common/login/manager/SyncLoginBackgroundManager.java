/*
 * execute() runs login() and then report() on the caller's thread. login() loads the stored
 * account, signs in, and keeps either the result or the thrown exception in fields. report() reads
 * those fields and calls the listener, so the listener must be set before execute().
 */
package jp.quatenex.android.common.login.manager;

import android.content.Context;

import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;

/**
 * Signs in again with the stored account on the calling thread (not the UI thread); the listener
 * is told before execute() returns.
 */
public class SyncLoginBackgroundManager implements LoginManager {

	protected final Context context;
	private LoginEventListener listener;
	private LoginResultInfo result;
	private Exception exception;

	public SyncLoginBackgroundManager(Context context) {
		this.context = context;
	}

	@Override
	public void setLoginEventListener(LoginEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void execute() {
		login();
		report();
	}

	public boolean succeeded() {
		return result != null && result.succeeded();
	}

	protected void login() {
		PersistentLoginAccount account = new PersistentLoginAccount(context);
		account.load();
		try {
			result = new LoginHelperImpl().loginAndSaveLoginInfo(context, account);
		} catch (Exception e) {
			// result stays null on a first run, so report() sends this exception with a null
			// message.
			exception = e;
		}
	}

	protected void report() {
		if (succeeded()) {
			PersistentLoginInfo loginInfo = new PersistentLoginInfo(context);
			loginInfo.load();
			listener.onSucceeded(loginInfo);
		} else {
			// A failed result without an exception gives onException(null, the service's error
			// text).
			listener.onException(exception, result == null ? null : result.getErrorMessage());
		}
	}
}
