/*
 * Result variant whose getItems returns a list of Likes; the list has no setter here and may be
 * null.
 */
package jp.quatenex.android.artist.ygfamily.model.like;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Likes;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class LikeResult extends Result {

	private List<Likes> items;

	@Override
	public List<Likes> getItems() {
		return items;
	}
}
