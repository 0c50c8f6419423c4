/*
 * Holds an error code and message read from a response JSON object. It can read them from an
 * org.json object, where both keys must exist, or from a Jackson streaming parser, where missing
 * keys leave code 0 and message null. The is…Error methods compare the code with three known
 * values.
 */
package jp.quatenex.cafe.android.api.helper;

import java.io.IOException;

import jp.quatenex.cafe.android.util.NumericUtils;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResult {

	public int code;
	public String message;

	public static final int UNAUTHORIZED_ERROR = 401;
	public static final int OTHER_APP_AUTH_EXPIRE_ERROR = 150101;
	public static final int OTHER_APP_AUTH_FAIL_ERROR = 150401;

	public static ErrorResult valueOf(JSONObject json) throws JSONException {
		ErrorResult errorResult = new ErrorResult();
		// getInt and getString throw JSONException when "errorCode" or "errorMessage" is missing.
		errorResult.code = json.getInt("errorCode");
		errorResult.message = json.getString("errorMessage");
		return errorResult;
	}

    public static ErrorResult valueOf (JsonParser jsonParser) throws JsonParseException, IOException {
        ErrorResult errorResult = new ErrorResult();
        // Expects the parser to be inside the error object; it stops at that object's END_OBJECT.
        while(jsonParser.nextToken()!=JsonToken.END_OBJECT) {
            String key = jsonParser.getCurrentName();
            // Moves from the field name onto its value so getText returns the value.
            jsonParser.nextToken();
            if (key.equals("errorCode")) {
                // The code arrives as text and is converted with NumericUtils.
                errorResult.code = NumericUtils.valueOfInt(jsonParser.getText());
            } else if (key.equals("errorMessage")) {
                errorResult.message = jsonParser.getText();
            }
        }
        return errorResult;
    }

    //401
    public boolean isUnauthorizedError(){
    	return code == UNAUTHORIZED_ERROR;
    }
    //150101
    public boolean isOtherAppAuthExpireError(){
    	return code == OTHER_APP_AUTH_EXPIRE_ERROR;
    }

    //150401
    public boolean isOtherAppAuthFailError(){
    	return code == OTHER_APP_AUTH_FAIL_ERROR;
    }

    @Override
    public String toString() {
    	return String.format("code=%s, message=%s", code, message);
    }
}
