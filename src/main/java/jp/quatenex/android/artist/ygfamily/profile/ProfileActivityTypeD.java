/*
 * Activity extending ArtistBaseActivity that declares no members of its own.
 */
package jp.quatenex.android.artist.ygfamily.profile;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;

public class ProfileActivityTypeD extends ArtistBaseActivity {
}
