/*
 * Feeds a Gallery from two kinds of media lists. Each entry becomes an ImageData holding preload,
 * main and low main URLs plus the image size, and its preload URL is requested from
 * ImageProviderEx as soon as the list arrives. getView inflates no views: it serves each position
 * from a fixed pool of two TouchImageView slots chosen by position modulo two. Each slot remembers
 * the position it shows, so an image reloads only when the slot changes hands. Replacing the list
 * clears those remembered positions, while appending keeps them.
 */
package jp.quatenex.android.artist.ygfamily.ui.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ImageUtil;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.photo.PhotoItems;

public class GalleryAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "ImageAdapter";

	private static final int MAINTAIN_IMAGE_SLOT = 2;
	
	/**
	 * The slots are created once in the constructor and share the one touch listener; with two
	 * slots, neighbouring positions always map to different slots.
	 */
	private TouchImageView[] imageSlots = new TouchImageView[MAINTAIN_IMAGE_SLOT];

	private List<ImageData> items = new ArrayList<ImageData>() ;

	public GalleryAdapter(Context context, TouchImageView.OnTouchImageListener onTouchImageListener) {
		for (int i = 0; i < MAINTAIN_IMAGE_SLOT; i++) {
			imageSlots[i] = new TouchImageView(context);
			imageSlots[i].setOnTouchImageListener(onTouchImageListener);
		}
	}
	
	/**
	 * Each slot receives its own LayoutParams of the same size.
	 */
	public void setImageLayout(int width, int height) {
		for (TouchImageView imageSlot : imageSlots) {
			imageSlot.setLayoutParams(new Gallery.LayoutParams(width, height));
		}
	}
	
	/**
	 * True when either slot reports that it is still loading.
	 */
	public boolean isImageLoading() {
		boolean imageLoading = false;
		
		for (TouchImageView imageSlot : imageSlots) {
			imageLoading |= imageSlot.isImageLoading();
		}
		
		return imageLoading;
	}
	
	public void setPhotoItems(List<PhotoItems> items) {
		setItems(getPhotoItemsToImageData(items));
	}

	public void addPhotoItems(List<PhotoItems> items) {
		addItems(getPhotoItemsToImageData(items));
	}

	public void setThumbnailMedia(List<ThumbnailMedia> items) {
		setItems(getThumbnailMediaToImageData(items));
	}

	public void addThumbnailMedia(List<ThumbnailMedia> items) {
		addItems(getThumbnailMediaToImageData(items));
	}
	
	private void setItems(List<ImageData> items) {
		// Preloading starts before the list is swapped in; resetting every slot's id to -1 forces
		// the next getView to reload even a position that slot already showed.
		preparePreloadImage(items);
		this.items = items;
		for (TouchImageView imageSlot : imageSlots) {
			imageSlot.setImageId(-1);
		}
		notifyDataSetChanged();	
	}

	private void addItems(List<ImageData> items) {
		// Appends to the current list and leaves the slot ids alone, so images already shown are
		// not reloaded.
		preparePreloadImage(items);
		this.items.addAll(items);
		notifyDataSetChanged();	
	}

	private List<ImageData> getPhotoItemsToImageData(List<PhotoItems> items) {
		List<ImageData> imageDatas = new ArrayList<ImageData>();
		
		// Items without an image are skipped, so adapter positions can shift against the input.
		// With three items whose second has no image, the third ends up at position 1.
		for (PhotoItems item : items) {
			ThumbnailMedia image = item.getImage();
			
			if (image != null) {
				ImageData imageData = new ImageData(
						GalleryUtil.getPreloadImageUrl(image),
						GalleryUtil.getMainImageUrl(image, true),
						GalleryUtil.getMainImageUrl(image, false),
						image.getWidth(), image.getHeight());
				imageDatas.add(imageData);
			}
		}
		
		return imageDatas;
	}

	private List<ImageData> getThumbnailMediaToImageData(List<ThumbnailMedia> items) {
		List<ImageData> imageDatas = new ArrayList<ImageData>();
		
		for (ThumbnailMedia image : items) {
			ImageData imageData = new ImageData(
					GalleryUtil.getPreloadImageUrl(image),
					GalleryUtil.getMainImageUrl(image, true),
					GalleryUtil.getMainImageUrl(image, false),
					image.getWidth(), image.getHeight());
			imageDatas.add(imageData);
		}
		
		return imageDatas;
	}

	/**
	 * Each preload URL is requested once per call, with a null second argument; a null list is
	 * ignored.
	 */
	private void preparePreloadImage(List<ImageData> items) {
		if (items != null) {
			for (ImageData item : items) {
				ImageProviderEx.getInstance().getImagePreload(item.getPreloadImageUrl(), null);
			}
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public ImageData getItem(int position) {
		// Positions at or past the end give null, which getView treats as nothing to load.
		return (items == null || position >= items.size()) ? null : items.get(position); 
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. Positions 3 and 5 both use slot 1, so showing 5 replaces
		// whatever 3 showed.
		int pos = position % MAINTAIN_IMAGE_SLOT;
		TouchImageView view = imageSlots[pos];
		
		// A slot that already holds this position is returned as it is, without calling
		// initImageView or setImage again.
		if (position != view.getImageId()) {
			view.setImageId(position);
			view.initImageView();
			
			ImageData item = getItem(position);
			
			if (item != null) {
				String preloadUrl = item.getPreloadImageUrl();
				String mainUrl = item.getMainImageUrl();
				// Preload dimensions come from the stored image size through ImageUtil and are
				// passed to the slot together with both URLs.
				int[] preloadSize = ImageUtil.getPredictDecodedSize(item.getImageWidth(), item.getImageHeight(), -1);

				view.setImage(mainUrl, preloadUrl, preloadSize[0], preloadSize[1]);
				// Records which URL was last handed to a view for this entry.
				item.setCachedImageUrl(mainUrl);
			}
		}
		
		return view;
	}	
	
	/**
	 * Every field is final except cachedUrl, which getView sets.
	 */
	public static class ImageData {
		
		private final String preloadImageUrl;
		private final String mainImageUrl;
		private final String lowMainImageUrl;
		private final int imageWidth;
		private final int imageHeight;
		
		private String cachedUrl = "";

		public ImageData(String preloadImageUrl, String mainImageUrl, String lowMainImageUrl, int imageWidth, int imageHeight) { 
			this.preloadImageUrl = preloadImageUrl;
			this.mainImageUrl = mainImageUrl;
			this.lowMainImageUrl = lowMainImageUrl;
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
		}
		
		public String getPreloadImageUrl() {
			return preloadImageUrl;
		}
		
		public String getMainImageUrl() {
			return mainImageUrl;
		}

		/**
		 * Returns the value just stored.
		 */
		public String setCachedImageUrl(String cachedUrl) {
			return this.cachedUrl = cachedUrl;
		}

		public String getCachedImageUrl() {
			return cachedUrl;
		}

		public String getLowMainImageUrl() {
			return lowMainImageUrl;
		}

		public int getImageWidth() {
			return imageWidth;
		}

		public int getImageHeight() {
			return imageHeight;
		}
	}
}
