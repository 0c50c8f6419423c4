/*
 * Declares the cache operations that DBDataCacheProviderImpl carries out: clearing by board,
 * removing by id, loading by id, url or board, saving, counting and updating items.
 */
package jp.quatenex.android.artist.ygfamily.dao;

import java.util.Map;

import jp.quatenex.android.artist.ygfamily.model.Items;

public interface DataCacheProvider {

    /**
     * Log tag the implementation passes to ExceptionHandler when it logs failures.
     */
    static final String TAG = "DataCacheProvider";

    void clearCache(String boardId);

    void removeCache(String postId);

    Object loadDataById(final String id);

    Object loadData(String url);

    public Object loadDataByBoardId(final String boardId);

    void saveData(Map data);

    int getCount(final String boardId);

    void updateData(Items result);
}
