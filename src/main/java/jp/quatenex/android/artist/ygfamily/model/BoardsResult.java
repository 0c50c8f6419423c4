/*
 * Page of SimpleBoard entries that keeps the cursors inherited from Result. getItems narrows the
 * raw list type to SimpleBoard.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.util.List;

public class BoardsResult extends Result {

	private static final long serialVersionUID = -1786124202596335629L;

	private List<SimpleBoard> items;

    @Override
    public List<SimpleBoard> getItems() {
        return items;
    }

    public void setItems(List<SimpleBoard> items) {
        this.items = items;
    }
    
}
