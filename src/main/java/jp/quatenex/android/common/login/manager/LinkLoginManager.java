/*
 * Drives sign-in through Twitter, Facebook, LINE and OpenID for whichever activity it was last
 * given. Each SNS connector is created on first use and kept for the manager's lifetime. Twitter
 * runs an authorization request under a progress task and then opens a web-view activity. Facebook
 * is driven through the lifecycle calls, which the host must forward, and its results come back
 * through a listener that hands the token to LoginActivity. LINE app-to-app login wraps the
 * caller's listener, so a successful LINE auth is first registered with the server and its cookie
 * and user hash are stored in PersistentLoginInfo before the caller hears of it.
 */
package jp.quatenex.android.common.login.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import jp.quatenex.android.common.helper.ErrorAwareProgressAsyncTask;
import jp.quatenex.android.common.helper.HandyAsyncCommand;
import jp.quatenex.android.common.helper.ProgressAsyncTask;
import jp.quatenex.android.common.login.LoginActivity;
import jp.quatenex.android.common.login.LoginOpenIdActivity;
import jp.quatenex.android.common.login.LoginTwitterActivity;
import jp.quatenex.android.common.login.R;
import jp.quatenex.android.common.login.model.LineAuthException;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.android.common.login.model.UpdateMidResult;
import jp.quatenex.android.common.login.sns.AuthListener;
import jp.quatenex.android.common.login.sns.FacebookConnector;
import jp.quatenex.android.common.login.sns.FacebookConnectorImpl;
import jp.quatenex.android.common.login.sns.LineConnector;
import jp.quatenex.android.common.login.sns.LineConnectorImpl;
import jp.quatenex.android.common.login.sns.OAuthType;
import jp.quatenex.android.common.login.sns.SnsAccountInfo;
import jp.quatenex.android.common.login.sns.TwitterConnector;
import jp.quatenex.android.common.login.sns.TwitterConnectorImpl;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.common.android.login.LoginConfig;
import jp.quatenex.common.android.login.LoginFacade;
import jp.quatenex.common.android.login.util.ActiveIntervalChecker;
import jp.quatenex.line.android.sdk.auth.AuthException;
import jp.quatenex.line.android.sdk.auth.LineAuth;
import jp.quatenex.line.android.sdk.auth.LoginListener;

/**
 * LinkLoginManager<br />
 * <br />
 * SNS 서비스 연동 로그인을 처리하는 클래스<br />
 * <br />
 * Activity의 라이프 사이클 메서드와 맞추어 연동 로그인 모듈을 관리해야 한다.<br />
 * 여타의 초기화나 generic ui설정은 자동적으로 처리되지만 (initFacebook() 등 고려)
 * 다음 메서드에 대해서는 이 클래스를 사용하는 Activity 에서 연동하여 호출해주자.
 * onCreate(Bundle), onResume(), onPause(), onActivityResult(int, int, Intent)<br />
 * Activity#onDestroy()에서는 onDestroy()를 호출하자<br />
 */
public class LinkLoginManager {
	public static final String LOGIN_PREF_KEY = "Login";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_APP_ID_ALPHA = "YOUR_FACEBOOK_APP_ID_ALPHA";
    public static final String FACEBOOK_APP_ID_BETA = "YOUR_FACEBOOK_APP_ID_BETA";
	/**
	 * Interval given to both the Twitter and Facebook ActiveIntervalChecker instances; when
	 * check() returns false the login call returns without doing anything.
	 */
	private static final long FACEBOOK_TERM_TO_LOGIN = 2000L;
	
	/**
	 * Reassigned by loginTwitter and loginFacebook, so the most recent activity passed in is the
	 * one used to build the Facebook connector, show toasts and receive Facebook results.
	 */
	public Activity activity;

	private static final LogObject LOG = new LogObject("login");

	private ProgressDialog progress;

	/**
	 * Created on first use and reused, so the same instance that ran authorize() also handles the
	 * result in getTwitterAccountInfo.
	 */
	private volatile TwitterConnector twConnector = null;
	private final ActiveIntervalChecker twChecker = new ActiveIntervalChecker(LinkLoginManager.FACEBOOK_TERM_TO_LOGIN);
	private volatile FacebookConnector fbConnector = null;
	private final ActiveIntervalChecker fbChecker = new ActiveIntervalChecker(LinkLoginManager.FACEBOOK_TERM_TO_LOGIN);
	private volatile LineConnector lineConnector = null;

	/**
	 * Reset by showProgressBar and set when the user cancels that dialog; while it is set, a
	 * Facebook success is dropped instead of being passed to LoginActivity.
	 */
	private boolean isProgressCancel = false;;

	public LinkLoginManager(Activity activity) {
		this.activity = activity;
	}

	private void showProgressBar() {
		isProgressCancel = false;
		progress = new ProgressDialog(activity.getApplicationContext());
		progress.setCancelable(true);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressCancelEvent();
			}
		});
		// Showing can fail when no usable window exists; both kinds of failure are swallowed so a
		// missing dialog does not stop the login flow.
		try {
			progress.show();
			progress.setContentView(R.layout.login_loading_progress);
		} catch (WindowManager.BadTokenException e) {
			// the dialog could not be attached to a window; ignored
		} catch (Exception e) {
			// any other failure while showing the dialog is ignored
		}
	}

	private void hideProgressBar() {
		// Dismisses only while the activity is alive and the dialog is showing; progress is
		// cleared only in that case, so a dialog that is not showing keeps its reference.
		if (activity != null && !activity.isFinishing() && progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			progress = null;
		}
	}

	private void onProgressCancelEvent() {
		isProgressCancel = true;
	}

	/**
	 * 트위터로 로그인<br />
	 * <br />
	 * 인증 URL을 받은 후 WebView를 가진 LoginTwitterActivity를 시작한다.<br />
	 * 따라서, {@link LoginTwitterActivity} 을 AndroidManifest.xml 에 등록해야 함.<br />
	 * 예)<br />
	 * <pre>
	 * AndroidManifest.xml
	 * {@code 
	 * <activity android:name="jp.quatenex.android.common.login.LoginTwitterActivity" />
	 * }
	 * </pre>
	 *  
	 * @param activity
	 *            LoginTwitterActivity를 start할 이 메서드를 호출하는 activity
	 */
	public void loginTwitter(Activity activity) {
		// Repeated calls within the checker's interval are dropped here.
		if (!twChecker.check()) {
			if (AppConfig.isDebug()) {
				LOG.verbose("loginTwitter() : ignored.");
			}
			return;
		}
		this.activity = activity;
		if (twConnector == null) {
			twConnector = new TwitterConnectorImpl(activity);
		}

		ProgressAsyncTask progressRequestTwLogin = new ErrorAwareProgressAsyncTask(activity,
				new HandyAsyncCommand() {
					@Override
					public boolean executeExceptionSafely() {
						// Its boolean result decides whether onResult opens the web view with the
						// authorization URL.
						return twConnector.authorize();
					}

					@Override
					public void onResult(boolean success, Exception exception) {
						if (success) {
							Intent intent = new Intent(activity, LoginTwitterActivity.class);
							intent.putExtra("auth_url", 
									twConnector.getAuthorizationURL());
							// The result arrives in the caller's onActivityResult with request
							// code 10, and can be handed from there to getTwitterAccountInfo.
							activity.startActivityForResult(intent, 10);
						}
					}
				});
		progressRequestTwLogin.setProgressMessage(activity.getString(R.string.progressRequest));
		progressRequestTwLogin.execute();
	}

	/**
	 * 페이스북으로 로그인<br />
	 * <br />
	 * 이미 초기화된 경우 로그아웃 후 다시 로그인한다.
	 * @param activity
	 * @return 로그인 요청 성공 여부
	 */
	public boolean loginFacebook(Activity activity) {
		if (!fbChecker.check()) {
			if (AppConfig.isDebug()) {
				LOG.debug("loginFacebook() : ignored.");
			}
			return false;
		}
		if (AppConfig.isDebug()) {
			LOG.debug("loginFacebook()");
		}
		this.activity = activity;
		boolean result = false;
		try {
			// initFacebook returns true only when a connector already existed, so an earlier
			// session is logged out before the new login; on the first call the connector is
			// freshly built and login runs directly.
			boolean isInitialized = initFacebook();
			if (isInitialized) {
				fbConnector.logout();
			}
			fbConnector.login();
			result = true;
		} catch (Exception e) {
			LOG.error(e);
		}
		return result;
	}

	/**
	 * OpenId Login<br />
	 * <br />
	 * WebView를 가진 LoginOpenIdActivity를 시작한다.<br />
	 * 따라서, {@link LoginOpenIdActivity} 을 AndroidManifest.xml 에 등록해야 함.<br />
	 * 예)<br />
	 * <pre>
	 * AndroidManifest.xml
	 * {@code
	 *	<activity android:name="jp.quatenex.android.common.login.LoginOpenIdActivity" /> 
	 * }
	 * </pre>
	 *  
	 * @param activity OpenId Callback을 받을 activity.
	 * @param requestCode requestCode.
	 * @param oAuthType OAuthType.
	 */
	public void loginOpenIdService(Activity activity, int requestCode, OAuthType oAuthType) {
		LoginOpenIdActivity.startActivityForResult(activity, requestCode, oAuthType);
	}

	/**
	 * LINE Login
	 */
	public void loginLine(Activity activity) {
		// Built with the activity passed here only on the first LINE call; later calls reuse the
		// connector created for the earlier activity.
		if (lineConnector == null) {
			lineConnector = new LineConnectorImpl(activity);
		}
		lineConnector.loginLine();
	}
	
	/**
	 * LINE Mid 갱신
	 */
	public UpdateMidResult updateLineMid(String mid) {
		// Uses the stored activity when no LINE connector exists yet.
		if (lineConnector == null) {
			lineConnector = new LineConnectorImpl(activity);
		}
		return lineConnector.updateLineMid(mid);
	}

	/**
	 * onActivityResult() 또는 Call-Back 처리를 위임<br />
	 * <br />
	 * requestCode 32665 인 경우 Facebook 으로 전달한다.
	 * @param requestCode requestCode.
	 * @param resultCode resultCode.
	 * @param data Intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// initFacebook runs first so fbConnector is non-null here; other request codes are
		// ignored.
		if (requestCode == 32665) {
			initFacebook();
			fbConnector.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Twitter Activity 결과로부터 계정 정보를 얻는다.
	 * @param requestCode requestCode.
	 * @param resultCode resultCode.
	 * @param data Intent.
	 * @return SnsAccountInfo Twitter information.
	 */
	public SnsAccountInfo getTwitterAccountInfo(int requestCode, int resultCode, Intent data) {
		// When loginTwitter never ran on this manager, a new connector is built here, and
		// authorize() has not been called on it.
		if (twConnector == null) {
			twConnector = new TwitterConnectorImpl(activity);
		}
		return twConnector.onTwitterActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 환경에 맞는 Facebook AppId를 반환<br />
	 * @return Facebook AppId
	 */
	public static String getFacebookLoginAppId() {
        String facebookAppId = FACEBOOK_APP_ID;

        // For example, phase BETA returns FACEBOOK_APP_ID_BETA; any phase other than ALPHA or BETA
        // falls to the default id, and every branch overwrites the initial assignment.
        switch (LoginConfig.getPhase()) {
        case ALPHA:
            facebookAppId = FACEBOOK_APP_ID_ALPHA;
            break;
        case BETA:
            facebookAppId = FACEBOOK_APP_ID_BETA;
            break;
        default:
            facebookAppId = FACEBOOK_APP_ID;
            break;
        }

        return facebookAppId;
    }

    /**
     * LINE 로그인 가능 여부 체크
     * 
     * @param activity
     * @return
     */
    public boolean isLoginSupportedLineInstalled(Activity activity) {
        return lineConnector.isLoginSupportedLineInstalled(activity);
    }

    /**
     * Facebook 정보 삭제.
     */
    public void clearFacebookInfo() {
        // Creates the connector if needed so logout always has an instance to act on.
        initFacebook();
        fbConnector.logout();
    }

    /**
     * Wraps the caller's LINE listener: failures and cancels pass straight through, while success
     * first runs a server update of the LINE mid and reports success only after that update and
     * the local save.
     */
    private class LineA2ALoginListener implements LoginListener {
        Activity activity;
        LoginListener listener;

        public LineA2ALoginListener(Activity activity, LoginListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onSuccess(final LineAuth lineAuth) {
            ProgressAsyncTask progressRequestNaverLoginLine = new ErrorAwareProgressAsyncTask(activity, new HandyAsyncCommand() {
                // Written in the background step and read in onResult to pick the failure type; it
                // stays null if updateLineMid threw.
                private UpdateMidResult updateResult;

                @Override
                public boolean executeExceptionSafely() {
                    PersistentLoginInfo loginInfo = new PersistentLoginInfo(activity);
                    loginInfo.load();

                    updateResult = lineConnector.updateLineMid(lineAuth.getMid());

                    // A failed update returns before touching storage, leaving the stored login
                    // info as it was.
                    if (!updateResult.result) {
                        return updateResult.result;
                    }

                    // A successful update that carries a cookie store replaces the stored cookie
                    // and user hash; a successful update without one clears the stored login
                    // instead.
                    if (updateResult.cookieStore != null) {
                        loginInfo.authCookie = updateResult.cookieStore;
                        loginInfo.userHash = updateResult.userHash;
                        loginInfo.save();
                    } else {
                        loginInfo.clear();
                    }
                    
                    return updateResult.result;
                }

                @Override
                public void onResult(boolean success, Exception exception) {
                    // Success records the mid in LoginFacade before the caller's listener is told.
                    // On failure, server error code 301 becomes a LineAuthException with the
                    // duplicated-mid text, a thrown exception becomes UNKNOWN_ERROR, and any other
                    // failure becomes NETWORK_ERROR. The 301 check comes first, so it wins even
                    // when an exception is also present.
                    if (success) {
                        LoginFacade.updateLineMidInfo(lineAuth.getMid());
                        listener.onSuccess(lineAuth);
                    } else {
                        // errorCode 301: 중복된 mid
                        if (!success && (updateResult != null) && (updateResult.errorCode == 301)) {
                            LineAuthException exceptionDuplicated = new LineAuthException(AuthException.Type.UNKNOWN_ERROR, updateResult.errorCode, 
                                    activity.getString(R.string.duplicatedMid));
                            listener.onFail(exceptionDuplicated);
                        } else if (exception != null) {
                            listener.onFail(new AuthException(AuthException.Type.UNKNOWN_ERROR));
                        } else if (!success) {
                            listener.onFail(new AuthException(AuthException.Type.NETWORK_ERROR));                        
                        }
                    }                                
                }
            });
            progressRequestNaverLoginLine.setProgressMessage(activity
                    .getString(R.string.progressRequest));
            progressRequestNaverLoginLine.execute();
        }

        @Override
        public void onFail(AuthException error) {
            listener.onFail(error);
        }

        @Override
        public void onCancel() {
            listener.onCancel();
        }
    }

    /**
     * LINE A2A 로그인
     */
    public void a2aLoginLine(Activity activity, LoginListener listener) {
        // Created before a2aLogin so the wrapped listener's success step can call updateLineMid on
        // this connector.
        if (lineConnector == null) {
            lineConnector = new LineConnectorImpl(activity);
        }

        lineConnector.a2aLogin(activity, new LineA2ALoginListener(activity, listener));
    }
    
    /* ------------------------------------------------------------------ *
     * Lifecycle delegation
     * ------------------------------------------------------------------ */
	
	public boolean initFacebook() {
		boolean result = false;
		if (fbConnector == null) {
			fbConnector = new FacebookConnectorImpl(activity, getFacebookLoginAppId(), LOGIN_PREF_KEY, facebookAuthListener);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Each lifecycle forward calls initFacebook first, so none of them meets a null connector
	 * whatever order they arrive in.
	 */
	public void onCreate(Bundle savedInstanceState) {
		initFacebook();
		fbConnector.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		initFacebook();
		fbConnector.onResume();
	}
	
	public void onPause() {
		initFacebook();
		fbConnector.onPause();
	}
	
	/**
	 * Logs the Facebook session out whenever the host activity is destroyed.
	 */
	public void onDestroy() {
		initFacebook();
		fbConnector.logout();
	}
	
	/* ------------------------------------------------------------------ *
	 * internal callback functionality
	 * ------------------------------------------------------------------ */

	private AuthListener facebookAuthListener = new AuthListener() {
		@Override
		public void onSuccess(SnsAccountInfo responseInfo) {
			if (AppConfig.isDebug()) {
				LOG.debug(responseInfo);
            }

			// An empty access token shows an error toast and stops. A valid one goes to
			// LoginActivity, so the stored activity must be a LoginActivity or the cast throws
			// ClassCastException.
			if (StringUtils.isEmpty(responseInfo.getAccessToken())) {
				Toast.makeText(activity, R.string.errMsgInvalidResponseException, Toast.LENGTH_SHORT).show();
			} else {
				if (!isProgressCancel) {
					((LoginActivity)activity).loginNaverFromOauth(OAuthType.FACEBOOK, responseInfo);
				}
			}
		}

		@Override
		public void onError(Exception error) {
			// Errors are only logged, and only in debug builds; nothing is shown to the user.
			if (AppConfig.isDebug()) {
				LOG.error("Facebook onError", error);
			}
		}
	};

}
