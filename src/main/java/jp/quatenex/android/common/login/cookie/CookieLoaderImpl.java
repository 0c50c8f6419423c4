/*
 * Serves the login cookie store from a static cache tied to the application context. The
 * preferences are read only on first use or when a different context asks. Saving replaces the
 * cache with the given store and writes it out at once, and both load and save hold the class
 * lock. Cookies round-trip as a JSON array of objects holding name, value, domain, path, comment,
 * secure flag, version, an optional expiry in milliseconds and the known attributes.
 */
package jp.quatenex.android.common.login.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the cookies as JSON in preferences. Every loader of the application hands out the same
 * store, read once, so an edit made on a loaded cookie is what the next save writes.
 */
public class CookieLoaderImpl implements CookieLoader {

	private static final String PREFS_COOKIE = "loginCookie";
	private static final String PREF_COOKIES = "cookies";
	/**
	 * Only these attribute names are saved and restored, so any other attribute a cookie carries
	 * is lost on the round trip.
	 */
	private static final String[] ATTRIBUTES = { ClientCookie.VERSION_ATTR, ClientCookie.PATH_ATTR, ClientCookie.DOMAIN_ATTR,
			ClientCookie.MAX_AGE_ATTR, ClientCookie.SECURE_ATTR, ClientCookie.COMMENT_ATTR, ClientCookie.EXPIRES_ATTR };

	/**
	 * Identifies the context whose preferences filled cache; a loader with another context reads
	 * again.
	 */
	private static Context cacheOwner;
	private static CookieStore cache;

	private final Context context;

	public CookieLoaderImpl(Context context) {
		// Uses the application context where one exists, so loaders made in different activities
		// share one cache and the static field holds no activity.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	@Override
	public CookieStore load() {
		synchronized (CookieLoaderImpl.class) {
			if (cache == null || cacheOwner != context) {
				cache = read(prefs().getString(PREF_COOKIES, null));
				cacheOwner = context;
			}
			return cache;
		}
	}

	@Override
	public void save(CookieStore cookieStore) {
		synchronized (CookieLoaderImpl.class) {
			// Null becomes an empty store, so load never hands out null after a save.
			cache = cookieStore == null ? new BasicCookieStore() : cookieStore;
			cacheOwner = context;
			// commit writes before returning, so a later read sees the new cookies.
			prefs().edit().putString(PREF_COOKIES, write(cache)).commit();
		}
	}

	private SharedPreferences prefs() {
		// Multi-process mode reloads the file on this call, so writes made by another process are
		// seen.
		return context.getSharedPreferences(PREFS_COOKIE, Context.MODE_MULTI_PROCESS);
	}

	private static String write(CookieStore store) {
		JSONArray array = new JSONArray();
		try {
			for (Cookie cookie : store.getCookies()) {
				JSONObject json = new JSONObject().put("name", cookie.getName()).put("value", cookie.getValue())
						.put("domain", cookie.getDomain()).put("path", cookie.getPath()).put("comment", cookie.getComment())
						.put("secure", cookie.isSecure()).put("version", cookie.getVersion());
				// Expiry is stored as milliseconds since the epoch and left out for cookies that
				// have none.
				if (cookie.getExpiryDate() != null) {
					json.put("expiry", cookie.getExpiryDate().getTime());
				}
				if (cookie instanceof ClientCookie) {
					JSONObject attributes = new JSONObject();
					for (String name : ATTRIBUTES) {
						if (((ClientCookie) cookie).containsAttribute(name)) {
							attributes.put(name, ((ClientCookie) cookie).getAttribute(name));
						}
					}
					json.put("attributes", attributes);
				}
				array.put(json);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	private static CookieStore read(String text) {
		BasicCookieStore store = new BasicCookieStore();
		if (text == null) {
			return store;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// A missing name throws and clears the whole store, while missing optional keys
				// fall back to null, false or 0. JSONObject.put drops a key whose value is null,
				// so a null value, domain, path or comment reads back as null.
				BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", null));
				cookie.setComment(json.optString("comment", null));
				cookie.setSecure(json.optBoolean("secure"));
				cookie.setVersion(json.optInt("version"));
				if (json.has("expiry")) {
					cookie.setExpiryDate(new Date(json.getLong("expiry")));
				}
				JSONObject attributes = json.optJSONObject("attributes");
				for (String name : ATTRIBUTES) {
					if (attributes != null && attributes.has(name)) {
						cookie.setAttribute(name, attributes.optString(name, null));
					}
				}
				store.addCookie(cookie);
			}
		} catch (JSONException e) {
			// a damaged entry reads as logged out
			store.clear();
		}
		return store;
	}
}
