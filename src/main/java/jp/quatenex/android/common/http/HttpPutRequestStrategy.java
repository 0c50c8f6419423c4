/*
 * Strategy that sends the parameter list it holds as the body of each PUT.
 */
package jp.quatenex.android.common.http;

import java.util.ArrayList;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * PUT whose body is the parameters, form-encoded in UTF-8.
 */
public class HttpPutRequestStrategy implements HandyHttpClient.HttpRequestStrategy {

	/**
	 * Starts empty, which gives an empty body.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * Keeps the caller's list itself, so later changes to it show up in every request built
	 * afterwards.
	 */
	public void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}

	public HttpUriRequest getHttpUriRequest(String url) {
		HttpPut put = new HttpPut(url);
		put.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		return put;
	}
}
