/*
 * Board activity flag with its one-letter wire value, parsed back by fromValue.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 掲示板の活動状態
 */
public enum BoardActivityType implements EnumHasValueAsString {

    ACTIVITY("A"),
    INACTIVITY("I");

    private final String value;

    private BoardActivityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives ACTIVITY.
     */
    public static BoardActivityType fromValue(String code) {
        for (BoardActivityType constant: values()) {
            // Exact, case-sensitive match: "I" gives INACTIVITY, while "i", "" or null give
            // ACTIVITY.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return ACTIVITY;
    }
}
