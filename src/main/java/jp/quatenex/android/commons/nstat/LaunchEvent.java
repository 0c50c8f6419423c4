/*
 * Same as InitializeEvent but with item "launch"; the public constructor leaves the page type
 * null.
 */
package jp.quatenex.android.commons.nstat;

/**
 * Sent on every app start.
 */
public class LaunchEvent extends Event {
	private String factoryPageType;

	public LaunchEvent() {
		super("app", "launch");
	}

	LaunchEvent(String pageType) {
		this();
		factoryPageType = pageType;
	}

	@Override
	protected String pageType() {
		return factoryPageType;
	}
}
