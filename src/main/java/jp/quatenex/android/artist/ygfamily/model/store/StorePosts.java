/*
 * List response for store posts: setResult casts any Result to StorePostsResult, so other subtypes
 * throw ClassCastException, and getResult returns it with that narrower type.
 */
package jp.quatenex.android.artist.ygfamily.model.store;

import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class StorePosts extends Posts {
    private static final long serialVersionUID = -6777430482345118749L;

    private StorePostsResult result;

    @Override
    public StorePostsResult getResult() {
        return result;
    }

    @Override
    public void setResult(Result result) {
        this.result = (StorePostsResult) result;
    }
}
