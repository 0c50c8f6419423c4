/*
 * Returns fixed Chinese texts in simplified script; ResourceFactory uses them only when the
 * locale's language is zh and its country is CN.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesZH implements VersionInfoResources {
    //  Strings for version information defined in chinese.
    static final String STRING_ZH_VERSION = "版本";
    /**
     * The update and check messages each carry one %s for the version string.
     */
    static final String STRING_ZH_POPUP_UPDATE_MESSAGE = "可以更新到最新版本%s。";
    static final String STRING_ZH_POPUP_UPDATE_BTN_UPDATE = "更新";
    static final String STRING_ZH_POPUP_UPDATE_BTN_LATER = "以后查看";
    static final String STRING_ZH_POPUP_CHECK_MESSAGE = "现在使用的是最新版本%s。";
    static final String STRING_ZH_POPUP_CLOSE = "关闭";
    static final String STRING_ZH_UNABLE_CHECK_VERSION = "获取最新版本信息失败。";
        
    public String getVersionString() {
        return STRING_ZH_VERSION;
    }
    
    /**
     * For example, getUpdatePopupMessageString("2.1") puts 2.1 where %s stands, and a null version
     * becomes "null".
     */
    public String getUpdatePopupMessageString(String versionString) {
        return String.format(STRING_ZH_POPUP_UPDATE_MESSAGE, versionString);
    }
    
    public String getUpdatePopupBtnUpdateString() {
        return STRING_ZH_POPUP_UPDATE_BTN_UPDATE;
    }
    
    public String getUpdatePopupBtnLaterString() {
        return STRING_ZH_POPUP_UPDATE_BTN_LATER;
    }

    /**
     * Same formatting as the update message, using the check template.
     */
    public String getCheckPopupMessageString(String versionString) {
        return String.format(STRING_ZH_POPUP_CHECK_MESSAGE, versionString);
    }
    
    public String getCheckPopupCloseString() {
        return STRING_ZH_POPUP_CLOSE;
    }    
    
    /**
     * A fixed sentence with no version inserted.
     */
    public String getUnableCheckLateastVersionInfo() {
        return STRING_ZH_UNABLE_CHECK_VERSION;
    }
}
