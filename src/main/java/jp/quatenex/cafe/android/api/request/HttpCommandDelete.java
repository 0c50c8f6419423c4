/*
 * Base for DELETE requests. The URL is toUrlString() plus the query string, unless isRequireQuery
 * returns true, and the collected and fixed headers are added before returning. The defaults send
 * no ETag and an empty query.
 */
package jp.quatenex.cafe.android.api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpCommandDelete extends AbstractUrlRequest{

	@Override
	public HttpUriRequest getHttpUriRequest() {
		String url = null;
		toUrlString();
		if (isRequireQuery()) {
			url = toUrlString();
		} else {
			url = toUrlString() + makeQueryString();
		}
		return super.appendHeaders(new HttpDelete(url));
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
