package jp.quatenex.android.artist.ygfamily.model;

public class Boards extends Posts {

    private BoardsResult result;

    /**
     * Narrows the return type to BoardsResult; null until setResult or deserialization sets it.
     */
    @Override
    public BoardsResult getResult() {
        return result;
    }

    public void setResult(BoardsResult result) {
        this.result = result;
    }
    
}
