// Stand-in for the Twitter OAuth library behind TwitterConnector: the authorization page is the
// stand-in sign-in service's (LoginHelperImpl.LOGIN_URL + "/twitter/authorize"); it ends by going
// to ygflogin://twitter?oauth_token=..&oauth_token_secret=..&screen_name=..&user_name=.. .
package jp.quatenex.android.common.login.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.quatenex.android.common.login.LoginTwitterActivity;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;

public class TwitterConnectorImpl implements TwitterConnector {

	public TwitterConnectorImpl(Activity activity) {
	}

	@Override
	public boolean authorize() {
		return true;
	}

	@Override
	public String getAuthorizationURL() {
		return LoginHelperImpl.LOGIN_URL + "/twitter/authorize?oauth_callback=" + LoginTwitterActivity.CALLBACK_SCHEME + "://twitter";
	}

	@Override
	public SnsAccountInfo onTwitterActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		return new SnsAccountInfo(uri.getQueryParameter("oauth_token"), uri.getQueryParameter("oauth_token_secret"),
				uri.getQueryParameter("user_name"), uri.getQueryParameter("screen_name"));
	}
}
