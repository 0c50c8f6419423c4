package jp.quatenex.cafe.android.enums;

/**
 * 掲示板選択画面のモード (Intent extra には名前で渡す)
 */
public enum BoardListPickerMode {
    /** 閲覧する掲示板を選ぶ */
    BROWSING,
    /** 書き込み先の掲示板を選ぶ */
    WRITING
}
