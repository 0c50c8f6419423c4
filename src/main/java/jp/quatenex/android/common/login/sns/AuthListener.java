/*
 * An SNS sign-in ends by calling onSuccess with the account or onError with the cause.
 */
package jp.quatenex.android.common.login.sns;

/**
 * Result of an SNS sign-in.
 */
public interface AuthListener {

	void onSuccess(SnsAccountInfo accountInfo);

	void onError(Exception error);
}
