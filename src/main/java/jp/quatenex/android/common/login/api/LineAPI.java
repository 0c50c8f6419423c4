package jp.quatenex.android.common.login.api;

import jp.quatenex.android.common.login.model.LineProfileInfo;

/**
 * LINE server API.
 */
public interface LineAPI {

	/**
	 * Network; call off the UI thread.
	 */
	LineProfileInfo getLineUserProfile(String accessToken);
}
