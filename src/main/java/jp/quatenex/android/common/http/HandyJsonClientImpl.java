/*
 * Bridges the HTTP client and callers that want text. The URL form fetches through the wrapped
 * HandyHttpClient, whose status check runs first, and then hands the response to the decoding
 * form.
 */
package jp.quatenex.android.common.http;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.NetworkException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Reads the whole body as UTF-8, gunzipping it when the reply says Content-Encoding: gzip, and
 * consumes the entity.
 */
public class HandyJsonClientImpl implements HandyJsonClient {

	private final HandyHttpClient httpClient;

	/**
	 * By default this uses a GET client with no cookie store.
	 */
	public HandyJsonClientImpl() {
		this(new HandyHttpClientImpl());
	}

	public HandyJsonClientImpl(HandyHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public String getJsonString(String uri) {
		return getJsonString(httpClient.getHttpResponse(uri));
	}

	@Override
	public String getJsonString(HttpResponse httpResponse) {
		HttpEntity entity = httpResponse.getEntity();
		InvalidResponseException.checkNotNull(entity);
		Header encoding = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
		try {
			// Matches "gzip" in any case; any other encoding value, or none, is read as raw text.
			if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
				return EntityUtils.toString(new InputStreamEntity(new GZIPInputStream(entity.getContent())), HTTP.UTF_8);
			}
			return EntityUtils.toString(entity, HTTP.UTF_8);
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			// Runs on success and on failure alike, so the body stream is always released. With
			// gzip it drains the original entity, not the wrapper.
			EntityUtils.consumeQuietly(entity);
		}
	}
}
