/*
 * Base for GET requests, built like the DELETE base: the query string is appended unless
 * isRequireQuery returns true, and then headers are added. The defaults send no ETag and no query
 * pairs.
 */
package jp.quatenex.cafe.android.api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpCommandGet extends AbstractUrlRequest{

	@Override
	public HttpUriRequest getHttpUriRequest() {
		String url = toUrlString();
		if (!isRequireQuery()) {
			url += makeQueryString();
		}
		return super.appendHeaders(new HttpGet(url));
	}

	@Override
	public boolean isRequireEtag() {
		return false;
	}

	@Override
	public boolean isRequireQuery() {
		return false;
	}

	@Override
	protected List<NameValuePair> getQueryList() {
		return new ArrayList<NameValuePair>();
	}
}
