/*
 * updateLineMid blocks until the service replies with an UpdateMidResult. a2aLogin reports through
 * the SDK's LoginListener rather than through an AuthListener.
 */
package jp.quatenex.android.common.login.sns;

import android.app.Activity;

import jp.quatenex.android.common.login.model.UpdateMidResult;
import jp.quatenex.line.android.sdk.auth.LoginListener;

/**
 * LINE sign-in. loginLine hands its LineAuth to LoginActivity.loginNaverFromLine.
 */
public interface LineConnector {

	void loginLine();

	/**
	 * Network; call off the UI thread.
	 */
	UpdateMidResult updateLineMid(String mid);

	boolean isLoginSupportedLineInstalled(Activity activity);

	void a2aLogin(Activity activity, LoginListener listener);
}
