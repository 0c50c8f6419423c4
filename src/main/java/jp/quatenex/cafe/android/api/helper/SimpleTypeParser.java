/*
 * Handles plain-value results: parseSimpleType stores valueOf of the result's text, and object or
 * array results leave getResult null.
 */
package jp.quatenex.cafe.android.api.helper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleTypeParser<T> extends JSONParser<T> {
	private T result;
	
	@Override
	protected void parseSimpleType(String result) {
		this.result = valueOf(result);
	}

	@Override
	public T getResult() {
		return result;
	}

	@Override
	protected void parseResult(JSONObject json) throws JSONException {		
	}
	
	abstract public T valueOf(String value);

}
