/*
 * Photo entry holding a single ThumbnailMedia image, read-only here, on top of the inherited Items
 * fields.
 */
package jp.quatenex.android.artist.ygfamily.model.photo;

import jp.quatenex.android.artist.ygfamily.model.Items;
import jp.quatenex.android.artist.ygfamily.model.ThumbnailMedia;

public class PhotoItems extends Items {

	private ThumbnailMedia image;

	public ThumbnailMedia getImage() {
		return image;
	}
}
