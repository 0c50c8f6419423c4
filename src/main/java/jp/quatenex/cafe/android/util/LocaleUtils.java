/*
 * Tells whether a locale counts in kilo and million units. Every language except Japanese, Korean
 * and Chinese does.
 */
package jp.quatenex.cafe.android.util;

import java.util.Locale;

public class LocaleUtils {

	/*
	 * Languages that do not count in kilo and million units.
	 */
	private final static String[] NON_ENGLISH_LANGUAGES = {Locale.JAPANESE.getLanguage(), Locale.KOREAN.getLanguage(), Locale.CHINESE.getLanguage()};

	
	/**
	 * Only language codes are compared, so Locale.JAPAN gives false, while Locale.US or
	 * Locale.FRANCE gives true.
	 */
	public static boolean isEnglishSpeakingLocale(Locale locale) {
		
		String targetLang = locale.getLanguage(); 
		
		for (String lang: NON_ENGLISH_LANGUAGES) {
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
