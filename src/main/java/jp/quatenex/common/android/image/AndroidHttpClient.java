/*
 * An Apache DefaultHttpClient configured once at construction: a pooling connection manager so
 * several threads can share it, 60 s connect and read timeouts, redirects off and the given
 * User-Agent on every request. newInstance is the public way to build one. close shuts the pool
 * down so that its connections are freed.
 */
package jp.quatenex.common.android.image;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP client with a fixed User-Agent, as Android's own AndroidHttpClient (gone from the SDK) was:
 * thread-safe connections, 60 s timeouts, no redirects and no decoding of gzip replies. close()
 * shuts its connections down.
 */
public class AndroidHttpClient extends DefaultHttpClient {

	private static final int TIMEOUT = 60 * 1000;

	protected AndroidHttpClient(String userAgent) {
		// With null params, DefaultHttpClient creates its default parameters, which getParams
		// returns for the settings below.
		super(new PoolingClientConnectionManager(), null);
		HttpParams params = getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		// The socket timeout bounds each wait for data, not the whole response.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	@Override
	public void close() {
		// After shutdown the connection manager cannot serve requests, so the client is not usable
		// again.
		getConnectionManager().shutdown();
	}
}
