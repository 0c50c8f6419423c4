/*
 * Keeps the app's login state and the user's cafe membership and manager status in step with the
 * server. The single instance's first creation loads the saved login info into the shared bean
 * container and configures the HTTP, login and statistics libraries. Manual login, auto login and
 * logout all end in sendLoginHashAndManageCafeGroup, which re-registers the login info and login
 * push, then either queries membership and manager status or resets the joined and staff flags.
 * Results reach callers through Handler messages whose what codes differ per method, and manager
 * status is cached per user hash in the "CAFE_MANAGER" preferences for one hour.
 */
package jp.quatenex.android.artist.ygfamily.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;
import java.util.Locale;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.CommonConstant;
import jp.quatenex.android.artist.ygfamily.common.ExceptionHandler;
import jp.quatenex.android.artist.ygfamily.common.HttpType;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkHandler;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThread;
import jp.quatenex.android.artist.ygfamily.common.network.NetworkThreadPoolExecutor;
import jp.quatenex.android.artist.ygfamily.common.network.PostResultListener;
import jp.quatenex.android.artist.ygfamily.common.push.ArtistPushService;
import jp.quatenex.android.artist.ygfamily.model.RequestResult;
import jp.quatenex.android.artist.ygfamily.model.cafe.Cafe;
import jp.quatenex.android.artist.ygfamily.model.cafe.CafeResult;
import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.manager.LoginHelperImpl;
import jp.quatenex.android.common.login.model.LoginInfo;
import jp.quatenex.android.common.login.model.LoginResultInfo;
import jp.quatenex.android.common.login.model.PersistentLoginAccount;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.cafe.android.helper.OtherAppHelper;
import jp.quatenex.common.android.login.LoginConfig;
import jp.quatenex.common.android.login.LoginFacade;

public class LoginService {
	private  ArtistBaseActivity.OnTryLoginSuccessListner onTryLoginSuccessListner = null;
	private final static String TAG = "LoginService";
	/**
	 * Static, set once in initLoginInfo; refreshAuthCookie, loginActivityResult and
	 * executeAutoLogin all read or re-register the LoginInfo bean in it.
	 */
	private static BeanContainer container = null;
	private static final int NSTAT_VER = 1;
	private final static String PAGE_TYPE = "androidapp.login";
	/**
	 * Preference key whose value becomes "Y" once push registration succeeds; auto login then
	 * skips sending the login hash again.
	 */
	private static final String LOGINPUSH = "loginPush";

	
	/**
	 * lazy loading을 위해서 내부클래스 사용.
	 */
	public static LoginService getInstance() {
		// The holder class is only initialized on this first call, so the constructor and
		// initLoginInfo run exactly once, guarded by class initialization.
		return SingletonHolder.INSTANCE;
	}
	
	
	private LoginService (){
		initLoginInfo();
	}

	
	static class SingletonHolder {
		static LoginService INSTANCE = new LoginService();
	}
	
	

	

	/**
	 * Must run before the other methods, since they read container and rely on the login and
	 * statistics libraries being configured here.
	 */
	private void initLoginInfo() {  //Login init
		container = BeanContainerImpl.instance();
		PersistentLoginInfo info = new PersistentLoginInfo(ArtistApplication.getInstance());
		info.load();
		container.registerBean(LoginInfo.class, info);
		
		
		HandyHttpClientImpl.init(ArtistApplication.getInstance().getApplicationContext(),"androidapp.ygf");
		
		LoginConfig.setContext(ArtistApplication.getInstance().getApplicationContext());
		LoginConfig.setFromUrl("NJAppYgfamily");
		LoginConfig.setLocale(CommonConstant.LANG);
		
		NstatFactory.init(ArtistApplication.getInstance().getApplicationContext(), PAGE_TYPE, NSTAT_VER);
		LoginConfig.setSessionFactory(NstatFactory.getSessionFactory());
		LoginConfig.setEventFactory(NstatFactory.getEventFactory());
		
		LoginConfig.setLoginUiType(0);

	}

	
	/**
	 * 로그인 액티비티를 실행한다.
	 */
	public void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// Request code 1 must match the check in loginActivityResult, which the calling activity
		// is expected to forward its result to.
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * 로그인 액티비티의 결과를 받아오는 것을 처리하는 곳.
	 */
	public void loginActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		// A cancelled or failed login leaves all state untouched.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			LoginInfo info = container.getBean(LoginInfo.class);
			// Reloads the bean so it holds the values the login screen just saved.
			info.load();
			//전체 캐시 삭제 한다
			ArtistApplication.getInstance().clearAllCache();
			
			// Not auto login, refresh the info, not a logout: sends the hash and then queries
			// membership and manager status.
			sendLoginHashAndManageCafeGroup(false, true, false);
			
			String userAgent = NetworkThread.getUserAgent();
			ExceptionHandler.printLog(TAG, "onLoginComplete() - userAgent: "+userAgent);
			OtherAppHelper.setUserAgent(userAgent);
		}
	}
	
	/**
	 * login Push메세지에 대한 결과를 저장한다.
	 */
	public void setLoginPush(String loginPush){
		ArtistApplication.getInstance().setDataToPreferences(LOGINPUSH, loginPush);
	}
	/**
	 * login 푸쉬가 완료 되었는시 알려준다.
	 */
	public String getLoginPush(){
		// Returns whatever was last stored; only "Y" has a meaning to
		// sendLoginHashAndManageCafeGroup.
		return ArtistApplication.getInstance().getDataFromPreferences(LOGINPUSH);
	}
	
	
	/**
	 * Clears the whole preferences file rather than single keys.
	 */
	private void removeCafeMemberCache(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("CAFE_MEMBER", Context.MODE_PRIVATE);

		SharedPreferences.Editor	editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Emptying this file removes the cached manager check, so the next isCafeManager call goes to
	 * the network.
	 */
	private void removeCafeManagerCache(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("CAFE_MANAGER", Context.MODE_PRIVATE);

		SharedPreferences.Editor	editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	

	
	/**
	 * Clears the library login first, so the later refreshAuthCookie(false) registers an emptied
	 * LoginInfo, and isLogout resets the joined and staff flags instead of querying the server.
	 */
	public boolean logout(Activity activity){
		//로그인 정보 삭제
		LoginFacade.logout(activity);
		removeCafeMemberCache(activity);
		removeCafeManagerCache(activity);
		//전체 캐시 삭제 한다
		ArtistApplication.getInstance().clearAllCache();
		
		//로그아웃에 따른 후처리
		sendLoginHashAndManageCafeGroup(false, false, true);
		
		//이미지 제거
		ArtistApplication.getInstance().setDataToPreferences("userProfileImage", "");
		
		
		// Every path returns true.
		return true ;
	}
	
	
	/**
	 * 저장된 로그인 정보를 다시 읽어 등록한다. login이 false이면 정보를 비운다.
	 */
	private void refreshAuthCookie(boolean login) {
		if (container!=null) {
			PersistentLoginInfo info = new PersistentLoginInfo(ArtistApplication.getInstance().getApplicationContext());
			info.load();
			// With login false the freshly loaded info is cleared, so the registered bean carries
			// no login.
			if(!login)
				info.clear();
			container.registerBean(LoginInfo.class, info);
			
			
		}
		
	}
	
	/**
	 * Reports to the handler with what 0 and a Boolean obj on success, 4 on network failure and -1
	 * when not logged in.
	 */
	public void isCafeMember(boolean isShowProgress, final Handler onCheckCafeMemberHandler) {
		ExceptionHandler.printLog(TAG, "isCafeMember Start");
		if(LoginFacade.isLogined())
		{
			String url = String.format(Locale.ENGLISH, "%s/cafe/%s", ArtistApplication.getInstance().getAPI("domain"), ArtistApplication.getInstance().getAPI("cafeid"));
			
			NetworkThread networkThread = new NetworkThread(null, Cafe.class,
					url);
			
			networkThread.setPostResultListener(new PostResultListener() {
				
				@Override
				public void onSuccess(Object object) {
					// A null response or missing result sends no message at all, so the handler
					// must not wait on one.
					if(object!=null)
					{
						Cafe cafe = (Cafe) object;
						if (cafe!=null)
						{
							CafeResult result = cafe.getResult();
							if (result!=null)
							{
								boolean isCafeMember = result.isJoined();
								
								ExceptionHandler.printLog(TAG, "isCafeMember : " + isCafeMember);
								OtherAppHelper.setJoined(isCafeMember);
								
								// Stores the cafe name returned alongside the membership flag.
								ArtistApplication.getInstance().setCafeName(result.getName());
								
								if (onCheckCafeMemberHandler != null) {
									Message msg = new Message();
									msg.obj = isCafeMember;
									msg.what = 0;
									onCheckCafeMemberHandler.sendMessage(msg);
								}
							}
						}
					}
					
				}
				
				@Override
				public void onFailure() {
					if (onCheckCafeMemberHandler != null) {
						onCheckCafeMemberHandler.sendEmptyMessage(4);
					}
					
				}
			});
			
			NetworkThreadPoolExecutor.runTask(networkThread);
		}
		else
		{
			if (onCheckCafeMemberHandler != null)
			{
				onCheckCafeMemberHandler.sendEmptyMessage(-1);
			}
		}
		
		
	}
	
	/**
	 * Sends 2 after joining, 1 after leaving, 3 when the server reports failure and 4 on network
	 * failure; with a null handler no request is made.
	 */
	public void setCafeMember(final boolean isCafeMember, final Handler onSettingHandler) {
		if (onSettingHandler != null) {
			Handler cafeMemberHandler = new NetworkHandler(ArtistApplication.getInstance().getApplicationContext()) {

				@Override
				public void handleMessageForSuccess(Message msg) {
					boolean isSuccessful = false;
					if (msg != null) {
						// A null message leaves isSuccessful false and yields code 3.
						RequestResult result = (RequestResult) msg.obj;
						isSuccessful = result.isResult();
					}
					if (isSuccessful) {
						if (isCafeMember) {
							onSettingHandler.sendEmptyMessage(2);
						} else {
							onSettingHandler.sendEmptyMessage(1);
						}
						OtherAppHelper.setJoined(isCafeMember);
					} else {
						onSettingHandler.sendEmptyMessage(3);
					}
				}

				@Override
				public void handleMessageForFailure(Message msg) {
					super.handleMessageForFailure(msg);
					onSettingHandler.sendEmptyMessage(4);
				}

				@Override
				public void postHandleMessage() {
				}
				
			};
			HttpType httpType = HttpType.POST;
			
			String url = null;
			// Joining posts to the member path; leaving sends DELETE to the member path followed
			// by the current user hash.
			if (isCafeMember) {
				url = String.format(Locale.ENGLISH, "%s/cafe/%s/member", ArtistApplication.getInstance().getAPI("domain"), ArtistApplication.getInstance().getAPI("cafeid"));
			} else {
				httpType = HttpType.DELETE;
				String userHash = LoginFacade.getUserHash();
				if (userHash != null) {
					url = String.format(Locale.ENGLISH, "%s/cafe/%s/member/%s", ArtistApplication.getInstance().getAPI("domain"), ArtistApplication.getInstance().getAPI("cafeid"), userHash);
				}
			}
			
			// When leaving without a user hash the URL stays null, nothing is sent and the handler
			// gets no message.
			if (url != null) {
				NetworkThread networkThread = new NetworkThread(cafeMemberHandler, RequestResult.class, url);
				networkThread.setHttpType(httpType);
				NetworkThreadPoolExecutor.runTask(networkThread);
			}
		}
	}
	
	/**
	 * Always answers with what 0 and a Boolean obj, false whenever the status cannot be
	 * determined.
	 */
	public void isCafeManager(final Handler onCheckHandler) {
		ExceptionHandler.printLog(TAG, "isCafeManager Start");
		if(LoginFacade.isLogined())
		{
			final String loginUserHash = LoginFacade.getUserHash();
			final  SharedPreferences sp = ArtistApplication.getInstance().getSharedPreferences("CAFE_MANAGER", Context.MODE_PRIVATE);
			
			String userhashCheckingCafeManager = sp.getString("userhashCheckingCafeManager", "");
			final boolean isCafeManager = sp.getBoolean("isCafeManager", false);
			long lastCheckingTimestamp = sp.getLong("timestampCheckingCafeManager", -1);
			final long now = Calendar.getInstance().getTimeInMillis();
			
			// Cached answer is used only for the same user hash within 3,600,000 ms; a check 30
			// minutes ago is reused, one 61 minutes ago goes to the network.
			if (userhashCheckingCafeManager.equals(loginUserHash) && lastCheckingTimestamp != -1 && now-lastCheckingTimestamp <= 60*60*1000) {
				if (onCheckHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = isCafeManager;
					onCheckHandler.sendMessage(msg);
				}
			} else {
				Class<RequestResult> requestResultClass = RequestResult.class;
				String	url = String.format(Locale.ENGLISH, "%s/cafe/%s/member/manager", ArtistApplication.getInstance().getAPI("domain"), ArtistApplication.getInstance().getAPI("cafeid"));
				

				NetworkThread networkThread = new NetworkThread(null, requestResultClass, url);
				networkThread.setPostResultListener(new PostResultListener() {
					
					@Override
					public void onSuccess(Object obj) {
						// A null response is treated as not a manager and is still cached for the
						// hour.
						boolean isCafeManager = false;
						if (obj!=null)
						{
							RequestResult result = (RequestResult) obj;
							isCafeManager = result.isResult();						           
							ExceptionHandler.printLog(TAG, "isCafeManager : " + isCafeManager);
							OtherAppHelper.setStaff(isCafeManager);
						} 
						// Records which user and when, so a different login invalidates the cache
						// through the hash comparison.
						SharedPreferences.Editor	editor = sp.edit();
						editor.putString("userhashCheckingCafeManager", loginUserHash);
						editor.putBoolean("isCafeManager", isCafeManager);
						editor.putLong("timestampCheckingCafeManager", now);
						editor.commit();
						
						if (onCheckHandler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = isCafeManager;
							onCheckHandler.sendMessage(msg);
						}
					}
					
					// Failure reports false without writing the cache, so the next call retries
					// the server.
					@Override
					public void onFailure() {
						if (onCheckHandler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = false;
							onCheckHandler.sendMessage(msg);
						}
					}
				});
				
				NetworkThreadPoolExecutor.runTask(networkThread);
				
			}
		}
		else
		{
			if (onCheckHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = false;
				onCheckHandler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * 자동로그인
	 */
	public void executeAutoLogin() {
		// Any exception is logged and swallowed, so a failed auto login just leaves the user
		// logged out.
		try {
			PersistentLoginAccount account = new PersistentLoginAccount(ArtistApplication.getInstance());
			if( account!=null )
			{
				account.load();
				// Only a saved account that passes isValid is used to log in.
				if( account.isValid() )
				{
					LoginHelperImpl loginHelper = new LoginHelperImpl();
					LoginResultInfo loginResultInfo = loginHelper.loginAndSaveLoginInfo(ArtistApplication.getInstance(), account);
					if( loginResultInfo!=null && loginResultInfo.succeeded() )
					{
						//로그인에 따른 후처리
						if (container!=null) {
							// Registers the info that loginAndSaveLoginInfo just saved, mirroring
							// what loginActivityResult does after manual login.
							PersistentLoginInfo persistentLoginInfo = new PersistentLoginInfo(ArtistApplication.getInstance());
							persistentLoginInfo.load();
							container.registerBean(LoginInfo.class, persistentLoginInfo);
						}
						
						sendLoginHashAndManageCafeGroup(true, true, false);
					}
				}
			}
		} catch( Exception e ) {
			ExceptionHandler.printException(TAG, e);
		}
	}
	
	/**
	 * 유저 해시를 서버에게 알려준다.
	 */
	public void sendLoginHashAndManageCafeGroup(boolean isAutoLogin,
			boolean needRefreshAuthCookie, boolean isLogout) {
		ExceptionHandler.printLog(TAG, "sendLoginHashAndManageCafeGroup isAutoLogin:"+isAutoLogin);
		ExceptionHandler.printLog(TAG, "sendLoginHashAndManageCafeGroup needRefreshAuthCookie:"+needRefreshAuthCookie);
		ExceptionHandler.printLog(TAG, "sendLoginHashAndManageCafeGroup isLogout:"+isLogout);
		//시작할때 자동로그인 일때는 동일하게....
		if (!isAutoLogin || (isAutoLogin && !"Y".equals(getLoginPush()))) {
			sendLoginHashToServer(needRefreshAuthCookie);
		}

		if (isLogout) {
			OtherAppHelper.setJoined(false);
			OtherAppHelper.setStaff(false);
		} else {
			// Null handlers mean these calls only update the joined and staff flags, the cafe name
			// and the manager cache.
			isCafeMember(false, null);
			isCafeManager(null);
		}
	}
	
	public void sendLoginHashToServer(boolean needRefreshAuthCookie) {
		ExceptionHandler.printLog(TAG, "sendLoginHashToServer needRefreshAuthCookie:"+needRefreshAuthCookie);
		// True reloads the saved login info into the container; false registers it emptied.
		refreshAuthCookie(needRefreshAuthCookie);
		
		// On success the listener stores "Y" through setLoginPush.
		ArtistPushService.getInstance().registerLoginPushWhenLogin(loginPushListener);
	}
	
	public void setProfileImageInUserModel() {
		
	}
	
	/**
	 * Failure leaves the stored value unchanged, so a later auto login sends the hash again.
	 */
	private PostResultListener loginPushListener = new PostResultListener() {
		
		@Override
		public void onSuccess(Object obj) {
			ExceptionHandler.printLog(TAG, "sendLoginHashToServer loginPushHandler handleMessageForSuccess");
			setLoginPush("Y");
		}
		
		@Override
		public void onFailure() {
		}

		
	};

	/**
	 * Performs the same pair of status checks as the non-logout branch of
	 * sendLoginHashAndManageCafeGroup, without handlers.
	 */
	private class CheckCafeGroupRunnable implements Runnable {
		@Override
		public void run() {
			ExceptionHandler.printLog(TAG, "CheckCafeGroupRunnable Start");
			isCafeMember(false, null);
			isCafeManager(null);
		}
		
	}
	
}
