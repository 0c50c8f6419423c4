/*
 * Eagerly created singleton holding one Context; getContext returns null until setContext has run.
 */
package jp.quatenex.cafe.android.helper;

import android.content.Context;

/**
 * Holds the application context for helpers that get none passed in. CafeApplication.init sets
 * it together with CafeApplication's own static context; unlike that one it is also set when
 * the library runs inside another app.
 */
public class CafeContextKeeper {
	private static final CafeContextKeeper instance = new CafeContextKeeper();

	private Context context;

	public static CafeContextKeeper getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		// An activity passed in is swapped for its application context, so the keeper does not
		// hold the activity; a null argument throws.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return context;
	}
}
