/*
 * Reports a post request's outcome: the response object, or a failure.
 */
package jp.quatenex.android.artist.ygfamily.common.network;

public interface PostResultListener  {
	public void onSuccess(Object responseObj);
	public void onFailure();
}
