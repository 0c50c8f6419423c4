/*
 * Sends PUT requests built from PutRequestParam pairs to the base URL plus the inherited path.
 * Each request gets the caller's headers, any extra headers from the OTHER_APP_ADDITIONAL_HEADER
 * bean, and the fixed Accept, client-id and gzip headers.
 */
package jp.quatenex.cafe.android.api.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quatenex.android.common.http.HandyHttpClient;
import jp.quatenex.android.common.http.HttpPutRequestStrategy;
import jp.quatenex.cafe.android.ConstFields;
import jp.quatenex.cafe.android.helper.OtherAppHelper;

import org.apache.http.client.methods.HttpUriRequest;

public class PutApi<T> extends CafeBaseApi<T> {
	public static <T> PutApi<T> newInstance() {
		return new PutApi<T>();
	}

	public PutApi() {
	}

	public PutApi(Parser<T> parser) {
		super(parser);
	}
	
	private HashMap<String, String> headerMap;

	public T execute() {
		// Sends the request with no PUT parameters.
		return execute(new PutRequestParam.EmptyRequestParam());
	}

	@Override
	public String getUrl(RequestParam param) {
		return ConstFields.buildPhase.getBaseURL() + path;
	}

	public void setHeaderMap(HashMap<String, String> headerMap) {
		this.headerMap = headerMap;
	}
	
	/**
	 * As an inner class, this reads headerMap and container from the enclosing PutApi when the
	 * request is built, not when the strategy is created.
	 */
	private class HeaderAppendableHttpPutRequestStrategy extends
			HttpPutRequestStrategy {
		public HttpUriRequest getHttpUriRequest(String url) {
			HttpUriRequest request = super.getHttpUriRequest(url);

			if (headerMap != null) {
				Iterator<String> iter = headerMap.keySet().iterator();
				String key = "";
				while (iter.hasNext()) {
					key = iter.next();
					request.addHeader(key, headerMap.get(key));
				}
			}
			if (container.getNullableBean("OTHER_APP_ADDITIONAL_HEADER",
					OtherAppHelper.GetAdditionalHeader.class) != null) {
				Map<String, String> header = container.getBean(
						"OTHER_APP_ADDITIONAL_HEADER",
						OtherAppHelper.GetAdditionalHeader.class)
						.getAdditionalHeader();
				if (header != null) {
					Iterator<String> iter = header.keySet().iterator();
					String key = "";
					while (iter.hasNext()) {
						key = iter.next();
						// addHeader keeps any same-named caller header, so the request can carry
						// both values.
						request.addHeader(key, header.get(key));
					}
				}
			}
			// setHeader replaces a same-named header added above, so these fixed values win over
			// caller and extra headers.
			request.setHeader("Accept", "application/json");
			request.setHeader("x-client-id", "YOUR_CLIENT_ID");
			request.setHeader("Accept-Encoding", "gzip");
			return request;
		}
	}
	
	@Override
	public HandyHttpClient.HttpRequestStrategy getHttpRequestStrategy(RequestParam param) {
		HeaderAppendableHttpPutRequestStrategy httpPutReqeustStrategy 
				= new HeaderAppendableHttpPutRequestStrategy();
		// param must be a PutRequestParam; any other RequestParam fails this cast.
		httpPutReqeustStrategy.setParams(((PutRequestParam) param).getPutParams());
		return httpPutReqeustStrategy;
	}

}
