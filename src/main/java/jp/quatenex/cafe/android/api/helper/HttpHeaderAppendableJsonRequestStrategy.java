/*
 * Builds the JSON request that is handed to the HTTP client. Callers set the body string, an
 * optional header map and POST or PUT; getHttpUriRequest then creates the request, copies the
 * headers and attaches the body as UTF-8 JSON. The fields are read only when the request is built,
 * so the setters must run before that.
 */
package jp.quatenex.cafe.android.api.helper;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;

import jp.quatenex.android.common.http.HandyHttpClient;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpHeaderAppendableJsonRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
    
	public enum HttpType{
		POST, PUT;
	}
	
    private String jsonString;
    private HashMap<String, String> headerMap;
    /**
     * POST unless setHttpEntity selects PUT.
     */
    private HttpType httpType = HttpType.POST;
    
    public HttpHeaderAppendableJsonRequestStrategy() { }
    
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
    
    public void setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
    }
    
    public void setHttpEntity(HttpType type){
    	httpType = type;
    }
    
    protected HttpEntityEnclosingRequestBase getRequestBase(String url){
	    HttpEntityEnclosingRequestBase post;
		if (httpType.equals(HttpType.POST))
			post = new HttpPost(url);
		else
			post = new HttpPut(url);
		// A null map means no extra headers.
		if (headerMap != null) {
	        Iterator<String> iter = headerMap.keySet().iterator();
	        String key = "";
	        while(iter.hasNext()) {
	            key  = iter.next();
	            post.addHeader(key, headerMap.get(key));
	        }
	    }
		return post;
    }
    
    public HttpUriRequest getHttpUriRequest(String url) {
        HttpEntityEnclosingRequestBase request = getRequestBase(url);
        // Set after the map's headers, so the JSON content type replaces any Content-Type copied
        // from the map.
        request.setHeader("Content-Type", "application/json; charset=UTF-8");
        try {
            request.setEntity(new StringEntity(jsonString, "UTF-8"));
            return request;
        } catch (UnsupportedCharsetException e) {
            // A charset failure reaches callers as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

}
