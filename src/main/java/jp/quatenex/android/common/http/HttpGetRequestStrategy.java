/*
 * Default strategy of HandyHttpClientImpl: each URL becomes a plain GET request.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpGetRequestStrategy implements HandyHttpClient.HttpRequestStrategy {

	public HttpUriRequest getHttpUriRequest(String url) {
		return new HttpGet(url);
	}
}
