/*
 * Events whose page type comes from one static field shared by all instances and by the session's
 * app id.
 */
package jp.quatenex.nclick;

import jp.quatenex.android.commons.nstat.Event;

public class CafeEvent extends Event {
	
	public static String globalPageType = "androidapp.cafe"; // default page type.	
	
	public CafeEvent(final String areaCode, final String itemCode) {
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
		return globalPageType;
	}

	/**
	 * Changes the page type of every event at once, because pageType reads the field on each call.
	 */
	public static void setPageType(final String pageType) {
		globalPageType = pageType;
	}
	
}
