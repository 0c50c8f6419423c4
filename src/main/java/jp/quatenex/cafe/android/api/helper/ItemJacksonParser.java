/*
 * Fills a caller-supplied item with Jackson. parseResult passes the parser, positioned on the
 * result's opening token, to item.populate, which must consume through the matching close token.
 * getResult returns that same instance.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.IOException;

import jp.quatenex.android.common.exception.AssertException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class ItemJacksonParser<T extends JacksonPopulatable> extends JacksonParser<T> {
    private T item;

    public ItemJacksonParser(T item) {
        this.item = item;
    }

    @Override
    protected void parseResult(JsonParser parser) throws JsonParseException, IOException {
        AssertException.assertNotNull(item);
        item.populate(parser);
    }
    
    public T getResult() {
        return item;
    }
}
