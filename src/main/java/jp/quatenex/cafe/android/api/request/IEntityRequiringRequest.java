/*
 * Contract for requests that supply a body, where building it may fail on encoding.
 */
package jp.quatenex.cafe.android.api.request;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

public interface IEntityRequiringRequest {
	public HttpEntity makeHttpEntity() throws UnsupportedEncodingException;
}
