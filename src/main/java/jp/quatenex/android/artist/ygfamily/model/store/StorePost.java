/*
 * Wraps one store item as a post's result and narrows the inherited getResult return type to
 * StoreItems.
 */
package jp.quatenex.android.artist.ygfamily.model.store;

import jp.quatenex.android.artist.ygfamily.model.Post;

public class StorePost extends Post {
    private static final long serialVersionUID = -6777430482345118749L;

    private StoreItems result;

    @Override
    public StoreItems getResult() {
        return result;
    }

}
