/*
 * Picks the localized string set for a Locale, creating each set on its first request and caching
 * it in a static field so later calls share one instance. Japanese and Korean match on language
 * alone, and Chinese needs country CN or TW. Any other locale falls back to English, and a null
 * locale returns null.
 */
package jp.quatenex.common.android.versioninfo.res;

import java.util.Locale;

import jp.quatenex.android.commons.lang.LogObject;

public class ResourceFactory {

    /**
     * Cached instances, each null until getResources first selects that language.
     */
    public static VersionInfoResources sResourceEN;
    public static VersionInfoResources sResourceZH;
    public static VersionInfoResources sResourceKO;
    public static VersionInfoResources sResourceJA;
    public static VersionInfoResources sResourceZH_TW;

    public static LogObject LOG = new LogObject("VersionInfo");
    
    public static VersionInfoResources getResources(Locale locale) {
        VersionInfoResources resourceInfo = null;

        if (locale != null ) {
            String language = locale.getLanguage();
            String country = locale.getCountry();

            // Language codes are compared case-insensitively against those of Locale.JAPAN and
            // Locale.KOREA, so both "ja" and "ja_JP" get the Japanese set.
            if (language.equalsIgnoreCase(Locale.JAPAN.getLanguage())) {
                if (sResourceJA == null) {
                    sResourceJA = new VersionInfoResourcesJA();
                }
                resourceInfo = sResourceJA;
            } else if(language.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
                if (sResourceKO == null) {
                    sResourceKO = new VersionInfoResourcesKO();
                }
                resourceInfo = sResourceKO;
            } else if(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("CN")) {
                if (sResourceZH == null) { 
                    sResourceZH = new VersionInfoResourcesZH();
                }
                resourceInfo = sResourceZH;
            } else if(language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("TW")) {
                if (sResourceZH_TW == null) { 
                    sResourceZH_TW = new VersionInfoResourcesZHTW();
                }
                resourceInfo = sResourceZH_TW;
            } else {
                if (sResourceEN == null) {
                    sResourceEN = new VersionInfoResourcesEN();
                }
                resourceInfo = sResourceEN;
            }
        } 

        return resourceInfo;
    }    
}
