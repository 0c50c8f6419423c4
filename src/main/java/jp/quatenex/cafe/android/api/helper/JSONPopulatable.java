/*
 * Implemented by items that ItemParser fills from the parsed result object.
 */
package jp.quatenex.cafe.android.api.helper;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONPopulatable {
	void populate(JSONObject json) throws JSONException;
}
