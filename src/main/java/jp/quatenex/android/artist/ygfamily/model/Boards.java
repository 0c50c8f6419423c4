/*
 * Posts subclass whose result is a BoardsResult listing SimpleBoard entries.
 */
package jp.quatenex.android.artist.ygfamily.model;

public class Boards extends Posts {

    private BoardsResult result;

    @Override
    public BoardsResult getResult() {
        return result;
    }

    @Override
    public void setResult(Result result) {
        // A Result of any other subclass fails here with ClassCastException.
        this.result = (BoardsResult) result;
    }
    
}
