/*
 * Sends HTTP GET requests to a caller-set server URL plus the path and query string. ETag handling
 * works the same way as in GetApi: a stored tag is sent as If-None-Match, a 304 becomes
 * NotModifiedException, and new tags are saved by URL. Only the caller's header map is added to
 * each request, with none of the fixed or container headers.
 */
package jp.quatenex.cafe.android.api.helper;

import java.util.HashMap;
import java.util.Iterator;

import jp.quatenex.android.common.http.HandyHttpClient;
import jp.quatenex.android.common.http.HttpGetRequestStrategy;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class GoogleGetApi<T> extends CafeBaseApi<T> {
    private static final String ETAG = "ETag";
    private static final String IF_NONE_MATCH = "IF-None-Match";

	public static <T> GoogleGetApi<T> newInstance() {
		return new GoogleGetApi<T>();
	}

	public GoogleGetApi() {
	}

	public GoogleGetApi(Parser<T> parser) {
		super(parser);
	}

    public T execute() {
    	return execute(new GetRequestParam.EmptyRequestParam());
    }

    /**
     * Must be set before execute; if it is left null, string concatenation puts "null" at the
     * start of the URL.
     */
    private String serverUrl;
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	@Override
	public String getUrl(RequestParam param) {
		// As in GetApi, param must be a non-null GetRequestParam.
		return  serverUrl + path + ((GetRequestParam)param).getQueryString();
	}

	@Override
	public HandyHttpClient.HttpRequestStrategy getHttpRequestStrategy(RequestParam param) {
        return new HttpGetRequestStrategyWithEtag();
    }

	private class HttpGetRequestStrategyWithEtag extends HttpGetRequestStrategy {
		@Override
		public HttpUriRequest getHttpUriRequest(String url) {
    		final HttpUriRequest request = super.getHttpUriRequest(url);
    		// The tag is looked up by the exact URL built from serverUrl, path and query.
    		if (etagMap != null) {
    			String etag = etagMap.get(url);
    			if (etag != null) {
    				request.addHeader(IF_NONE_MATCH, etag);
    			}
    		}
    		// Caller headers are the only headers added beyond those set by
    		// HttpGetRequestStrategy.
    		if (headerMap != null) {
	            for (Iterator<String> iter = headerMap.keySet().iterator(); iter.hasNext();) {
	            	final String key = iter.next();
					request.addHeader(key, headerMap.get(key));
	            }
    		}
            return request;
    	}
    }

    private HashMap<String, String> etagMap;
	public void useEtag(HashMap<String, String> etagMap) {
		this.etagMap = etagMap;
	}

	private HashMap<String, String> headerMap;
    public void setHeaderMap(HashMap<String, String> headerMap) {
    	this.headerMap = headerMap;
    }

	@Override
	protected boolean isResponseNotModifiedPossible() {
		// Without an ETag map, a 304 falls through to the invalid-status check.
		return etagMap != null;
	}

	@Override
	protected void checkNotModifiedResponse(String url, HttpResponse httpResponse) {
		// Keeps the map current so a repeat request for the same URL can be answered with 304.
		if (etagMap != null) {
			Header etagHeader = httpResponse.getFirstHeader(ETAG);
			if (etagHeader != null) {
				etagMap.put(url, etagHeader.getValue());
			}
		}
	}
}
