/*
 * Contract for one login run: set the listener first, then call execute(), and the run reports
 * back through onSucceeded or onException.
 */
package jp.quatenex.android.common.login.manager;

import jp.quatenex.android.common.login.model.LoginInfo;

/**
 * One login run; execute() starts it and the listener hears how it ended.
 */
public interface LoginManager {

	interface LoginEventListener {

		void onSucceeded(LoginInfo loginInfo);

		void onException(Exception e, String message);
	}

	void setLoginEventListener(LoginEventListener listener);

	void execute();
}
