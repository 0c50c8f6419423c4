/*
 * Keeps the login state that must survive restarts: a user hash in the loginInfo shared
 * preferences and a cookie store persisted through CookieLoader. The NJID_AUT cookie in that store
 * is taken as the login cookie. Callers load, change fields, then save, and isLogined, the expiry
 * checks and toString all look that cookie up in the current store. toString and equals let
 * callers tell whether the stored login changed, including a change of the cookie value alone.
 */
package jp.quatenex.android.common.login.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.quatenex.android.common.login.cookie.CookieLoader;
import jp.quatenex.android.common.login.cookie.CookieLoaderImpl;
import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.StringUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * PersistentLoginInfo<br />
 * <br />
 * 로그인 정보 중 persistent한 형태로 유지해야 하는 값들로, 
 * <br />
 * userHash, authCookie<br />
 * <br />
 * authCookie 는 {@link CookieLoader}를 통해 저장/로드한다.<br />
 */
public class PersistentLoginInfo implements LoginInfo  {
	public static final String NJID_AUT_COOKIE = "NJID_AUT";
	
	private static final String PREFS_LOGIN_INFO = "loginInfo";

	private static final String PREF_USER_HASH = "userHash";

	private static final LogObject LOG = new LogObject("login");

	/**
	 * 쿠키 만료일까지 남은 일수가 이 값보다 적으면 갱신 대상으로 판단
	 */
	static final int TIME_TO_UPDATE_DATE = 15;

	public String userHash;
	public CookieStore authCookie;

	private Context context;
	private CookieLoader cookieLoader;

	public PersistentLoginInfo(Context context) {
		this.context = context;
		this.cookieLoader = new CookieLoaderImpl(context);
	}
	
	/**
     *  --- Override ---
     *  equals 수정<br>
     *  cookie value가 변경되었을 때에 다른 object로 판단해야하므로 해당 부분을 추가하여 비교판단
     */
	@Override
	public boolean equals(Object object) {
		// Equal toString output is required first. Then, if both sides hold an NJID_AUT cookie,
		// their full cookie strings must also match. When either cookie is missing or the other
		// object is not a PersistentLoginInfo, the toString match alone decides.
		LoginInfo obj = (LoginInfo) object;
		if (!this.toString().equals(obj.toString())) {
			return false;
		} else {
			if (object instanceof PersistentLoginInfo) {
				Cookie incomingCookieEntry = ((PersistentLoginInfo) object).getAuthCookieEntry();
				Cookie currentCookieEntry = this.getAuthCookieEntry();
				if (incomingCookieEntry != null && currentCookieEntry != null) {
					return incomingCookieEntry.toString().equals(currentCookieEntry.toString());
				}
			}
		}
		return true;
	}
	
	public void load() {
		// load and save each cover both the cookie store and the preferences, so the two values
		// are always read and written together.
		authCookie = cookieLoader.load();

		SharedPreferences preferences = context.getSharedPreferences(PREFS_LOGIN_INFO, Context.MODE_MULTI_PROCESS);
		userHash = preferences.getString(PREF_USER_HASH, null);

		if (AppConfig.isDebug()) {
			LOG.debug("Loaded userHash : " + userHash);
		}
	}

	public void save() {
		cookieLoader.save(authCookie);

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_LOGIN_INFO, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(PREF_USER_HASH, userHash);
		editor.commit();

		if (AppConfig.isDebug()) {
			LOG.debug("Saved userHash : " + userHash);
		}
	}

	public void clear() {
		if (AppConfig.isDebug()) {
			LOG.debug("PersistentLoginInfo clear");
		}
		userHash = null;
		authCookie = null;

		// Persists the nulls, so the cookie loader is handed a null store.
		save();
	}

	public boolean isLogined() {
		// Logged in means a non-blank user hash and an NJID_AUT cookie in the store; a store
		// without that cookie does not count.
		return (!StringUtils.isBlank(userHash) && authCookie != null && getAuthCookieEntry() != null);
	}

	public String getUserHash() {
		return userHash;
	}

	public CookieStore getLoginCookieStore() {
		return getAuthCookie();
	}

	public CookieStore getAuthCookie() {
		return authCookie;
	}

	public Cookie getLoginCookie() {
		return getAuthCookieEntry();
	}

	public Cookie getAuthCookieEntry() {
		if (authCookie == null || authCookie.getCookies() == null) {
			return null;
		}

		// The name match ignores case, and the first matching cookie is returned.
		Iterator<Cookie> iterator = authCookie.getCookies().iterator();
		while (iterator.hasNext()) {
			Cookie cookieEntry = iterator.next();
			if (NJID_AUT_COOKIE.equalsIgnoreCase(cookieEntry.getName())) {
				return cookieEntry;
			}
		}

		return null;
	}


	public void updateAuthCookieValue(String key, String cookieValue) {
	}

	public void updateAuthCookieValue(HashMap<String, String> cookiesMap) {
		if (AppConfig.isDebug()) {
			LOG.debug("updateAuthCookieValue");
		}

		// Iterates over an array filled before any addCookie call, so the loop does not read the
		// store it is adding to.
		Cookie[] cookies = new Cookie[authCookie.getCookies().size()];
		authCookie.getCookies().toArray(cookies);

		for(Cookie cookie : cookies) {
			String value = cookiesMap.get(cookie.getName());

			// Cookies with no entry or an empty value in the map are left alone; each match gets a
			// new cookie with the new value and the old domain, expiry, path and version.
			if (!(value == null || value.length() <= 0)) {
				BasicClientCookie updateCookie = new BasicClientCookie(cookie.getName(), value);

				updateCookie.setDomain(cookie.getDomain());
				updateCookie.setExpiryDate(cookie.getExpiryDate());
				updateCookie.setPath(cookie.getPath());
				updateCookie.setVersion(cookie.getVersion());

				authCookie.addCookie(updateCookie);

				if (AppConfig.isDebug()) {
					LOG.debug("updateAuthCookieValue:" + cookie.getName());
				}
			}
		}

		// Saves once after all replacements, writing both the cookie store and the user hash.
		save();
	}


	public boolean isTimeToUpdateAuthCookie() {
		Cookie cookieEntry = getAuthCookieEntry();
		if (cookieEntry == null) {
			// A missing login cookie counts as due for refresh.
			return true;
		}
		
		// Fills a missing expiry first, so the comparison below always has a date.
		checkCookieExpiryValidation(cookieEntry);
		
		Calendar calendar = Calendar.getInstance();
		// For example, with an expiry 10 days away, the limit of now plus 15 days is later, so a
		// refresh is due; at 20 days away it is not.
		calendar.add(Calendar.DATE, TIME_TO_UPDATE_DATE);
		Date cookieCheckLimit = calendar.getTime();

		if (AppConfig.isDebug()) {						
			LOG.debug(String.format("isTimeToUpdateAuthCookie : %s, cookie check limit : %s, cookie expire : %s", 
					cookieCheckLimit.after(cookieEntry.getExpiryDate()), cookieCheckLimit, cookieEntry.getExpiryDate()));
		}
		return cookieCheckLimit.after(cookieEntry.getExpiryDate());
	}

	public void checkCookieExpiryValidation(Cookie cookie) {
		// With no expiry, the default of 30 days lies past the 15-day limit, so
		// isTimeToUpdateAuthCookie then returns false. The cookie must be a BasicClientCookie for
		// the cast below, and only the cookie store is rewritten, not the user hash.
		if (cookie.getExpiryDate() == null) {
			// no expiry date: assume 30 days from now
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 30);
			((BasicClientCookie)cookie).setExpiryDate(calendar.getTime());
			cookieLoader.save(authCookie);

			if (AppConfig.isDebug()) {
				LOG.debug("expire date is null. update : " + cookie.getExpiryDate());
			}
		}
	}

	// to check if the info is changed.
	@Override
	public String toString() {
		// The string holds the expiry date, not the cookie value, which is why equals also
		// compares the cookies themselves.
		Cookie cookieEntry = getAuthCookieEntry();
		return String.format("isLogined : %s, userHash : %s, authCookie : %s",
						isLogined(), userHash, cookieEntry != null ? cookieEntry.getExpiryDate() : null);
	}

	@Override
	public boolean isLoginedUser(String userId) {
		// isLogined is checked first, so userHash is non-null when equals runs; a null userId
		// gives false.
		return isLogined() && userHash.equals(userId);
	}
}
