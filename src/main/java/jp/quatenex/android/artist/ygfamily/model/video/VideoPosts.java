/*
 * List response for videos: setResult casts any Result to VideoResult, so other subtypes throw
 * ClassCastException, and getResult returns it typed.
 */
package jp.quatenex.android.artist.ygfamily.model.video;

import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class VideoPosts extends Posts {
    private VideoResult result;

    @Override
    public VideoResult getResult() {
        return result;
    }

    @Override
    public void setResult(Result result) {
        this.result = (VideoResult) result;
    }
}
