/*
 * Keeps a static application Context for gallery code that has no Activity at hand, such as
 * ImageFacade's lookups.
 */
package jp.quatenex.gallery.android;

import android.content.Context;

/**
 * Holds the application context for the gallery library. The gallery's screens set it when they
 * are created, and a host application may set it earlier from its own onCreate.
 */
public class GalleryApplication {
	private static Context context;

	public static void init(Context context) {
		// Stores the application context, not the one passed in, so an Activity calling init is
		// not kept alive by the static field.
		GalleryApplication.context = context.getApplicationContext();
	}

	/**
	 * Null until init has run.
	 */
	public static Context getAppContext() {
		return context;
	}
}
