/*
 * Unchecked failure with the fixed message "unauthorized" and no cause.
 */
package jp.quatenex.android.common.exception;

/**
 * Unchecked. The server refused the login (errorCode 401); the user has to log in again.
 */
public class UnauthorizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException() {
		super("unauthorized");
	}
}
