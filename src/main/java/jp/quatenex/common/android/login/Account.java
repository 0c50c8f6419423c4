/*
 * Exposes a user's nickname and defines one shared placeholder account for when nobody is logged
 * in.
 */
package jp.quatenex.common.android.login;

/**
 * The logged-in user's account.
 */
public interface Account {

	/**
	 * Stands for "not logged in"; it has no nickname.
	 */
	Account NULL_ACCOUNT = new AccountImpl(null, null, null, null);

	String getNickname();
}
