/*
 * SimpleCommand extended with callbacks for success, failure and an exception with its message.
 */
package jp.quatenex.android.common.helper;

/**
 * A command told on the main thread how its work ended.
 */
public interface AsyncCommand extends SimpleCommand {
	void onSucceeded();

	void onFailed();

	void onException(Exception e, String errorMessage);
}
