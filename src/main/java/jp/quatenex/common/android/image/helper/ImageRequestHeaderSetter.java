/*
 * Puts the logged-in session's cookies and the shared HTTP client's User-Agent on image requests,
 * for either an Apache HttpGet or a URLConnection. Both overloads build the same header values
 * through getRequestCookie() and getUserAgent().
 */
package jp.quatenex.common.android.image.helper;

import java.net.URLConnection;

import jp.quatenex.android.common.http.HandyHttpClientImpl;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.common.android.login.LoginFacade;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;

public class ImageRequestHeaderSetter {

    public static void addServiceHeader(HttpGet get) {
        // setHeader replaces any Cookie or User-Agent header already set on the request.
        get.setHeader("Cookie", getRequestCookie());
        get.setHeader("User-Agent", getUserAgent());
    }

    public static void addServiceHeader(URLConnection con) {
        con.setRequestProperty("Cookie", getRequestCookie());
        con.setRequestProperty("User-Agent", getUserAgent());
    }

    public static String getUserAgent() {
        return HandyHttpClientImpl.userAgent;
    };

    /**
     * Joins only cookies whose domain contains the checked substring, as "name=value;" pairs with
     * a trailing semicolon, e.g. "a=1;b=2;". If no cookie matches, the result is an empty string.
     */
    public static String getRequestCookie() {
        StringBuilder cookieBuilder = new StringBuilder();

        CookieStore cookieStore = LoginFacade.getLoginCookieStore();
        for (Cookie cookie : cookieStore.getCookies()) {
            if (cookie.getDomain().contains("service.example")) {
                cookieBuilder.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
            }
        }
        String cookieHeader = cookieBuilder.toString();
        // Only the length is logged, so cookie values stay out of the log.
        Logger.d("get upload cookie (length : " + cookieHeader.length() + ")");
        return cookieHeader;
    };


}
