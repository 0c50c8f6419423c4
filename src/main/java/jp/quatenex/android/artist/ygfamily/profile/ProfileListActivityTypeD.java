/*
 * Activity on ArtistBaseActivity that also implements AdapterView.OnItemClickListener. onItemClick
 * ignores the parent, view, position and id it receives.
 */
package jp.quatenex.android.artist.ygfamily.profile;

import android.view.View;
import android.widget.AdapterView;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;

public class ProfileListActivityTypeD extends ArtistBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
