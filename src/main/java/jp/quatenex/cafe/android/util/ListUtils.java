package jp.quatenex.cafe.android.util;

import java.util.List;

/**
 * Static list helpers. isEmpty treats null the same as an empty list.
 */
public final class ListUtils {

	/**
	 * List가 null이거나 size가 0이면 true를 반환한다.
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

}
