/*
 * Read side of the login state: whether a user is logged in, which user hash is logged in, and the
 * login cookie with its cookie store.
 */
package jp.quatenex.common.android.login;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Read-only view of the login state.
 */
public interface LoginData {

	boolean isLogined();

	boolean isLoginedUser(String userHash);

	String getUserHash();

	CookieStore getLoginCookieStore();

	Cookie getLoginCookie();
}
