/*
 * Names slide menu sections by strings equal to their constant names; fromValue matches exactly
 * and falls back to UNDEFINED.
 */
package jp.quatenex.cafe.android.enums;

/**
 * スライドメニュー種類
 */
public enum SlidemenuType implements EnumHasValueAsString{

    /** カテゴリ */
    CATEGORY("CATEGORY"),
    /** プロフィール */
    PROFILE("PROFILE"),
    /** 招待範囲 */
    INVITATION("INVITATION"),
    /** 管理範囲 */
    MANAGEMENT("MANAGEMENT"),
    /** フィルター範囲 */
    FILTER("FILTER"),
    /** ボード範囲 */
    BOARD("BOARD"),
    /** お気に入りカフェ範囲 */
    FAVORITECAFE("FAVORITECAFE"),
    /** ブランク */
    BLANK("BLANK"),
    /** 未定義 */
    UNDEFINED("");

    private final String type;

    private SlidemenuType(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }

    public static SlidemenuType fromValue(String code) {
        for (SlidemenuType constant: SlidemenuType.values()) {
            if(constant.getValue().equals(code)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /**
     * Overload, not an override of Object.equals: it compares value strings and is false for null.
     * UNDEFINED equals UNDEFINED, since both carry the empty string.
     */
    public boolean equals(SlidemenuType otherType) {
        return otherType != null && type.equals(otherType.getValue());
    }

}
