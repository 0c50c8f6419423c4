/*
 * Statistics event tagged with this app's page type that exposes its inherited area and item codes
 * read-only; PAGE_TYPE is also reused by the other statistics classes here.
 */
package jp.quatenex.android.artist.ygfamily.nstat;

import jp.quatenex.android.commons.nstat.Event;

public class ArtistEvent extends Event {
	public final static String PAGE_TYPE = "androidapp.ygf";

	public ArtistEvent(String areaCode, String itemCode) {
		super(areaCode, itemCode);
	}

	public final String getAreaCode() {
		return areaCode;
	}

	public final String getItemCode() {
		return itemCode;
	}

	@Override
	protected String pageType() {
		return PAGE_TYPE;
	}

}
