/*
 * Board purpose, general or notice, with its one-letter wire value.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 掲示板用途
 */
public enum BoardUseType implements EnumHasValueAsString {

    GENERAL("G"),
    NOTICE("N");

    private final String value;

    private BoardUseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives GENERAL.
     */
    public static BoardUseType fromValue(String code) {
        for (BoardUseType constant: values()) {
            // "N" gives NOTICE; "G" and everything else, null included, give GENERAL.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return GENERAL;
    }
}
