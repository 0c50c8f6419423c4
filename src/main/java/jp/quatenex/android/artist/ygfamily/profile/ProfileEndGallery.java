/*
 * Shows a full-screen image pager whose pages and title images come from a "/"-separated
 * "parameters" intent extra. onCreate builds a Gallery that ignores flings, styles it in
 * initGallery, and then parses the extra. The first segment is the start position. Each later
 * "title:image" segment becomes an ImageModel of two drawable ids, which initParam adds to
 * ProfileAdapter. The adapter renders each page as an ImageView scaled to the stored screen size.
 * onItemSelected swaps the title bar's center image to the selected page's title drawable.
 */
package jp.quatenex.android.artist.ygfamily.profile;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.common.StringUtility;
import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;
import jp.quatenex.android.artist.ygfamily.ui.widget.TitleBarLayout;

public class ProfileEndGallery extends ArtistBaseActivity implements AdapterView.OnItemSelectedListener {
	private TitleBarLayout titleBar;
	private ProfileGallery gallery;
	private ProfileAdapter adapter;
	
	/**
	 * Pairs two drawable resource ids, one for the title bar image and one for the page itself.
	 * Either is 0 when getIdentifier finds no drawable of that name.
	 */
	private static class ImageModel {
		private int titleId;
		private int imageId;

		public void setTitleId(int titleId) {
			this.titleId = titleId;
		}
		
		public void setImageId(int imageId) {
			this.imageId = imageId;
		}
		
		public int getTitleId() {
			return this.titleId;
		}
		
		public int getImageId() {
			return this.imageId;
		}
	}
	
	private static class ProfileAdapter extends BaseAdapter {

		/**
		 * Screen sizes are read once, when the adapter is built, and reused as the scaling bounds
		 * for every page.
		 */
		final int width = ArtistApplication.getInstance().getWidth();
		final int height = ArtistApplication.getInstance().getHeight(false);
		final List<ImageModel> items = new ArrayList<ImageModel>();
		final Context context;

		public ProfileAdapter(Context context) {
			super();
			this.context = context;
		}

		void addItem(ImageModel item) {
			items.add(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = null;
			// A recycled view is reused only if it is an ImageView. New views fill the gallery's
			// width (-1, MATCH_PARENT) and wrap their height (-2).
			if (convertView != null && (convertView instanceof ImageView)) {
				view = (ImageView) convertView;
			} else {
				view = new ImageView(context);
				view.setLayoutParams(new Gallery.LayoutParams(-1, -2));
			}

			ImageModel item = items.get(position);
			view.setImageResource(item.getImageId());
			
			ImageUtil.setScaleTypeEx(ImageUtil.ScaleTypeEx.FITX_ALIGNTOP, view, width, height);

			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gallery = new ProfileGallery(this);
		initGallery(gallery);
		setContentViewWithTitle(gallery);
		
		titleBar = getTitleBar();
		titleBar.getRightButton().setVisibility(View.INVISIBLE);
		
		// For "1/ta:pa/tb:pb" the start position is 1 and two pages are built, so the second page
		// (image pb, title tb) is selected first.
		String[] params = StringUtility.split(getIntent().getStringExtra(
				"parameters"), "/");
		if (params.length > 0) {
			// The first segment must parse as a decimal integer. It indexes the pages that
			// initParam actually adds, not the raw segments.
			int startPos = Integer.valueOf(params[0]);
			adapter = new ProfileAdapter(this);
			initParam(params, adapter);
			
			gallery.setSpacing(0);
			gallery.setOnItemSelectedListener(this);
			gallery.setAdapter(adapter);
			// The selection is set after setAdapter so that the index refers to loaded pages.
			gallery.setSelection(startPos);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * A non-static inner Gallery subclass; only onFling differs from a plain Gallery.
	 */
	private class ProfileGallery extends Gallery {

		public ProfileGallery(Context context) {
			super(context);
		}

		public ProfileGallery(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ProfileGallery(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		// Swallows flings so the gallery does not scroll on swipe
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}
	}

	private void initGallery(Gallery intiGallery) {
		intiGallery.setLayoutParams(new Gallery.LayoutParams(-1, -1));
		// Pages slide over 1000 ms. An alpha of 1.0 keeps neighbouring pages undimmed, and the
		// zero fading edge removes edge shading.
		intiGallery.setAnimationDuration(1000);
		intiGallery.setUnselectedAlpha(1.0f);
		intiGallery.setHapticFeedbackEnabled(false);
		intiGallery.setSoundEffectsEnabled(false);
		intiGallery.setFadingEdgeLength(0);
	}

	// Each parameter after the start position is "titleDrawable:imageDrawable"
	private void initParam(String[] params, ProfileAdapter initAdapter) {
		for (int i = 1; i < params.length; i++) {
			String[] images = StringUtility.split(params[i], ":");
			// A segment with fewer than two ":" parts is skipped, so it adds no page and takes no
			// position.
			if (1 < images.length) {
				ImageModel res = new ImageModel();
				res.setTitleId(getResources().getIdentifier(images[0], "drawable", getPackageName()));
				res.setImageId(getResources().getIdentifier(images[1], "drawable", getPackageName()));
				initAdapter.addItem(res);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter is non-null here because this listener is registered only in the branch that
		// creates it.
		ImageModel imageModel = (ImageModel) adapter.getItem(position);
		if ( imageModel != null )
			titleBar.getCenterImage().setBackgroundResource(imageModel.getTitleId());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
