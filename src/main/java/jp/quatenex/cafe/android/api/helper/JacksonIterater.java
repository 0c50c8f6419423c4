/*
 * Walks a Jackson token stream and runs a no-argument callback, which reads from its own captured
 * parser.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class JacksonIterater {
    public static void iterateSimpleArray(JsonParser parser, IteratorMethod method) throws JsonParseException, IOException {
        // Expects the parser on START_ARRAY and runs the callback on each string element.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            if (parser.getCurrentToken() == JsonToken.VALUE_STRING) {
                method.execute();
            }
        }
    }

    public static void iterateArray(JsonParser parser, IteratorMethod method) throws JsonParseException, IOException {
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // The callback must consume each object up to its END_OBJECT, or this loop steps
            // through its inner tokens.
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                method.execute();
            }
        }
    }
    public static void iterateInnerList(JsonParser parser, IteratorMethod method) throws JsonParseException, IOException {
        // Runs iterateArray on each array value of the current object, e.g. twice for
        // {"list":[{},{}]}.
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            if(parser.getCurrentToken() == JsonToken.START_ARRAY) {
                iterateArray(parser, method);
            }
        }
    }
    public interface IteratorMethod {
        void execute() throws JsonParseException, IOException;
    }
}
