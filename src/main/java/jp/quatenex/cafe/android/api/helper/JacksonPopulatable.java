/*
 * Implemented by items that ItemJacksonParser fills by reading tokens directly from the parser.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public interface JacksonPopulatable {
	void populate(JsonParser jsonParser) throws JsonParseException, IOException;
}
