/*
 * Wrapper exposing one BoardResult, through which a single BoardItem is reached.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class Board {

    private BoardResult result;

    public BoardResult getResult() {
        return result;
    }

}
