/*
 * Returns fixed Japanese texts for the same slots as the other language sets; ResourceFactory
 * picks it for any locale whose language is Japanese, whatever the country.
 */
package jp.quatenex.common.android.versioninfo.res;

public class VersionInfoResourcesJA implements VersionInfoResources {

//  Strings for version information defined in japanese.
    static final String STRING_JA_VERSION = "バージョン";
    /**
     * The update and check messages each hold one %s, which the getters below replace with the
     * version string.
     */
    static final String STRING_JA_POPUP_UPDATE_MESSAGE = "最新バージョン%sにアップデートできます。";
    static final String STRING_JA_POPUP_UPDATE_BTN_UPDATE = "アップデート";
    static final String STRING_JA_POPUP_UPDATE_BTN_LATER = "後で見る";
    static final String STRING_JA_POPUP_CHECK_MESSAGE = "現在最新バージョン%sを使用中です。";
    static final String STRING_JA_POPUP_CLOSE = "閉じる";
    static final String STRING_JA_UNABLE_CHECK_VERSION = "最新バージョン情報の確認に失敗しました。";
        
    public String getVersionString() {
        return STRING_JA_VERSION;
    }
    
    /**
     * String.format fills the single %s, and a null version appears as "null" inside the message.
     */
    public String getUpdatePopupMessageString(String versionString) {
        return String.format(STRING_JA_POPUP_UPDATE_MESSAGE, versionString);
    }
    
    public String getUpdatePopupBtnUpdateString() {
        return STRING_JA_POPUP_UPDATE_BTN_UPDATE;
    }
    
    public String getUpdatePopupBtnLaterString() {
        return STRING_JA_POPUP_UPDATE_BTN_LATER;
    }

    /**
     * Same formatting as the update message, using the check template.
     */
    public String getCheckPopupMessageString(String versionString) {
        return String.format(STRING_JA_POPUP_CHECK_MESSAGE, versionString);
    }
    
    public String getCheckPopupCloseString() {
        return STRING_JA_POPUP_CLOSE;
    }    
    
    /**
     * A fixed sentence with no version inserted.
     */
    public String getUnableCheckLateastVersionInfo() {
        return STRING_JA_UNABLE_CHECK_VERSION;
    }
}
