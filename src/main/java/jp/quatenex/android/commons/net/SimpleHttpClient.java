package jp.quatenex.android.commons.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Plain GET client. The caller reads the entity and then calls consumeContent.
 */
public class SimpleHttpClient {
	private static final int TIMEOUT = 15000;

	private final CloseableHttpClient client = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build())
			.build();

	public HttpResponse get(String uri) throws IOException {
		return client.execute(new HttpGet(uri));
	}

	/**
	 * The params are appended as a query string (with "&" when the uri already has one).
	 */
	public HttpResponse get(String uri, NameValuePairList params) throws IOException {
		if (params == null || params.isEmpty()) {
			return get(uri);
		}
		return get(uri + (uri.indexOf('?') < 0 ? "?" : "&") + params);
	}

	public static void consumeContent(HttpResponse response) {
		if (response != null) {
			EntityUtils.consumeQuietly(response.getEntity());
		}
	}
}
