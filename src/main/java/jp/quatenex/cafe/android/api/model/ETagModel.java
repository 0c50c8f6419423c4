/*
 * Holds one public, mutable map from string keys to string values.
 */
package jp.quatenex.cafe.android.api.model;

import java.util.HashMap;

public class ETagModel {
	public HashMap<String,String> etag = new HashMap<String, String>();
}
