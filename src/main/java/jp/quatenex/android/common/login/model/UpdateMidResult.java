/*
 * Mutable holder for the reply; the cookie store and user hash are passed to the caller as given.
 */
package jp.quatenex.android.common.login.model;

import org.apache.http.client.CookieStore;

/**
 * Reply to a LINE mid update. errorCode 301 means the mid belongs to another account.
 */
public class UpdateMidResult {
	public boolean result;
	public int errorCode;
	public CookieStore cookieStore;
	public String userHash;
}
