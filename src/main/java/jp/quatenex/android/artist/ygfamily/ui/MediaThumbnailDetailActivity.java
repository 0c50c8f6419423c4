/*
 * Shows a swipeable gallery of the images attached to one shared post. onCreate reads a post id
 * and a start position from the intent and looks the post up in ShareData. It keeps only media of
 * type "I" and hands that filtered list to a GalleryEx. getTotalCount reports the size of the same
 * filtered list, so the count shown matches what the gallery pages through.
 */
package jp.quatenex.android.artist.ygfamily.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.android.artist.ygfamily.common.ShareData;
import jp.quatenex.android.artist.ygfamily.common.base.PhotoBaseActivity;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;
import jp.quatenex.android.artist.ygfamily.model.mix.MixItems;
import jp.quatenex.android.artist.ygfamily.ui.gallery.GalleryEx;

public class MediaThumbnailDetailActivity extends PhotoBaseActivity {
	
	public static final String TAG = "MediaThumbnailActivity";
	public static final String EXTRA_STR_POST_ID = "MEDIATHUMB_POST_ID";
	public static final String EXTRA_INT_IMG_POSITION = "MEDIATHUMB_IMG_POSITION";

	private List<ThumbnailMedia> itemList = null;
	private int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String postId = intent.getCharSequenceExtra(EXTRA_STR_POST_ID).toString();
		// Defaults to 0 when the extra is absent, so the gallery opens on its first image.
		position = intent.getIntExtra(EXTRA_INT_IMG_POSITION, 0);

		MixItems item = (MixItems) ShareData.getInstance().getTag(postId, true);
		if (item != null) {
			List<ThumbnailMedia> medias = item.getMedias();
			if (medias != null) {
				itemList = new ArrayList<ThumbnailMedia>();
				for (ThumbnailMedia media : medias) {
					// Only type "I" entries are kept, so position indexes the filtered list: for
					// media types [V, I, I], itemList holds two entries and position 1 is the
					// second image.
					if ("I".equals(media.getType())) {
						itemList.add(media);
					}
				}
				GalleryEx gallery = new GalleryEx(this);
				gallery.setThumbnailMedia(itemList, position);
				setGallery(gallery);
				showTotalCount(position);
			}
		}
	}

	@Override
    public int getTotalCount() {
		int totalCount = 0;
		// itemList stays null when the post is not found or has no media, and the count is then 0.
		if (itemList != null) {
			totalCount = itemList.size();
		}
	    return totalCount;
    }
}
