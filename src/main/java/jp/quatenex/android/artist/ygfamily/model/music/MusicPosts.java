/*
 * List response holding a MusicPostsResult; setResult casts its Result argument, so any other
 * Result subtype throws ClassCastException.
 */
package jp.quatenex.android.artist.ygfamily.model.music;

import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class MusicPosts extends Posts {

	private MusicPostsResult result;

	@Override
	public MusicPostsResult getResult() {
		return result;
	}

	@Override
	public void setResult(Result result) {
		this.result = (MusicPostsResult) result;
	}
}
