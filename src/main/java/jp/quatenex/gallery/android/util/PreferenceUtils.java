/*
 * Stores the gallery mode under one key as its enum name, in a private preferences file reached
 * through the application's static context. When that context is null, setMode does nothing and
 * getMode falls back to IMAGE.
 */
package jp.quatenex.gallery.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quatenex.gallery.android.GalleryApplication;
import jp.quatenex.gallery.android.enums.GalleryMode;

/**
 * Gallery settings kept in the app's preferences, so screens opened later (photo info) still know
 * the mode the picker was opened in.
 */
public class PreferenceUtils {
	private static final String PREF_NAME = "jp.quatenex.gallery";
	private static final String KEY_MODE = "galleryMode";

	private static SharedPreferences getPreferences() {
		Context context = GalleryApplication.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setMode(GalleryMode mode) {
		SharedPreferences pref = getPreferences();
		if (pref != null) {
			// commit writes synchronously, so a getMode right after this call already reads the
			// new name.
			pref.edit().putString(KEY_MODE, mode.name()).commit();
		}
	}

	/**
	 * IMAGE until a picker has been opened.
	 */
	public static GalleryMode getMode() {
		SharedPreferences pref = getPreferences();
		// valueOf throws IllegalArgumentException if the stored string names no GalleryMode
		// constant.
		return pref == null ? GalleryMode.IMAGE : GalleryMode.valueOf(pref.getString(KEY_MODE, GalleryMode.IMAGE.name()));
	}
}
