/*
 * Sets up the gallery's static state from the launching intent and attaches a single manager
 * fragment, which keeps the selection and starts the picker itself. Back presses are offered to
 * the manager first.
 */
package jp.quatenex.gallery.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.quatenex.gallery.android.GalleryApplication;
import jp.quatenex.gallery.android.enums.GalleryMode;
import jp.quatenex.gallery.android.fragment.LineGalleryManagerFragment;
import jp.quatenex.gallery.android.util.PreferenceUtils;

/**
 * Hosts the picker. The intent's type (image/* or video/*) picks the mode, and its extras go to
 * the manager fragment, which runs the fragment named by fragmentToRunByGalleryManager and
 * finishes with RESULT_OK and the chosen Uris in Intent.EXTRA_STREAM.
 */
public class LineGalleryContainerActivity extends FragmentActivity {
	protected LineGalleryManagerFragment galleryManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both static settings are made before super.onCreate, because that call may recreate
		// saved fragments whose views read the mode.
		GalleryApplication.init(this);
		PreferenceUtils.setMode(GalleryMode.fromIntentType(getIntent().getType()));
		super.onCreate(savedInstanceState);

		// After recreation the restored manager is found by its tag, so a second one is not added.
		galleryManager = (LineGalleryManagerFragment) getSupportFragmentManager().findFragmentByTag(LineGalleryManagerFragment.TAG);
		if (galleryManager == null) {
			galleryManager = new LineGalleryManagerFragment();
			// The manager reads its options from getArguments, so it gets an empty Bundle when the
			// intent has no extras.
			galleryManager.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, galleryManager, LineGalleryManagerFragment.TAG).commit();
		}
	}

	/**
	 * Back leaves an album first, and cancels the picker from the album list.
	 */
	@Override
	public void onBackPressed() {
		// When the manager is missing or did not consume the press, the default finishes the
		// activity, giving the caller RESULT_CANCELED.
		if (galleryManager == null || !galleryManager.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
