/*
 * Fetches a cafe's boards in the background and then opens BoardListPickerActivity for a result.
 * Staff see every board, while other users see only the post-default boards. The first constructor
 * asks the API whether the user is a cafe manager, and the second trusts the staff flag the caller
 * passes. onSucceeded packs the board list, the optional current board, the mode, the staff flag
 * and the cafe into the intent. Failure shows a temporary error, and an exception shows an alert
 * on the same activity.
 */
package jp.quatenex.cafe.android.api.command;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.cafe.android.activity.cafe.BoardListPickerActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeAndBoardListModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.api.task.cafe.CafeApi;
import jp.quatenex.cafe.android.api.task.cafe.CafeApiImpl;
import jp.quatenex.cafe.android.enums.BoardListPickerMode;
import jp.quatenex.cafe.android.helper.AlertHelper;

public class GetBoardsThenStartActivityAsyncTask implements AsyncCommand {
    private Activity activity;
    private CafeItemModel cafe;
    /**
     * When this is null, no "boardId" extra is added, so the picker opens without a preselected
     * board.
     */
    private Long currentBoardId = null;
    private boolean isCafeStaff = false;
    /**
     * Filled by the first fetch. Because it is only refetched when null or empty, running the same
     * instance again reuses a non-empty list without calling the API.
     */
    private List<BoardModel> populatedBoardList;
    private BoardListPickerMode boardListMode;
    protected final Intent intent;
    /**
     * This is set only by the first constructor. With the second constructor the caller's isStaff
     * value is never checked against the API.
     */
    private boolean needToCheckIfCafeStaff = false;

    public GetBoardsThenStartActivityAsyncTask(Activity activity, CafeItemModel cafe, Long currentBoardId,
                                               BoardListPickerMode boardListMode) {
        this.activity = activity;
        this.cafe = cafe;
        this.currentBoardId = currentBoardId;
        this.boardListMode = boardListMode;
        intent = new Intent(activity, BoardListPickerActivity.class);
        // Staff status is unknown here, so the background step must ask isCafeManager before
        // choosing a board list.
        needToCheckIfCafeStaff = true;
    }

    public GetBoardsThenStartActivityAsyncTask(Activity activity, CafeItemModel cafe, Long currentBoardId,
                                               BoardListPickerMode boardListMode, boolean isStaff) {
        this.activity = activity;
        this.cafe = cafe;
        this.currentBoardId = currentBoardId;
        this.boardListMode = boardListMode;
        isCafeStaff = isStaff;
        intent = new Intent(activity, BoardListPickerActivity.class);
    }

    @Override
    public boolean executeExceptionSafely() {
        CafeApi cafeApi = new CafeApiImpl();
        if (populatedBoardList == null || populatedBoardList.size() == 0) {
            CafeAndBoardListModel cafeAndBoards = cafeApi.getCafeAndBoard(cafe.getId());
            if (needToCheckIfCafeStaff) {
                // This must run before the branch below, because isCafeStaff decides which of the
                // two board lists is kept.
                isCafeStaff = cafeApi.isCafeManager(cafe.getId());
            }
            if (isCafeStaff) {
                populatedBoardList = cafeAndBoards.getBoards();
            } else {
                populatedBoardList = cafeAndBoards.getPostDefaultBoards();
            }
        }
        // An empty list yields false, so the picker is not launched with nothing to choose from.
        return !populatedBoardList.isEmpty();
    }

    @Override
    public void onSucceeded() {
        intent.putParcelableArrayListExtra("boards",
                (ArrayList<BoardModel>) populatedBoardList);
        if (currentBoardId != null) {
            intent.putExtra("boardId", currentBoardId);
        }
        intent.putExtra("mode", boardListMode.toString());
        // Carries the staff flag, whether it came from the API or from the caller.
        intent.putExtra("accessable", isCafeStaff);
        intent.putExtra("cafe", (Parcelable) cafe);
        // The picker's answer returns to the calling activity's onActivityResult with this request
        // code, not to this command.
        activity.startActivityForResult(intent, 1024);
    }

    @Override
    public void onFailed() {
        AlertHelper.showTemporalError();
    }

    @Override
    public void onException(Exception exception, String message) {
        AlertHelper.showException(activity, exception);
    }
}
