/*
 * Maps a Java Locale to one of the five languages that have notice texts, returning the constant
 * whose languageTag goes to the servers.
 */
package jp.quatenex.android.commons.util;

import java.util.Locale;

/**
 * Languages the notice libraries have texts for, with the tag they send to their servers.
 */
public enum LocaleFlag {
	ko("ko"), ja("ja"), zh_CN("zh-CN"), zh_TW("zh-TW"), en("en");

	public final String languageTag;

	LocaleFlag(String languageTag) {
		this.languageTag = languageTag;
	}

	/**
	 * Chinese is traditional for Taiwan, Hong Kong and Macau, simplified otherwise. Returns null
	 * for a language without texts.
	 */
	public static LocaleFlag getInstance(Locale locale) {
		String language = locale.getLanguage();
		// The Chinese tags carry a region, so the loop below could never match them; bare "zh" is
		// split by country here, e.g. zh_HK gives zh_TW and zh_SG gives zh_CN.
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? zh_TW : zh_CN;
		}
		for (LocaleFlag flag : values()) {
			if (flag.languageTag.equals(language)) {
				return flag;
			}
		}
		return null;
	}
}
