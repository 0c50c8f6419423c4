/*
 * Hands out a random UUID string, a new one on each call, for use as a request key.
 */
package jp.quatenex.cafe.android.util;

import java.util.UUID;

public class UniqueRequestUtil {

	/**
	 * A new key for each write request (appUniqueKey), so the server can drop a resent duplicate.
	 */
	public static String newKey() {
		return UUID.randomUUID().toString();
	}
}
