/*
 * Reads the app's current locale and classifies languages: Japanese, Korean and Chinese count as
 * non-English, and every other language counts as English; the kilo/million check returns that
 * same result.
 */
package jp.quatenex.gallery.android.util;

import android.content.Context;

import java.util.Locale;

import jp.quatenex.gallery.android.GalleryApplication;

public class LocaleUtils {

	private static final String[] NON_ENGLISH_LANGUAGES = new String[] {
		Locale.JAPANESE.getLanguage(),
		Locale.KOREAN.getLanguage(),
		Locale.CHINESE.getLanguage(),
	};

	public static Locale getAppLocale() {
		Context context = GalleryApplication.getAppContext();
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * Only the language code is compared, so every Chinese region variant returns false.
	 */
	public static boolean isEnglishSpeakingLocale(Locale locale) {
		String targetLang = locale.getLanguage();
		for (String lang : NON_ENGLISH_LANGUAGES) {
			if (lang.equals(targetLang)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isKiloAndMillonUsingLocale(Locale locale) {
		return isEnglishSpeakingLocale(locale);
	}
}
