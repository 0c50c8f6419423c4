/*
 * Builds a URL query string from name-value pairs. It writes '?' before the first pair and '&'
 * before the rest, depending on whether anything has been written yet.
 */
package jp.quatenex.cafe.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class QueryUtils {

	/**
	 * Same shape as AbstractUrlRequest.makeQueryString, "?a=1&b=2" or "" for a null or empty
	 * list, but values are URL-encoded (UTF-8) because search words go through here. A null value
	 * is sent as "".
	 */
	public static String makeQueryString(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Names are appended unchanged and only values are encoded, e.g. the value "a b"
				// for word becomes ?word=a+b.
				sb.append(sb.length() == 0 ? '?' : '&').append(pair.getName()).append('=');
				try {
					sb.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(pair.getValue());
				}
			}
		}
		return sb.toString();
	}
}
