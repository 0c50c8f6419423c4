// Stand-in for the LINE server profile API: asks the stand-in sign-in service
// (POST LoginHelperImpl.LOGIN_URL + "/line/profile", form access_token) for {"mid","displayName"}.
package jp.quatenex.android.common.login.api;

import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LineProfileInfo;

import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;

public class LineApiImpl implements LineAPI {

	@Override
	public LineProfileInfo getLineUserProfile(String accessToken) {
		LineProfileInfo info = new LineProfileInfo();
		try {
			JSONObject reply = LoginHelperImpl.post("/line/profile", new BasicCookieStore(), "access_token", accessToken);
			info.mid = reply.optString("mid", null);
			info.displayName = reply.optString("displayName", null);
		} catch (Exception e) {
			// the profile stays empty
		}
		return info;
	}
}
