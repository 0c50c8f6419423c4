/*
 * Serializable board statistics holding a post count, which is 0 unless filled.
 */
package jp.quatenex.android.artist.ygfamily.model;

import java.io.Serializable;

public class BoardStatistics implements Serializable {

	private static final long serialVersionUID = -8766135299314924354L;

	private int postCount = 0;
	
	public int getPostCount() {
		return postCount;
	}
	
	
}
