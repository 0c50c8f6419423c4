/*
 * A list view whose adapter is a ScheduleAdapter, built in createAdapter from the base view's
 * items and given this view.
 */
package jp.quatenex.android.artist.ygfamily.schedule;

import android.content.Context;
import android.util.AttributeSet;

import jp.quatenex.android.artist.ygfamily.common.base.EndBaseAdapter;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseView;

public class ScheduleView extends EndBaseView {
	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected EndBaseAdapter createAdapter() {
		return new ScheduleAdapter(getContext(), getItems(), this);
	}

}
