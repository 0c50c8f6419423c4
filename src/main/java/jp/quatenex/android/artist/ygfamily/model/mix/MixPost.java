/*
 * Single-post response whose result is one MixItems entry, with a setter taking that exact type.
 */
package jp.quatenex.android.artist.ygfamily.model.mix;

import jp.quatenex.android.artist.ygfamily.model.Post;

public class MixPost extends Post {

	private static final long serialVersionUID = -1800767446238378279L;

	private MixItems result;

	public void setResult(MixItems result) {
		this.result = result;
	}

	@Override
	public MixItems getResult() {
		return result;
	}
}
