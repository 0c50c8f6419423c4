/*
 * How members join a cafe, normally or by approval, with its one-letter wire value.
 */
package jp.quatenex.cafe.android.enums;

/**
 * カフェ加入方式(承認制/通常)
 */
public enum CafeType implements EnumHasValueAsString {

    COMMON("C"),
    APPROVAL("A");

    private final String value;

    private CafeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives COMMON.
     */
    public static CafeType fromValue(String code) {
        for (CafeType constant: values()) {
            // "A" gives APPROVAL; "C", null and any other value give COMMON.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return COMMON;
    }
}
