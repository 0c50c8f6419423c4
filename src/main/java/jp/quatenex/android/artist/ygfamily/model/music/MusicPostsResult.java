/*
 * Result variant whose getItems returns the page's MusicItems list, possibly null.
 */
package jp.quatenex.android.artist.ygfamily.model.music;

import java.util.List;

import jp.quatenex.android.artist.ygfamily.model.Result;

public class MusicPostsResult extends Result {

	private List<MusicItems> items;

	@Override
	public List<MusicItems> getItems() {
		return items;
	}
}
