/*
 * Immutable account value holding nickname, email, device email and mid; of these only the
 * nickname is exposed through Account.
 */
package jp.quatenex.common.android.login;

public class AccountImpl implements Account {

	private final String nickname;
	private final String email;
	private final String deviceEmail;
	private final String mid;

	public AccountImpl(String nickname, String email, String deviceEmail, String mid) {
		this.nickname = nickname;
		this.email = email;
		this.deviceEmail = deviceEmail;
		this.mid = mid;
	}

	@Override
	public String getNickname() {
		return nickname;
	}
}
