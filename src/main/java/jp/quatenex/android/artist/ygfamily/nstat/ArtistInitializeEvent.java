package jp.quatenex.android.artist.ygfamily.nstat;

import jp.quatenex.android.commons.nstat.InitializeEvent;

/**
 * Initialize event that reports ArtistEvent's page type, so every statistic shares one identifier.
 */
public class ArtistInitializeEvent extends InitializeEvent {
	public ArtistInitializeEvent() {
		super();
	}

	@Override
	protected String pageType() {
		return ArtistEvent.PAGE_TYPE;
	}
}
