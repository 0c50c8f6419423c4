/*
 * Maps attachment media kinds to one-letter codes, "I" for image and "V" for video; fromValue
 * reverses this with a case-sensitive match and returns UNDEFINED for null, unknown or empty
 * codes.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 添付メディア種類
 */
public enum MediaType implements EnumHasValueAsString {

    /** 画像 */
    IMAGE("I"),
    /** 動画 */
    VIDEO("V"),
    /** 未定義 */
    UNDEFINED("");

    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static MediaType fromValue(String code) {
        for (MediaType constant: MediaType.values()) {
            if(constant.getValue().equals(code)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

}
