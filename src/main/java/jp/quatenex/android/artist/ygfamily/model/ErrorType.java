/*
 * Serializable base for replies. It exposes errorCode read-only, and every reply type inherits it
 * so that each one is checked for failure the same way.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

/**
 * Base of every reply: a non-empty errorCode marks the reply as a failure.
 */
public class ErrorType implements Serializable {

	private static final long serialVersionUID = 5207412580945383140L;

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}
}
