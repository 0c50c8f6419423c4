/*
 * Hands out one BBSNoticeResources object per LocaleFlag, building it on the first request and
 * returning that same object on every later call for the flag.
 */
package jp.quatenex.common.android.bbsnotice.res;

import jp.quatenex.android.commons.util.LocaleFlag;

public class ResourceFactory {
    
    /**
     * Each cache field stays null until getResources first needs it, and nothing here clears it
     * afterward.
     */
    private static BBSNoticeResources sResourceKO;
    private static BBSNoticeResources sResourceJA;
    private static BBSNoticeResources sResourceZHsimplified;
    private static BBSNoticeResources sResourceZHtraditional;
    private static BBSNoticeResources sResourceEN;
    
    /**
     * ko and ja get their own classes, zh_CN gets BBSNoticeResourcesCHSimplified, zh_TW gets
     * BBSNoticeResourcesCHTranditional, and any other flag falls through to the English default. A
     * null lang throws NullPointerException at the switch, because switching on an enum
     * dereferences it.
     */
    public static BBSNoticeResources getResources(LocaleFlag lang) {
    	BBSNoticeResources res = null;
        switch (lang) {
        case ko:
            if (sResourceKO == null) {
                sResourceKO = new BBSNoticeResourcesKO();
            }
            res = sResourceKO;
            break;
        case ja:
            if (sResourceJA == null) {
                sResourceJA = new BBSNoticeResourcesJA();
            }
            res = sResourceJA;
            break;
        case zh_CN:
            if (sResourceZHtraditional == null) {
                sResourceZHtraditional = new BBSNoticeResourcesCHSimplified();
            }
            res = sResourceZHtraditional;
            break;
        case zh_TW:
        	if (sResourceZHsimplified == null) {
                sResourceZHsimplified = new BBSNoticeResourcesCHTranditional();
            }
            res = sResourceZHsimplified;
            break;
        default:
            if (sResourceEN == null) {
                sResourceEN = new BBSNoticeResourcesEN();
            }
            res = sResourceEN;
            break;
        }
        return res;
    }
}
