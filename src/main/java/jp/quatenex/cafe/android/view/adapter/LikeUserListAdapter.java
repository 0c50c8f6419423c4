/*
 * Lists the users who liked something, each with a portrait, a name and a relative time. Portraits
 * are fetched by an ImageDownloader taken from the BeanContainer, using one shared listener built
 * with a default profile drawable. Every portrait view that getView binds is recorded in a set.
 * releaseBitmap clears the listener's context, frees the bitmaps in all recorded views and empties
 * the set. restoreBitmap gives the listener its context back and rebinds the rows, which downloads
 * the portraits again and records the views again.
 */
package jp.quatenex.cafe.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.cafe.R;
import jp.quatenex.cafe.android.api.model.post.LikeItemModel;
import jp.quatenex.cafe.android.helper.ImageCacheHelper;
import jp.quatenex.cafe.android.helper.ImageDownloaderListenerImpl;
import jp.quatenex.cafe.android.util.DateUtils;
import jp.quatenex.common.android.image.ImageDownloader;
import jp.quatenex.common.android.image.helper.DownloadImageType;
import jp.quatenex.common.android.image.helper.ImageUrlBuilder;

public class LikeUserListAdapter extends BaseAdapter {
	private List<LikeItemModel> items;
	private LayoutInflater inflater;
	private ImageDownloader imageDownloader;
	/**
	 * A HashSet, so adding the same recycled portrait view on every bind keeps only one entry per
	 * view.
	 */
	private HashSet<ImageView> thumbnailImageViewSet = new HashSet<ImageView>();
    private ImageDownloaderListenerImpl downloadListener;
    private Context context;
    /**
     * Initialised with the field, before the constructor body runs, so the constructor can already
     * look up the ImageDownloader from it.
     */
    private BeanContainer container = BeanContainerImpl.instance();

	/**
	 * The context is kept so that restoreBitmap can hand it back to the listener after
	 * releaseBitmap has cleared it.
	 */
	public LikeUserListAdapter(Context context) {
        this.context = context;
		items = new ArrayList<LikeItemModel>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = container.getBean(ImageDownloader.class);

        // init ImageDownloaderListener
        downloadListener = new ImageDownloaderListenerImpl(R.drawable.userprofile_default3, context);
	}
	
	public void add(LikeItemModel item) {
		items.add(item);
	}

	public void addAll(List<LikeItemModel> items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public LikeItemModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike add and addAll, this refreshes the list view at once.
	 */
	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LikeItemModel item = items.get(position);
		LikeUserItemViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = this.inflater;
			row = inflater.inflate(R.layout.list_item_like_users, null);
			holder = new LikeUserItemViewHolder(row);
			row.setTag(holder);
			// Every bound portrait view is tracked, as releaseBitmap empties the set.
			thumbnailImageViewSet.add(holder.getLikeUserPortraitImageView());
		} else {
			holder = (LikeUserItemViewHolder) row.getTag();
			// A recycled row first frees the bitmap of the user it showed before. It then records
			// the view again, because releaseBitmap may have emptied the set since the row was
			// inflated.
			ImageCacheHelper.releaseBitmapInImageView(holder.getLikeUserPortraitImageView());
			thumbnailImageViewSet.add(holder.getLikeUserPortraitImageView());
		}
		holder.getLikeUserPortraitImageView().setTag(item.getOwner().getUserHash());
        // Builds the URL for the owner's 73x73 thumbnail. The download reuses the single listener
        // shared by all rows.
        String portraitImageUrl = ImageUrlBuilder.buildUserThumbnail(DownloadImageType.User._73x73, item.getOwner());
        imageDownloader.download(portraitImageUrl, holder.getLikeUserPortraitImageView(), downloadListener);

		holder.getLikeUserNameTextView().setText(item.getOwner().getName());
		// The modified time is shown relative to now rather than as a fixed date.
		holder.getLikeUserTimeTextView().setText(DateUtils.getRelativeDateString(item.getModified()));
		
		// Only the last row hides its divider and shows the bottom shadow. With five likes,
		// position 4 shows the shadow and positions 0 to 3 show dividers. Both views are set on
		// every bind so recycled rows do not keep the wrong state.
		final boolean isLastItem = (position == this.items.size() - 1);
		holder.getDivider().setVisibility(isLastItem ? View.GONE : View.VISIBLE);
		holder.getShadow().setVisibility(isLastItem ? View.VISIBLE: View.GONE);
		return row;
	}

    /**
     * Gives the listener its context back, then calls notifyDataSetChanged so visible rows are
     * bound again and their portraits downloaded anew.
     */
    public void restoreBitmap() {
        downloadListener.setCurrentContext(context);
        notifyDataSetChanged();
    }

    /**
     * The listener's context is cleared before the bitmaps are freed. Emptying the set afterwards
     * means only views bound after this call are tracked for the next release.
     */
    public void releaseBitmap() {
        downloadListener.setCurrentContext(null);
        ImageCacheHelper.releaseBitmapInHashSet(thumbnailImageViewSet);
        thumbnailImageViewSet.clear();
    }

	private class LikeUserItemViewHolder {
		private LinearLayout baseView;
		private ImageView likeUserPortraitImageView;
		private TextView likeUserNameTextView;
		private TextView likeUserTimeTextView;
		private View divider;
        private ImageView shadow;

		LikeUserItemViewHolder(final View baseView) {
			this.baseView = (LinearLayout) baseView;
		}

		public ImageView getLikeUserPortraitImageView() {
			if (likeUserPortraitImageView == null) {
				likeUserPortraitImageView = (ImageView) baseView.findViewById(R.id.likeUserPortraitImageView);
			}
			return likeUserPortraitImageView;
		}
		
		public TextView getLikeUserNameTextView() {
			if (likeUserNameTextView == null) {
				likeUserNameTextView = (TextView) baseView.findViewById(R.id.likeUserNameTextView);
			}
			return likeUserNameTextView;
		}
		
		public TextView getLikeUserTimeTextView() {
			if (likeUserTimeTextView == null) {
				likeUserTimeTextView = (TextView) baseView.findViewById(R.id.likeUserTimeTextView);
			}
			return likeUserTimeTextView;
		}
		
		public View getDivider() {
			if (divider == null) {
				divider = baseView.findViewById(R.id.divider);
			}
			return divider;
		}

        public ImageView getShadow() {
            if (shadow == null) {
                shadow = (ImageView) baseView.findViewById(R.id.list_btm_shadow);
            }
            return shadow;
        }
	}

    /**
     * Callback with a single method that receives a list position.
     */
    public interface EndlessListEventListener {
        void onListHitBottom(int position);
    }
}
