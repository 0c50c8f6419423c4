/*
 * Unchecked failure for an unusable reply. checkNotNull throws it for a missing reply.
 * InvalidStatusCodeException extends it, so catching this type also catches bad codes.
 */
package jp.quatenex.android.common.exception;

/**
 * Unchecked. The server answered, but not with what the caller can use.
 */
public class InvalidResponseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidResponseException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidResponseException(Throwable throwable) {
		super(throwable);
	}

	public InvalidResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Returns normally for any non-null value, whatever it holds.
	 */
	public static void checkNotNull(Object object) {
		if (object == null) {
			throw new InvalidResponseException("response must not be null");
		}
	}
}
