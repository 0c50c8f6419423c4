/*
 * Creates a BoardModel preset with id 1, BoardType.ALL, position -1 and the name from the
 * everything string resource, so it needs a Context to resolve that name.
 */
package jp.quatenex.cafe.android.api.model.board;

import android.content.Context;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.enums.BoardType;

public class EveryBoardModel extends BoardModel {

    private static final long serialVersionUID = 569849995928705720L;

    public EveryBoardModel(Context context) {
        super.setId(1L);
        super.setBoardType(BoardType.ALL);
        super.setPosition(-1);
        super.setName(context.getString(R.string.everything));
    }
}
