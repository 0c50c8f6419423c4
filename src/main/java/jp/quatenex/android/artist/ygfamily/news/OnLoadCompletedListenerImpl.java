/*
 * Image-load listener that lets every load go ahead and, when a load ends, shows the image and
 * hides the loading progress view in its parent. On failure it also puts in the error drawable.
 */
package jp.quatenex.android.artist.ygfamily.news;

import android.view.View;
import android.widget.ImageView;

import jp.quatenex.android.artist.ygfamily.R;
import jp.quatenex.android.artist.ygfamily.dao.ImageProviderEx;

public class OnLoadCompletedListenerImpl implements ImageProviderEx.OnImageLoadListener {

	@Override
	public boolean onPreImageLoad(String srcUrl, ImageView targetImageView,
			String localPath) {
		return true;
	}

	@Override
	public void onImageLoaded(boolean success, String srcUrl,
			ImageView targetImageView, String localPath) {
		
		if(targetImageView != null) {
			targetImageView.setVisibility(View.VISIBLE);
			View parent = (View) targetImageView.getParent();
			
			// The lookup searches only the image's direct parent, so the layout must place the
			// lodingProgress view under that same parent.
			View progress = parent.findViewById(R.id.lodingProgress);
			
			progress.setVisibility(View.GONE);
			
			if (false == success) {
				targetImageView.setImageResource(R.drawable.image_error);
			}	
		}
	}

	@Override
	public void onPostImageLoad(String srcUrl, ImageView targetImageView,
			String localPath) {
	}

}
