/*
 * Maps a bit code of present dialog parts to one of six layout resources. The code reserves four
 * bits for each part, title in bits 0–3, message in 4–7 and buttons in 8–11; has asks whether any
 * bit of a group is set, and get returns the group's bits for comparison with a single flag.
 */
package jp.quatenex.cafe.android.app;

import jp.quatenex.cafe.R;

class CafeDialogStyle {

    static final int NONE = 0;
    /**
     * Masks cover a whole group, while the _NORMAL, _VERTICAL and _HORIZONTAL values are single
     * bits inside their group.
     */
    static final int TITLE = 1 << 0 | 1 << 1 | 1 << 2 | 1 << 3;
    static final int TITLE_NORMAL = 1 << 0;
    static final int MESSAGE = 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7;
    static final int MESSAGE_NORMAL = 1 << 4;
    static final int BUTTON = 1 << 8 | 1 << 9 | 1 << 10 | 1 << 11;
    static final int BUTTON_VERTICAL = 1 << 8;
    static final int BUTTON_HORIZONTAL = 1 << 9;

    int code = NONE;
    Kind kind;

    public CafeDialogStyle(int code) {
        this.code = code;
        kind = getKind();
    }

    final int getBackgroundResId() {
        return kind.resId;
    }

    final boolean has(int style) {
        return get(style) > 0;
    }

    final int get(int style) {
        return code & style;
    }

    /**
     * Title plus buttons picks a title-with-button layout whether or not a message is set. A title
     * with no message and no buttons (code 1) matches no branch and falls back to MESSAGE_ONLY, as
     * does an empty code. Vertical is chosen only when the button group equals BUTTON_VERTICAL
     * exactly.
     */
    final private Kind getKind() {

        return (has(TITLE) && has(BUTTON))
                ? (BUTTON_VERTICAL == get(BUTTON)
                ? Kind.TITLE_WITH_BUTTON_VERTICAL : Kind.TITLE_WITH_BUTTON_HORIZONTAL)
                : (has(TITLE) && has(MESSAGE) && !has(BUTTON))
                ? Kind.TITLE
                : (!has(TITLE) && has(MESSAGE) && has(BUTTON))
                ? (BUTTON_VERTICAL == get(BUTTON)
                ? Kind.BUTTON_VERTICAL : Kind.BUTTON_HORIZONTAL)
                : (!has(TITLE) && has(MESSAGE) && !has(BUTTON))
                ? Kind.MESSAGE_ONLY
                : Kind.MESSAGE_ONLY;
    }
    
    enum Kind {
        MESSAGE_ONLY(R.layout.cafe_dialog_message_only),
        TITLE(R.layout.cafe_dialog_w_title),
        BUTTON_HORIZONTAL(R.layout.cafe_dialog_w_button_horizontal),
        BUTTON_VERTICAL(R.layout.cafe_dialog_w_button_vertical),
        TITLE_WITH_BUTTON_HORIZONTAL(R.layout.cafe_dialog_w_title_w_button_horizontal),
        TITLE_WITH_BUTTON_VERTICAL(R.layout.cafe_dialog_w_title_w_button_vertical);
        
        int resId;

        Kind(int bgResId) {
            this.resId = bgResId;
        }

        /**
         * Builds a temporary style just to run the same decision.
         */
        static Kind byCode(int code) {
            return new CafeDialogStyle(code).getKind();
        }
    }
}
