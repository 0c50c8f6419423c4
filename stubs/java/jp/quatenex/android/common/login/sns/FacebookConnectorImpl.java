// Stand-in for the Facebook SDK sign-in behind FacebookConnector: no Facebook here. login()
// answers at once (on the UI thread) with the stand-in Facebook account below, whose token the
// stand-in sign-in service knows or not; the session is a token kept in preferences.
package jp.quatenex.android.common.login.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class FacebookConnectorImpl implements FacebookConnector {

	/** The account the stand-in Facebook signs in as. */
	public static SnsAccountInfo account = new SnsAccountInfo("fb-token-standin", null, "Facebook User", "fbuser");

	private final Activity activity;
	private final String prefKey;
	private final AuthListener listener;

	public FacebookConnectorImpl(Activity activity, String appId, String prefKey, AuthListener listener) {
		this.activity = activity;
		this.prefKey = prefKey;
		this.listener = listener;
	}

	@Override
	public void login() {
		final SnsAccountInfo info = account;
		activity.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit().putString("facebookToken", info.getAccessToken()).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(info);
			}
		});
	}

	@Override
	public void logout() {
		activity.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit().remove("facebookToken").commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}
