/*
 * Returns fixed Chinese texts in traditional script; ResourceFactory uses them only when the
 * locale's language is zh and its country is TW.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesZHTW implements VersionInfoResources {
    //  Strings for version information defined in chinese.
    static final String STRING_ZH_TW_VERSION = "版本";
    /**
     * The version label, update message and update button match the simplified set exactly. The
     * later button, check message, close button and failure text use different characters.
     */
    static final String STRING_ZH_TW_POPUP_UPDATE_MESSAGE = "可以更新到最新版本%s。";
    static final String STRING_ZH_TW_POPUP_UPDATE_BTN_UPDATE = "更新";
    static final String STRING_ZH_TW_POPUP_UPDATE_BTN_LATER = "以後查看";
    static final String STRING_ZH_TW_POPUP_CHECK_MESSAGE = "現在使用的是最新版本%s。";
    static final String STRING_ZH_TW_POPUP_CLOSE = "關閉";
    static final String STRING_ZH_TW_UNABLE_CHECK_VERSION = "獲取最新版本信息失敗。";
        
    public String getVersionString() {
        return STRING_ZH_TW_VERSION;
    }
    
    /**
     * String.format fills the single %s with the version, and a null version appears as "null".
     */
    public String getUpdatePopupMessageString(String versionString) {
        return String.format(STRING_ZH_TW_POPUP_UPDATE_MESSAGE, versionString);
    }
    
    public String getUpdatePopupBtnUpdateString() {
        return STRING_ZH_TW_POPUP_UPDATE_BTN_UPDATE;
    }
    
    public String getUpdatePopupBtnLaterString() {
        return STRING_ZH_TW_POPUP_UPDATE_BTN_LATER;
    }

    /**
     * Same formatting as the update message, using the check template.
     */
    public String getCheckPopupMessageString(String versionString) {
        return String.format(STRING_ZH_TW_POPUP_CHECK_MESSAGE, versionString);
    }
    
    public String getCheckPopupCloseString() {
        return STRING_ZH_TW_POPUP_CLOSE;
    }    
    
    /**
     * A fixed sentence with no version inserted.
     */
    public String getUnableCheckLateastVersionInfo() {
        return STRING_ZH_TW_UNABLE_CHECK_VERSION;
    }
}
