/*
 * An ArrayList of pairs with a shortcut add(name, value) and a toString that gives the encoded
 * query string.
 */
package jp.quatenex.android.commons.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters in the order they were added.
 */
public class NameValuePairList extends ArrayList<NameValuePair> {
	private static final long serialVersionUID = 1L;

	public NameValuePairList(int capacity) {
		super(capacity);
	}

	public void add(String name, String value) {
		add(new BasicNameValuePair(name, value));
	}

	/**
	 * The UTF-8 query string, without "?".
	 */
	@Override
	public String toString() {
		// Example: the pairs a="x y" and b="1" give "a=x+y&b=1".
		return URLEncodedUtils.format(this, "UTF-8");
	}
}
