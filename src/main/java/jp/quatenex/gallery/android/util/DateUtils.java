/*
 * Formats timestamps and play times with one locale shared by every call. initLocale replaces that
 * locale for all later calls, and before it runs the JVM default read at class load is used.
 */
package jp.quatenex.gallery.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the gallery screens, in the display language given by initLocale.
 */
public class DateUtils {
	private static Locale locale = Locale.getDefault();

	public static void initLocale(Locale locale) {
		DateUtils.locale = locale;
	}

	/**
	 * e.g. 2013-05-01 13:45:00
	 */
	public static String formatDateTime(long timeInMs) {
		// A formatter is built per call, so no SimpleDateFormat instance is shared between
		// callers; it formats in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date(timeInMs));
	}

	/**
	 * Play time from milliseconds, hours wrapping at 24: 3725000 -> "01:02:05".
	 */
	public static String formatPlayTime(long timeInMs) {
		return String.format(locale, "%02d:%02d:%02d", (timeInMs / 3600000) % 24, (timeInMs / 60000) % 60, (timeInMs / 1000) % 60);
	}
}
