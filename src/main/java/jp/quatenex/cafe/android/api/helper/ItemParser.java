/*
 * Fills a caller-supplied item: parse passes populate the result object, or the root object when
 * the result is an array, and getResult returns the same instance.
 */
package jp.quatenex.cafe.android.api.helper;

import jp.quatenex.android.common.exception.AssertException;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser<T extends JSONPopulatable> extends JSONParser<T> {
    private T item;

    public ItemParser(T item) {
        this.item = item;
    }

    @Override
    protected void parseResult(JSONObject json) throws JSONException {
        AssertException.assertNotNull(item);
        item.populate(json);
    }
    
    public T getResult() {
        return item;
    }
}
