/*
 * Identifies notification kinds by both a full string value and a one-character type parameter.
 * fromValue matches the full string, while the fromType overloads match the character. The String
 * overload uses only the first character, so "COMMENT" and "C" both resolve to COMMENT. Each
 * lookup falls back to UNDEFINED.
 */
package jp.quatenex.cafe.android.enums;

import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

/**
 * 通知種類.
 */
public enum NotificationType implements EnumHasValueAsString{

    /** コメント通知 */
    COMMENT("COMMENT", 'C'),
    /** いいね通知 */
    LIKE("LIKE", 'L'),
    /** 招待通知 */
    SUMMON("SUMMON", 'S'),
    /** 参加投稿コメント通知 */
    JOINPOST_COMMENT("JOINPOST_COMMENT", 'J'),
    
    /** 未定義 */
    UNDEFINED("", ' ');

    /** 種類値 */
    private final String type;
    /** 種類タイプ */
    private final char typeParam;

    private NotificationType(String type, char typeParam) {
        this.type = type;
        this.typeParam = typeParam;
    }

    public String getValue() {
        return type;
    }

    public char getTypeParam() {
        return typeParam;
    }

    public static NotificationType fromValue(String value) {
        for (NotificationType constant: NotificationType.values()) {
            if(constant.getValue().equals(value)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /**
     * UNDEFINED's parameter is a space, so fromType(' ') also returns UNDEFINED.
     */
    public static NotificationType fromType(char type) {
        for (NotificationType constant : values()) {
            if(constant.getTypeParam() == type) {
                return constant;
            }
        }
        return UNDEFINED;
    }

    /**
     * Input that the string helper reports as empty maps to UNDEFINED before charAt(0) is reached.
     * Otherwise any string starting with 'L', such as "LIKE" or "Lx", gives LIKE.
     */
    public static NotificationType fromType(String typeStr) {
        if (NaverCafeStringUtils.isEmpty(typeStr)) {
            return UNDEFINED;
        } else {
            return fromType(typeStr.charAt(0));
        }
    }
}
