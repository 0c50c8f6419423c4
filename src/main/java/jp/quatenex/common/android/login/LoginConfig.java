/*
 * Holds the login library's settings in static fields: the host application calls the setters at
 * start and the library reads them back through the getters, so the setters must run before any
 * reader. The private constructor keeps the class from being instantiated.
 */
package jp.quatenex.common.android.login;

import android.content.Context;

import java.util.Locale;

import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.nstat.EventFactory;
import jp.quatenex.android.commons.nstat.SessionFactory;

/**
 * Settings of the login library, set by the host application at start.
 */
public final class LoginConfig {

	private static Context context;
	private static SessionFactory sessionFactory;
	private static EventFactory eventFactory;
	private static String fromUrl;
	/**
	 * Taken from the JVM default when the class is first loaded; a later change of the default is
	 * not followed unless setLocale is called.
	 */
	private static Locale locale = Locale.getDefault();
	private static int loginUiType;
	/**
	 * Nothing sets the phase, so the release settings apply.
	 */
	private static Phase phase = Phase.RELEASE;

	private LoginConfig() {
	}

	/**
	 * Keeps the application context, so an activity passed in is not held.
	 */
	public static void setContext(Context context) {
		// Falls back to the given context when it is null or has no application context, so null
		// is stored as null.
		LoginConfig.context = (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static void setSessionFactory(SessionFactory sessionFactory) {
		LoginConfig.sessionFactory = sessionFactory;
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static void setEventFactory(EventFactory eventFactory) {
		LoginConfig.eventFactory = eventFactory;
	}

	public static void setFromUrl(String fromUrl) {
		LoginConfig.fromUrl = fromUrl;
	}

	public static void setLocale(Locale locale) {
		LoginConfig.locale = locale;
	}

	public static void setLoginUiType(int loginUiType) {
		LoginConfig.loginUiType = loginUiType;
	}

	public static Phase getPhase() {
		return phase;
	}
}
