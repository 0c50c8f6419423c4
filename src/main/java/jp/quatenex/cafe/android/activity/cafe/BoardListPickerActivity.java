/*
 * Lets the user pick a board from a list passed in the intent and returns the choice to the
 * caller. onCreate reads the boards, the current board id, the cafe, a staff flag, a mode and
 * option flags, optionally prepends an "all boards" entry, and locates the current board. In
 * WRITING mode a non-staff user is shown only boards not limited to administrators. A tap stores
 * the board as "selectedBoard" on the launching intent, then either finishes at once or shows a
 * confirm dialog whose positive button finishes through onClick. setListAsResultAndFinish strips
 * the extra entry and returns that same intent with RESULT_OK.
 */
package jp.quatenex.cafe.android.activity.cafe;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.activity.BaseActivity;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.api.model.board.EveryBoardModel;
import jp.quatenex.cafe.android.api.model.cafe.CafeItemModel;
import jp.quatenex.cafe.android.app.CafeDialogHelper;
import jp.quatenex.cafe.android.enums.BoardActivityType;
import jp.quatenex.cafe.android.enums.BoardListPickerMode;
import jp.quatenex.cafe.android.enums.BoardPublicType;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.cafe.android.util.GraphicUtils;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.view.adapter.BoardListAdapter;

public class BoardListPickerActivity extends BaseActivity implements DialogInterface.OnClickListener {

	/**
	 * Compared against the int "configuration" extra; when it matches, an "all boards" entry is
	 * placed at index 0 of boardList.
	 */
	public static final int ALL_BOARD_ENABLED = 1;

    private BoardListAdapter boardAdapter;
    private ArrayList<BoardModel> boardList;
    /**
     * Index into boardList, including any prepended entry, not into the possibly filtered adapter;
     * onClickBoard uses it to look up the initial board.
     */
    private int selectedBoardIndex;
    private CafeItemModel cafe;

    // モード設定
    private BoardListPickerMode mode;
    private boolean showAlert;
    private boolean isStaff;
    private long selectedBoardId;
    private ListView boardListPickerListView;
    private EveryBoardModel subeteModel;
    private LinearLayout boardListPickerTitle;
    /**
     * Read from the same "configuration" key that is compared as an int below; Bundle returns the
     * default when the stored type differs, so one extra drives at most one of the two checks.
     */
    private boolean isConfiguration = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_board_list_picker);

        boardAdapter = new BoardListAdapter(this);

        subeteModel = new EveryBoardModel(this);
        // initialize variable
        selectedBoardId = getIntent().getLongExtra("boardId", Long.MIN_VALUE);
        boardList       = getIntent().getParcelableArrayListExtra("boards");
        cafe            = getIntent().getParcelableExtra("cafe");
        isStaff         = getIntent().getBooleanExtra("accessable", false);
        // The "mode" extra must be present and name a BoardListPickerMode constant, since valueOf
        // throws on null or an unknown name.
        mode            = BoardListPickerMode.valueOf(getIntent().getStringExtra("mode"));
        showAlert       = getIntent().getBooleanExtra("showAlert", false);
        isConfiguration = getIntent().getBooleanExtra("configuration", false);

        // When boardList is null, this branch turns it into a one-element list that holds only the
        // "all boards" entry.
        if (getIntent().getIntExtra("configuration", 0) == ALL_BOARD_ENABLED) {
        	ArrayList<BoardModel> temp = new ArrayList<BoardModel>();

        	temp.add(subeteModel);
        	if (boardList != null) {
        		temp.addAll(boardList);
        	}
        	boardList = temp;
        }

        // If no id matches, selectedBoardIndex keeps its default of 0. Example: ids [5, 7, 9] with
        // boardId 7 give index 1, or index 2 once "all boards" is prepended.
        if (Long.MIN_VALUE != selectedBoardId) {
            for (int i = 0, l = boardList.size() ; i < l ; i++) {
                BoardModel board = boardList.get(i);
                if (board.getId() == selectedBoardId) {
                    selectedBoardIndex = i;
                    Logger.d("BoardListPickerActivity : selectedBoardIndex=" + selectedBoardIndex);
                    Logger.d("BoardListPickerActivity : selectedBoardId=" + selectedBoardId);
                    break;
                }
            }
        }
        else {
            Logger.d("BoardListPickerActivity : no selectedBoardId. set selectedBoardIndex to 0");
            selectedBoardIndex = 0;
        }
        // Needs boardList to be non-empty, because index 0 is read even when nothing matched.
        Logger.d("BoardListPickerActivity : selectedBoard=" + boardList.get(selectedBoardIndex));



        int adapterSelectedIndex = selectedBoardIndex;
        // Example: boards A (admin-only), B, C with selectedBoardIndex 2 give an adapter of B, C
        // and adapterSelectedIndex 1. If the current board itself is filtered out, the index stays
        // -1 and no row is marked.
        if (BoardListPickerMode.WRITING.equals(mode) && !isStaff) {
            adapterSelectedIndex = -1;
            int addedCount = 0;
            // 카페 멤버이면서, ADMINISTRATOR 게시판 타입이 아닌 것만 표시
            for (int i = 0, l = boardList.size() ; i < l ; i++) {
                BoardModel board = boardList.get(i);
                if (!"ADMINISTRATOR".equals(board.getAuthorization().getWritableMembershipType())) {
                    if (i == selectedBoardIndex) {
                        adapterSelectedIndex = addedCount;
                    }
                    boardAdapter.add(board);
                    addedCount++;
                }
            }
        }
        else {
            boardAdapter.addAll(boardList);
        }
        boardAdapter.setSelectedIndex(adapterSelectedIndex);

        boardListPickerListView = (ListView) findViewById(R.id.boardListPickerListView);

        // header, footer 추가
        LinearLayout emptyHeaderLayout = new LinearLayout(this);
        // Spacer rows 10dp tall are added before setAdapter, which older ListView versions require
        // for header and footer views.
        emptyHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, GraphicUtils.dipsToPixels(10)));
        boardListPickerListView.addHeaderView(emptyHeaderLayout);

        LinearLayout emptyFooterLayout = new LinearLayout(this);
        emptyFooterLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, GraphicUtils.dipsToPixels(10)));
        boardListPickerListView.addFooterView(emptyFooterLayout);

        boardListPickerListView.setAdapter(boardAdapter);

        // タイトルバー処理
        processTitleBar();
	}

	@Override
	public boolean isNeedActivityStackMgmt() {
		return false;
	}

	private void processTitleBar() {
	    // Only BROWSING mode tints the title bar with the cafe's colour, which needs the "cafe"
	    // extra, and this is skipped inside another app. Every other mode just shows the default
	    // category title.
	    if (BoardListPickerMode.BROWSING.equals(mode)) {
	    	if (!OtherAppHelper.isInOtherApp()) {
				boardListPickerTitle = (LinearLayout)findViewById(R.id.common_title);
				boardListPickerTitle.setBackgroundResource(GraphicUtils.getCafeColourBackgroundImageId(cafe.getAppColorSetType()));
	    	}
	        final TextView title = (TextView)findViewById(R.id.text_title);
	        title.setText(R.string.select_a_board);
	    }
	    else {
	        final TextView title = (TextView)findViewById(R.id.text_title);
	        title.setText(R.string.defaultCategory);
	    }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    /**
     * The view tag holds the position in boardAdapter.
     */
    public void onClickBoard(View v) {
        final int position = (Integer) v.getTag();
        final BoardModel clickedBoard = boardAdapter.getItem(position);
        final BoardModel initialBoard = boardList.get(selectedBoardIndex);

        // Position 0 is the "all boards" entry only when it was prepended, and picking it leaves
        // "selectedBoard" unset on the result.
        if (getIntent().getIntExtra("configuration", 0) == ALL_BOARD_ENABLED && position == 0) {
        	// 전체 게시판 선택의 경우 getIntent putExtra 처리 안함.
        }
        else {
        	getIntent().putExtra("selectedBoard", (Parcelable) clickedBoard);
        }

        // The move check runs only when alerts were requested and the board changed. If it shows a
        // dialog, finishing waits for the positive button in onClick.
        if (showAlert && !initialBoard.equals(clickedBoard)) {
        	// 다른 타입(카페내부 멤버, 관리자 / 카페내부, 카페외부공개, 전체공개) 에서의 이동시 알럿 표시.
            final boolean confirmAlertNeeded = checkConfirmAlertNeeded(initialBoard, clickedBoard);
            if (!confirmAlertNeeded) {
                setListAsResultAndFinish();
            }
        } else {
            setListAsResultAndFinish();
        }
    }

    /**
     * Returns true exactly when it has shown a dialog. A dialog appears when the activity type is
     * unchanged and the public type changes to MEMBER or PUBLIC, or when the move is from ACTIVITY
     * to INACTIVITY. Every other case, such as INACTIVITY to ACTIVITY, returns false.
     */
    private boolean checkConfirmAlertNeeded(BoardModel initial, BoardModel selected) {
        boolean needed = false;
        final BoardPublicType initialPublic = initial.getConfiguration().getPublicType();
        final BoardPublicType selectedPublic = selected.getConfiguration().getPublicType();
        final BoardActivityType initialActivity = initial.getConfiguration().getActivityType();
        final BoardActivityType selectedActivity = selected.getConfiguration().getActivityType();

        //활성 상태가 같은 게시판 간의 경우
        if (initialActivity == selectedActivity) {
            //카페 멤버 / 카페 외부 공개 게시판 간의 경우
                if (initialPublic != selectedPublic) {
                //카페 멤버 / 카페 외부 공개 게시판 -> 카페 멤버 게시판으로 이동시
                    if (BoardPublicType.MEMBER == selectedPublic) {
                        CafeDialogHelper.showSelect(this, R.string.f26_confirm_move_post_to_member_only, this);
                        needed = true;
                    }
                    else if (BoardPublicType.PUBLIC == selectedPublic) {
                        CafeDialogHelper.showSelect(this, R.string.f25_confirm_move_post_to_public, this);
                        needed = true;
                    }
                }
        }
        else {
            // 카페 활성 -> 카페 비활성 게시판 이동시
            if (initialActivity == BoardActivityType.ACTIVITY && selectedActivity == BoardActivityType.INACTIVITY) {
                CafeDialogHelper.showSelect(this, R.string.f27_confirm_move_post_to_admin_only, this);
                needed = true;
            }
        }
        return needed;
    }

    private void setListAsResultAndFinish() {
        // Removes the prepended entry so the caller gets back only the boards it sent; this does
        // nothing when the entry was never added.
        boardList.remove(subeteModel);
        // The result is the launching intent itself, so it carries the original extras plus
        // "selectedBoard".
        getIntent().putParcelableArrayListExtra("boards", boardList);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button completes the pick; any other button leaves the picker open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setListAsResultAndFinish();
        }
    }

    @Override
    public void finish() {
    	super.finish();

       	// The slide-out animation is used only when the boolean "configuration" extra was set.
       	if (isConfiguration) {
       		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
       	}
    }
}
