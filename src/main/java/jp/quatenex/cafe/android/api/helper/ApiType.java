/*
 * Gives an endpoint's path, built from an argument, and its cookie requirement.
 */
package jp.quatenex.cafe.android.api.helper;

public interface ApiType {
	public String getPath(String pathArg);
	public boolean needCookie();
}
