/*
 * Gives true only for "true" in any case; other text gives false.
 */
package jp.quatenex.cafe.android.api.helper;

public class BooleanTypeParser extends SimpleTypeParser<Boolean>{
	@Override
	public Boolean valueOf(String result) {
		return Boolean.valueOf(result);
	}
}
