/*
 * Both values live in the private "nstat" preferences file. The methods are synchronized on the
 * class and write with commit(), so a value is stored before the call returns.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across app starts: the install id and whether the app was ever started.
 */
public final class ValueStore {
	private static final String PREF_NAME = "nstat";
	private static final String KEY_ID = "id";
	private static final String KEY_INITIALIZED = "initialized";

	private ValueStore() {
	}

	/**
	 * The id made on first use for this install; null without a context.
	 */
	public static synchronized String getId(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = prefs(context);
		String id = pref.getString(KEY_ID, null);
		// The id is made and written only once; later calls on this install return the same
		// string.
		if (id == null) {
			id = Session.newId();
			pref.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	/**
	 * True only the first time it is called for this install.
	 */
	static synchronized boolean firstStart(Context context) {
		SharedPreferences pref = prefs(context);
		// Once the flag is written, every later call returns false, even in a new process.
		if (pref.getBoolean(KEY_INITIALIZED, false)) {
			return false;
		}
		pref.edit().putBoolean(KEY_INITIALIZED, true).commit();
		return true;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
