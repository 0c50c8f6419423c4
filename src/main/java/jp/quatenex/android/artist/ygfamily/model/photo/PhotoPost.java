/*
 * Single-post response whose result is one PhotoItems entry; the field has no setter here.
 */
package jp.quatenex.android.artist.ygfamily.model.photo;

import jp.quatenex.android.artist.ygfamily.model.Post;

public class PhotoPost extends Post {

	private static final long serialVersionUID = -95089862706601942L;

	private PhotoItems result;

	@Override
	public PhotoItems getResult() {
		return result;
	}

}
