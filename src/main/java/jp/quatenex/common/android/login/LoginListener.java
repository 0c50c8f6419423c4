/*
 * Single-method success callback for a login.
 */
package jp.quatenex.common.android.login;

/**
 * Told when a login started by LoginFacade succeeds.
 */
public interface LoginListener {
	void onLogin();
}
