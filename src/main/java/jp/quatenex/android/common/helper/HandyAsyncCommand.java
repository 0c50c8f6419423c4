/*
 * Extends SimpleCommand with one callback that gets the boolean result and any exception together.
 */
package jp.quatenex.android.common.helper;

/**
 * A command given its result and the exception (or null) in one callback on the main thread.
 */
public interface HandyAsyncCommand extends SimpleCommand {
	void onResult(boolean result, Exception e);
}
