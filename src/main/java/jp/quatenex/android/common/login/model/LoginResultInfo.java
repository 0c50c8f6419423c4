/*
 * Pairs a result code with the service's error text. Only SUCCESS counts as success, so every
 * other code, including a null one, makes succeeded() false.
 */
package jp.quatenex.android.common.login.model;

/**
 * Outcome of one sign-in call.
 */
public class LoginResultInfo {

	public enum ResultCode {
		SUCCESS,
		PASSWORD_INVALID,
		PASSWORD_MISMATCH,
		UNREGISTERED_OAUTH,
		ERROR
	}

	public ResultCode resultCode;
	public String errorMessage;

	public LoginResultInfo(ResultCode resultCode, String errorMessage) {
		this.resultCode = resultCode;
		this.errorMessage = errorMessage;
	}

	public boolean succeeded() {
		return resultCode == ResultCode.SUCCESS;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
