/*
 * newEvent returns an anonymous Event whose page type is this factory's, so every event it makes
 * shares one page type.
 */
package jp.quatenex.android.commons.nstat;

/**
 * Makes events of one page type.
 */
public class EventFactory {
	final String pageType;

	public EventFactory(String pageType) {
		this.pageType = pageType;
	}

	public Event newEvent(String areaCode, String itemCode) {
		return new Event(areaCode, itemCode) {
			@Override
			protected String pageType() {
				return pageType;
			}
		};
	}
}
