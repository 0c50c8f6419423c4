/*
 * Immutable value set once in the constructor; nulls are stored as given.
 */
package jp.quatenex.android.common.login.sns;

/**
 * What an SNS sign-in gives: the token pair and the user's names there.
 */
public class SnsAccountInfo {

	private final String accessToken;
	private final String tokenSecret;
	private final String userName;
	private final String userNick;

	public SnsAccountInfo(String accessToken, String tokenSecret, String userName, String userNick) {
		this.accessToken = accessToken;
		this.tokenSecret = tokenSecret;
		this.userName = userName;
		this.userNick = userNick;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserNick() {
		return userNick;
	}

	/**
	 * Only the two names are printed; the access token and secret are left out, and a null name
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return String.format("userName : %s, userNick : %s", userName, userNick);
	}
}
