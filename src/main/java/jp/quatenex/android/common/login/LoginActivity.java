/*
 * Drives the login screen. A button click picks either the ID/password path or a linked-service
 * path through LinkLoginManager, and each server login runs as a command on a progress task.
 * Results from the screens this activity starts come back through onActivityResult. It always
 * forwards them to LinkLoginManager first and then, for a successful result, starts the matching
 * login or finishes a registration. LinkLoginManager is created in onCreate and receives every
 * lifecycle call, so it exists before the first resume.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.manager.LinkLoginManager;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.common.login.sns.SnsAccountInfo;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.line.android.sdk.auth.LineAuth;

/**
 * ログイン画面
 * 
 * ID・パスワード、または連携サービス(Facebook, Twitter, LINE, OpenId)でログインする。
 * 成功時は RESULT_OK で終了する。未登録の連携アカウントは新規連携画面へ進む。
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {

	// Twitter 認証画面 request code (LinkLoginManager.loginTwitter)
	private static final int REQUEST_TWITTER_LOGIN = 10;

	/**
	 * Created in onCreate and told of every lifecycle step and every activity result; the
	 * Facebook, Twitter and LINE flows go through it.
	 */
	private LinkLoginManager linkLoginManager;

	private ClearableEditText emailEdit;
	private ClearableEditText passwdEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		initUI();

		emailEdit = (ClearableEditText)findViewById(R.id.email_edit);
		passwdEdit = (ClearableEditText)findViewById(R.id.passwd_edit);

		// ログアウト後もメールアドレスは残っているので入力済みにする
		PersistentLoginAccount account = new PersistentLoginAccount(this);
		account.load();
		// Only the saved e-mail is prefilled, and the password field always starts empty.
		if (account.email != null) {
			emailEdit.setText(account.email);
		}

		// Every listed ID must exist in login_main, or findViewById returns null and setting the
		// listener fails.
		int[] buttons = { R.id.login_login_btn, R.id.login_facebook_button, R.id.login_twitter_button, R.id.login_line_button,
				R.id.login_livedoor_button, R.id.login_yahoo_button, R.id.login_naverjapan_button };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		linkLoginManager = new LinkLoginManager(this);
		linkLoginManager.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		linkLoginManager.onResume();
	}

	@Override
	protected void onPause() {
		// The manager is paused and destroyed before the activity, the reverse of the order in
		// which it was created and resumed.
		linkLoginManager.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		linkLoginManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any earlier error text is cleared before the new attempt, whichever button was pressed.
		clearErrorMessage();
		if (id == R.id.login_login_btn) {
			// The plain login button runs the ID/password path.
			loginNaver();
		} else if (id == R.id.login_facebook_button) {
			linkLoginManager.loginFacebook(this);
		} else if (id == R.id.login_twitter_button) {
			linkLoginManager.loginTwitter(this);
		} else if (id == R.id.login_line_button) {
			linkLoginManager.loginLine(this);
		} else if (id == R.id.login_livedoor_button) {
			// The OpenID services share one call, and on return the request code (an inherited
			// constant) tells which service the result belongs to.
			linkLoginManager.loginOpenIdService(this, REQUEST_LIVEDOOR_LOGIN, OAuthType.LIVEDOOR);
		} else if (id == R.id.login_yahoo_button) {
			linkLoginManager.loginOpenIdService(this, REQUEST_YAHOO_LOGIN, OAuthType.YAHOO);
		} else if (id == R.id.login_naverjapan_button) {
			linkLoginManager.loginOpenIdService(this, REQUEST_NAVER_JAPAN_LOGIN, OAuthType.NAVER_JAPAN);
		}
	}

	// ID・パスワードでログイン。未入力の項目はエラー表示
	private void loginNaver() {
		hideKeyboard();
		// Only the e-mail is trimmed, so spaces in a password are kept as typed.
		String email = emailEdit.getText().toString().trim();
		String password = passwdEdit.getText().toString();

		StringBuilder errorBuilder = new StringBuilder();
		// Both checks run before returning, so a blank e-mail and a blank password show both
		// messages at once.
		appendErrorWhenEditTextBlank(errorBuilder, email, getString(R.string.loginEmailNeeded));
		appendErrorWhenEditTextBlank(errorBuilder, password, getString(R.string.loginPasswordNeeded));
		if (errorBuilder.length() > 0) {
			setErrorMessage(errorBuilder.toString());
			return;
		}
		execute(new LoginAsyncCommand(this, email, password));
	}

	// 連携サービスの認証結果でログイン (Facebook, Twitter)
	public void loginNaverFromOauth(OAuthType oauthType, SnsAccountInfo info) {
		execute(new OauthLoginAsyncCommand(this, oauthType, info.getAccessToken(), info.getTokenSecret(), info.getUserName(), info.getUserNick()));
	}

	// LINE の認証結果でログイン
	public void loginNaverFromLine(LineAuth lineAuth) {
		execute(new LineLoginAsyncCommand(this, lineAuth));
	}

	// LINE 未登録: プロフィールを取得して新規連携画面へ
	public void getLineProfileInfoFromLineServerAndStartNewLinkActivity(LineAuth lineAuth) {
		execute(new LineProfileInfoAndStartNewLinkAsyncCommand(this, lineAuth));
	}

	/**
	 * Every login command shares this progress message. The task runs the command off the main
	 * thread and reports back on it.
	 */
	private void execute(AsyncCommand command) {
		ProgressAsyncTask task = new ProgressAsyncTask(this, command);
		task.setProgressMessage(getString(R.string.loginProgressRequestLogin));
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the result code check, so the manager also sees canceled results.
		linkLoginManager.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Maps the OpenID request codes to their service; REQUEST_YAHOO_LOGIN, for example, gives
		// YAHOO. Any other code gives null, which skips the OpenID branch.
		OAuthType openIdType = requestCode == REQUEST_LIVEDOOR_LOGIN ? OAuthType.LIVEDOOR
				: requestCode == REQUEST_YAHOO_LOGIN ? OAuthType.YAHOO
				: requestCode == REQUEST_NAVER_JAPAN_LOGIN ? OAuthType.NAVER_JAPAN : null;
		// Twitter returns through the manager, which turns the result data into account info. Null
		// info means there is nothing to log in with.
		if (requestCode == REQUEST_TWITTER_LOGIN) {
			SnsAccountInfo info = linkLoginManager.getTwitterAccountInfo(requestCode, resultCode, data);
			if (info != null) {
				loginNaverFromOauth(OAuthType.TWITTER, info);
			}
		} else if (openIdType != null && data != null && data.getData() != null) {
			// The OpenID screen returns its callback URI as data, and the query parameters named
			// by PARAM_OPEN_ID and PARAM_ACCESS_TOKEN become the login credentials.
			execute(new OpenIdLoginAsyncCommand(this, data.getData().getQueryParameter(LoginOpenIdActivity.PARAM_OPEN_ID),
					data.getData().getQueryParameter(LoginOpenIdActivity.PARAM_ACCESS_TOKEN), openIdType));
		} else if (requestCode >= REQUEST_REGISTER_NAVER_ACCOUNT && requestCode <= REQUEST_REGISTER_LINE_ACCOUNT
				&& requestCode != REQUEST_LIVEDOOR_LOGIN) {
			// 新規連携画面でログイン済み
			Object lineAuth = data == null || data.getExtras() == null ? null : data.getExtras().get("lineAuth");
			// A result carrying a lineAuth extra finishes as a LINE login. Any other OK result in
			// the range of registration codes, apart from the livedoor login code, finishes as a
			// plain login.
			if (lineAuth != null) {
				lineLoginSucceeded((LineAuth)lineAuth);
			} else {
				loginSucceeded();
			}
		}
	}
}
