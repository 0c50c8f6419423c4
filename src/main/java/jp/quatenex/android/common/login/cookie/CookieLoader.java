package jp.quatenex.android.common.login.cookie;

import org.apache.http.client.CookieStore;

/**
 * Keeps the login cookies across restarts.
 */
public interface CookieLoader {

	/**
	 * @return the stored cookies, never null (empty when logged out)
	 */
	CookieStore load();

	/**
	 * Stores the cookies; null clears them.
	 */
	void save(CookieStore cookieStore);
}
