/*
 * Returns fixed Korean texts; ResourceFactory picks it for any locale whose language is Korean,
 * whatever the country.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesKO implements VersionInfoResources {
    //  Strings for version information defined in korean.
    static final String STRING_KO_VERSION = "버전";
    /**
     * %s has no space before it, so the inserted version sits directly against the preceding word.
     */
    static final String STRING_KO_POPUP_UPDATE_MESSAGE = "최신 버전%s으로 업데이트하실 수 있습니다.";
    static final String STRING_KO_POPUP_UPDATE_BTN_UPDATE = "업데이트";
    static final String STRING_KO_POPUP_UPDATE_BTN_LATER = "나중에";
    static final String STRING_KO_POPUP_CHECK_MESSAGE = "현재 최신 버전%s을 사용하고 있습니다.";
    static final String STRING_KO_POPUP_CLOSE = "닫기";
    static final String STRING_KO_UNABLE_CHECK_VERSION = "최신 버전 정보를 확인할 수 없습니다.";
        
    public String getVersionString() {
        return STRING_KO_VERSION;
    }
    
    /**
     * String.format replaces the single %s with the version, and a null version appears as "null".
     */
    public String getUpdatePopupMessageString(String versionString) {
        return String.format(STRING_KO_POPUP_UPDATE_MESSAGE, versionString);
    }
    
    public String getUpdatePopupBtnUpdateString() {
        return STRING_KO_POPUP_UPDATE_BTN_UPDATE;
    }
    
    public String getUpdatePopupBtnLaterString() {
        return STRING_KO_POPUP_UPDATE_BTN_LATER;
    }

    /**
     * Same formatting as the update message, using the check template.
     */
    public String getCheckPopupMessageString(String versionString) {
        return String.format(STRING_KO_POPUP_CHECK_MESSAGE, versionString);
    }
    
    public String getCheckPopupCloseString() {
        return STRING_KO_POPUP_CLOSE;
    }    
    
    /**
     * A fixed sentence with no version inserted.
     */
    public String getUnableCheckLateastVersionInfo() {
        return STRING_KO_UNABLE_CHECK_VERSION;
    }
}
