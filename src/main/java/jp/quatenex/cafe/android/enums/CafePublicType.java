/*
 * Cafe visibility with its one-letter wire value, parsed back by fromValue.
 */
package jp.quatenex.cafe.android.enums;

/**
 * カフェ公開種類
 */
public enum CafePublicType implements EnumHasValueAsString {

    PUBLIC("P"),
    PRIVATE("R");

    private final String value;

    private CafePublicType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives PUBLIC.
     */
    public static CafePublicType fromValue(String code) {
        for (CafePublicType constant: values()) {
            // "R" gives PRIVATE; "P", null and any other value give PUBLIC, so an unreadable value
            // shows a cafe as public.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return PUBLIC;
    }
}
