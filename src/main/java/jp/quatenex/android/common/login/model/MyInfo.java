/*
 * Mutable holder with public fields and no checks; any of them may be null.
 */
package jp.quatenex.android.common.login.model;

/**
 * Account fields shared by the stored login account and the stored profile.
 */
public class MyInfo {
	public String email;
	public String nickname;
	public String deviceEmail;
	public String mid;
	public String accessToken;
	public String tokenSecret;
	public String openId;
}
