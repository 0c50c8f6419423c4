/*
 * Board kind with its wire value; UNDEFINED stands for an empty or unrecognised value.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 掲示板種類 (PostType と同じ頭文字)
 */
public enum BoardType implements EnumHasValueAsString {

    ALL("L"),
    MIX("M"),
    UNDEFINED("");

    private final String value;

    private BoardType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null code gives UNDEFINED.
     */
    public static BoardType fromValue(String code) {
        for (BoardType constant: values()) {
            // "L" gives ALL and "M" gives MIX; "" matches UNDEFINED in the loop, while null or any
            // other text reaches the same fallback.
            if(constant.value.equals(code)) {
                return constant;
            }
        }
        return UNDEFINED;
    }
}
