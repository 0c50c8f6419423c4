/*
 * Unchecked failure for an unexpected code. checkEquals throws it with both values in the message,
 * and the received code stays readable in actualCode.
 */
package jp.quatenex.android.common.exception;

/**
 * Unchecked. An HTTP status, or the errorCode of a reply body, that the caller does not accept.
 * actualCode holds that code.
 */
public class InvalidStatusCodeException extends InvalidResponseException {
	private static final long serialVersionUID = 1L;

	public int actualCode;

	public InvalidStatusCodeException(String detailMessage, int actualCode) {
		super(detailMessage);
		this.actualCode = actualCode;
	}

	/**
	 * checkEquals(200, 404) throws "expected : 200, actual : 404" with actualCode 404.
	 */
	public static void checkEquals(int expected, int actual) {
		if (expected != actual) {
			throw new InvalidStatusCodeException(String.format("expected : %d, actual : %d", expected, actual), actual);
		}
	}
}
