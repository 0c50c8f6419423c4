/*
 * Backs a list of boards in which one row is shown as selected. Callers fill the internal list
 * with add, addAll and clear and pick the highlighted row with setSelectedIndex. None of these
 * call notifyDataSetChanged, so the caller must refresh the list view itself. getView reuses
 * recycled rows through a holder kept in each row's tag, writes the board name, lets
 * processBoardStatus show at most one status marker, marks the selected row and picks a background
 * from the row's place in the list.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.board.BoardModel;
import jp.quatenex.cafe.android.enums.BoardActivityType;
import jp.quatenex.cafe.android.enums.BoardPublicType;
import jp.quatenex.cafe.android.util.Logger;

public class BoardListAdapter extends BaseAdapter {
	private List<BoardModel> items;
	private LayoutInflater inflater;
	/**
	 * Position whose name and select button are drawn as selected. It starts at 0, so the first
	 * row is highlighted until a caller changes it. A value outside 0..count-1 leaves every row
	 * unselected.
	 */
	private int selectedIndex;
	
	public BoardListAdapter(Context context) {
		items = new ArrayList<BoardModel>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedIndex = 0;
	}
	
	/**
	 * No bounds check and no refresh; the new highlight shows only after the list view rebinds its
	 * rows.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void add(BoardModel item) {
		items.add(item);
	}

	public void addAll(List<BoardModel> items) {
		this.items.addAll(items);
	}

	public void clear() {
		items.clear();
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
		// The id is just the position, so ids shift whenever items are added before a row or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View row = convertView;
		BoardItemViewHolder holder;
		// A row is inflated only when the list view offers no recycled view. The holder goes into
		// the row's tag so a recycled row reuses the child views its holder has already looked up.
		if (row == null) {
			LayoutInflater inflater = this.inflater;
			row = inflater.inflate(R.layout.list_item_board_list, null);
			holder = new BoardItemViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (BoardItemViewHolder) row.getTag();
		}

		final BoardModel board = items.get(position);
		holder.getBoardNameTextView().setText(board.getName());
		// 게시판 상태별로 Locked 표시를 다르게 처리 함.
		processBoardStatus(board, holder);

		Logger.d("BoardListAdapter : selectedIndex=" + selectedIndex + ", currentPosition=" + position);

		// The comparison sets the selected state to false as well as true, which clears a
		// highlight that a recycled row carried over from another position.
		holder.getBoardNameTextView().setSelected(position == selectedIndex);
		holder.getBoardSelectButton().setSelected(position == selectedIndex);
		
		// The background depends on the row's place in the list: a lone row gets box_01, the first
		// of several gets box_02, the last gets box_04 and any other gets box_03. With three
		// boards, positions 0, 1 and 2 get 02, 03 and 04. The size test comes first so that a
		// single row is not drawn as a first row.
		if(items.size() == 1) {
			holder.getBoardListItemLayout().setBackgroundResource(R.drawable.selector_settings_box_01_btn);
		} else if (position == 0) {
			holder.getBoardListItemLayout().setBackgroundResource(R.drawable.selector_settings_box_02_btn);
		} else if (items.size() == position + 1) {
			holder.getBoardListItemLayout().setBackgroundResource(R.drawable.selector_settings_box_04_btn);
		} else {
			holder.getBoardListItemLayout().setBackgroundResource(R.drawable.selector_settings_box_03_btn);
		}
		// The row's position is stored on the item layout, so code that handles that layout can
		// read back which row it belongs to.
		holder.getBoardListItemLayout().setTag(position);

		return row;
	}

	/**
	 * All three markers are hidden first because a recycled row may still show another board's
	 * marker. Then at most one is shown. A post-default board gets only its label. Otherwise an
	 * inactive board gets the lock icon, and a member-only board gets the member icon. The
	 * inactive test wins, so an inactive member-only board shows only the lock.
	 */
	private void processBoardStatus(BoardModel board, BoardItemViewHolder holder) {
		holder.getBoardPostDefaultView().setVisibility(View.GONE);
		holder.getBoardMemberOnlyImageView().setVisibility(View.GONE);
		holder.getBoardLockStatusImageView().setVisibility(View.GONE);

		if (board.getConfiguration().isPostDefault()) { // Default Board
            holder.getBoardPostDefaultView().setVisibility(View.VISIBLE);
		}else {	// Not Default Board
            if(BoardActivityType.INACTIVITY == board.getConfiguration().getActivityType()) {
                holder.getBoardLockStatusImageView().setVisibility(View.VISIBLE);
            } else if(BoardPublicType.MEMBER == board.getConfiguration().getPublicType()) {
                holder.getBoardMemberOnlyImageView().setVisibility(View.VISIBLE);
            }
		}
	}
	
	/**
	 * Each getter finds its child view on first use and caches it, so findViewById runs at most
	 * once per child per inflated row.
	 */
	private class BoardItemViewHolder {
		private final LinearLayout baseView;
		private LinearLayout boardListItemLayout;
		private TextView boardNameTextView;
        private TextView boardPostDefaultView;
		private ImageView boardLockStatusImageView;
		private ImageView boardMemberOnlyImageView;
        private ImageView boardSelectRadioButton;
		
		public BoardItemViewHolder(View baseView) {
			this.baseView = (LinearLayout) baseView;
		}
		public LinearLayout getBoardListItemLayout() {
			if (boardListItemLayout == null) {
				boardListItemLayout = (LinearLayout) baseView.findViewById(R.id.boardListItemLayout);
			}
			return boardListItemLayout;
		}
		public TextView getBoardNameTextView() {
			if (boardNameTextView == null) {
				boardNameTextView = (TextView) baseView.findViewById(R.id.boardNameTextView);
			}
			return boardNameTextView;
		}

        public TextView getBoardPostDefaultView() {
            if (boardPostDefaultView == null) {
                boardPostDefaultView = (TextView) baseView.findViewById(R.id.boardPostDefaultView);
            }
            return boardPostDefaultView;
        }
		
		public ImageView getBoardLockStatusImageView() {
			if (boardLockStatusImageView == null) {
				boardLockStatusImageView = (ImageView) baseView.findViewById(R.id.boardLockStatusImageView);
			}
			return boardLockStatusImageView;

		}
		
		public ImageView getBoardMemberOnlyImageView() {
			if (boardMemberOnlyImageView == null) {
				boardMemberOnlyImageView = (ImageView) baseView.findViewById(R.id.boardMemberOnlyImageView);
			}
			return boardMemberOnlyImageView;
		}

		/**
		 * The view is cast to ImageView, so the layout element with this id must be an ImageView
		 * or a subclass of it.
		 */
		public ImageView getBoardSelectButton() {
			if (boardSelectRadioButton == null) {
				boardSelectRadioButton = (ImageView) baseView.findViewById(R.id.boardSelectRadioButton);
			}
			return boardSelectRadioButton;
		}
	}
}
