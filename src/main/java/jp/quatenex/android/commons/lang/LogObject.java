/*
 * Every method reads AppConfig at call time, so switching debug on later also affects loggers that
 * already exist.
 */
package jp.quatenex.android.commons.lang;

import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

/**
 * Logger with one tag. Only errors are written when AppConfig is not in debug mode.
 */
public class LogObject {
	private final String tag;

	public LogObject(String tag) {
		this.tag = tag;
	}

	/**
	 * verbose and info print String.valueOf, so a Throwable shows only its toString and no stack
	 * trace.
	 */
	public void verbose(Object message) {
		if (AppConfig.isDebug()) {
			Log.v(tag, String.valueOf(message));
		}
	}

	public void debug(Object message) {
		if (AppConfig.isDebug()) {
			Log.d(tag, text(message), throwable(message));
		}
	}

	public void debug(String message, Throwable t) {
		if (AppConfig.isDebug()) {
			Log.d(tag, message, t);
		}
	}

	public void info(Object message) {
		if (AppConfig.isDebug()) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public void warn(Object message) {
		if (AppConfig.isDebug()) {
			Log.w(tag, text(message), throwable(message));
		}
	}

	public void error(Object message) {
		Log.e(tag, text(message), throwable(message));
	}

	public void error(String message, Throwable t) {
		Log.e(tag, message, t);
	}

	/**
	 * A Throwable with a null message gives "null", since null + "" is the string "null"; any
	 * other object uses String.valueOf.
	 */
	private static String text(Object message) {
		return message instanceof Throwable ? ((Throwable) message).getMessage() + "" : String.valueOf(message);
	}

	/**
	 * Passed as Log's throwable argument so the stack trace is printed; plain messages give null.
	 */
	private static Throwable throwable(Object message) {
		return message instanceof Throwable ? (Throwable) message : null;
	}
}
