/*
 * Holds one process-wide timeout session, built from the context passed to init, so init must run
 * before getTimeoutSession. The session is reused until its check fails, then replaced.
 */
package jp.quatenex.nclick;

import android.content.Context;

import jp.quatenex.android.commons.nstat.TimeoutSession;

public final class CafeSession {

	// 30 minutes
	private static final long TIMEOUT = 1000 * 60 * 30;

	// singleton
	private static CafeSession instance = null;
	
	private CafeSession(){}
	
	public static CafeSession getInstance() {
		if (instance == null) {
			instance = new CafeSession();
		}
		return instance;
	}
	
	private Context applicationContext;
	
	public void init(final Context context) { 
		this.applicationContext = context;
	}
	
	public class CafeTimeoutSession extends TimeoutSession {
		protected CafeTimeoutSession(Context context) {
			super(context);
		}
		@Override
		protected int nstatVersion(Context context) {
			return 1;
		}
		@Override
		protected String appId(Context context) {
			// Reads CafeEvent.globalPageType at call time, so CafeEvent.setPageType also changes
			// this value.
			return CafeEvent.globalPageType;
		}
		@Override
		protected long timeout() {
			return TIMEOUT;
		}
		protected boolean isCheckAndUpdate() {
			return super.checkAndUpdate();
		}
	}
	
	private CafeTimeoutSession timeSession;
	public CafeTimeoutSession getTimeoutSession() {
		// keep the alive timeout session.
		if (timeSession == null || !timeSession.isCheckAndUpdate()) {
			// Runs when no session exists yet or checkAndUpdate returns false; the session's
			// timeout is 1000 * 60 * 30 = 1,800,000 ms.
			timeSession = new CafeTimeoutSession(this.applicationContext);
		}
		return timeSession;
	}
	
}
