/*
 * Each instance holds one DefaultHttpClient, with connect and read timeouts set once in the
 * constructor, and every get goes through it.
 */
package jp.quatenex.android.commons.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Plain GET client. The caller reads the entity and then calls consumeContent. Built on
 * DefaultHttpClient, the API the platform's own Apache HTTP classes share with httpclient 4.x.
 */
public class SimpleHttpClient {
	/**
	 * 15000 ms, which is 15 seconds, used both for connecting and for waiting on data.
	 */
	private static final int TIMEOUT = 15000;

	private final DefaultHttpClient client = new DefaultHttpClient();

	public SimpleHttpClient() {
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
	}

	public HttpResponse get(String uri) throws IOException {
		return client.execute(new HttpGet(uri));
	}

	/**
	 * The params are appended as a query string (with "&" when the uri already has one).
	 */
	public HttpResponse get(String uri, NameValuePairList params) throws IOException {
		// An empty list sends the uri unchanged, with no trailing "?".
		if (params == null || params.isEmpty()) {
			return get(uri);
		}
		return get(uri + (uri.indexOf('?') < 0 ? "?" : "&") + params);
	}

	public static void consumeContent(HttpResponse response) {
		if (response != null && response.getEntity() != null) {
			try {
				// Reads out the rest of the body so the client's connection is released for the
				// next request.
				response.getEntity().consumeContent();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
