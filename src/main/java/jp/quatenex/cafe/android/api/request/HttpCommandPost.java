/*
 * POST form of the body-sending base: the request is built on the complete URL with all headers,
 * and the base attaches the body afterwards.
 */
package jp.quatenex.cafe.android.api.request;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

public abstract class HttpCommandPost extends AbstractModifiableHttpCommand implements IEntityRequiringRequest{


	protected HttpEntityEnclosingRequestBase makeAdaptableRequest() {
		return super.appendHeaders(new HttpPost(makeCompleteUrl()));
	}
}
