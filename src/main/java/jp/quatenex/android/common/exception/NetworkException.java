/*
 * Unchecked failure that wraps the underlying throwable of a failed send or read.
 */
package jp.quatenex.android.common.exception;

/**
 * Unchecked. The request could not be sent or its reply could not be read.
 */
public class NetworkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NetworkException(Throwable throwable) {
		super(throwable);
	}
}
