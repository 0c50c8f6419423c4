/*
 * Identifies slide screens by a short code. fromCode looks a screen up by that code and fromName
 * by the constant's Java name, and both fall back to UNDEFINED.
 */
package jp.quatenex.cafe.android.enums;

/**
 * スライド種類
 */
public enum SlideType {

    /** 新しく参加したカフェ */
    JOINED_CAFE_NEW("JN"),
    /** すべて */
    SUBETE("SE"),
    /** すべてのコメント */
    SUBETE_COMMENT_NEW("SCN"),
    /** すべてのホット */
    SUBETE_HOT("SH"),
    /** ボード */
    BOARD("BD"),
    /** 新しいコメント */
    BOARD_COMMENT_NEW("BCN"),
    /** ボードのホット */
    BOARD_HOT("BH"),
    /** 投稿済みの掲示物 */
    POSTED_POST("PP"),
    /** コメントした掲示物 */
    COMMENTED_POST("CP"),
    /** いいねした掲示物 */
    LIKED_POST("LP"),
    /** 通知 */
    NOTIFICATION("NN"),
    /** ひろば新規 */
    HIROBA_NEW("HN"),
    /** ひろばHOT */
    HIROBA_HOT("HH"),
    /** みんなの掲示物 */
    MINNANO_NEW("MN"),
    /** みんなのホット */
    MINNANO_HOT("MH"),


    /** お宝 */
    ZUKUTAMONO("ZO"),
    /** お宝　ひろば */
    TSUKUTAMONO("TSUKUTAMONO"),

    /** 未定義 */
    UNDEFINED("");


    private final String code;

    private SlideType(String code){
        this.code = code;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Uses an exact, case-sensitive match; null or unknown codes give UNDEFINED, and "" gives
     * UNDEFINED through its own code.
     */
    public static final SlideType fromCode(String code){
        for (SlideType constant: SlideType.values()) {
            if(constant.getCode().equals(code)) {
                return constant;
            }
        }
        return UNDEFINED;
    }

    /**
     * Uses Enum.valueOf, so "BOARD" works but the code "BD" does not. An unknown name prints the
     * stack trace and returns UNDEFINED. A null name raises NullPointerException, which is not
     * caught here.
     */
    public static final SlideType fromName(String name) {
        SlideType type;
        try {
            type = valueOf(name);
        } catch (IllegalArgumentException e) {
            type = UNDEFINED;
            e.printStackTrace();
        }
        return type;
    }
}
