/*
 * Wraps a non-empty board list in a Boards result with an "All" entry placed first, and converts
 * the real boards back into BoardModel objects for the cafe API. The only instance state is the
 * final Boards object built in the constructor.
 */
package jp.quatenex.android.artist.ygfamily.cafe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Boards;
import jp.quatenex.android.artist.ygfamily.model.BoardsResult;
import jp.quatenex.android.artist.ygfamily.model.SimpleBoard;
import jp.quatenex.cafe.android.api.model.board.BoardModel;

public final class CafeBoards implements Serializable {
    public static final String FILENAME = "cafeBoardsObject";

    public static final String TYPE_ALL_ID = "-1";
    public static final String TYPE_ALL_TEXT = "All";
    
    public static final String TYPE_INVISIABLE_ID = "-2"; 

	private static final long serialVersionUID = -6304144748126464313L;

	private final Boards boards;

	public CafeBoards(List<SimpleBoard> list) {
    	// A null or empty list is rejected, so every instance holds the "All" entry plus at least
    	// one real board.
    	if (list == null || list.size() <= 0) {
    		throw new IllegalArgumentException("boardlist is empty");
    	}
    	
    	List<SimpleBoard> items = new ArrayList<SimpleBoard>();
    	SimpleBoard all = new SimpleBoard();
    	all.setId(TYPE_ALL_ID);
    	all.setName(TYPE_ALL_TEXT);
    	all.setConfiguration(true);
    	// "All" is always index 0, which is why callers read the first real board at index 1.
    	items.add(all);

    	items.addAll(list);
    	
    	boards = new Boards();
        BoardsResult result = new BoardsResult();
        result.setItems(items);
    	
    	boards.setResult(result);
    }

	public Boards getBoards() {
		return boards;
	}

	public List<SimpleBoard> getBoardList() {
		return boards.getResult().getItems();
	}

	public List<BoardModel> getBoardModelList() {
		List<BoardModel> boardModels = new ArrayList<BoardModel>();
		
		List<SimpleBoard> items = boards.getResult().getItems();
		// e.g. ids "-1", "3", "8" give two models, with ids 3 and 8. Every id other than "-1" must
		// parse as a long, or parseLong throws NumberFormatException.
		for (SimpleBoard board: items) {
			if (!board.getId().equals(TYPE_ALL_ID)) {
				BoardModel model = new BoardModel();
				model.setId(Long.parseLong(board.getId()));
				model.setName(board.getName());
				boardModels.add(model);
			}
		}
		
		return boardModels;
	}

	@Override
	public String toString() {
		return "CafeBoards [boards=" + boards + "]";
	}
    
}
