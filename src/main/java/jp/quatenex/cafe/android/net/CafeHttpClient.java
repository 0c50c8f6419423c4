/*
 * AndroidHttpClient preset with the User-Agent held in HandyHttpClientImpl.userAgent, so callers
 * pass no arguments.
 */
package jp.quatenex.cafe.android.net;

import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.common.android.image.AndroidHttpClient;

/**
 * Client of the board-library API calls, sending the shared User-Agent.
 */
public class CafeHttpClient extends AndroidHttpClient {

	public CafeHttpClient() {
		super(HandyHttpClientImpl.userAgent);
	}
}
