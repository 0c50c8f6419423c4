/*
 * Reuses the WebView flow of LoginTwitterActivity and only swaps the start URL, so the callback
 * handling is the same.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Intent;

import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.sns.OAuthType;

/**
 * OpenId 認証画面
 * 
 * サービスの OpenId 認証ページを開き、result data の URL に openid と access_token を返す。
 */
public class LoginOpenIdActivity extends LoginTwitterActivity {

	public static final String PARAM_OPEN_ID = "openid";
	public static final String PARAM_ACCESS_TOKEN = "access_token";

	private static final String EXTRA_OAUTH_TYPE = "oauthType";

	public static void startActivityForResult(Activity activity, int requestCode, OAuthType oauthType) {
		Intent intent = new Intent(activity, LoginOpenIdActivity.class);
		// The service is passed as its code string and read back when the URL is built.
		intent.putExtra(EXTRA_OAUTH_TYPE, oauthType.getCode());
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected String getAuthUrl() {
		return LoginHelperImpl.LOGIN_URL + "/openid/auth?type=" + getIntent().getStringExtra(EXTRA_OAUTH_TYPE)
				+ "&return_to=" + CALLBACK_SCHEME + "://openid";
	}
}
