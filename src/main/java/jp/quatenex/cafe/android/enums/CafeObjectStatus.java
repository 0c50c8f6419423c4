/*
 * States of posts and comments, each with the string resource shown in place of the content.
 */
package jp.quatenex.cafe.android.enums;

import jp.quatenex.cafe.R;

/**
 * 投稿・コメント等の状態。サーバーは定数名をそのまま送るので valueOf で読む。
 */
public enum CafeObjectStatus {

    /**
     * 0 is no resource id; NORMAL is the only constant without a replacement message.
     */
    NORMAL(0),
    /** 非表示(ブラインド) */
    BLIND(R.string.blinded_title),
    /**
     * Both blind states share one message, as do the two deleted states.
     */
    TOP_BLIND(R.string.blinded_title),
    DELETED(R.string.comment_deleted_title),
    DELETED_BY_CAFE_ADMINISTRATOR(R.string.comment_deleted_title),
    /** 閲覧権限なし */
    NO_AUTH(R.string.error_post_browsing_unavailable);

    private final int specialMessageResource;

    private CafeObjectStatus(int specialMessageResource) {
        this.specialMessageResource = specialMessageResource;
    }

    /**
     * String shown instead of the body; 0 for NORMAL, which shows its own text.
     */
    public int getSpecialMessageResource() {
        return specialMessageResource;
    }
}
