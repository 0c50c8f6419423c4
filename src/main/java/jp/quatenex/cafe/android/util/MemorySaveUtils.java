package jp.quatenex.cafe.android.util;

import jp.quatenex.cafe.android.ConstFields;

/**
 * 메모리가 작은 기기를 위한 기능들
 */
public class MemorySaveUtils {

	/**
	 * 힙 영역이 작은 기기에 대해 리소스를 줄여서 사용하기 위한 조건문
	 */
	public static boolean isNeedMemorySave() {
		// TINY, SMALL and MEDIUM count as low memory. Every other size does not.
		switch (ConstFields.memSize) {
			case TINY:
			case SMALL:
			case MEDIUM:
				return true;
			default:
				return false;
		}
	}
}
