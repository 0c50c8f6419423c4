/*
 * Adds nothing of its own; all behaviour is inherited from PopupNoticeShowingActivity.
 */
package jp.quatenex.android.artist.ygfamily.ui;

import jp.quatenex.common.android.popupnotice.PopupNoticeShowingActivity;

public class ArtistNoticeShowingActivity extends PopupNoticeShowingActivity {
    
}
