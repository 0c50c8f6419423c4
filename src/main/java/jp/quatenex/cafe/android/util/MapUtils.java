/*
 * Reads typed values from a string-keyed map, always through getObject. Number values are
 * converted directly, and anything else is parsed from its toString by NumericUtils.
 */
package jp.quatenex.cafe.android.util;

import java.util.Map;

/**
 * Null-safe reads from a map: a null map or a missing key gives null or the default.
 */
public class MapUtils {

	public static Object getObject(Map<String, ?> map, String key) {
		return map == null ? null : map.get(key);
	}

	public static String getString(Map<String, ?> map, String key) {
		Object value = getObject(map, key);
		return value == null ? null : value.toString();
	}

	public static Integer getInteger(Map<String, ?> map, String key) {
		Object value = getObject(map, key);
		if (value instanceof Number) {
			// intValue truncates, so a Double of 2.9 gives 2.
			return ((Number) value).intValue();
		}
		// Non-numeric text gives 0 from NumericUtils, not null, so only a missing key or a null
		// value falls back to a default.
		return value == null ? null : NumericUtils.valueOfInt(value.toString());
	}

	public static Integer getInteger(Map<String, ?> map, String key, int defaultValue) {
		Integer value = getInteger(map, key);
		return value == null ? defaultValue : value;
	}

	public static int getIntValue(Map<String, ?> map, String key) {
		return getInteger(map, key, 0);
	}

	public static long getLong(Map<String, ?> map, String key, long defaultValue) {
		Object value = getObject(map, key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? defaultValue : NumericUtils.valueOfLong(value.toString());
	}
}
