/*
 * Single-post response whose result is one ScheduleItems entry, with no setter here.
 */
package jp.quatenex.android.artist.ygfamily.model.schedule;

import jp.quatenex.android.artist.ygfamily.model.Post;

public class SchedulePost extends Post {

	private static final long serialVersionUID = 3382874012106344336L;
	private ScheduleItems result;

	@Override
	public ScheduleItems getResult() {
		return result;
	}


}
