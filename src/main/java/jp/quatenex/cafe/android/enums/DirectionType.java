/*
 * Paging direction sent as a one-letter query value; there is no parse method, so values only go
 * out.
 */
package jp.quatenex.cafe.android.enums;

/**
 * 一覧を辿る向き (クエリ directionType)
 */
public enum DirectionType implements EnumHasValueAsString {

    /** 新しい方へ */
    POSITIVE("P"),
    /** 古い方へ */
    NEGATIVE("N");

    private final String value;

    private DirectionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
