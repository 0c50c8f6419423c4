/*
 * Static entry point for login state: it reads the stored login record, a cached Account, the
 * saved device id and the lineAuth token, and it starts login flows. Each overload that takes a
 * Context first passes it to LoginConfig and then delegates, so the no-argument forms use whatever
 * context was set earlier. getLoginInfo takes the shared PersistentLoginInfo from the bean
 * container, registers one on first use, and reloads it on every call. The login methods clear the
 * cached account, wrap the caller's listener and run a LoginManager; logout clears each stored
 * piece and then the cache.
 */
package jp.quatenex.common.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.container.BeansException;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.Const;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.manager.LinkLoginManager;
import jp.quatenex.android.common.login.manager.LoginBackgroundManagerImpl;
import jp.quatenex.android.common.login.manager.LoginManager;
import jp.quatenex.android.common.login.manager.LoginManagerImpl;
import jp.quatenex.android.common.login.manager.SendUdidManager;
import jp.quatenex.android.common.login.manager.SyncLoginBackgroundManager;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.MyInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.model.PersistentMyAccountInfo;
import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.nstat.SessionFactory;
import jp.quatenex.android.commons.nstat.ValueStore;
import jp.quatenex.common.android.login.util.ActiveIntervalChecker;
import jp.quatenex.line.android.sdk.auth.LineAuth;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class LoginFacade {

	private static final LogObject LOG = Const.LOGIN_LOG;

	/**
	 * Used when the caller passes no listener, so the manager is never given a null listener; it
	 * only logs.
	 */
	private static final LoginManager.LoginEventListener DUMMY_LOGIN_EVENT_LISTENER = new DummyLoginEventListener();

	/**
	 * Passed to the ActiveIntervalChecker constructor below.
	 */
	private static final long INTERVAL = 3000L;

	private static final BeanContainer CONTAINER = BeanContainerImpl.instance();

	/**
	 * Cached Account; volatile so a value written on one thread by updateAccount, a login reset or
	 * logout is seen by getAccount on another. Null means it has not been built yet.
	 */
	private static volatile Account account;

	private static ActiveIntervalChecker intervalChecker = new ActiveIntervalChecker(INTERVAL);

	/**
	 * Created lazily from the first Activity passed to a2aLoginLine or isLineInstalled and kept
	 * after that; logout uses it only if it already exists.
	 */
	private static LinkLoginManager linkLoginManager;

	/**
	 * Held in memory only; setLineAuth also copies its mid and token into the LINE_ACCESS_TOKEN
	 * preferences.
	 */
	private static LineAuth lineAuth = null;

	/**
	 * Name of the SharedPreferences file that holds the saved device id under KEY_USER_DEVICE_ID.
	 */
	private static final String LOGIN_UDID = "login_udid";
	private static final String KEY_USER_DEVICE_ID = "user_device_id";
	/**
	 * Name of the SharedPreferences file in which each token is stored under its mid as the key.
	 */
	private static final String LINE_ACCESS_TOKEN = "line_access_token";

	/**
	 * Device id cache shared by getUdid and initDeviceUserId; null or empty means it must be read
	 * again from preferences.
	 */
	private static volatile String userDeviceId = null;

	private LoginFacade() {
	}

	/**
	 * Returns NULL_ACCOUNT whenever the stored login record says not logged in, even if an account
	 * is cached, and never returns null. When logged in with nothing cached, it builds and caches
	 * an AccountImpl from stored my-info, but only if nickname or email is non-empty; for example,
	 * nickname "" and email "" leave the cache null and give NULL_ACCOUNT.
	 */
	public static Account getAccount() {
		Account account;

		if (!isLogined()) {
			account = Account.NULL_ACCOUNT;
		} else {
			account = LoginFacade.account;

			if (account == null) {
				PersistentMyAccountInfo myInfo = getMyInfo();
				if (myInfo != null) {
					String nickName = myInfo.nickname;
					String email = myInfo.email;
					String deviceEmail = myInfo.deviceEmail;
					String mid = myInfo.mid;
					if (StringUtils.isNotEmpty(nickName)
							|| StringUtils.isNotEmpty(email)) {
						account = new AccountImpl(nickName, email,
								deviceEmail, mid);
						LoginFacade.account = account;
					}
				}
			}

			if (account == null){
				account = Account.NULL_ACCOUNT;
			}
		}

		return account;
	}

	/**
	 * Like the other Context overloads, this stores the context in LoginConfig first, so later
	 * no-argument calls use it as well.
	 */
	public static Account getAccount(Context context) {
		LoginConfig.setContext(context);
		return getAccount();
	}

	/**
	 * Both cookie getters return null when no login record can be obtained, which is the case when
	 * LoginConfig has no context and nothing is registered in the container.
	 */
	public static Cookie getLoginCookie() {
		PersistentLoginInfo info = getLoginInfo();
		return (info == null) ? null : info.getAuthCookieEntry();
	}

	public static Cookie getLoginCookie(Context context) {
		LoginConfig.setContext(context);
		return getLoginCookie();
	}

	public static CookieStore getLoginCookieStore() {
		PersistentLoginInfo info = getLoginInfo();
		return (info == null) ? null : info.getAuthCookie();
	}

	public static CookieStore getLoginCookieStore(Context context) {
		LoginConfig.setContext(context);
		return getLoginCookieStore();
	}

	/**
	 * The ternary returns info in both branches, so a null record simply stays null.
	 */
	public static LoginData getLoginData() {
		PersistentLoginInfo info = getLoginInfo();
		return (info == null) ? null : info;
	}

	public static LoginData getLoginData(Context context) {
		LoginConfig.setContext(context);
		return getLoginData();
	}

	@Deprecated
	public static PersistentLoginInfo getPersistentLoginInfo() {
		return getLoginInfo();
	}

	@Deprecated
	public static PersistentLoginInfo getPersistentLoginInfo(Context context) {
		LoginConfig.setContext(context);
		return getPersistentLoginInfo();
	}

	public static String getUserHash() {
		PersistentLoginInfo info = getLoginInfo();
		return (info == null) ? null : info.getUserHash();
	}

	public static String getUserHash(Context context) {
		LoginConfig.setContext(context);
		return getUserHash();
	}

	/**
	 * Reloads the stored login record on each call, so the answer follows storage rather than a
	 * flag kept in memory.
	 */
	public static boolean isLogined() {
		PersistentLoginInfo info = getLoginInfo();
		return (info == null) ? false : info.isLogined();
	}

	public static boolean isLogined(Context context) {
		LoginConfig.setContext(context);
		return isLogined();
	}

	public static boolean isLoginedUser(String userHash) {
		PersistentLoginInfo info = getLoginInfo();
		return (info == null) ? false : info.isLoginedUser(userHash);
	}

	public static boolean isLoginedUser(Context context, String userHash) {
		LoginConfig.setContext(context);
		return isLoginedUser(userHash);
	}

	/**
	 * Builds a fresh PersistentLoginAccount from the given context without touching LoginConfig,
	 * then reports whether the loaded account is valid.
	 */
	public static boolean isExistLoginAccount(Context context) {
		final PersistentLoginAccount info = new PersistentLoginAccount(context);
		info.load();
		return info.isValid();
	}

    public static void login(final Activity activity, final int reqCode,
            final LoginListener loginListener) {
        // Delegates with a delayTime of 0L.
        login(activity, reqCode, loginListener, 0L);
    }

	/**
	 * Sets the context and the HTTP user agent before LoginManagerImpl is created; reqCode and
	 * delayTime are passed to it unchanged.
	 */
	public static void login(final Activity activity, final int reqCode,
			final LoginListener loginListener, final long delayTime) {
		LoginConfig.setContext(activity);
		initUserAgent();
		final LoginManager loginManager = new LoginManagerImpl(activity,
				reqCode, delayTime);
		executeLoginManager(loginManager, loginListener);
	}

	/**
	 * Runs SyncLoginBackgroundManager with no listener, so the dummy listener is used, and reads
	 * the result from succeeded() right after execute() returns.
	 */
	public static boolean loginBackground() {
		initUserAgent();
		final SyncLoginBackgroundManager loginManager = new SyncLoginBackgroundManager(
				LoginConfig.getContext());
		executeLoginManager(loginManager, null);
		return loginManager.succeeded();
	}

	public static boolean loginBackground(Context context) {
		LoginConfig.setContext(context);
		return loginBackground();
	}

	public static void loginBackground(Context context,
			LoginBackgroundListener listener) {
		loginBackground(context, listener, false);
	}

	/**
	 * dialogShow is passed to LoginBackgroundManagerImpl unchanged. A LoginBackgroundListener also
	 * hears about failures through onFail, which a plain LoginListener does not.
	 */
	public static void loginBackground(Context context,
			LoginBackgroundListener listener, boolean dialogShow) {
		LoginConfig.setContext(context);
		initUserAgent();

		final LoginManager loginManager = new LoginBackgroundManagerImpl(
				context, dialogShow);
		executeLoginManager(loginManager, listener);
	}

	/**
	 * Clears state in this order: login record, facebook info for an oauth facebook account,
	 * stored password, my-info, lineAuth together with all saved line tokens, and finally the
	 * cached account. Any step whose object is null because LoginConfig has no context is skipped.
	 */
	public static void logout() {
		PersistentLoginInfo loginInfo = getLoginInfo();
		if (loginInfo != null) {
			loginInfo.clear();
		}

		PersistentLoginAccount loginAccount = newLoginAccount();
		if (loginAccount != null && loginAccount.isValidOauthLoginInfo()) {
			// Facebook info is cleared only if linkLoginManager was already created by
			// a2aLoginLine or isLineInstalled.
			if ( loginAccount.oauthType.equals(OAuthType.FACEBOOK.code) && linkLoginManager != null ){
				linkLoginManager.clearFacebookInfo();
			}
		}
		if (loginAccount != null) {
			loginAccount.clearPassword();
		}

		PersistentMyAccountInfo myInfo = getMyInfo();
		if (myInfo != null) {
			myInfo.clear();
		}

		setLineAuth(null);

		// Reset last, so the next getAccount rebuilds from the my-info that was just cleared.
		account = null;
	}

	public static void logout(Context context) {
		LoginConfig.setContext(context);
		logout();
	}

	/**
	 * Opens LoginActivity directly, without running a LoginManager and without clearing the cached
	 * account.
	 */
	public static void startLoginActivity(final Activity activity,
			final int reqCode) {
		LoginConfig.setContext(activity);
		final Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, reqCode);
	}

	static PersistentMyAccountInfo getMyInfo() {
		return newMyInfo();
	}

	/**
	 * Prefers the LoginInfo registered in the container and treats a BeansException as not
	 * registered. On a miss, newLoginInfo registers one so that all callers share a single
	 * instance, and load() then refreshes it from storage on every call.
	 */
	static PersistentLoginInfo getLoginInfo() {
		PersistentLoginInfo loginInfo = null;

		try {
			loginInfo = (PersistentLoginInfo) CONTAINER.getBean(LoginInfo.class);
		} catch (BeansException e) {
			// Null expected
		}

		if (loginInfo == null) {
			loginInfo = newLoginInfo();
			if (loginInfo == null) {
				return null;
			}
		}

		loginInfo.load();

		return loginInfo;
	}

	/**
	 * Replaces the cached account with one built from the given MyInfo; a null argument leaves the
	 * cache as it is.
	 */
	static void updateAccount(final MyInfo myInfo) {
		if (myInfo == null) {
			return;
		}

		final Account account = new AccountImpl(myInfo.nickname, myInfo.email,
				myInfo.deviceEmail, myInfo.mid);
		LoginFacade.account = account;
	}

	/**
	 * Clears the cached account before running, so getAccount rebuilds it from stored my-info once
	 * the login has written that.
	 */
	private static void executeLoginManager(final LoginManager loginManager,
			final LoginListener loginListener) {
		account = null;

		LoginManager.LoginEventListener loginEventListener;
		if (loginListener == null) {
			loginEventListener = DUMMY_LOGIN_EVENT_LISTENER;
		} else {
			loginEventListener = new LoginEventListenerImpl(loginListener);
		}
		loginManager.setLoginEventListener(loginEventListener);
		loginManager.execute();
	}

	/**
	 * Initializes HandyHttpClientImpl with the session appId only when both the context and the
	 * session factory are set; otherwise it does nothing.
	 */
	private static void initUserAgent() {
		final Context context = LoginConfig.getContext();
		final SessionFactory sessionFactory = LoginConfig.getSessionFactory();
		if (context != null && sessionFactory != null) {
			HandyHttpClientImpl.init(context, sessionFactory.getSession().appId);
		}
	}

	/**
	 * Returns null and logs an error when LoginConfig has no context; otherwise returns a freshly
	 * loaded account. newMyInfo follows the same pattern.
	 */
	private static PersistentLoginAccount newLoginAccount() {
		final Context context = LoginConfig.getContext();
		PersistentLoginAccount ret;

		if (context == null) {
			LOG.error("LoginConfig.getContext() is null.");
			ret = null;
		} else {
			ret = new PersistentLoginAccount(context);
			ret.load();
		}

		return ret;
	}

	private static PersistentMyAccountInfo newMyInfo() {
		final Context context = LoginConfig.getContext();
		PersistentMyAccountInfo ret;

		if (context == null) {
			LOG.error("LoginConfig.getContext() is null.");
			ret = null;
		} else {
			ret = new PersistentMyAccountInfo(context);
			ret.load();
		}

		return ret;
	}

	/**
	 * Registers the new instance only if none is registered yet, then reads back whatever the
	 * container holds, so an instance registered earlier takes precedence over the one just built.
	 */
	private static PersistentLoginInfo newLoginInfo() {
		final Context context = LoginConfig.getContext();
		PersistentLoginInfo ret;

		if (context == null) {
			LOG.error("LoginConfig.getContext() is null.");
			ret = null;
		} else {
			final PersistentLoginInfo info = new PersistentLoginInfo(context);
			CONTAINER.registerBeanIfNotRegistered(LoginInfo.class, info);

			ret = (PersistentLoginInfo) CONTAINER.getBean(LoginInfo.class);
		}

		return ret;
	}

	/**
	 * Saves the token under the mid only when both mid and token are non-empty. Every other case,
	 * null included, clears all saved line tokens, not just those for one mid.
	 */
	public static void setLineAuth(LineAuth lineAuth) {
		LoginFacade.lineAuth = lineAuth;
		
		if( lineAuth != null && StringUtils.isNotEmpty(lineAuth.getMid()) && StringUtils.isNotEmpty(lineAuth.getAccessToken())){
			saveLineAccessToken(lineAuth.getMid(), lineAuth.getAccessToken());
		} else {
			clearLineAccessToken();
		}
	}

	/**
	 * Checks only the in-memory field, not the saved token.
	 */
	public static boolean existLineAuth(){
		return lineAuth != null;
	}

	public static LineAuth getLineAuth() {
		return lineAuth;
	}

    /**
     * Reuses the first linkLoginManager on later calls, even when a different activity is passed.
     */
    public static void a2aLoginLine(Activity activity, jp.quatenex.line.android.sdk.auth.LoginListener listener) {
    	if( linkLoginManager == null ){
    		linkLoginManager = new LinkLoginManager(activity);
		}
        linkLoginManager.a2aLoginLine(activity, listener);
    }


    public static boolean isLineInstalled(Activity activity){
    	if( linkLoginManager == null ){
    		linkLoginManager = new LinkLoginManager(activity);
    	}
    	return linkLoginManager.isLoginSupportedLineInstalled(activity);
    }

    /**
     * Writes the new mid into stored my-info, caches an account built from it and saves; the
     * account is cached whether or not the user is logged in.
     */
    public static void updateLineMidInfo(String mid){
    	PersistentMyAccountInfo myInfo = getMyInfo();
    	myInfo.mid = mid;
    	Account account = new AccountImpl(myInfo.nickname, myInfo.email,
				myInfo.deviceEmail, myInfo.mid);
		LoginFacade.account = account;
		myInfo.save();
    }

    /**
     * Compares the ValueStore id with the known device id, taken from the cache or else from
     * preferences; if none is known or they differ and the user is logged in, getUdid() is sent.
     * For example, saved "a" and store "b" sends "a"; if nothing is saved, getUdid falls back to
     * the ValueStore id. Nothing is written to preferences here.
     */
    public static void initDeviceUserId(){
    	String udid = getValueStoreUdid();
    	if(userDeviceId == null || StringUtils.isEmpty(userDeviceId)){
    		userDeviceId = getSavedUdid();
    	}
    	if(StringUtils.isEmpty(userDeviceId) || !udid.equals(userDeviceId)) {//udidが変わった場合。
    		if(isLogined()){
    			SendUdidManager manager = new SendUdidManager(getUdid());
    			manager.execute();
    		}

    	}
    }

    /**
     * Falls back from the cache to the saved preference and then to the ValueStore id; the
     * fallback result is cached but not saved.
     */
    public static String getUdid() {
		if (userDeviceId == null || StringUtils.isEmpty(userDeviceId)) {
			userDeviceId = getSavedUdid();
			if (StringUtils.isEmpty(userDeviceId)) {
				userDeviceId = getValueStoreUdid();
			}
		}
		return userDeviceId;
	}

	public static String getValueStoreUdid(){
		return ValueStore.getId(LoginConfig.getContext());
	}

	public static String getSavedUdid(){
		// Returns an empty string, not null, when no id has been saved.
		SharedPreferences udidPref = LoginConfig.getContext().getSharedPreferences(LOGIN_UDID, Context.MODE_MULTI_PROCESS);
		return udidPref.getString(KEY_USER_DEVICE_ID, "");
	}

	public static void saveUdidInPrefs(String udid){
		SharedPreferences udidPref = LoginConfig.getContext().getSharedPreferences(LOGIN_UDID, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor prefsEditor = udidPref.edit();
		prefsEditor.putString(KEY_USER_DEVICE_ID, udid);
		// commit() writes synchronously; its boolean result is ignored.
		prefsEditor.commit();
	}

	/**
	 * Saves whatever is cached at that moment, which is null until getUdid or initDeviceUserId has
	 * set it.
	 */
	public static void saveUdidInPrefsNonParam(){
		SharedPreferences udidPref = LoginConfig.getContext().getSharedPreferences(LOGIN_UDID, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor prefsEditor = udidPref.edit();
		prefsEditor.putString(KEY_USER_DEVICE_ID, userDeviceId);
		prefsEditor.commit();
	}
	
	public static void saveLineAccessToken(String mid,String accessToken){
		SharedPreferences lineAccessTokenPref = LoginConfig.getContext().getSharedPreferences(LINE_ACCESS_TOKEN, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor prefsEditor = lineAccessTokenPref.edit();
		prefsEditor.putString(mid, accessToken);
		prefsEditor.commit();
	}
	
	/**
	 * Returns an empty string when no token is saved for that mid.
	 */
	public static String getSavedLineAccessToken(String mid){
		SharedPreferences lineAccessTokenPref = LoginConfig.getContext().getSharedPreferences(LINE_ACCESS_TOKEN, Context.MODE_MULTI_PROCESS);
		return lineAccessTokenPref.getString(mid, "");
	}
	
	public static void clearLineAccessToken(){
		SharedPreferences lineAccessTokenPref = LoginConfig.getContext().getSharedPreferences(LINE_ACCESS_TOKEN, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor prefsEditor = lineAccessTokenPref.edit();
		prefsEditor.clear();
		prefsEditor.commit();
	}

	/**
	 * Adapts LoginManager events to the caller's LoginListener: success calls onLogin, while
	 * exceptions are logged and reported only to a LoginBackgroundListener.
	 */
	private static class LoginEventListenerImpl implements LoginManager.LoginEventListener {

		private final LoginListener listener;

		private LoginEventListenerImpl(LoginListener listener) {
			this.listener = listener;
		}

		@Override
		public void onSucceeded(LoginInfo loginInfo) {
			LOG.debug("LoginEventListenerImpl : onSucceeded()");
			listener.onLogin();
		}

		@Override
		public void onException(Exception e, String message) {
			LOG.debug("LoginEventListenerImpl : onException()");
			LOG.debug(message, e);

			if (listener instanceof LoginBackgroundListener) {
				((LoginBackgroundListener) listener).onFail();
			}
		}
	}

	/**
	 * Only logs; the login info and the exception are dropped.
	 */
	private static class DummyLoginEventListener implements LoginManager.LoginEventListener {

		@Override
		public void onSucceeded(LoginInfo loginInfo) {
			LOG.debug("DummyLoginEventListener : onSucceeded()");
		}

		@Override
		public void onException(Exception e, String message) {
			LOG.debug("DummyLoginEventListener : onException()");
		}
	}
}
