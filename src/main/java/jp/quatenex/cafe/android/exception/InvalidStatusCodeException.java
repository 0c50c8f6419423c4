/*
 * Response error raised when a status code is not an accepted one; the static checkEquals helpers
 * compare the codes and throw with both values in the message.
 */
package jp.quatenex.cafe.android.exception;

import jp.quatenex.android.common.exception.InvalidResponseException;

public class InvalidStatusCodeException extends InvalidResponseException {
	private static final long	serialVersionUID	= 4229023735872887352L;
	
	public InvalidStatusCodeException(String detailMessage) {
		super(detailMessage);
	}
	
	public static void checkEquals(int expected, int actual) {
		if (expected != actual) {
			throw new InvalidStatusCodeException(String.format("expected : %d, actual : %d", expected, actual));
		}
	}
	
	/**
	 * Passes if actual matches either code; for example checkEquals(200, 204, 500) throws
	 * "expected : 200 or 204, actual : 500".
	 */
	public static void checkEquals(int expected1, int expected2, int actual) {
		if (expected1 != actual && 
			expected2 != actual) {
			throw new InvalidStatusCodeException(String.format("expected : %s, actual : %d", 
					expected1 + " or " + expected2, actual));
		}
	}
}
