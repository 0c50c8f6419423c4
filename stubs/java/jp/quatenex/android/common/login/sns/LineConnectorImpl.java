// Stand-in for the LINE SDK sign-in behind LineConnector: no LINE app here. loginLine() and
// a2aLogin() answer at once (on the UI thread) with the stand-in LINE account below; the mid
// update is a call to the stand-in sign-in service.
package jp.quatenex.android.common.login.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.UpdateMidResult;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.LoginListener;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;

public class LineConnectorImpl implements LineConnector {

	/** The account the stand-in LINE signs in as. */
	public static String mid = "line-mid-standin";
	public static String accessToken = "line-token-standin";

	private final Activity activity;

	public LineConnectorImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void loginLine() {
		final LineAuth lineAuth = new LineAuth(mid, accessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				((LoginActivity)activity).loginNaverFromLine(lineAuth);
			}
		});
	}

	@Override
	public UpdateMidResult updateLineMid(String mid) {
		UpdateMidResult result = new UpdateMidResult();
		CookieStore cookies = new BasicCookieStore();
		CookieStore loginCookies = LoginFacade.getLoginCookieStore();
		if (loginCookies != null) {
			for (Cookie cookie : loginCookies.getCookies()) {
				cookies.addCookie(cookie);
			}
		}
		try {
			JSONObject reply = LoginHelperImpl.post("/line/mid", cookies, "mid", mid);
			result.result = "SUCCESS".equals(reply.optString("result"));
			result.errorCode = reply.optInt("errorCode");
			result.userHash = reply.optString("userHash", null);
			result.cookieStore = result.result ? cookies : null;
		} catch (Exception e) {
			result.result = false;
		}
		return result;
	}

	@Override
	public boolean isLoginSupportedLineInstalled(Activity activity) {
		return true;
	}

	@Override
	public void a2aLogin(Activity activity, final LoginListener listener) {
		final LineAuth lineAuth = new LineAuth(mid, accessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(lineAuth);
			}
		});
	}
}
