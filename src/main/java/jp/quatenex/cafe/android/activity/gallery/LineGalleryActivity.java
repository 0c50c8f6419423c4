/*
 * Hosts the line gallery screen and ignores hardware key presses until onResume has run. The
 * camera hooks do nothing, no camera fragment is supplied, and the gallery manager is the
 * inherited galleryManager field.
 */
package jp.quatenex.cafe.android.activity.gallery;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import jp.quatenex.gallery.android.activity.LineGalleryContainerActivity;
import jp.quatenex.gallery.android.fragment.LineGalleryManagerFragment;
import jp.quatenex.gallery.android.interfaces.LineGalleryContainer;

public class LineGalleryActivity extends LineGalleryContainerActivity implements LineGalleryContainer {
	private boolean isForeground = false;
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false reports the key as unhandled, so it is not passed to the inherited
		// gallery key handling.
		if(isForeground == false){
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isForeground == false){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showCamera() {

	}

	@Override
	public void showGallery() {

	}

	@Override
	public Fragment getCameraFragment() {
		return null;
	}

	@Override
	public LineGalleryManagerFragment getLineGalleryManager() {
		return this.galleryManager;
	}
}
