/*
 * Supplies the name-value pairs for a PUT request; EmptyRequestParam returns a new empty list on
 * each call.
 */
package jp.quatenex.cafe.android.api.helper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public interface PutRequestParam extends RequestParam {

	ArrayList<NameValuePair> getPutParams();
	
	class EmptyRequestParam implements PutRequestParam{

		@Override
		public ArrayList<NameValuePair> getPutParams() {
			return new ArrayList<NameValuePair>();
		}
		
	}

}
