/*
 * The calls go in order: authorize(), then getAuthorizationURL() for the page, then
 * onTwitterActivityResult with the activity result that comes back.
 */
package jp.quatenex.android.common.login.sns;

import android.content.Intent;

/**
 * Twitter OAuth sign-in: authorize() (network, off the UI thread) prepares the authorization page,
 * LoginTwitterActivity shows it, and its result is turned into the account.
 */
public interface TwitterConnector {

	boolean authorize();

	String getAuthorizationURL();

	/**
	 * @return the account, or null when the page was left without signing in
	 */
	SnsAccountInfo onTwitterActivityResult(int requestCode, int resultCode, Intent data);
}
