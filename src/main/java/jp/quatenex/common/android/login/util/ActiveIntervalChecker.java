/*
 * Rate-limits an action on the elapsed-realtime clock; callers ask check() before acting and skip
 * the action when it returns false.
 */
package jp.quatenex.common.android.login.util;

import android.os.SystemClock;

/**
 * Lets an action through at most once per interval.
 */
public class ActiveIntervalChecker {

	private final long interval;
	/**
	 * -1 means no call has passed yet, so the first check always returns true.
	 */
	private long lastTime = -1;

	public ActiveIntervalChecker(long interval) {
		this.interval = interval;
	}

	/**
	 * @return true when at least the interval has passed since the last call that returned true
	 */
	public synchronized boolean check() {
		long now = SystemClock.elapsedRealtime();
		// With interval 1000 and a pass at 5000, a call at 5999 is refused and one at 6000 passes;
		// refused calls never move lastTime.
		if (lastTime >= 0 && now - lastTime < interval) {
			return false;
		}
		lastTime = now;
		return true;
	}
}
