/*
 * PUT form of the body-sending base: built on the complete URL with all headers, with the body
 * attached later by the base.
 */
package jp.quatenex.cafe.android.api.request;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;

public abstract class HttpCommandPut extends AbstractModifiableHttpCommand implements IEntityRequiringRequest{

	@Override
	protected HttpEntityEnclosingRequestBase makeAdaptableRequest() {
		return super.appendHeaders(new HttpPut(makeCompleteUrl()));
	}

}
