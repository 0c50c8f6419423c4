package jp.quatenex.android.artist.ygfamily.settings.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.common.login.model.PersistentLoginInfo;
import jp.quatenex.common.android.login.LoginFacade;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AccountWebViewActivity extends ArtistBaseActivity {
	private static final String TAG = "AccountWebViewActivity";
	
	public static final String PARAM_URL = "url"; 
	
	private String url = null;

	private WebView webView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithTitle(R.layout.settings_account_webview);

		initTitleBar(R.drawable.title_account);
		
		this.url = getIntent().getStringExtra(PARAM_URL);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
		
		// 쿠키를 다루기 위한 Manager를 cookie sync manager를 초기화할 Context를 넘겨줌 
		CookieSyncManager.createInstance(this);
		
		WebViewTask webViewTask = new WebViewTask();
		webViewTask.execute();

	}
	
	/**
	 * 쿠키 정보를 가져오는 메소드
	 * 
	 * @return 쿠키 정보
	 */
	private List<Cookie> getCookieList() {
		CookieStore cookieStore = LoginFacade.getLoginCookieStore();
		if (cookieStore != null) {
			List<Cookie> cookieList = cookieStore.getCookies();
			if (cookieList != null) {
				return cookieList;
			}
		}
		
		// An empty list is returned instead of null, so callers can call size() directly.
		return new ArrayList<Cookie>();
	}
	
	/**
	 * 앱의 쿠키를 웹뷰로 복사하는 메소드
	 */
	public void copyAppCookieToWebView() {
		// 쿠키관리자를 얻어옴
		CookieManager cookieManager = CookieManager.getInstance();
		
		// 쿠키 정보를 가져옴
		List<Cookie> cookieList = getCookieList();
		
 		// 쿠키정보를 String로 변환
		if (cookieList.size() > 0) {
			// Only name=value is passed on. The app cookie's domain, path and expiry are not, and
			// every cookie is set against COOKIE_DOMAIN. With an empty store nothing is written,
			// not even FROM_COOKIE.
			for (Cookie cookie : cookieList) {
				String strCookie = cookie.getName() + "=" + cookie.getValue();
				cookieManager.setCookie(AccountConstant.COOKIE_DOMAIN, strCookie);
			}
			cookieManager.setCookie(AccountConstant.COOKIE_DOMAIN, AccountConstant.FROM_COOKIE);
			CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * webview 측의 쿠키를 app측으로 복사하는 메소드
	 */
	public void copyWebViewCookieToApp() {
		// 쿠키관리자를 얻어옴
		CookieManager cookieManager = CookieManager.getInstance();
		
		// 전달받은 URL에서 cookie를 가져옴
		@SuppressWarnings("unused")
		String tempCookie = cookieManager.getCookie(AccountConstant.COOKIE_DOMAIN);
		
		// Cookie를 문자열로 가져옴
		String cookieStr = cookieManager.getCookie(AccountConstant.COOKIE_DOMAIN);

		// 쿠키를 List<Cookie>로 변환
		List<Cookie> webViewCookieList = getCookieListFromString(cookieStr);
		
		// 변환된 쿠키로 앱의 쿠키를 갱신
		if (webViewCookieList != null && webViewCookieList.size() > 0) {
			for (Cookie cookie : webViewCookieList) {
				updateCookie(cookie.getName(), cookie.getValue());
			}
		}
		
		getCookieList();
	}
	
	/**
	 * 넘겨받은 파라미터를 이용해 쿠키를 변경하는 메소드
	 * 
	 * @param cookieName 쿠키의 이름
	 * @param cookieValue 쿠키의 값
	 */
	public void updateCookie(String cookieName, String cookieValue) {
		if (cookieName == null || cookieValue == null) return;
		
		List<Cookie> cookieList = getCookieList();
		if (cookieList.size() > 0) {
			// 쿠키 만료일을 생성함 
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);	// 넉넉히 하루정도 만료일을 연장
			for (Cookie cookie : cookieList) {
				// Names are compared after trimming, so a name parsed with surrounding spaces from
				// the WebView string still matches.
				if (cookieName.trim().equals(cookie.getName().trim())) {
					// Only cookies whose value differs get the new value and an expiry of one day
					// from now. Cookies absent from the WebView are left as they are.
					if (!cookieValue.equals(cookie.getValue())) {
						// 쿠기 값을 변경한다.
						((BasicClientCookie) cookie).setValue(cookieValue);	// Cookie 값을 변경함.(이 부분으로 path, domain 대한 정보가 변경되지 않도록 함)
						// 쿠키 만료일을 변경한다
						((BasicClientCookie) cookie).setExpiryDate(cal.getTime());
					}
				}
			}
			
			// 쿠키가 변경이 되었으니 로그인 정보를 저장한다.
			PersistentLoginInfo loginInfo = LoginFacade.getPersistentLoginInfo();
			if (loginInfo != null) {
				// Runs whenever the store is non-empty, even if no cookie changed.
				loginInfo.save();
				loginInfo.load();
			}
		}
	}

	/**
	 * 쿠키 문자열을 넘겨받음
	 * 
	 * @param strCookie 쿠키문자열(-> NTJID=kkkeeeefff; NTID=asdlkfj;)
	 * @return 쿠키
	 */
	public List<Cookie> getCookieListFromString(String strCookie) {
		Cookie cookie = null;
		List<Cookie> webViewCookieList = new ArrayList<Cookie>();

		// 문자열로 넘어온 쿠키를 배열로 변환함.
		if (strCookie != null) {
			String[] arrCookie = StringUtility.split(strCookie, ";");
			if (arrCookie != null) {
				for (String temp : arrCookie) {
					if (temp != null) {
						// 쿠키 문자열 안의 name과 value를 분리함.
						String[] cookieNameAndValue = StringUtility.split(temp, "=");
						// Entries that do not split into exactly one name and one value are
						// dropped.
						if (cookieNameAndValue != null && cookieNameAndValue.length == 2 && cookieNameAndValue[0] != null
								&& cookieNameAndValue[1] != null) {

							cookie = new BasicClientCookie(cookieNameAndValue[0], cookieNameAndValue[1]);

							webViewCookieList.add(cookie);
						}
					}
				}
			}
		}

		return webViewCookieList;
	}

	/**
	 * 웹뷰 측의 세션 쿠키를 삭제하는 메소드.
	 */
	public void removeSessionCookie() {
		
		// 쿠키 sync를 위해 CookieSynManager를 생성해야한다.
		CookieSyncManager.createInstance(AccountWebViewActivity.this);
		
		List<Cookie> cookieList = getCookieList();
		// Session cookies are cleared only when the app has login cookies to replace them.
		if (cookieList.size() > 0) {
			// 쿠키 관리자를 가져옴
			CookieManager manager = CookieManager.getInstance();
			
			// 세션 쿠키 제거
			manager.removeSessionCookie();
		}
	}
	
	
	/**
	 * Runs in order: clear the WebView session cookies, wait one second off the UI thread, then
	 * copy the cookies, configure the WebView and load the URL.
	 */
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			removeSessionCookie();
			super.onPreExecute();
		}		

		@Override
		protected Boolean doInBackground(Void... param) {
			// 쿠키를 복사하기 때문에 딜레이가 있어서 1초 정도 딜레이 후 작업을 한다.
			SystemClock.sleep(1000);
			// onPostExecute ignores this value.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// 앱의 쿠키를 웹뷰로 복사한 후 웹뷰를 설정한다.
			copyAppCookieToWebView();
			
			if(webView != null) {
				WebSettings webSettings = webView.getSettings();
				
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				
				webView.setWebViewClient(new WebViewClient(){
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean result = super.shouldOverrideUrlLoading(view, url);
						return result;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// After every page, cookies the page changed are written back to the app
						// store first. The store is then pushed again, so both sides hold the same
						// values.
						copyWebViewCookieToApp();
						copyAppCookieToWebView();
					}
				});
				webView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The bar is hidden once progress reaches its maximum and shown again on
						// the next partial progress.
						if(newProgress >= progressBar.getMax()) {
							progressBar.setVisibility(View.GONE);
						} else {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(newProgress);
						}
						super.onProgressChanged(view, newProgress);
					}
				});
				
				// Without a URL extra, the WebView is configured but loads nothing.
				if (url != null) {
					webView.loadUrl(url);
				}
			}
		}
		
	}	
}
