/*
 * Result that carries the store item list, which getItems returns typed as List<StoreItems>
 * instead of the inherited type.
 */
package jp.quatenex.android.artist.ygfamily.model.store;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Result;

public class StorePostsResult extends Result {
    private static final long serialVersionUID = 6607401354082184101L;

    private List<StoreItems> items;

    @Override
    public List<StoreItems> getItems() {
        return items;
    }
}
