/*
 * List response holding a MixPostsResult; setResult casts its Result argument, so any other Result
 * subtype throws ClassCastException.
 */
package jp.quatenex.android.artist.ygfamily.model.mix;

import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class MixPosts extends Posts {

	private MixPostsResult result;

	@Override
	public MixPostsResult getResult() {
		return result;
	}

	@Override
	public void setResult(Result result) {
		this.result = (MixPostsResult) result;
	}
}
