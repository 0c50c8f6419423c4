/*
 * Lists the app's use modes with the string code each is stored under, and looks one up by code.
 */
package jp.quatenex.cafe.android.enums;

/**
 * アプリの利用モード (設定画面の setting_usermode_*)。Parcel には序数で入るので並びを変えないこと。
 */
public enum AppUserModeType {
    UNKNOWN(""),
    AUTO("AUTO"),
    VERYSIMPLE("VERYSIMPLE"),
    SIMPLE("SIMPLE"),
    EXPERT("EXPERT");

    private final String code;

    private AppUserModeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * An unknown or null code gives UNKNOWN.
     */
    public static AppUserModeType byCode(String code) {
        for (AppUserModeType constant: values()) {
            // UNKNOWN's code is "", so "" matches it in the loop; null matches no constant and
            // reaches the fallback.
            if(constant.code.equals(code)) {
                return constant;
            }
        }
        return UNKNOWN;
    }
}
