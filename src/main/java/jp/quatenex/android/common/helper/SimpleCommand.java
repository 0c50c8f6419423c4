/*
 * Declares the single unit of background work that a task runs and judges.
 */
package jp.quatenex.android.common.helper;

/**
 * Work run off the main thread by a task; an exception it throws is reported like a failure.
 */
public interface SimpleCommand {
	boolean executeExceptionSafely();
}
