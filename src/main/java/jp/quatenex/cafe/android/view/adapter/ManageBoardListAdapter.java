/*
 * Backs an editable list of boards that can be inserted, removed and moved one step at a time. The
 * move methods swap a board with its neighbour in the list and also write the new indexes into
 * both boards' position fields, so the models match the list order. getAllItems exposes the live
 * list, and no method here refreshes the list view, so the caller must do that after each change.
 * getView shows the name, a default label and at most one status icon. It tags the setting and
 * delete views with their board and makes the drag handle inert.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.enums.BoardActivityType;
import jp.quatenex.cafe.android.enums.BoardPublicType;

public class ManageBoardListAdapter extends BaseAdapter {
	private List<BoardModel> items;
	private LayoutInflater inflater;

	public ManageBoardListAdapter(Context context) {
		items = new ArrayList<BoardModel>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(BoardModel item) {
		items.add(item);
	}

	/**
	 * Inserts at the given index and shifts later boards down. It does not update any board's
	 * position field.
	 */
	public void add(int index, BoardModel item) {
		items.add(index, item);
	}

	public void addAll(List<BoardModel> items) {
		this.items.addAll(items);
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Removes the first board equal to the given one. Nothing happens if no board matches.
	 */
	public void deleteItem(BoardModel item) {
		items.remove(item);
	}

	/**
	 * Removes by index. An index outside the list throws IndexOutOfBoundsException.
	 */
	public void deletItem(int position) {
		items.remove(position);
	}

	/**
	 * Precondition: the board must be in the list. A board missing from it gives index -1, and
	 * get(-2) then throws. The first board is left as it is. For boards A, B, C, moving C sets
	 * C.position to 1 and B.position to 2, removes C and reinserts it at 1, giving A, C, B.
	 */
	public void moveItemPrevious(BoardModel item) {
		int currentPosition = items.lastIndexOf(item);
		if (currentPosition != 0) {
			item.setPosition(currentPosition - 1);
			items.get(currentPosition - 1).setPosition(currentPosition);

			items.remove(item);

			items.add(currentPosition - 1, item);
		}
	}

	/**
	 * Mirror of moveItemPrevious: the last board is left as it is. Otherwise the board swaps
	 * indexes and position fields with the one after it. For A, B, C, moving A gives B, A, C, with
	 * A.position 1 and B.position 0. The board must be in the list.
	 */
	public void moveItemNext(BoardModel item) {
		int currentPosition = items.lastIndexOf(item);
		if (currentPosition != items.size() - 1) {
			item.setPosition(currentPosition + 1);
			items.get(currentPosition + 1).setPosition(currentPosition);

			items.remove(item);

			items.add(currentPosition + 1, item);
		}
	}

	/**
	 * Returns the internal list itself, so any change the caller makes to it changes what the
	 * adapter shows.
	 */
	public List<BoardModel> getAllItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BoardModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View row = convertView;
		BoardItemViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = this.inflater;
			row = inflater.inflate(R.layout.list_item_manage_board_list, null);
			holder = new BoardItemViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (BoardItemViewHolder) row.getTag();
		}

		final BoardModel board = items.get(position);

		holder.getBoardNameTextView().setText(board.getName());

		// Visibility is set in both branches because a recycled row may still show another board's
		// label.
		if (board.getConfiguration().isPostDefault()) { // Default Board
			holder.getBoardNameTextViewDefault().setVisibility(View.VISIBLE);
		}
		else {	// Not Default Board
			holder.getBoardNameTextViewDefault().setVisibility(View.GONE);
		}

		// The inactive check wins over member-only, so an inactive member-only board shows only
		// the lock. Unlike BoardListAdapter, these icons are also shown for the default board.
		if (BoardActivityType.INACTIVITY == board.getConfiguration().getActivityType()) {
			holder.getBoardLockStatusImageView().setVisibility(View.VISIBLE);
			holder.getBoardMemberStatusImageView().setVisibility(View.GONE);
		}
		else if (BoardPublicType.MEMBER == board.getConfiguration().getPublicType()) {
			holder.getBoardLockStatusImageView().setVisibility(View.GONE);
			holder.getBoardMemberStatusImageView().setVisibility(View.VISIBLE);
		}
		else {
			holder.getBoardLockStatusImageView().setVisibility(View.GONE);
			holder.getBoardMemberStatusImageView().setVisibility(View.GONE);
		}

		// The board model is stored on the setting and delete views, so their handlers get the
		// board directly instead of looking up a position.
		holder.getBoardSettingTextView().setTag(board);
		holder.getBoardDeleteTextView().setTag(board);

		// On every bind the drag handle loses its listeners and cannot be clicked, long-clicked or
		// focused. A focusable button inside a ListView row is known to block the row's own item
		// clicks, and clearing the listeners drops any a recycled row may carry.
		holder.getMoveDragItemView().setOnClickListener(null);
		holder.getMoveDragItemView().setOnTouchListener(null);
		
		holder.getMoveDragItemView().setOnLongClickListener(null);
		holder.getMoveDragItemView().setLongClickable(false);
		holder.getMoveDragItemView().setClickable(false);
		holder.getMoveDragItemView().setFocusable(false);
		holder.getMoveDragItemView().setFocusableInTouchMode(false);

		return row;
	}

	/**
	 * Each getter finds its child view once and caches it. The drag handle must be a Button in the
	 * layout for the cast to succeed.
	 */
	private class BoardItemViewHolder {
		private final LinearLayout baseView;
		private TextView boardNameTextView;
		private TextView boardNameTextViewDefault;
		private ImageView boardLockStatusImageView;
		private ImageView boardMemberStatusImageView;
		private Button moveBoardItem;
		private TextView boardSetting;
		private TextView boardDelete;

		public BoardItemViewHolder(View baseView) {
			this.baseView = (LinearLayout) baseView;
		}

		public TextView getBoardNameTextView() {
			if (boardNameTextView == null) {
				boardNameTextView = (TextView) baseView.findViewById(R.id.boardNameTextView);
			}
			return boardNameTextView;
		}
		
		public TextView getBoardSettingTextView() {
			if (boardSetting == null) {
				boardSetting = (TextView) baseView.findViewById(R.id.boardSetting);
			}
			return boardSetting;
		}
		
		public TextView getBoardDeleteTextView() {
			if (boardDelete == null) {
				boardDelete = (TextView) baseView.findViewById(R.id.boardDelete);
			}
			return boardDelete;
		}

		public TextView getBoardNameTextViewDefault() {
			if (boardNameTextViewDefault == null) {
				boardNameTextViewDefault = (TextView) baseView.findViewById(R.id.boardNameTextViewDefault);
			}
			return boardNameTextViewDefault;
		}
		
		public ImageView getBoardLockStatusImageView() {
			if (boardLockStatusImageView == null) {
				boardLockStatusImageView = (ImageView) baseView.findViewById(R.id.boardLockStatusImageView);
			}
			return boardLockStatusImageView;
		}
		
		public ImageView getBoardMemberStatusImageView() {
			if (boardMemberStatusImageView == null) {
				boardMemberStatusImageView = (ImageView) baseView.findViewById(R.id.boardMemberStatusImageView);
			}
			return boardMemberStatusImageView;
		}

		public Button getMoveDragItemView() {
			if (moveBoardItem == null) {
				moveBoardItem = (Button) baseView.findViewById(R.id.moveBoardItem);
			}
			return moveBoardItem;
		}
	}
}
