/*
 * Wraps a JSON client so that each fetched body is checked for a server error before it is
 * returned. Both getJsonString overloads delegate to the wrapped client, pass the text to
 * checkError, and return it only when no error is found.
 */
package jp.quatenex.cafe.android.api.helper;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.UnauthorizedException;
import jp.quatenex.android.common.http.HandyHttpClient;
import jp.quatenex.android.common.http.HandyJsonClient;
import jp.quatenex.android.common.http.HandyJsonClientImpl;
import jp.quatenex.cafe.android.exception.NotModifiedException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class HandyJsonClientWithErrorAware implements HandyJsonClient {

    /**
     * Does the actual fetch; the second constructor builds it over a caller-supplied HTTP client,
     * for example one carrying cookies and a request strategy.
     */
    protected HandyJsonClient handyJsonClient;

    public HandyJsonClientWithErrorAware() {
        handyJsonClient = new HandyJsonClientImpl();
    }

    public HandyJsonClientWithErrorAware(HandyHttpClient httpClient) {
        handyJsonClient = new HandyJsonClientImpl(httpClient);
    }
    
    @Override
    public String getJsonString(String uri) {
        String jsonString = handyJsonClient.getJsonString(uri);
        checkError(jsonString);
        return jsonString;
    }

    /**
     * Throws only when errorCode is present and not null: an unauthorized code becomes
     * UnauthorizedException, the two other-app auth codes become NotModifiedException with the
     * code as text, and any other code becomes InvalidStatusCodeException. A body that is not a
     * JSON object, such as a top-level array, fails in the constructor and becomes
     * InvalidResponseException.
     */
    public static void checkError(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            if (!json.isNull(Parser.KEY_ERROR)) {
                ErrorResult errorResult = ErrorResult.valueOf(json);
                if (errorResult.isUnauthorizedError()) {
                    throw new UnauthorizedException();
                } else if (errorResult.isOtherAppAuthExpireError()
                        || errorResult.isOtherAppAuthFailError()) {
                    throw new NotModifiedException(Integer.toString(errorResult.code));
                } else {
                	throw new InvalidStatusCodeException(errorResult.message, errorResult.code);
                }
            }
        } catch (JSONException e) {
            throw new InvalidResponseException(e);
        }
    }
    
    @Override
    public String getJsonString(HttpResponse httpResponse) {
        String jsonString = handyJsonClient.getJsonString(httpResponse);
        checkError(jsonString);
        return jsonString;
    }
}
