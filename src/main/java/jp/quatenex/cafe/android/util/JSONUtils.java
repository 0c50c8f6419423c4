/*
 * Reads values from API response strings and JSONObjects. The JSON calls throw JSONException when
 * a key is missing or has the wrong type.
 */
package jp.quatenex.cafe.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	public static long getLong(JSONObject source, String key) throws JSONException {
		return Long.parseLong(source.getString(key));
	}
	
	public static JSONObject getResultJSONObject(String res) throws JSONException {
		return new JSONObject(res).getJSONObject("result");
	}
	
	public static boolean getBooleanResultJSONObject(String res) throws JSONException {
		return new JSONObject(res).getBoolean("result");
	}

}
