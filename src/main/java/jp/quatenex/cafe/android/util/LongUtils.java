package jp.quatenex.cafe.android.util;

public class LongUtils {
	
	/**
	 * Parses the string as a long, returning 0 when it cannot be parsed.
	 */
	public static long valueOf(String str) {
		long res = 0;
		try {
			// Null, decimal or out-of-range input all give 0, so a real 0 cannot be told apart
			// from a failure.
			res = Long.valueOf(str);
		} catch (Exception e) {
			// falls back to 0
		}
		return res;
	}

}
