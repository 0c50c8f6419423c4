/*
 * Activity on ArtistBaseActivity that is also a click listener; its onClick does nothing with the
 * view.
 */
package jp.quatenex.android.artist.ygfamily.profile;

import android.view.View;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;

public class ProfileListActivityTypeB extends ArtistBaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
