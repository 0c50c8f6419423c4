/*
 * Reply holding a list of PhotoItems. getItems returns the list as it is held, or null until
 * filled.
 */
package jp.quatenex.android.artist.ygfamily.model.photo;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Result;

public class PhotoPostsResult extends Result {

	private List<PhotoItems> items;

	@Override
	public List<PhotoItems> getItems() {
		return items;
	}
}
