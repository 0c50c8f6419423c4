/*
 * An EndBaseView whose only customization is its adapter: createAdapter builds a NewsAdapter from
 * the view's context, its current items and the view itself.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.content.Context;
import android.util.AttributeSet;

import jp.quatenex.android.artist.ygfamily.common.base.EndBaseAdapter;
import jp.quatenex.android.artist.ygfamily.common.base.EndBaseView;

public class NewsView extends EndBaseView {

	public NewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected EndBaseAdapter createAdapter() {
		return new NewsAdapter(getContext(), getItems(), this);
	}
}
