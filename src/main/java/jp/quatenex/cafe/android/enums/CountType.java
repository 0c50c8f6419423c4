package jp.quatenex.cafe.android.enums;

/**
 * 件数表示の書式 (JapaneseStringUtils.getCountStringOf)
 */
public enum CountType {
    /** 1万以上を単位付きで短く表示 */
    TYPE_A,
    /** 桁区切りで全桁表示 */
    TYPE_B
}
