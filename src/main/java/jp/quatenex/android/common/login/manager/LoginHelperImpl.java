/*
 * Each public login method fills a PersistentLoginAccount with one kind of credential and passes
 * its form fields to loginAndSave. loginAndSave calls the service and, only on success, saves what
 * the reply holds. call turns transport failures and the reply's result field into a
 * LoginResultInfo, and post does the single HTTP round trip. Every path therefore makes one
 * request, except registration, which makes two. The stored account later feeds
 * loginAndSaveLoginInfo, which picks the same path again. init must run first so that post has a
 * user agent.
 */
package jp.quatenex.android.common.login.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.R;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.LoginResultInfo.ResultCode;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.model.PersistentMyAccountInfo;
import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.login.LoginConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in at the sign-in service and, on success, saves the login (user hash and cookies), the
 * account used (for the next automatic login) and the profile. Network; call off the UI thread.
 */
public class LoginHelperImpl {

	/**
	 * Root of the sign-in service. Its auth cookie must reach the API host, so both are on this
	 * machine.
	 */
	public static final String LOGIN_URL = "http://localhost:18080/nid";

	/**
	 * Call once at start-up; it sets the user agent that every request here and in
	 * HandyHttpClientImpl sends.
	 */
	public static void init(Context context, boolean debug, String appId) {
		AppConfig.setDebug(debug);
		LoginConfig.setContext(context);
		HandyHttpClientImpl.init(context, appId);
	}

	public LoginResultInfo naverLoginAndSaveLoginInfo(Context context, String email, String password) {
		PersistentLoginAccount account = new PersistentLoginAccount(context);
		account.email = email;
		account.password = password;
		// Params alternate name and value, so here the form becomes id=<email>&pw=<password>.
		return loginAndSave(context, account, "/login", "id", email, "pw", password);
	}

	public LoginResultInfo oauthLoginAndSaveLoginInfo(Context context, String oauthType, String accessToken, String tokenSecret) {
		PersistentLoginAccount account = new PersistentLoginAccount(context);
		account.oauthType = oauthType;
		account.accessToken = accessToken;
		account.tokenSecret = tokenSecret;
		// A null token secret is left out of the form rather than sent empty.
		return loginAndSave(context, account, "/login/oauth", "type", oauthType, "accessToken", accessToken, "tokenSecret", tokenSecret);
	}

	/**
	 * The reply names the OpenID service, which is stored with the account.
	 */
	public LoginResultInfo openIdLoginAndSaveLoginInfo(Context context, String openId, String accessToken) {
		PersistentLoginAccount account = new PersistentLoginAccount(context);
		account.openId = openId;
		account.accessToken = accessToken;
		return loginAndSave(context, account, "/login/openid", "openId", openId, "accessToken", accessToken);
	}

	public LoginResultInfo lineAuthLoginAndSaveLoginInfo(Context context, String mid) {
		PersistentLoginAccount account = new PersistentLoginAccount(context);
		// LINE accounts carry the LINE type code, and the LINE path sends only the mid.
		account.oauthType = OAuthType.LINE.code;
		account.mid = mid;
		return loginAndSave(context, account, "/login/line", "mid", mid);
	}

	/**
	 * Signs in again with a stored account, whichever kind it is.
	 */
	public LoginResultInfo loginAndSaveLoginInfo(Context context, PersistentLoginAccount account) {
		// Checked in this order, and the first kind whose fields are valid wins.
		if (account.isValidNaverLoginInfo()) {
			return naverLoginAndSaveLoginInfo(context, account.email, account.password);
		} else if (account.isValidOauthLoginInfo()) {
			return oauthLoginAndSaveLoginInfo(context, account.oauthType, account.accessToken, account.tokenSecret);
		} else if (account.isValidOpenIdInfo()) {
			return openIdLoginAndSaveLoginInfo(context, account.openId, account.accessToken);
		} else if (account.isVaildLineInfo()) {
			return lineAuthLoginAndSaveLoginInfo(context, account.mid);
		}
		// With no usable credentials this returns an error and makes no network call.
		return new LoginResultInfo(ResultCode.ERROR, context.getString(R.string.errMsgIllegalArgumentException));
	}

	/**
	 * Registers a new account linked to the given SNS, OpenID or LINE account, then signs in with it.
	 */
	public LoginResultInfo registerLinkAccountAndSaveLoginInfo(Context context, PersistentLoginAccount account, String nickname) {
		// Registration runs with a throwaway cookie store, and its reply is not kept. Null fields,
		// such as openId on an OAuth account, are left out of the form.
		LoginResultInfo result = call(context, new BasicCookieStore(), "/register", new JSONObject[1], "type", account.oauthType, "accessToken", account.accessToken,
				"tokenSecret", account.tokenSecret, "openId", account.openId, "mid", account.mid, "nickname", nickname);
		// Success leads to a full sign-in with the same account, so the saved login comes from
		// that second call.
		return result.succeeded() ? loginAndSaveLoginInfo(context, account) : result;
	}

	private LoginResultInfo loginAndSave(Context context, PersistentLoginAccount account, String path, String... params) {
		// A fresh store means only the cookies from this reply are saved as the auth cookies.
		CookieStore cookies = new BasicCookieStore();
		JSONObject[] reply = new JSONObject[1];
		LoginResultInfo result = call(context, cookies, path, reply, params);
		if (result.succeeded()) {
			PersistentLoginInfo loginInfo = new PersistentLoginInfo(context);
			// reply[0] is always set when the result can be SUCCESS, because call returns early on
			// any exception.
			loginInfo.userHash = reply[0].optString("userHash", null);
			loginInfo.authCookie = cookies;
			loginInfo.save();

			// A known type is kept, and an OpenID account takes its type from the reply.
			if (StringUtils.isBlank(account.oauthType)) {
				account.oauthType = reply[0].optString("oauthType", null);
			}
			// Saved only after a successful sign-in, so a failed attempt leaves the stored account
			// as it was.
			account.save();

			PersistentMyAccountInfo myInfo = new PersistentMyAccountInfo(context);
			// Loaded first, so fields not set here keep their saved values.
			myInfo.load();
			myInfo.email = reply[0].optString("email", "null"); // an account without e-mail, as the account screen reads it
			myInfo.nickname = reply[0].optString("nickname", null);
			// Taken from the account, so a login that is not through LINE saves a null mid.
			myInfo.mid = account.mid;
			myInfo.save();
		}
		return result;
	}

	/**
	 * Maps the reply's "result" (a ResultCode name) and "message" to a LoginResultInfo.
	 */
	private LoginResultInfo call(Context context, CookieStore cookies, String path, JSONObject[] reply, String... params) {
		try {
			// reply is an out parameter, and the caller reads the JSON from reply[0] once a result
			// comes back.
			reply[0] = post(path, cookies, params);
		} catch (IOException e) {
			return new LoginResultInfo(ResultCode.ERROR, context.getString(R.string.errMsgNetworkException));
		} catch (JSONException e) {
			return new LoginResultInfo(ResultCode.ERROR, context.getString(R.string.errMsgInvalidResponseException));
		}
		// A missing or unknown result name stays ERROR. "result":"SUCCESS", for example, matches
		// the SUCCESS constant by exact name, case included.
		ResultCode code = ResultCode.ERROR;
		for (ResultCode each : ResultCode.values()) {
			if (each.name().equals(reply[0].optString("result"))) {
				code = each;
			}
		}
		String message = reply[0].optString("message", null);
		// A success may carry a null message, but a failure always gets text to show.
		if (code != ResultCode.SUCCESS && StringUtils.isBlank(message)) {
			message = context.getString(R.string.errMsgUnknownException);
		}
		return new LoginResultInfo(code, message);
	}

	/**
	 * POSTs the name/value pairs (a null value is left out) as a form to the sign-in service with
	 * the given cookies; cookies the reply sets are added to them.
	 *
	 * @return the JSON reply
	 */
	public static JSONObject post(String path, CookieStore cookies, String... params) throws IOException, JSONException {
		// Plain HTTP only: the default SSL set-up clashes with the platform's own old HTTP classes.
		CloseableHttpClient client = HttpClientBuilder.create().setDefaultCookieStore(cookies).setUserAgent(HandyHttpClientImpl.userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build()).build();
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Pairs are read two at a time, and a trailing name with no value is ignored. For
			// example, ("a","1","b",null,"c") sends only a=1.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] != null) {
					pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
				}
			}
			// path is appended as is, so "/login" posts to LOGIN_URL + "/login".
			HttpPost post = new HttpPost(LOGIN_URL + path);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// The whole body is read as UTF-8. A body that is not a JSON object throws
			// JSONException, which call reports as an invalid response.
			return new JSONObject(EntityUtils.toString(client.execute(post).getEntity(), "UTF-8"));
		} finally {
			// Each post builds and closes its own client, so no client outlives the call, and
			// cookies live on only in the caller's store.
			client.close();
		}
	}
}
