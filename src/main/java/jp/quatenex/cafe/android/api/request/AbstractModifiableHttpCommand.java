/*
 * Base for requests that send a body. getHttpUriRequest gets a bare request from
 * makeAdaptableRequest, which builds it on makeCompleteUrl, and then attaches the body from
 * makeHttpEntity. By default no ETag is sent and the query list is empty, so the URL is
 * toUrlString() unchanged.
 */
package jp.quatenex.cafe.android.api.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.cafe.android.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;

public abstract class AbstractModifiableHttpCommand extends AbstractUrlRequest implements IEntityRequiringRequest{

	protected String makeCompleteUrl() {
		String url = null;
		toUrlString();
		// When isRequireQuery returns true the query string is left off; otherwise makeQueryString
		// is appended, and it is "" for an empty list.
		if (isRequireQuery()) {
			url = toUrlString();
		} else {
			url = toUrlString() + makeQueryString();
		}
		return url;
	}
	public abstract HttpEntity makeHttpEntity() throws UnsupportedEncodingException;

	protected abstract HttpEntityEnclosingRequestBase makeAdaptableRequest();

	@Override
	public HttpUriRequest getHttpUriRequest() {
		HttpEntityEnclosingRequestBase request = makeAdaptableRequest();
		HttpEntity madeEntity;
		try{
			madeEntity = makeHttpEntity();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Logger.e("Something wrong in making HTTP Entity during request - " + e);
			// An encoding failure does not stop the request: it is logged and the request is sent
			// with an empty body.
			madeEntity = new BasicHttpEntity();
		}
		request.setEntity( madeEntity );
		return request;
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
