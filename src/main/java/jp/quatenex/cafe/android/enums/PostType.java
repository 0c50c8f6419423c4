/*
 * Maps post categories to one-letter server codes, for example "O" for SONG and "H" for SHOPPING;
 * fromValue matches case-sensitively and returns UNDEFINED for unknown or null codes.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 投稿種類
 */
public enum PostType implements EnumHasValueAsString {

    /** ミックス */
    MIX("M"),
    /** 写真 */
    PHOTO("P"),
    /** 動画 */
    VIDEO("V"),
    /** スケジュール */
    SCHEDULE("S"),
    /** ショピング */
    SHOPPING("H"),
    /** 音楽アルバム */
    MUSICALBUM("A"),
    /** 音楽 */
    SONG("O"),
    /** 未定義 */
    UNDEFINED("");

    private final String code;

    private PostType(String code) {
        this.code = code;
    }

    /**
     * Final, so no constant body can change the code returned.
     */
    public final String getValue() {
        return code;
    }

    public static PostType fromValue(String code) {
        for (PostType constant: PostType.values()) {
            if(constant.getValue().equals(code)) {
                return constant;
            }
        }

        return UNDEFINED;
    }
}
