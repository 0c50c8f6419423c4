/*
 * An activity built on ArtistBaseActivity that registers as an AdapterView item-click listener,
 * but its onItemClick handler takes no action for any clicked position.
 */
package jp.quatenex.android.artist.ygfamily.discography;

import android.view.View;
import android.widget.AdapterView;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;

/**
 * Discography 메인 리스트를 구성하는 Activity<br>
 */
public class DiscographyListActivityTypeA extends ArtistBaseActivity implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> views, View view, int position, long id) {
	}

}
