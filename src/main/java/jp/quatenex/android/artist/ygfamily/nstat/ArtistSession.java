/*
 * Process-wide statistics session with a 30-minute idle timeout. getInstance returns the current
 * session, or builds a new one when none exists or checkAndUpdate returns false.
 */
package jp.quatenex.android.artist.ygfamily.nstat;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.android.commons.nstat.TimeoutSession;

public class ArtistSession extends TimeoutSession {
	static private ArtistSession singleton;
	// 유휴시간 설정
	private static final long TIMEOUT = 1000l * 60l * 30l;

	private ArtistSession(Activity activity) {
		super(activity);
	}

	synchronized static public ArtistSession getInstance(final Context context) {
		if (singleton == null || !singleton.checkAndUpdate()) {
			// The context is cast to Activity, so callers must pass an Activity rather than an
			// application context.
			singleton = new ArtistSession((Activity) context);
		}

		return singleton;
	}

	@Override
	protected String appId(Context context) {
		return ArtistEvent.PAGE_TYPE;
	}

	@Override
	protected int nstatVersion(Context context) {
		return 1;
	}

	@Override
	protected long timeout() {
		return TIMEOUT;
	}
}
