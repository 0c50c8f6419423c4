/*
 * appId and nstatVersion are asked from the subclass once, in the constructor. After that, only
 * the id changes, through checkAndUpdate.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.os.SystemClock;

/**
 * A session that ends after timeout() ms without use; the next use then starts a new session id.
 */
public abstract class TimeoutSession extends Session {
	private long lastUsed;

	protected TimeoutSession(Context context) {
		appId = appId(context);
		nstatVersion = nstatVersion(context);
		lastUsed = SystemClock.elapsedRealtime();
	}

	protected abstract String appId(Context context);

	protected abstract int nstatVersion(Context context);

	protected abstract long timeout();

	/**
	 * Marks the session as used now. Returns false when it had timed out, in which case it has
	 * already switched to a new session id.
	 */
	protected synchronized boolean checkAndUpdate() {
		long now = SystemClock.elapsedRealtime();
		// Uses elapsedRealtime, so changes to the wall clock don't matter. Example with a timeout
		// of 1,800,000: after a last use at 0, a call at 1,800,000 keeps the id and a call at
		// 1,800,001 makes a new one.
		boolean alive = now - lastUsed <= timeout();
		if (!alive) {
			id = newId();
		}
		lastUsed = now;
		return alive;
	}
}
