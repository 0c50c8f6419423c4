/*
 * A Gallery that shows one ImageView per entry of profileList, where each entry is a drawable name
 * resolved in the app's package. The shorter constructors chain to the three-argument one. That
 * constructor builds the adapter and posts initialize, so spacing and adapter are applied on a
 * later UI-thread pass rather than during construction.
 */
package jp.quatenex.android.artist.ygfamily.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseGallery;

public class ProfileGalleryTypeB extends ArtistBaseGallery {

	/**
	 * Drawable names backing the rows. The adapter reads this list live, so its size is always the
	 * row count.
	 */
	private List<String> profileList = new ArrayList<String>();
	private ProfileAdapter adapter;

	public ProfileGalleryTypeB(Context context, AttributeSet set) {
		this(context, set, 0);
	}

	public ProfileGalleryTypeB(Context context) {
		this(context, null);
	}

	public ProfileGalleryTypeB(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);

		adapter = new ProfileAdapter();

		post(new Runnable() {
			public void run() {
				initialize();
			}
		});
	}

	public void initialize() {
		setSpacing(0);;
		setAdapter(adapter);
	}

	class ProfileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return profileList.size();
		}

		@Override
		public Object getItem(int index) {
			return profileList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row id is the position itself.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View returnView = convertView;

			if (returnView == null) {
				returnView = new ImageView(getContext());
			}

			// getIdentifier returns 0 for an unknown name. A recycled convertView is cast to
			// ImageView as it is.
			String profile = profileList.get(position);

			((ImageView) returnView).setImageResource(getContext().getResources().getIdentifier(profile, "drawable", "jp.quatenex.android.artist.ygfamily"));

			return returnView;
		}
	}
}
