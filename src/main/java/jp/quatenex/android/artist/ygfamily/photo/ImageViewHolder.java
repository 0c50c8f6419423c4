/*
 * Holder that pairs an ImageView with its image URL and its animation.
 */
package jp.quatenex.android.artist.ygfamily.photo;

import android.view.animation.Animation;
import android.widget.ImageView;

public class ImageViewHolder {
	public ImageView iv;
	public String url;
	public Animation anime;
}
