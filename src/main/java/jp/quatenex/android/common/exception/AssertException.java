/*
 * Unchecked failure raised by the static checks assertNotNull and assertTrue. They throw with a
 * fixed message and return normally otherwise; the constructors can also wrap another throwable.
 */
package jp.quatenex.android.common.exception;

/**
 * Unchecked. Thrown when a precondition of the caller does not hold.
 */
public class AssertException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AssertException(String detailMessage) {
		super(detailMessage);
	}

	public AssertException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Fixed message only: the failing value is not named.
	 */
	public static void assertNotNull(Object object) {
		if (object == null) {
			throw new AssertException("must not be null");
		}
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertException("must be true");
		}
	}
}
