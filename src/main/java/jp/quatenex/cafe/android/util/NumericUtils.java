/*
 * Parses trimmed text as a long through LongUtils and narrows it to int only when the value fits.
 */
package jp.quatenex.cafe.android.util;

/**
 * Lenient number parsing for server values: null, "", "null" or any non-numeric text gives 0.
 */
public class NumericUtils {

	public static long valueOfLong(String str) {
		return LongUtils.valueOf(str == null ? null : str.trim());
	}

	public static int valueOfInt(String str) {
		long value = valueOfLong(str);
		// Out of int range is not a number here either.
		return value == (int) value ? (int) value : 0;
	}
}
