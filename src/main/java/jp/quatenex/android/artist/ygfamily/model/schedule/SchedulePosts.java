/*
 * List response holding a SchedulePostsResult; setResult casts its Result argument, so passing a
 * different Result subtype throws ClassCastException instead of storing it.
 */
package jp.quatenex.android.artist.ygfamily.model.schedule;

import jp.quatenex.android.artist.ygfamily.model.Posts;
import jp.quatenex.android.artist.ygfamily.model.Result;

public class SchedulePosts extends Posts {

	private static final long serialVersionUID = 6925349144922941648L;

	private SchedulePostsResult result;

	@Override
	public SchedulePostsResult getResult() {
		return result;
	}

	@Override
	public void setResult(Result result) {
		this.result =  (SchedulePostsResult) result;
	}
}
