/*
 * Parses a whole response string with org.json and routes it by shape. A non-null errorCode always
 * ends in an exception from parseError. An object result goes to parseResult, and an array result
 * or a responseData field sends the root object there instead. Any other result value goes to
 * parseSimpleType as text. Subclasses supply parseResult and getResult, and setInputString must be
 * called before parse.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.InputStream;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.UnauthorizedException;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.cafe.android.exception.NotModifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONParser<T> implements Parser<T> {

	private static final LogObject LOG = new LogObject("JSONParser"); 
	
	protected static final String KEY_ERROR = "errorCode";
	protected static final String KEY_RESULT = "result";
	
	private String jsonString;
	
	public void setInputString(String jsonString) {
		this.jsonString = jsonString;
	}
	
	public void setInputStream(InputStream inputStream) {
		throw new IllegalStateException("Json built-in parser does not suppert this method");
	}
	
	public void parse() {
		try {
			JSONObject json = new JSONObject(jsonString);
			// isNull is true both for a missing key and for an explicit null, so
			// {"errorCode":null,"result":{}} parses normally.
			if(!json.isNull(KEY_ERROR)) {
				parseError(json);
			}
			if(!json.isNull(KEY_RESULT)) {
				Object result = json.get(KEY_RESULT);
				if(result instanceof JSONObject) {
					parseResult(json.getJSONObject(KEY_RESULT));
				}
				else if (result instanceof JSONArray) {
				    parseResult(json);
				}
				else {
					// getString gives a number or boolean as its text, e.g. 42 becomes "42".
					parseSimpleType(json.getString(KEY_RESULT));
				}
			}
            else if(!json.isNull("responseData")) {
            	parseResult(json);
            }
		} catch (JSONException e) {
			throw new InvalidResponseException(e);
		}
	}
	
	protected void parseSimpleType(String result) {
	}
	
	protected abstract void parseResult(JSONObject json) throws JSONException ;
	
	protected void parseError(JSONObject json) throws JSONException {
	    LOG.debug("errorResult=" + json.toString());
	    ErrorResult errorResult = ErrorResult.valueOf(json);
        
        // Every path throws, so parse never reaches the result branch when an error is present.
        if(errorResult.isUnauthorizedError()) throw new UnauthorizedException();
        else if(errorResult.isOtherAppAuthExpireError() || errorResult.isOtherAppAuthFailError()) throw new NotModifiedException(Integer.toString(errorResult.code));
        
        throw new InvalidStatusCodeException(errorResult.message, errorResult.code);
    }
	
	abstract public T getResult();

}
