/*
 * Declares the three board requests a cafe can make: delete by cafe and board id, create, and
 * modify.
 */
package jp.quatenex.cafe.android.api.task.board;

import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.board.BoardRequestModel;

public interface BoardApi {
	public boolean deleteBoard(long cafeId, long boardId);
	public BoardModel createBoard(BoardRequestModel boardModel);
	public BoardModel modifyBoard(BoardRequestModel boardModel);
}
