/*
 * getSession creates the TimeoutSession lazily on the first call and refreshes it on later calls.
 * A call after more than 30 idle minutes therefore returns the same object with a new id.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;

/**
 * Hands out the library's one session, kept alive by TimeoutSession's rule.
 */
public class SessionFactory {
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
	 */
	static final long TIMEOUT = 30 * 60 * 1000L;

	private final Context context;
	private final String appId;
	private final int version;
	private TimeoutSession session;

	SessionFactory(Context context, String appId, int version) {
		this.context = context;
		this.appId = appId;
		this.version = version;
	}

	/**
	 * Synchronized so that two first calls can't create two sessions.
	 */
	public synchronized Session getSession() {
		if (session == null) {
			session = new TimeoutSession(context) {
				@Override
				protected String appId(Context context) {
					return SessionFactory.this.appId;
				}

				@Override
				protected int nstatVersion(Context context) {
					return SessionFactory.this.version;
				}

				@Override
				protected long timeout() {
					return TIMEOUT;
				}
			};
		} else {
			session.checkAndUpdate();
		}
		return session;
	}
}
