/*
 * Lays a flat list of photo items out as a grid for a BaseAdapter. Each adapter row is one
 * horizontal row of cells, and the number of cells per row is computed once from the screen width.
 * getCount reports rows, and getView maps a row and cell index to a flat item index. setChildView
 * then asks the shared image provider to load that item's thumbnail, with this adapter as the
 * listener. A boolean list parallel to the items records which positions have already played the
 * load animation, so onImageLoaded animates each one only while its flag is false. setItem,
 * addItem and checkDataSetChanged keep that list the same length as the items.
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

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.common.ArtistApplication;
import jp.quatenex.android.artist.ygfamily.common.ImageProxyUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoItems;

public class PhotoListAdapterTypeA extends BaseAdapter implements ImageProviderEx.OnImageLoadListener {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * One flag per item, indexed like itemList. A flag is true once that item's animation has
	 * played, or when its thumbnail already had a downloaded path at the time the list was set.
	 */
	private final List<Boolean> animationedPosition = new ArrayList<Boolean>();
	private List<PhotoItems> itemList;
	private final ImageProviderEx imageProviderEx;

	private final int columnWidth;
	private final int columnHeight;
	private final int columnPadding;
	/**
	 * Cells per row, fixed at construction, so the row-to-item mapping in getCorrectPosition and
	 * the number of cells built per row view stay in step.
	 */
	private final int columnCount;

	public PhotoListAdapterTypeA(Context context, List<PhotoItems> itemList) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageProviderEx = ImageProviderEx.getInstance();

		ArtistApplication app = ArtistApplication.getInstance();

		final Resources resources = context.getResources();
		// Cell width and height are the dimension resources scaled by the application's delta
		// factor; the padding below is not scaled.
		this.columnWidth = (int) (resources
				.getDimensionPixelSize(R.dimen.photolist_width) * app
				.getDelta());
		this.columnHeight = (int) (resources
				.getDimensionPixelSize(R.dimen.photolist_height) * app
				.getDelta());
		this.columnPadding = resources
				.getDimensionPixelSize(R.dimen.photolist_space);

		// Must run after columnWidth and columnPadding are assigned, because calcColumnCount reads
		// them.
		this.columnCount = calcColumnCount();

		this.itemList = itemList;
		// Needs columnHeight and columnCount already set, because it works out how many items fit
		// on the first screen.
		setAnimationedPosition(itemList);
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public int getColumnHeight() {
		return columnHeight;
	}

	public int getCoumnCount() {
		return columnCount;
	}

	/**
	 * Returns the number of items, whereas getCount returns the number of rows.
	 */
	public int getGridItemCount() {
		return itemList.size();
	}

	/**
	 * Counts how many cells fit across the screen width, never fewer than 1; padding enters the
	 * running sum only from the third cell on. Example: width 720, cell 230, padding 10 gives 230,
	 * then 460 (2 cells), then 700 (3 cells), then 940, which exceeds 720, so the result is 3.
	 */
	private int calcColumnCount() {
		ArtistApplication app = ArtistApplication.getInstance();
		// 1列追加可能なら追加
		int width = app.getWidth();
		int sumWidth = this.columnWidth;
		int column = 1;
		while (sumWidth <= width) {
			sumWidth += this.columnWidth;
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
	 * Rebuilds the flags: all start false, then items on the first screen are checked. That screen
	 * holds rows that fit the screen height times columns; for example, height 1200, cell height
	 * 300 and 3 columns check 12 items. Any checked item whose thumbnail already has a downloaded
	 * path is set to true, so it appears without animating.
	 */
	private void setAnimationedPosition(List<PhotoItems> itemList) {
		animationedPosition.clear();
		addAnimationedPosition(itemList);

		final int viewHeight = ArtistApplication.getInstance().getHeight(false);
		final int row = viewHeight / this.columnHeight;
		final int visibleItemCount = row * getCoumnCount();

		final int visiblePos = Math.min(visibleItemCount, itemList.size());
		int pos = 0;
		for (int i = 0; i < visiblePos; ++i) {
			PhotoItems item = this.itemList.get(i);
			if (item != null) {
				ThumbnailMedia thumb = item.getImage();
				if (thumb != null) {
					String path = thumb.getThumbnailProxyUrl();
					if (path != null && path.length() > 0) {
						// Builds the same key that setChildView requests, so the downloaded-path
						// lookup refers to the image that will be shown.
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

	private void addAnimationedPosition(List<PhotoItems> itemList) {
		final int size = itemList.size();
		for (int i = 0; i < size; ++i) {
			animationedPosition.add(false);
		}
	}

	/**
	 * Resizes the flags after the list was changed in place, then refreshes. New items get false;
	 * if the list shrank, every flag is reset to false, so remaining items may animate again.
	 */
	public void checkDataSetChanged() {
		final int listSize = itemList.size();
		final int animSize = animationedPosition.size();
		final int moreSize = listSize - animSize;
		if (moreSize > 0) {
			for (int i = 0; i < moreSize; ++i) {
				animationedPosition.add(false);
			}
		} else if (moreSize < 0) {
			animationedPosition.clear();
			for (int i = 0; i < listSize; ++i) {
				animationedPosition.add(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list and rebuilds every flag, including the first-screen downloaded check.
	 */
	public void setItem(List<PhotoItems> list) {
		this.itemList = list;
		setAnimationedPosition(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list object itself, so the caller's list grows too, and the new
	 * flags start false. Does nothing if either list is null.
	 */
	public void addItem(List<PhotoItems> list) {
		if (list == null || itemList == null) {
			return;
		}
		itemList.addAll(list);
		addAnimationedPosition(list);
		notifyDataSetChanged();
	}

	public List<PhotoItems> getItemList() {
		return this.itemList;
	}

	/**
	 * Takes a flat item index, not an adapter row position.
	 */
	@Override
	public PhotoItems getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}

	/**
	 * Rows, rounded up: 7 items in 3 columns give 2 full rows plus a partial one, so 3.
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
	public View getView(int position, View view, ViewGroup parent) {

		// Row views are built once with columnCount cells and then reused. The cell list lives in
		// the row's tag, so recycled rows skip inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.photo_list_row, parent, false);
			// 子ViewGroupを作成する
			ViewGroup viewGroup = (ViewGroup) view
					.findViewById(R.id.photo_list_row_items);
			List<ViewGroup> childrenViewGroup = createChildView(viewGroup);
			view.setTag(childrenViewGroup);
		}
		List<ViewGroup> viewGroupList = (List<ViewGroup>) view.getTag();
		for (int index = 0; index < viewGroupList.size(); index++) {
			ViewGroup childViewGroup = viewGroupList.get(index);
			// Flat index of this cell. Cells past the end of the list on the last row are hidden
			// with GONE rather than bound.
			Integer correctPosition = getCorrectPosition(position, index);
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

		return view;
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
		// Each cell is sized columnWidth by columnHeight, and every cell after the first gets a
		// left margin of columnPadding. The holder with its ImageView and animation goes into the
		// cell's tag, where setChildView and getImageViewHolderFromTag read it.
		for (int index = 0; index < this.columnCount; index++) {
			// 子Viewを作成する(imageViewだけのViewLayoutを作成）
			ViewGroup layout = (ViewGroup) inflater.inflate(
					R.layout.photo_list_item, parent, false);
			// レイアウトサイズを変更する
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.columnWidth,
					this.columnHeight);
			layout.setLayoutParams(layoutParams);
			// 2件目以降
			if (index > 0) {
				LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) layout
						.getLayoutParams();
				marginLayoutParams.setMargins(this.columnPadding, 0, 0, 0);
				layout.setLayoutParams(marginLayoutParams);
			}

			// imageViewに関連するデータを設定する。
			ImageViewHolder imageViewHolder = new ImageViewHolder();
			imageViewHolder.iv = (ImageView) layout
					.findViewById(R.id.imageView);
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
			// The image is reset to the placeholder with CENTER_CROP before binding, because a
			// recycled cell may still show another item's image, or the error image drawn with
			// CENTER_INSIDE.
			ImageViewHolder imageViewHolder = (ImageViewHolder) parent.getTag();
			// 画像コンテナを初期化
			clearImageView(imageViewHolder.iv);

			Integer correctPosition = getCorrectPosition(position, index);
			// The ImageView's tag carries the flat index, so onImageLoaded knows which flag to
			// read and set. Rebinding a recycled cell overwrites that tag.
			imageViewHolder.iv.setTag(correctPosition);

			PhotoItems photoItems = getItem(position, index);
			if (photoItems != null) {
				// 画像読み込み
				ThumbnailMedia thumb = photoItems.getImage();
				if (thumb != null) {
					String path = thumb.getThumbnailProxyUrl();
					if (path != null && path.length() > 0) {
						path += ImageProxyUtil.getProxySuffix(
								ImageProxyUtil.TYPE.PHOTO_LIST_THUMBNAIL,
								thumb.isObsMedia());
						// This adapter is passed as the listener, so the load result arrives in
						// onImageLoaded.
						this.imageProviderEx.getImage(path,
								imageViewHolder.iv, this);
					}
				}

				// ロックアイコン表示チェック
				ImageView lockImageView = (ImageView) parent
						.findViewById(R.id.photoLockImg);
				showLockIcon(lockImageView, photoItems.isOpenable());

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
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageResource(R.drawable.noimage);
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
	 * Returns null for cells past the end of the list, as on a partial last row.
	 */
	private PhotoItems getItem(int position, int cell) {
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
		// The result is index + columnCount × position; for example, row 2, cell 1 with 3 columns
		// gives 7. Row 0 yields the cell index itself.
		int correctPosition = index;
		if (position > 0) {
			correctPosition += (this.columnCount * position);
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

		// On success, plays the animation only if this item's flag is still false, then sets the
		// flag. On failure, shows the error image with CENTER_INSIDE; clearImageView restores
		// CENTER_CROP on the next bind.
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
		} else {
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.image_error);
		}
	}

	/**
	 * The holder is stored in the tag of the ImageView's direct parent, the cell layout built in
	 * createChildView.
	 */
	private ImageViewHolder getImageViewHolderFromTag(ImageView iv) {
		if (iv == null) {
			return null;
		}
		// 親のviewgroupを取得
		ViewGroup parentViewGroup = (ViewGroup) iv.getParent();
		// タグを取得し、ホルダーを受け取る
		Object tagObject = parentViewGroup.getTag();
		return tagObject != null ? (ImageViewHolder) tagObject : null;
	}

	@Override
	public void onPostImageLoad(String url, ImageView iv, String path) {
	}

}
