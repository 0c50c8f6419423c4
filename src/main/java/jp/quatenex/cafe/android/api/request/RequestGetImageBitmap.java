/*
 * GET request to a URL given whole, with no authentication, no ETag and no query pairs.
 */
package jp.quatenex.cafe.android.api.request;

public class RequestGetImageBitmap extends HttpCommandGet {
	String url;

	public RequestGetImageBitmap(String url) {
		this.url = url;
	}

	public String toUrlString() {
		return url;
	}

	public boolean isRequireAuthentication() {
		return false;
	}
}
