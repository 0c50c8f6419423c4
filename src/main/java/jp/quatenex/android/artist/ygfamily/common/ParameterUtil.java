package jp.quatenex.android.artist.ygfamily.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters come either as an "api:..." String or as a HashMap with an "api" key.
 */
public class ParameterUtil {
	
	private static final String API = "api";

	/**
	 * Returns the parameters as a String or HashMap, or null for any other type.
	 */
	public static Object getParameterType(Object parameters) {
		Object result = null;
		if (parameters instanceof String) {
			result = (String) parameters;
		} else if (parameters instanceof HashMap) {
			result = (HashMap<String, String>) parameters;
		}
		return result;
	}

	/**
	 * Returns the API name: the part before the first ':' of a String, or the "api" entry of a HashMap.
	 */
	public static String getAPI(Object parameters) {

		String api = null;

		if (parameters instanceof String) {
			// For example, "notice:3" gives "notice". A string made only of ':' splits to an empty
			// array, so the whole string is returned instead.
			String[] arrParams = StringUtility.nullSafety((String) parameters, "").split(":");
			if (null != arrParams && 0 < arrParams.length) {
				api = arrParams[0];
			} else {
				api = (String) parameters;
			}
		} else if (parameters instanceof HashMap) {
			api = ((HashMap<String, String>) parameters).get(API);
		}
		return api;
	}

	/**
	 * Returns the board id configured for the parameters' API.
	 */
	public static String getBoardId(Object parameters) {
		String boardId = null;
		String api = getAPI(parameters);
		if (null != api) {
			// Stays null when no API name can be found.
			boardId = ArtistApplication.getInstance().getAPI(api);
		}
		return boardId;
	}

	/**
	 * Puts the parameters into the intent as extras.
	 */
	public static Intent getIntentForParameters(Intent intent, Object parameters) {
		Intent i = intent;
		if (parameters instanceof String) {
			// A String is stored under the single extra "parameters", while each map entry becomes
			// its own extra.
			i.putExtra("parameters", (String) parameters);
		} else if (parameters instanceof HashMap) {
			for (Map.Entry<String, String> e : ((HashMap<String, String>) parameters).entrySet()) {
				i.putExtra(e.getKey(), e.getValue());
			}
		}
		return i;
	}
}
