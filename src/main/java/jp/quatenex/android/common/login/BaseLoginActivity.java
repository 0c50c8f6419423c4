/*
 * Gives login screens shared error display across four TextViews, shared success handling, and
 * AsyncCommand classes for email/password, OAuth, OpenId and LineAuth login plus a profile fetch.
 * On success, a udid is saved, RESULT_OK is set with the launching intent and the Activity
 * finishes. Each command does its work in executeExceptionSafely and stores the result in a field
 * that the callbacks read afterwards. An UNREGISTERED_OAUTH result opens NewLinkAccountActivity
 * with one of the request codes declared here instead of showing an error. Subclasses call initUI
 * after setting their layout; until then every error slot is null and nothing is shown.
 */
package jp.quatenex.android.common.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.quatenex.android.common.helper.AsyncCommand;
import jp.quatenex.android.common.login.api.LineAPI;
import jp.quatenex.android.common.login.api.LineApiImpl;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LineProfileInfo;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.common.login.ui.ClearableEditText;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.line.android.sdk.auth.LineAuth;

/**
 * 
 * ログイン共通Activity
 * 
 * ＜共通処理＞
 * ログイン・新規連携共通処理の提供をする。
 * 
 */
public class BaseLoginActivity extends Activity {

	/**
	 * Number of error TextViews; setErrorMessage folds any further lines into the last one.
	 */
	static final int MAX_ERROR_LINE = 4;
	
	// new link 連携完了画面 request code
	public static final int REQUEST_REGISTER_NAVER_ACCOUNT = 87661;	// ログイン画面->Naver ID追加連携
	public static final int REQUEST_LIVEDOOR_LOGIN = 87662;		// ログイン画面->Livedoor ID追加連携
	/**
	 * OauthLoginAsyncCommand uses this code only for OAuthType.FACEBOOK and the TWITTER code for
	 * every other OAuth type.
	 */
	public static final int REQUEST_REGISTER_FACEBOOK_ACCOUNT = 87664; // ログイン画面->facebook追加連携
	public static final int REQUEST_REGISTER_TWITTER_ACCOUNT = 87663; // ログイン画面->Twitter追加連携
	public static final int REQUEST_REGISTER_OPEN_ID_ACCOUNT = 87665; // ログイン画面->OpenId追加連携
	public static final int REQUEST_REGISTER_LINE_ACCOUNT = 87666; // ログイン画面->lineID 追加連携
	
	// new link idログイン画面 request code
	public static final int REQUEST_NAVER_JAPAN_LOGIN = 87667;  // 新規連携画面->Naver Japan ログイン画面
	public static final int REQUEST_YAHOO_LOGIN = 87668;  // 新規連携画面->Yahooログイン画面
	

	/**
	 * Shared logger from Const, used for the commands' debug and error lines.
	 */
	private static final LogObject LOG = Const.LOGIN_LOG;
	
	/**
	 * Filled by initUI; slots stay null until then, and clearErrorMessage and setErrorMessage skip
	 * null slots.
	 */
	TextView errorTextArray[] = new TextView[MAX_ERROR_LINE];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// 初期化処理
	protected void initUI() {
		
		// Each id must exist in the subclass layout; a missing one leaves its slot null, and that
		// line is then just not shown.
		errorTextArray[0] = (TextView)findViewById(R.id.error_text1);
		errorTextArray[1] = (TextView)findViewById(R.id.error_text2);
		errorTextArray[2] = (TextView)findViewById(R.id.error_text3);
		errorTextArray[3] = (TextView)findViewById(R.id.error_text4);
	}
	
	// ログインOK時の処理。 Lineログイン時は lineLoginSucceeded を呼び出す
	public void loginSucceeded() {

		// The launching intent itself is returned as the result data before the Activity finishes.
		LoginFacade.saveUdidInPrefsNonParam();
		clearErrorMessage();
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}
	
	// Lineログイン OK時の処理
	public void lineLoginSucceeded(LineAuth lineAuth) {

		LoginFacade.saveUdidInPrefsNonParam();
		clearErrorMessage();

		// put lineAuth Data To Resulting Intent Data
		getIntent().putExtra("lineAuth", lineAuth);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}
	

	
	// エラーメッセージのクリア
	protected void clearErrorMessage() {
		
		// Hides and empties every slot, so a shorter later message leaves no stale lines behind.
		for (TextView errorText : errorTextArray) {
			if (errorText != null) {
				errorText.setVisibility(View.GONE);
				errorText.setText("");
			}
		}
	}
	
	// エラーメッセージの表示。改行で区切ってMAXLine分出力
	protected void setErrorMessage(String error) {
		
		// Clearing first makes each call replace the previous message instead of adding to it.
		clearErrorMessage();

		// A blank message leaves the cleared state.
		if (StringUtils.isBlank(error) == false) {
			// 改行ありの場合は分割
			String[] lines = error.split("\n");
			
			for (int i = 0; i < lines.length; i++ ) {
				if( i < MAX_ERROR_LINE ) {
					TextView errorText = errorTextArray[i];
					if (errorText != null) {
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(lines[i]);
					}
				}
				else {
					// 行数を超えた場合は最後の TextViewに追加
					TextView errorText = errorTextArray[MAX_ERROR_LINE-1];
					if (errorText != null) {
						// Extra lines are joined to the fourth with no separator: "a\nb\nc\nd\ne"
						// shows a, b, c and "de".
						errorText.append(lines[i]);
					}
				}
			} // for
		} 
	}	

	//----------------------------
	// ここから非同期処理関連
	//----------------------------
	


	public class LoginAsyncCommand implements AsyncCommand {
	
		Context context;
	
		LoginResultInfo loginResult;
		
		String email;
		String password;
		
		public LoginAsyncCommand(Context context,String email, String password) {
			
			this.context = context;
			this.email = email;
			this.password = password;
		}
		
		@Override
		public boolean executeExceptionSafely() {
			
			// The result is kept in the field because onFailed reads its message and code after
			// this returns.
			loginResult = new LoginHelperImpl().naverLoginAndSaveLoginInfo(context,email, password);
			
	    	return loginResult.succeeded();
		}
		
		@Override
		public void onSucceeded() {
			loginSucceeded();
		}
		
		@Override
		public void onFailed() {
			
			setErrorMessage(loginResult.getErrorMessage());
			
			// For PASSWORD_INVALID or PASSWORD_MISMATCH, only the password field is emptied, so
			// the typed email stays.
			if(loginResult.getResultCode().equals(LoginResultInfo.ResultCode.PASSWORD_INVALID) || loginResult.getResultCode().equals(LoginResultInfo.ResultCode.PASSWORD_MISMATCH) ) {
				// パスワードに問題ある場合は、パスワードのみクリア
				ClearableEditText passwdEdit = (ClearableEditText)findViewById(R.id.passwd_edit);
				if (passwdEdit != null) {
					passwdEdit.setText("");
				}
			}
		}
	
		@Override
		public void onException(Exception e, String errorMessage) {
			setErrorMessage(errorMessage);
		}
	}
	
	
	

	public class OauthLoginAsyncCommand implements AsyncCommand {
	
		Activity activity;
	
		LoginResultInfo loginResult;
		
		OAuthType oauthType;
		String accessToken;
		String tokenSecret;
		String userName;
		String userNick;
		
		public OauthLoginAsyncCommand(Activity activity, OAuthType oauthType, String accessToken , String tokenSecret , String userName , String userNick) {
			this.activity = activity;
			this.oauthType = oauthType;
			this.accessToken = accessToken;
			this.tokenSecret = tokenSecret;
			this.userName = userName;
			this.userNick = userNick;
			
		}
		
		@Override
		public boolean executeExceptionSafely() {
			
			// userName and userNick are not sent here; they are kept only to pass on to the
			// new-link screen.
			loginResult = new LoginHelperImpl().oauthLoginAndSaveLoginInfo(activity, oauthType.getCode(), accessToken , tokenSecret);
			
	    	return loginResult.succeeded();
		}
		
		@Override
		public void onSucceeded() {
			loginSucceeded();
		}
		
		@Override
		public void onFailed() {
			
			// An unregistered token is not shown as an error; the user is sent to link a new
			// account instead.
			if( loginResult.getResultCode() == LoginResultInfo.ResultCode.UNREGISTERED_OAUTH )
			{
				// new link oauth画面へ移動
				int requestCode = REQUEST_REGISTER_TWITTER_ACCOUNT;
				if( oauthType == OAuthType.FACEBOOK )
					requestCode = REQUEST_REGISTER_FACEBOOK_ACCOUNT;
				NewLinkAccountActivity.startActivityForResultOauth(activity , requestCode , oauthType , userName , userNick , accessToken , tokenSecret);
			}
			else
			{
				LOG.debug(oauthType.getCode() +" login fail:"+loginResult.errorMessage);
				setErrorMessage(loginResult.getErrorMessage());
			}
		}
	
		@Override
		public void onException(Exception e, String errorMessage) {
			setErrorMessage(errorMessage);
			LOG.debug(oauthType.getCode() +" login exception:"+errorMessage);
		}
	}
	
	/**
	 * 
	 * OpenId Login Async Command
	 * 
	 *
	 */
	public class OpenIdLoginAsyncCommand implements AsyncCommand {
		
		Activity activity;
	
		LoginResultInfo loginResult;
		
		String openId;
		String accessToken;
		OAuthType openIdType;
		
		public OpenIdLoginAsyncCommand(Activity activity,String openId, String accessToken,OAuthType openIdType) {
			this.activity = activity;
			this.openId = openId;
			this.accessToken = accessToken;
			this.openIdType = openIdType;
		}
		
		@Override
		public boolean executeExceptionSafely() {
			
			// openIdType is not sent with the login; it is carried only for the new-link screen.
			loginResult = new LoginHelperImpl().openIdLoginAndSaveLoginInfo(activity,openId,accessToken);
			
	    	return loginResult.succeeded();
		}
		
		@Override
		public void onSucceeded() {
			loginSucceeded();
		}
		
		@Override
		public void onFailed() {
		
			if( loginResult.getResultCode() == LoginResultInfo.ResultCode.UNREGISTERED_OAUTH )
			{
				// new link open Id画面へ移動
				NewLinkAccountActivity.startActivityForResultOpenId(activity, REQUEST_REGISTER_OPEN_ID_ACCOUNT, openId, accessToken, openIdType);
			}
			else
			{
				setErrorMessage(loginResult.getErrorMessage());
				LOG.debug("OpenId login onFailed "+loginResult.errorMessage);
			}
		}
	
		@Override
		public void onException(Exception e, String errorMessage) {
			setErrorMessage(errorMessage);
			LOG.debug("OpenId login exception "+errorMessage);
		}
	
	}
	/**
	 * 
	* Line login Async Command
	 * 
	 *
	 */
	public class LineLoginAsyncCommand implements AsyncCommand {
		
		Activity activity;
	
		LoginResultInfo loginResult;
		
		LineAuth lineAuth;
		
		boolean isLogoutEvent = false;
		
		public LineLoginAsyncCommand(Activity activity,LineAuth lineAuth) {
			this.activity = activity;
			this.lineAuth = lineAuth;
		}
		
		@Override
		public boolean executeExceptionSafely() {
			
			// Only the mid from lineAuth is sent; the whole LineAuth is kept for the success and
			// new-link paths.
			loginResult = new LoginHelperImpl().lineAuthLoginAndSaveLoginInfo(activity,lineAuth.getMid());
			
	    	return loginResult.succeeded();
		}
		
		@Override
		public void onSucceeded() {
			// set lineAuth in loginFacade
			LoginFacade.setLineAuth(lineAuth);
			
			lineLoginSucceeded(lineAuth);
		}
		
		/**
		 * Every failure first clears the stored LineAuth; for UNREGISTERED_OAUTH, activity must be
		 * a LoginActivity, since it is cast to one to fetch the profile and open the new-link
		 * screen.
		 */
		@Override
		public void onFailed() {
			// set lineAuth in loginFacade as null
			LoginFacade.setLineAuth(null);
			
			// line 追加連携
			if( loginResult.getResultCode() == LoginResultInfo.ResultCode.UNREGISTERED_OAUTH )
			{
				( (LoginActivity) activity).getLineProfileInfoFromLineServerAndStartNewLinkActivity(lineAuth);
			}
			else
			{
				setErrorMessage(loginResult.getErrorMessage());
				LOG.debug("Line login onFailed "+loginResult.errorMessage);
			}
			
		}
	
		/**
		 * An exception only resets the stored LineAuth, as onFailed does.
		 */
		@Override
		public void onException(Exception e, String errorMessage) {
			// set lineAuth in loginFacade as null
			LoginFacade.setLineAuth(null);
		}
	
	}
	
	/**
	 * 
	 * Line のProfile情報を取得してline Account登録画面に新規連携する Async Command
	 * 
	 *
	 */
	public class LineProfileInfoAndStartNewLinkAsyncCommand implements AsyncCommand {
		
		Activity activity;
		LineAuth lineAuth;
		
		LineProfileInfo profileInfo;
		
		
		public LineProfileInfoAndStartNewLinkAsyncCommand(Activity activity,LineAuth lineAuth) {
			this.activity = activity;
			this.lineAuth = lineAuth;
			// Starts non-null so the field holds an object before executeExceptionSafely replaces
			// it.
			this.profileInfo = new LineProfileInfo();
		}
		
		@Override
		public boolean executeExceptionSafely() {
			
			// Success needs the fetched profile's mid to equal lineAuth's mid and a non-null
			// displayName; a profile for another account, or one missing either field, fails.
			LineAPI lineApi = new LineApiImpl();
			// lineのサーバからuser情報を取得
			profileInfo = lineApi.getLineUserProfile(lineAuth.getAccessToken());
			
			// 取得した情報が正常か確認
			if( lineAuth.getMid().equals(profileInfo.mid)  && profileInfo.displayName != null && profileInfo.mid != null )
				return true;
			
			return false;
		}
		
		@Override
		public void onSucceeded() {
			// new link line画面へ移動
			NewLinkAccountActivity.startActivityForResultLine(activity,REQUEST_REGISTER_LINE_ACCOUNT, profileInfo.displayName, lineAuth);
		}
		
		@Override
		public void onFailed() {
			// A mid mismatch and missing profile data are told apart only in the log; nothing is
			// shown to the user on this path.
			if(!lineAuth.getMid().equals(profileInfo.mid) ){
				LOG.error("User mid is discordant");				
			}
			else{
				LOG.error("User Profile info is Empty");
			}
		}
	
		@Override
		public void onException(Exception e, String errorMessage) {
			LOG.error(e);
		}
	
	}
	
	
	/*
	 * キーボードを隠す
	 */
	public void hideKeyboard() {
		{
			// Hides only while the input method is taking text and some view has focus, because
			// the window token comes from that focused view.
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if( inputManager.isAcceptingText() && getCurrentFocus() != null )
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Builds a newline-joined message for setErrorMessage: with "A" already present and a blank
	 * field, the builder becomes "A\nmsg"; a non-blank field adds nothing.
	 */
	public static void appendErrorWhenEditTextBlank(StringBuilder errorBuilder,String editText, String errorMessage) {
		
		if( StringUtils.isBlank( editText ) ) {
			if( errorBuilder.length() > 0 ) {
				errorBuilder.append("\n");
			}
			errorBuilder.append(errorMessage); 
		}
	}
	
	/**
	 * Same joining rule, but it appends when the message itself is non-blank; the first error
	 * added gets no leading newline.
	 */
	public static void appendErrorWhenErrorNotBlank(StringBuilder errorBuilder,String errorMessage) {
		
		if( StringUtils.isNotBlank( errorMessage ) ) {
			if( errorBuilder.length() > 0 ) {
				errorBuilder.append("\n");
			}
			errorBuilder.append(errorMessage); 
		}
	}
	
}
