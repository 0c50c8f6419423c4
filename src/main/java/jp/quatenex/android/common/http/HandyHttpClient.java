/*
 * Splits request building from sending, so the strategy turns a URL into a request and the HTTP
 * method can change without changing the client.
 */
package jp.quatenex.android.common.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends one request built by a strategy and hands back the checked response.
 */
public interface HandyHttpClient {

	interface HttpRequestStrategy {
		HttpUriRequest getHttpUriRequest(String url);
	}

	HttpResponse getHttpResponse(String url);
}
