/*
 * init replaces both factories together under the class lock, and the getters read them under the
 * same lock. The page type also serves as the session factory's app id.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;

/**
 * The library-wide session and event factories, set up once by the host.
 */
public final class NstatFactory {
	private static SessionFactory sessionFactory;
	private static EventFactory eventFactory;

	private NstatFactory() {
	}

	public static synchronized void init(Context context, String pageType, int version) {
		// The application context is kept so the factory does not hold on to an activity; the
		// given context is used only when there is no application context.
		Context app = context.getApplicationContext();
		sessionFactory = new SessionFactory(app != null ? app : context, pageType, version);
		eventFactory = new EventFactory(pageType);
	}

	public static synchronized SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static synchronized EventFactory getEventFactory() {
		return eventFactory;
	}

	/**
	 * Records a click in the shared session; nothing happens before init.
	 */
	public static void click(String areaCode, String itemCode) {
		SessionFactory sessions = getSessionFactory();
		EventFactory events = getEventFactory();
		if (sessions != null) {
			EventCollector.click(sessions.getSession(), events.newEvent(areaCode, itemCode));
		}
	}
}
