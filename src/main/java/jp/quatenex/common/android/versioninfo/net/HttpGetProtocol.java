/*
 * Sends an HTTP GET to a base URL plus accumulated query parameters and returns the response body
 * as a UTF-8 string. Callers add parameters with addQueryParam and then call query. The query
 * string lives in the instance and is never cleared, so repeated query calls resend every
 * parameter added so far.
 */
package jp.quatenex.common.android.versioninfo.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetProtocol {

    private String mHostUrl;
    private String mQuery = "";

    public HttpGetProtocol(String hostUrl) {
        mHostUrl = hostUrl;
    }

    public void release() {
        
    }
    
    public void addQueryParam(String key, String value) {
        // The first parameter is prefixed with "?" and later ones with "&", so adding a=1 and then
        // b=2 yields "?a=1&b=2"; keys and values are appended without encoding.
        String sp = (mQuery.length() == 0) ? "?" : "&";
        mQuery += (sp + key + "=" + value);        
    }

    public String query() throws IOException {
        String responseData = null;
        if (mHostUrl != null) { 
            String query_string = mHostUrl + mQuery;
            // Only spaces are escaped, across the whole URL including the base part, so "v=1 0" is
            // sent as "v=1+0".
            query_string = query_string.replaceAll(" ", "+");

            DefaultHttpClient client = new DefaultHttpClient();
            
            // Create a local instance of HttpGet
            HttpGet get = new HttpGet(query_string);

            // Execute the request on the client,
            // transform the returned entity into
            // a string
            HttpResponse responseGet = client.execute(get);
            StatusLine statusLine = responseGet.getStatusLine();

            // Any status other than 200 leaves the result null, as does a null base URL; request
            // failures surface as IOException instead.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) { 
                HttpEntity resEntityGet = responseGet.getEntity();
                responseData = EntityUtils.toString(resEntityGet, "UTF8");
                // The body is already read into a string, so consuming the entity afterwards only
                // releases its content stream.
                resEntityGet.consumeContent();
            }                         
        }
        
        return responseData;
    }
}
