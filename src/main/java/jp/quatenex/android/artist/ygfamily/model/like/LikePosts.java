/*
 * Holds a like-list response, narrowing getResult to return a LikeResult.
 */
package jp.quatenex.android.artist.ygfamily.model.like;

import jp.quatenex.android.artist.ygfamily.model.Posts;

public class LikePosts extends Posts {

	private LikeResult result;

	@Override
	public LikeResult getResult() {
		return result;
	}
}
