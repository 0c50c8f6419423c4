/*
 * Sends HTTP DELETE requests to the build phase's base URL plus the path and an optional query
 * string. Each request carries the caller's headers, then fixed Accept, client id and gzip
 * headers, then any headers from an optional container bean.
 */
package jp.quatenex.cafe.android.api.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.android.common.http.HandyHttpClient;
import jp.quatenex.android.common.http.HttpDeleteRequestStrategy;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.helper.OtherAppHelper;

import org.apache.http.client.methods.HttpUriRequest;

public class DeleteApi<T> extends CafeBaseApi<T> {

	public static <T> DeleteApi<T> newInstance() {
		return new DeleteApi<T>();
	}

	public DeleteApi() {
	}

    public T execute() {
    	// The empty parameter adds no query string, so the URL is base URL plus path.
    	return execute(new DeleteRequestParam.EmptyRequestParam());
    }

	public DeleteApi(Parser<T> parser) {
		super(parser);
	}

	@Override
	public String getUrl(RequestParam param) {
    	// A null param adds nothing; any non-null param must be a DeleteRequestParam or the cast
    	// fails.
    	return ConstFields.buildPhase.getBaseURL() + path + (param != null ? ((DeleteRequestParam)param).getQueryString() : "");
    }

    /**
     * Read when each request is built, so setting it affects every later request from this
     * instance.
     */
    private HashMap<String, String> headerMap;
    public void setHeaderMap(HashMap<String, String> headerMap) {
    	this.headerMap = headerMap;
    }

	@Override
	public HandyHttpClient.HttpRequestStrategy getHttpRequestStrategy(RequestParam param) {
        return new HeaderAppendableHttpDeleteRequestStrategy();
    }

    /**
     * Inner class, so it reads this instance's headerMap and the shared container each time it
     * builds a request.
     */
    private class HeaderAppendableHttpDeleteRequestStrategy extends HttpDeleteRequestStrategy {
    	@Override
		public HttpUriRequest getHttpUriRequest(String url) {
    		final HttpUriRequest request = super.getHttpUriRequest(url);
    		// Caller headers go first; addHeader appends rather than replaces, so a repeated name
    		// is sent twice.
    		if (headerMap != null) {
	            for (Iterator<String> iter = headerMap.keySet().iterator(); iter.hasNext();) {
	            	final String key = iter.next();
					request.addHeader(key, headerMap.get(key));
	            }
    		}
            request.addHeader("Accept", "application/json");
            request.addHeader("x-client-id", "YOUR_CLIENT_ID");
            // Asking for gzip matches the decompression done on the streaming route in
            // CafeBaseApi.
            request.addHeader("Accept-Encoding", "gzip");
            //additional header for 3rd apps
    		if(container.getNullableBean("OTHER_APP_ADDITIONAL_HEADER", OtherAppHelper.GetAdditionalHeader.class)!=null){
    			Map<String,String> addHeader = container.getBean("OTHER_APP_ADDITIONAL_HEADER",OtherAppHelper.GetAdditionalHeader.class).getAdditionalHeader();
    			if(addHeader!=null){
    				for(Iterator<String> it = addHeader.keySet().iterator(); it.hasNext();){
    					final String key = it.next();
                        request.addHeader(key, addHeader.get(key));
    				}
    			}
    		}
            return request;
    	}
    }


}
