/*
 * Turns a URL, or a response already fetched, into its body text.
 */
package jp.quatenex.android.common.http;

import org.apache.http.HttpResponse;

/**
 * Gives the body of a reply as text.
 */
public interface HandyJsonClient {

	String getJsonString(String uri);

	String getJsonString(HttpResponse httpResponse);
}
