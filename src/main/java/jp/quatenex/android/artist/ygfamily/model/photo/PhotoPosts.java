/*
 * List response holding a PhotoPostsResult; setResult casts its Result argument, so any other
 * Result subtype throws ClassCastException.
 */
package jp.quatenex.android.artist.ygfamily.model.photo;

import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class PhotoPosts extends Posts {

	private PhotoPostsResult result;

	@Override
	public PhotoPostsResult getResult() {
		return result;
	}

	@Override
	public void setResult(Result result) {
		this.result = (PhotoPostsResult) result;
	}
}
