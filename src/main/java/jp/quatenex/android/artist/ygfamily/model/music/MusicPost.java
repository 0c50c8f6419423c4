/*
 * Single-post response whose result is one MusicItems entry, with no setter here.
 */
package jp.quatenex.android.artist.ygfamily.model.music;

import jp.quatenex.android.artist.ygfamily.model.Post;

public class MusicPost extends Post {

	private static final long serialVersionUID = -173017686543629344L;

	private MusicItems result;

	@Override
	public MusicItems getResult() {
		return result;
	}
}
