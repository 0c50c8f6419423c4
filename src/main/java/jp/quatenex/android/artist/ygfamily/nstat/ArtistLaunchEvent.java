package jp.quatenex.android.artist.ygfamily.nstat;

import jp.quatenex.android.commons.nstat.LaunchEvent;

/**
 * Launch event that reports ArtistEvent's page type, like the other statistics classes.
 */
public class ArtistLaunchEvent extends LaunchEvent {
	public ArtistLaunchEvent() {
		super();
	}

	@Override
	protected String pageType() {
		return ArtistEvent.PAGE_TYPE;
	}
}
