/*
 * Both entry points end in click(), which refreshes a TimeoutSession's timer before logging. The
 * session id written is therefore the one in effect after any timeout.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

/**
 * Records events, one log line each, under the id of the session they belong to. The lines are
 * the record itself, so they are written in release builds too (LogObject writes info in debug only).
 */
public final class EventCollector {
	private static final String TAG = "nstat";

	private EventCollector() {
	}

	/**
	 * Nothing is recorded without a session or an event.
	 */
	public static void click(Session session, Event event) {
		if (session == null || event == null) {
			return;
		}
		// A session left idle past its timeout gets a new id here, and the event is logged under
		// that new id.
		if (session instanceof TimeoutSession) {
			((TimeoutSession) session).checkAndUpdate();
		}
		// One line per event, e.g. "event app=a ver=1 phase=RELEASE session=<uuid> page=p area=app
		// item=launch".
		Log.i(TAG, String.format("event app=%s ver=%d phase=%s session=%s page=%s area=%s item=%s",
				session.appId, session.nstatVersion, AppConfig.getPhase(), session.getId(),
				event.pageType(), event.areaCode, event.itemCode));
	}

	/**
	 * Records the initialize event on the first start of the install, and a launch event on every
	 * start, with the factory's page type.
	 */
	public static void appStart(Context context, Session session, EventFactory factory) {
		// On the first start two events are logged, initialize and then launch; later starts log
		// launch only.
		if (ValueStore.firstStart(context)) {
			click(session, new InitializeEvent(factory.pageType));
		}
		click(session, new LaunchEvent(factory.pageType));
	}
}
