/*
 * Null-tolerant string checks: empty means null or length zero, and blank also counts strings that
 * trim() reduces to nothing.
 */
package jp.quatenex.android.commons.lang;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True for null, "" and strings of whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
