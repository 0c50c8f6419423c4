/*
 * Lets fragments switch the host between its camera and gallery screens and reach the camera
 * fragment and the selection manager.
 */
package jp.quatenex.gallery.android.interfaces;

import android.support.v4.app.Fragment;

import jp.quatenex.gallery.android.fragment.LineGalleryManagerFragment;

/**
 * Implemented by the activity that hosts the picker; its fragments reach the manager through it.
 */
public interface LineGalleryContainer {
	void showCamera();

	void showGallery();

	Fragment getCameraFragment();

	LineGalleryManagerFragment getLineGalleryManager();
}
