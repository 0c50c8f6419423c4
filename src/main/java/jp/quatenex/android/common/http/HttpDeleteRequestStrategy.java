/*
 * Strategy that turns each URL into a DELETE request with no body.
 */
package jp.quatenex.android.common.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpDeleteRequestStrategy implements HandyHttpClient.HttpRequestStrategy {

	public HttpUriRequest getHttpUriRequest(String url) {
		return new HttpDelete(url);
	}
}
