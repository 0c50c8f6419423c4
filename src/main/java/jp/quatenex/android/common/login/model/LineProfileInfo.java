/*
 * Plain holder with public fields; both stay null until set.
 */
package jp.quatenex.android.common.login.model;

/**
 * LINE user profile.
 */
public class LineProfileInfo {
	public String mid;
	public String displayName;
}
