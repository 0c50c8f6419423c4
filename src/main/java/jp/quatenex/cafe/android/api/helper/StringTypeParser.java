/*
 * Returns a simple result's text unchanged, e.g. "ok" stays "ok".
 */
package jp.quatenex.cafe.android.api.helper;

public class StringTypeParser extends SimpleTypeParser<String> {

	@Override
	public String valueOf(String result) {
		return result;
	}

}
