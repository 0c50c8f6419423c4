/*
 * Lays a flat list of mixed items out as a grid of framed thumbnails for a BaseAdapter. Each
 * adapter row is one horizontal row of cells, whose count is computed once from the screen width,
 * frame size and padding. getCount reports rows, and getView maps a row and cell index to a flat
 * item index. setChildView then picks a frame background, sets the title and asks the shared image
 * provider to load the thumbnail, with this adapter as the listener. A boolean list parallel to
 * the items records which positions have already played the load animation, so onImageLoaded
 * animates each one only while its flag is false, until setItem rebuilds the flags.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;

public class PhotoListAdapterTypeB extends BaseAdapter implements
		ImageProviderEx.OnImageLoadListener {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * One flag per item, indexed like itemList. A flag is true once that item has animated, or
	 * when its thumbnail already had a downloaded path at the time the list was set.
	 */
	private final List<Boolean> animationedPosition = new ArrayList<Boolean>();
	private List<MixItems> itemList;
	private final ImageProviderEx imageProviderEx;

	/**
	 * Width and height of each square frame: the scaled dimension minus one pixel.
	 */
	private final int frameSize;
	private final int columnWidth;
	private final int columnHeight;
	private final int columnPadding;
	private final int columnCount;

	public PhotoListAdapterTypeB(Context context, List<MixItems> itemList) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageProviderEx = ImageProviderEx.getInstance();

		ArtistApplication app = ArtistApplication.getInstance();

		final Resources resources = context.getResources();
		// Every size here, padding included, is scaled by the application's delta factor.
		this.frameSize = (int) (resources
				.getDimensionPixelSize(R.dimen.photolist_frame) * app
				.getDelta()) - 1;
		this.columnWidth = (int) (resources
				.getDimensionPixelSize(R.dimen.photolist_width) * app
				.getDelta());
		this.columnHeight = (int) (resources
				.getDimensionPixelSize(R.dimen.photolist_height) * app
				.getDelta());
		this.columnPadding = (int) (resources
				.getDimensionPixelSize(R.dimen.photolist_space_type_b) * app
				.getDelta());

		// Must run after frameSize and columnPadding are assigned, because calcColumnCount reads
		// them.
		this.columnCount = calcColumnCount();

		this.itemList = itemList;
		setAnimationedPosition(itemList);
	}

	public int getFrameSize() {
		return frameSize;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public int getColumnHeight() {
		return columnHeight;
	}

	public int getColumnPadding() {
		return columnPadding;
	}

	public int getCoumnCount() {
		return columnCount;
	}

	public int getGridItemCount() {
		return itemList.size();
	}

	/**
	 * Counts how many framed cells fit across the width, never fewer than 1. The sum starts with
	 * one frame plus padding on both sides, and padding is added again from the third cell on.
	 * Example: width 720, frame 200, padding 20 gives 240, then 440 (2 cells), then 660 (3 cells),
	 * then 880, which exceeds 720, so the result is 3.
	 */
	private int calcColumnCount() {
		ArtistApplication app = ArtistApplication.getInstance();
		// 1列追加可能なら追加
		int width = app.getWidth();
		int sumWidth = this.frameSize + this.columnPadding * 2;
		int column = 1;
		while (sumWidth <= width) {
			sumWidth += this.frameSize;
			if (column > 1) {
				// 間隔を足す
				sumWidth += this.columnPadding;
			}
			if (width < sumWidth) {
				break;
			}
			++column;
		}
		return column;
	}

	/**
	 * Rebuilds the flags: all start false, then items on the first screen (screen height divided
	 * by cell height gives rows, times columns) are checked. Any checked item whose thumbnail
	 * already has a downloaded path starts as true, so it appears without animating.
	 */
	private void setAnimationedPosition(List<MixItems> itemList) {
		animationedPosition.clear();
		addAnimationedPosition(itemList);

		final int viewHeight = ArtistApplication.getInstance().getHeight(false);
		final int row = viewHeight / this.columnHeight;
		final int visibleItemCount = row * getCoumnCount();

		final int visiblePos = Math.min(visibleItemCount, itemList.size());
		int pos = 0;
		for (int i = 0; i < visiblePos; ++i) {
			MixItems item = this.itemList.get(i);
			if (item != null) {
				ThumbnailMedia thumb = item.getThumbnailMedia();
				if (thumb != null) {
					String path = thumb.getThumbnailProxyUrl();
					if (path != null && path.length() > 0) {
						// Builds the same key that setChildView requests, so the lookup matches
						// the image that will be shown.
						path += ImageProxyUtil.getProxySuffix(
								ImageProxyUtil.TYPE.PHOTO_LIST_THUMBNAIL,
								thumb.isObsMedia());
						if (this.imageProviderEx.getDownloadedPath(path) != null) {
							animationedPosition.set(pos, true);
						}
					}
				}
			}
			++pos;
		}

	}

	private void addAnimationedPosition(List<MixItems> itemList) {
		final int size = itemList.size();
		for (int i = 0; i < size; ++i) {
			animationedPosition.add(false);
		}
	}

	/**
	 * Replaces the list and rebuilds every flag, including the first-screen downloaded check.
	 */
	public void setItem(List<MixItems> list) {
		this.itemList = list;
		setAnimationedPosition(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list object itself, so the caller's list grows too, and the new
	 * flags start false. Does nothing if either list is null.
	 */
	public void addItem(List<MixItems> list) {
		if (list == null || itemList == null) {
			return;
		}
		itemList.addAll(list);
		addAnimationedPosition(list);
		notifyDataSetChanged();
	}

	public List<MixItems> getItemList() {
		return this.itemList;
	}

	/**
	 * Takes a flat item index, not an adapter row position.
	 */
	@Override
	public MixItems getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}

	/**
	 * Rows, rounded up: 10 items in 4 columns give 2 full rows plus a partial one, so 3.
	 */
	@Override
	public int getCount() {
		if (itemList == null) {
			return 0;
		}

		int c = itemList.size() / columnCount;
		int mod = itemList.size() % columnCount;
		if (mod > 0)
			c += 1;

		return c;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Row views are built once with columnCount cells and then reused. The cell list lives in
		// the row's tag, so recycled rows skip inflation.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_list_row_with_frame,
					parent, false);
			// 子ViewGroupを作成する
			ViewGroup viewGroup = (ViewGroup) convertView
					.findViewById(R.id.photo_list_row_items);
			List<ViewGroup> childrenViewGroup = createChildView(viewGroup);
			convertView.setTag(childrenViewGroup);
		}
		List<ViewGroup> viewGroupList = (List<ViewGroup>) convertView.getTag();
		for (int index = 0; index < viewGroupList.size(); index++) {
			ViewGroup childViewGroup = viewGroupList.get(index);
			Integer correctPosition = getCorrectPosition(position, index);
			// Cells whose flat index is past the end of the list are hidden with GONE; the rest
			// are bound.
			if (correctPosition < itemList.size()) {
				// 表示データがある場合
				if (childViewGroup.getVisibility() != View.VISIBLE) {
					childViewGroup.setVisibility(View.VISIBLE);
				}
				// データを設定
				setChildView(position, index, childViewGroup);
			} else {
				// 表示データがない場合
				if (childViewGroup.getVisibility() != View.GONE) {
					childViewGroup.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * 子Viewの作成.
	 * 
	 * @param parent
	 * @return
	 */
	protected List<ViewGroup> createChildView(ViewGroup parent) {
		if (parent == null) {
			return null;
		}
		List<ViewGroup> viewList = new ArrayList<ViewGroup>();
		for (int index = 0; index < this.columnCount; index++) {
			// 子Viewを作成する
			ViewGroup layout = (ViewGroup) inflater.inflate(
					R.layout.photo_list_item_with_frame, parent, false);
			// レイアウトサイズを変更する
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout
					.getLayoutParams();
			// The cell is frameSize wide with wrapped height, and every cell, including the first,
			// gets a left margin of columnPadding. The frame inside is a frameSize square, and the
			// image inside it is columnWidth by columnHeight.
			layoutParams.width = this.frameSize;
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.setMargins(this.columnPadding, 0, 0, 0);
			layout.setLayoutParams(layoutParams);

			ViewGroup frameView = (ViewGroup) layout
					.findViewById(R.id.imageViewFrame);
			LinearLayout.LayoutParams frameViewParams = (LinearLayout.LayoutParams) frameView
					.getLayoutParams();
			frameViewParams.width = this.frameSize;
			frameViewParams.height = this.frameSize;
			frameView.setLayoutParams(frameViewParams);

			// imageViewに関連するデータを設定する。
			ImageViewHolder imageViewHolder = new ImageViewHolder();
			imageViewHolder.iv = (ImageView) layout
					.findViewById(R.id.imageView);
			RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imageViewHolder.iv
					.getLayoutParams();
			imgLayoutParams.width = this.columnWidth;
			imgLayoutParams.height = this.columnHeight;
			imageViewHolder.iv.setLayoutParams(imgLayoutParams);
			// Scale type is set only here and nothing in this adapter changes it, so
			// clearImageView does not reset it.
			imageViewHolder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViewHolder.anime = AnimationUtils.loadAnimation(context,
					R.anim.imageview_animation);
			// タグにimageViewを設定する
			layout.setTag(imageViewHolder);
			// viewgroupにviewを設定する。
			parent.addView(layout);
			viewList.add(layout);
		}
		return viewList;
	}

	/**
	 * 
	 * 子Viewにデータを設定する。
	 * 
	 * @param position
	 * @param index
	 * @param parent
	 */
	protected void setChildView(int position, int index, ViewGroup parent) {
		if (parent != null) {
			// The image is reset to the placeholder before binding, because a recycled cell may
			// still show another item's image.
			ImageViewHolder imageViewHolder = (ImageViewHolder) parent.getTag();
			// 画像コンテナを初期化
			clearImageView(imageViewHolder.iv);

			Integer correctPosition = getCorrectPosition(position, index);
			// The ImageView's tag carries the flat index, so onImageLoaded knows which flag to
			// read and set.
			imageViewHolder.iv.setTag(correctPosition);

			ViewGroup frameViewGroup = (ViewGroup) parent
					.findViewById(R.id.imageViewFrame);
			// The frame background is chosen by flat index and is set before the item is looked
			// up.
			setPhotoFrame(frameViewGroup, position, index);

			MixItems mixItems = getItem(position, index);
			if (mixItems != null) {

				// setTitleText leaves the text unchanged when the title is null.
				setTitleText(parent, mixItems.getTitle());

				// 画像読み込み
				ThumbnailMedia thumb = mixItems.getThumbnailMedia();
				if (thumb != null) {
					String path = thumb.getThumbnailProxyUrl();
					if (path != null && path.length() > 0) {
						path += ImageProxyUtil.getProxySuffix(
								ImageProxyUtil.TYPE.PHOTO_LIST_THUMBNAIL,
								thumb.isObsMedia());
						this.imageProviderEx.getImage(path,
								imageViewHolder.iv, this);
					}
				}

				// ロックアイコン表示チェック
				ImageView lockImageView = (ImageView) parent
						.findViewById(R.id.photoLockImg);
				showLockIcon(lockImageView, mixItems.isOpenable());
			}
		}
	}

	/**
	 * 画像ビューをクリアする。
	 * 
	 * @param view
	 */
	private void clearImageView(ImageView view) {
		if (view != null) {
			if (view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
			view.setImageResource(R.drawable.photo_default_image);
		}
	}

	/**
	 * Picks one of four frame backgrounds by flat index, and checks run in order, so an index
	 * matching several rules takes the first. Multiples of 4, including 0, get frame 1; otherwise
	 * 1 or multiples of 5 get frame 2; otherwise 2 or multiples of 6 get frame 3; everything else
	 * gets frame 4. For example, 12 gives 1, 15 gives 2, 18 gives 3 and 7 gives 4.
	 */
	private void setPhotoFrame(ViewGroup frameViewGroup, int position, int index) {
		if (frameViewGroup == null) {
			return ;
		}

		int correctPosition = getCorrectPosition(position, index);

		if (0 == correctPosition
				|| 0 == correctPosition % 4) {
			frameViewGroup.setBackgroundResource(R.drawable.photo_frame_1);
		} else if (1 == correctPosition
				|| 0 == correctPosition % 5) {
			frameViewGroup.setBackgroundResource(R.drawable.photo_frame_2);
		} else if (2 == correctPosition
				|| 0 == correctPosition % 6) {
			frameViewGroup.setBackgroundResource(R.drawable.photo_frame_3);
		} else {
			frameViewGroup.setBackgroundResource(R.drawable.photo_frame_4);
		}
	}

	/**
	 * 画像に対してロックアイコンを表示するかのチェックを行う.
	 * 
	 * @param imageView
	 * @param openable
	 */
	public void showLockIcon(ImageView imageView, boolean openable) {
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		if (imageView != null) {
			if (!openable) {
				// 試聴不可なので、アイコンを表示する。
				imageView.setVisibility(View.VISIBLE);
			} else {
				// 鍵いらないので非表示
				imageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns without change when the title is null or the cell has no title view.
	 */
	public void setTitleText(ViewGroup parent, String title) {
		if (parent == null || title == null) {
			return;
		}
		TextView textView = (TextView) parent.findViewById(R.id.imageTitle);

		if (textView == null) {
			return;
		}
		textView.setText(title);
	}

	/**
	 * Returns null for cells past the end of the list, as on a partial last row.
	 */
	private MixItems getItem(int position, int cell) {
		int correctPosition = getCorrectPosition(position, cell);
		return itemList.size() > correctPosition ? itemList.get(correctPosition)
				: null;
	}

	/**
	 * 表示する場所を計算.
	 * 
	 * @param position
	 * @param index
	 * @return
	 */
	private int getCorrectPosition(int position, int index) {
		// The result is index + columnCount × position; for example, row 3, cell 2 with 4 columns
		// gives 14.
		int correctPosition = index;
		if (position > 0) {
			correctPosition = correctPosition
					+ (this.columnCount * position);
		}
		return correctPosition;
	}

	@Override
	public boolean onPreImageLoad(String url, ImageView iv, String path) {
		return true;
	}

	@Override
	public void onImageLoaded(boolean result, String url, ImageView iv,
			String path) {

		// On success, animates only if this item's flag is still false, then sets the flag. On
		// failure nothing is changed, so the placeholder from clearImageView stays.
		if (result) {
			// タグより位置を取得する
			Integer correctPosition = (Integer) iv.getTag();
			final boolean animated = animationedPosition
					.get(correctPosition);
			if (!animated) {
				ImageViewHolder imageViewHolder = getImageViewHolderFromTag(iv);
				if (imageViewHolder != null) {
					// アニメーション設定
					iv.startAnimation(imageViewHolder.anime);
					animationedPosition.set(correctPosition, true);
				}
			}
		}
	}

	/**
	 * The image sits inside the frame container, so the cell layout holding the ImageViewHolder
	 * tag is two parents up.
	 */
	private ImageViewHolder getImageViewHolderFromTag(ImageView iv) {
		if (iv == null) {
			return null;
		}
		// 親のviewgroupを取得
		ViewGroup parentViewGroup = (ViewGroup) iv.getParent().getParent();
		// タグを取得し、ホルダーを受け取る
		Object tagObject = parentViewGroup.getTag();
		return tagObject != null ? (ImageViewHolder) tagObject : null;
	}

	@Override
	public void onPostImageLoad(String url, ImageView iv, String path) {
	}

}
