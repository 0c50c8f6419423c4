/*
 * Gets its linked credentials only through the three startActivityForResult helpers, which store
 * them as intent extras. onCreate shows them, and the register button builds a
 * RegisterAsyncCommand from the same intent. The command does the network work through
 * LoginHelperImpl off the main thread. Back on the main thread it either finishes the login
 * through the base class or shows the error text. Registration and the sign-in that follows run in
 * one command, so a failure at either step is shown on this screen.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.line.android.sdk.auth.LineAuth;

/**
 * 新規連携画面
 * 
 * 未登録の連携アカウント(OAuth, OpenId, LINE)で新しいアカウントを登録し、そのままログインする。
 * 規約に同意するまで登録ボタンは押せない。成功時は RESULT_OK で終了する。
 */
public class NewLinkAccountActivity extends BaseLoginActivity {

	private static final String EXTRA_OAUTH_TYPE = "oauthType";
	private static final String EXTRA_USER_NAME = "userName";
	private static final String EXTRA_USER_NICK = "userNick";
	private static final String EXTRA_ACCESS_TOKEN = "accessToken";
	private static final String EXTRA_TOKEN_SECRET = "tokenSecret";
	private static final String EXTRA_OPEN_ID = "openId";
	private static final String EXTRA_LINE_AUTH = "lineAuth";

	/**
	 * The OAuth form stores the token pair next to the name and nickname shown on screen.
	 */
	public static void startActivityForResultOauth(Activity activity, int requestCode, OAuthType oauthType, String userName, String userNick, String accessToken, String tokenSecret) {
		Intent intent = newIntent(activity, oauthType, userName, userNick);
		intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
		intent.putExtra(EXTRA_TOKEN_SECRET, tokenSecret);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * OpenID has no name to show, so the name and nickname extras are null and the nickname field
	 * starts empty.
	 */
	public static void startActivityForResultOpenId(Activity activity, int requestCode, String openId, String accessToken, OAuthType oauthType) {
		Intent intent = newIntent(activity, oauthType, null, null);
		intent.putExtra(EXTRA_OPEN_ID, openId);
		intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startActivityForResultLine(Activity activity, int requestCode, String displayName, LineAuth lineAuth) {
		// LINE's display name fills both the name shown and the nickname suggested.
		Intent intent = newIntent(activity, OAuthType.LINE, displayName, displayName);
		intent.putExtra(EXTRA_LINE_AUTH, lineAuth);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Every path stores the type code here, so the screen and RegisterAsyncCommand can both read
	 * it back.
	 */
	private static Intent newIntent(Context context, OAuthType oauthType, String userName, String userNick) {
		Intent intent = new Intent(context, NewLinkAccountActivity.class);
		intent.putExtra(EXTRA_OAUTH_TYPE, oauthType.getCode());
		intent.putExtra(EXTRA_USER_NAME, userName);
		intent.putExtra(EXTRA_USER_NICK, userNick);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new_link_account);
		initUI();

		final Intent intent = getIntent();
		((TextView)findViewById(R.id.login_oauth_type)).setText(intent.getStringExtra(EXTRA_OAUTH_TYPE));
		((TextView)findViewById(R.id.oauth_user_name)).setText(intent.getStringExtra(EXTRA_USER_NAME));
		final ClearableEditText userNameEdit = (ClearableEditText)findViewById(R.id.user_name_edit);
		// The service's nickname is only a suggestion, and the user may change it before
		// registering.
		userNameEdit.setText(intent.getStringExtra(EXTRA_USER_NICK));

		final View registerButton = findViewById(R.id.register_account_btn);
		// Starts disabled; only the terms checkbox enables it, and unchecking the box disables it
		// again.
		registerButton.setEnabled(false);
		((CheckBox)findViewById(R.id.login_agree_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				registerButton.setEnabled(isChecked);
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Trimmed, so a nickname made only of spaces counts as blank.
				String nickname = userNameEdit.getText().toString().trim();
				StringBuilder errorBuilder = new StringBuilder();
				appendErrorWhenEditTextBlank(errorBuilder, nickname, getString(R.string.loginUserNameNeeded));
				if (errorBuilder.length() > 0) {
					setErrorMessage(errorBuilder.toString());
					return;
				}
				// The command copies the extras when it is made here, on the main thread.
				ProgressAsyncTask task = new ProgressAsyncTask(NewLinkAccountActivity.this, new RegisterAsyncCommand(intent, nickname));
				task.setProgressMessage(getString(R.string.loginProgressRegisterAccount));
				task.execute();
			}
		});
	}

	/**
	 * 連携アカウントを登録してログインする Async Command
	 */
	class RegisterAsyncCommand implements AsyncCommand {

		PersistentLoginAccount account;
		LineAuth lineAuth;
		String nickname;
		/**
		 * Set by executeExceptionSafely and read by onFailed for its message.
		 */
		LoginResultInfo loginResult;

		RegisterAsyncCommand(Intent intent, String nickname) {
			// Only link credentials are set. Extras missing for this kind stay null, and
			// LoginHelperImpl leaves null values out of the form.
			account = new PersistentLoginAccount(NewLinkAccountActivity.this);
			account.oauthType = intent.getStringExtra(EXTRA_OAUTH_TYPE);
			account.accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
			account.tokenSecret = intent.getStringExtra(EXTRA_TOKEN_SECRET);
			account.openId = intent.getStringExtra(EXTRA_OPEN_ID);
			// Returns null when the extra is absent, as on the OAuth and OpenID paths, and that
			// null picks the plain login ending below.
			lineAuth = (LineAuth)intent.getExtras().get(EXTRA_LINE_AUTH);
			if (lineAuth != null) {
				// For a LINE account the mid is the credential sent to the server.
				account.mid = lineAuth.getMid();
			}
			this.nickname = nickname;
		}

		@Override
		public boolean executeExceptionSafely() {
			// Registers first, then signs in and saves the login on success; errors from both
			// steps come back in one result.
			loginResult = new LoginHelperImpl().registerLinkAccountAndSaveLoginInfo(NewLinkAccountActivity.this, account, nickname);
			return loginResult.succeeded();
		}

		@Override
		public void onSucceeded() {
			// The LINE auth is stored in LoginFacade before the LINE success path runs.
			if (lineAuth != null) {
				LoginFacade.setLineAuth(lineAuth);
				lineLoginSucceeded(lineAuth);
			} else {
				loginSucceeded();
			}
		}

		@Override
		public void onFailed() {
			// Shows the server's message, or the helper's fallback text when the server sent none.
			setErrorMessage(loginResult.getErrorMessage());
		}

		@Override
		public void onException(Exception e, String errorMessage) {
			// The task supplies the text shown for an exception.
			setErrorMessage(errorMessage);
		}
	}
}
