/*
 * Carries the service's numeric error code beside the SDK's type, and overrides getMessage to
 * return the given text rather than whatever the superclass would give.
 */
package jp.quatenex.android.common.login.model;

import jp.quatenex.line.android.sdk.auth.AuthException;

/**
 * A LINE failure reported by the sign-in service, with its error code and text.
 */
public class LineAuthException extends AuthException {

	private static final long serialVersionUID = 1L;

	public final int code;
	private final String msg;

	public LineAuthException(AuthException.Type type, int code, String msg) {
		super(type);
		this.code = code;
		this.msg = msg;
	}

	public String getMessage() {
		return msg;
	}
}
