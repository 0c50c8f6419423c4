package jp.quatenex.android.artist.ygfamily.discography;

import jp.quatenex.android.artist.ygfamily.common.base.ArtistBaseActivity;

/**
 * 별도의 Activity로 시작하는 ActivityTypeA 형식의 DiscographyActivity
 */
public class DiscographyActivityTypeA extends ArtistBaseActivity {

}
