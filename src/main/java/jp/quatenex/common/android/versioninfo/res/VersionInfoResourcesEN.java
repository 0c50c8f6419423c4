/*
 * Returns fixed English texts, and the two message getters pass the version through String.format,
 * so getUpdatePopupMessageString("2.1") yields "Latest Version 2.1 available.".
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesEN implements VersionInfoResources {
//  Strings defined in english.
    static final String STRING_EN_VERSION = "Version";
    
//  Strings for update notice popup.
    static final String STRING_EN_POPUP_UPDATE_MESSAGE = "Latest Version %s available.";
    /**
     * Labels for the two update popup buttons; package-private, so other classes in this package
     * can read them directly.
     */
    static final String STRING_EN_POPUP_UPDATE_BTN_UPDATE = "Update";
    static final String STRING_EN_POPUP_UPDATE_BTN_LATER = "Later";
    
//  Strings for version check popup.
    static final String STRING_EN_POPUP_CHECK_MESSAGE = "Latest Version %s installed.";
    static final String STRING_EN_POPUP_CLOSE = "Close";
    
//  Unable to check the latesta version   
    static final String STRING_EN_UNABLE_CHECK_VERSION = "Unable to check for latest version.";
        
    public String getVersionString() {
        return STRING_EN_VERSION;
    }
    
    /**
     * Each message template holds exactly one %s, which is replaced by the version; a null version
     * is written as the text "null".
     */
    public String getUpdatePopupMessageString(String versionString) {
        return String.format(STRING_EN_POPUP_UPDATE_MESSAGE, versionString);
    }
    
    public String getUpdatePopupBtnUpdateString() {
        return STRING_EN_POPUP_UPDATE_BTN_UPDATE;
    }
    
    public String getUpdatePopupBtnLaterString() {
        return STRING_EN_POPUP_UPDATE_BTN_LATER;
    }

    /**
     * Formats the same way as the update message, using the check template.
     */
    public String getCheckPopupMessageString(String versionString) {
        return String.format(STRING_EN_POPUP_CHECK_MESSAGE, versionString);
    }
    
    public String getCheckPopupCloseString() {
        return STRING_EN_POPUP_CLOSE;
    }    
    
    /**
     * Unlike the two message getters, this text takes no version.
     */
    public String getUnableCheckLateastVersionInfo() {
        return STRING_EN_UNABLE_CHECK_VERSION;
    }

}
