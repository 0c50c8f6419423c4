/*
 * Empty activity that takes all its behaviour from ArtistBaseActivity.
 */
package jp.quatenex.android.artist.ygfamily.settings;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;

public class NotificationSoundActivity extends ArtistBaseActivity {
}
