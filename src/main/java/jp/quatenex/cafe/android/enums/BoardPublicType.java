/*
 * Board visibility with its one-letter wire value, parsed back by fromValue.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 掲示板公開範囲
 */
public enum BoardPublicType implements EnumHasValueAsString {

    PUBLIC("P"),
    MEMBER("M");

    private final String value;

    private BoardPublicType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives PUBLIC.
     */
    public static BoardPublicType fromValue(String code) {
        for (BoardPublicType constant: values()) {
            // "M" gives MEMBER; anything else, including "m", "" and null, gives PUBLIC.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return PUBLIC;
    }
}
