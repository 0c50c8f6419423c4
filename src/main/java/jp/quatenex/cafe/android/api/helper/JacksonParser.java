/*
 * Streams a response with Jackson, reading the top-level object field by field. A non-null
 * errorCode is turned into an exception by parseError, an object or array result is handed to the
 * subclass's parseResult, and every other field is skipped. Input comes from setInputStream or
 * setInputString, and one of them must be set before parse; the stream is used when both are set.
 * Subclasses provide parseResult and getResult.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.IOException;
import java.io.InputStream;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.UnauthorizedException;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.android.exception.NotModifiedException;
import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class JacksonParser<T> implements Parser<T> {
    private InputStream inputStream;
    private String jsonString;
    
    private static final LogObject LOG = new LogObject("JacksonParser");
    
    public void setInputString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    protected abstract void parseResult(JsonParser parser) throws JsonParseException, IOException;

    public void parse() {
        AssertException.assertTrue(inputStream != null || jsonString !=null);
        JsonFactory jsonFactory = new JsonFactory();
        try {
            JsonParser parser;
            if(inputStream != null) parser = jsonFactory.createJsonParser(inputStream);
            else parser = jsonFactory.createJsonParser(jsonString);
            // Moves to the first token; anything other than an object, such as a top-level array,
            // is rejected.
            parser.nextToken();
            if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                throw new InvalidResponseException("Json format not matched");
            }
            // Each pass starts on a field name and then steps to its value. The body must leave
            // the parser on that value's last token, so that the next nextToken reaches the
            // following name or END_OBJECT.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String key = parser.getCurrentName();
                parser.nextToken();

                // An error field that is not null throws, which ends parsing. A result that appears
                // earlier in the body has already been handed to parseResult by then.
                if(key.equals(KEY_ERROR) && parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                    parseError(parser);
                } 
                if(key.equals(KEY_RESULT)) {
                    switch (parser.getCurrentToken()) {
                    case START_OBJECT:
                    case START_ARRAY:
                        // parseResult must consume the result through its matching close token,
                        // for the reason above.
                        parseResult(parser);
                        break;
                    case VALUE_STRING:
                        throw new InvalidResponseException("Until Now, simple type is using Json built-in Parser");
                    default:
                        // Number, boolean and null results are single tokens, so nothing needs
                        // skipping.
                        break;
                    }
                } else {
                    // skipChildren jumps past a nested object or array and does nothing on a
                    // scalar, which also covers a null errorCode.
                    parser.skipChildren();
                }
                
            }
        } catch (JsonParseException e) {
            throw new InvalidResponseException(e);
        } catch (IOException e) {
            throw new InvalidResponseException(e);
        }
    }
    
    protected void parseError(JsonParser parser) throws JsonParseException, IOException {
        // The parser is on the errorCode value here. Its text is converted to an int, which then
        // overwrites the code set by ErrorResult.valueOf.
        int errorCode = NumericUtils.valueOfInt(parser.getText());
        ErrorResult errorResult = ErrorResult.valueOf(parser);
        errorResult.code = errorCode;
        if(AppConfig.isDebug()) LOG.debug("Jackson errorResult=" + errorResult.toString());
        if (errorResult.isUnauthorizedError()) {
            throw new UnauthorizedException();
        } else if (errorResult.isOtherAppAuthExpireError() || errorResult.isOtherAppAuthFailError()) {
            throw new NotModifiedException(Integer.toString(errorResult.code));
        } else {
            throw new InvalidStatusCodeException(errorResult.message, errorResult.code);
        }
    }

    abstract public T getResult();

}
