/*
 * Adds a failure callback to the login success callback for logins that run without the user.
 */
package jp.quatenex.common.android.login;

/**
 * A LoginListener that is also told when a background login fails.
 */
public interface LoginBackgroundListener extends LoginListener {
	void onFail();
}
