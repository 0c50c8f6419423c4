/*
 * Cafe data made of the UserResult fields plus a list of BoardItem boards and joined and deleted
 * flags, all read only through getters.
 */
package jp.quatenex.android.artist.ygfamily.model.cafe;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.BoardItem;

public class CafeResult extends UserResult {
    private List<BoardItem> boards;
    private boolean joined;
    private boolean deleted;

    public List<BoardItem> getBoards() {
        return boards;
    }
    
    public boolean isJoined() {
        return joined;
    }
    
    public boolean isDeleted() {
        return deleted;
    }

}
