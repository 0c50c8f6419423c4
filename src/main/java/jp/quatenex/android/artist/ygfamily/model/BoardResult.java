/*
 * Holds the single BoardItem returned inside a Board.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class BoardResult {

    private BoardItem board;

    public BoardItem getBoard() {
        return board;
    }

}
