/*
 * Reply holding a list of AuthItems. getItems returns the list as it is held, or null until
 * filled.
 */
package jp.quatenex.android.artist.ygfamily.model.auth;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Result;

public class AuthInfoResult extends Result {

	private List<AuthItems> items;

	@Override
	public List<AuthItems> getItems() {
		return items;
	}
}
