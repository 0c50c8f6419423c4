/*
 * Shows a map overlay item's title and snippet as a balloon view. The constructor inflates the
 * balloon layout into an inner LinearLayout and keeps the two TextViews. It also pads the frame's
 * bottom by the caller's offset. setData then fills those views from an item, hiding either one
 * when there is nothing to show.
 */
package jp.quatenex.cafe.android.activity.post.spot;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import jp.quatenex.cafe.R;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);

		// Pads 10 px on each side, and sets the bottom padding to the given offset so the content
		// sits that many pixels above the frame's lower edge.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layout as root attaches the views to it and returns that root, so the two
		// TextViews are looked up from it.
		View v = inflater.inflate(R.layout.mapview_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.mapview_balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.mapview_balloon_item_snippet);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	public void setData(Item item) {
		layout.setVisibility(View.VISIBLE);
		// The title is hidden only when it is null, so an empty title still takes up a visible
		// view.
		if (item.getTitle() != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		// The snippet is hidden for both null and "", unlike the title.
		if (item.getSnippet() != null && !"".equals(item.getSnippet())) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(View.GONE);
		}
	}
}
