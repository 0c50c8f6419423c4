/*
 * Subclasses supply the page type. The area and item codes are set at construction and read by
 * EventCollector.
 */
package jp.quatenex.android.commons.nstat;

/**
 * A user action to count: the page type it happened on, its area and its item.
 */
public abstract class Event {
	protected String areaCode;
	protected String itemCode;

	protected Event(String areaCode, String itemCode) {
		this.areaCode = areaCode;
		this.itemCode = itemCode;
	}

	protected abstract String pageType();
}
