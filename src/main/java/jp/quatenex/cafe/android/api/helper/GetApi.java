/*
 * Sends HTTP GET requests to the build phase's base URL plus the path and query string, with
 * optional ETag caching. When useEtag supplies a map, the stored tag for the exact URL is sent as
 * If-None-Match. A 304 then becomes NotModifiedException, and each response's ETag is written back
 * into the map under that URL. Headers are added as in DeleteApi: caller headers, then fixed ones,
 * then optional container headers.
 */
package jp.quatenex.cafe.android.api.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.android.common.http.HandyHttpClient;
import jp.quatenex.android.common.http.HttpGetRequestStrategy;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.helper.OtherAppHelper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class GetApi<T> extends CafeBaseApi<T> {
    private static final String ETAG = "ETag";
    /**
     * HTTP header names are case-insensitive, so this mixed-case spelling still acts as
     * If-None-Match.
     */
    private static final String IF_NONE_MATCH = "IF-None-Match";

	public static <T> GetApi<T> newInstance() {
		return new GetApi<T>();
	}

	public GetApi() {
	}

	public GetApi(Parser<T> parser) {
		super(parser);
	}

    public T execute() {
    	// With the empty parameter the URL is base URL plus path, with no query string.
    	return execute(new GetRequestParam.EmptyRequestParam());
    }

	@Override
	public String getUrl(RequestParam param) {
		// The param must be a non-null GetRequestParam; null makes getQueryString throw
		// NullPointerException.
		return  ConstFields.buildPhase.getBaseURL() + path + ((GetRequestParam)param).getQueryString();
	}

	@Override
	public HandyHttpClient.HttpRequestStrategy getHttpRequestStrategy(RequestParam param) {
        return new HttpGetRequestStrategyWithEtag();
    }

	private class HttpGetRequestStrategyWithEtag extends HttpGetRequestStrategy {
		@Override
		public HttpUriRequest getHttpUriRequest(String url) {
    		final HttpUriRequest request = super.getHttpUriRequest(url);
    		// The map key is the full URL including the query, so "/list?page=1" and
    		// "/list?page=2" keep separate tags.
    		if (etagMap != null) {
    			String etag = etagMap.get(url);
    			if (etag != null) {
    				request.addHeader(IF_NONE_MATCH, etag);
    			}
    		}
    		if (headerMap != null) {
	            for (Iterator<String> iter = headerMap.keySet().iterator(); iter.hasNext();) {
	            	final String key = iter.next();
					request.addHeader(key, headerMap.get(key));
	            }
    		}
            request.addHeader("Accept", "application/json");
            request.addHeader("x-client-id", "YOUR_CLIENT_ID");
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

    /**
     * The caller owns this map, and it is updated in place as responses arrive.
     */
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
		// A 304 is only expected, and turned into NotModifiedException, when ETag caching is on.
		return etagMap != null;
	}

	@Override
	protected void checkNotModifiedResponse(String url, HttpResponse httpResponse) {
		// Stores the response's ETag under the request URL, so the next request for that same URL
		// sends it back.
		if (etagMap != null) {
			Header etagHeader = httpResponse.getFirstHeader(ETAG);
			if (etagHeader != null) {
				etagMap.put(url, etagHeader.getValue());
			}
		}
	}
}
