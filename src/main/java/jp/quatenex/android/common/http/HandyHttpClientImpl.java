/*
 * Sends one request per getHttpResponse call. The current strategy builds it, a fresh context
 * attaches the cookie store, a lazily made client sends it, and checkHttpResponse vets the reply.
 * The static init must run before the first request, because the client is built with whatever
 * userAgent holds then and is kept until close. A vetted response comes back with its body still
 * open, and the caller reads and releases it, as HandyJsonClientImpl does.
 */
package jp.quatenex.android.common.http;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.io.IOException;
import java.util.Locale;

import jp.quatenex.android.common.exception.InvalidResponseException;
import jp.quatenex.android.common.exception.InvalidStatusCodeException;
import jp.quatenex.android.common.exception.NetworkException;
import jp.quatenex.common.android.image.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * GET by default. Every request carries userAgent and, when set, the cookie store. A response that
 * fails checkHttpResponse (by default anything but 200) is thrown away; an I/O failure becomes
 * NetworkException.
 */
public class HandyHttpClientImpl implements HandyHttpClient {

	/**
	 * Shared by every instance and by LoginHelperImpl.post; it stays null until init runs.
	 */
	public static String userAgent;

	/**
	 * Replaced through setHttpReqeustStategy, and the new strategy applies from the next request
	 * on.
	 */
	private HttpRequestStrategy httpRequestStrategy = new HttpGetRequestStrategy();
	private CookieStore cookieStore;
	private AndroidHttpClient client;

	public static void init(Context context) {
		init(context, context.getPackageName());
	}

	/**
	 * Builds userAgent as "<appId>/<versionName> (Linux; U; Android <release>; <locale>; <model>
	 * Build/<id>)".
	 */
	public static void init(Context context, String appId) {
		// Stays empty if the package lookup fails, so an appId of "app" gives "app/ (Linux; U;
		// ...".
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// keeps the empty version
		}
		userAgent = String.format("%s/%s (Linux; U; Android %s; %s; %s Build/%s)", appId, versionName,
				Build.VERSION.RELEASE, Locale.getDefault(), Build.MODEL, Build.ID);
	}

	public void setHttpReqeustStategy(HttpRequestStrategy httpRequestStrategy) {
		this.httpRequestStrategy = httpRequestStrategy;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	@Override
	public HttpResponse getHttpResponse(String url) {
		HttpUriRequest request = httpRequestStrategy.getHttpUriRequest(url);
		// A new context on each call, so only the cookie store carries state from one request to
		// the next.
		HttpContext context = new BasicHttpContext();
		if (cookieStore != null) {
			context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
		// Created once and then reused, so a later init call does not change the user agent of a
		// client that already exists.
		if (client == null) {
			client = AndroidHttpClient.newInstance(userAgent);
		}
		HttpResponse response;
		try {
			response = client.execute(request, context);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
		// On a rejected reply the body is drained before the rethrow, so the connection is
		// released, and the same exception reaches the caller.
		try {
			checkHttpResponse(response);
		} catch (RuntimeException e) {
			EntityUtils.consumeQuietly(response == null ? null : response.getEntity());
			throw e;
		}
		return response;
	}

	/**
	 * Subclasses may widen this check; throwing any RuntimeException rejects the response.
	 */
	protected void checkHttpResponse(HttpResponse httpResponse) {
		InvalidResponseException.checkNotNull(httpResponse);
		InvalidResponseException.checkNotNull(httpResponse.getStatusLine());
		InvalidStatusCodeException.checkEquals(HttpStatus.SC_OK, httpResponse.getStatusLine().getStatusCode());
	}

	/**
	 * After close, the next getHttpResponse builds a new client, so the instance stays usable.
	 */
	public void close() {
		if (client != null) {
			client.close();
			client = null;
		}
	}
}
