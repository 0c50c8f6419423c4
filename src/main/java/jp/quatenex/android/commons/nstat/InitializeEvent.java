/*
 * Area "app", item "initialize". The page type comes from the package-private constructor and
 * stays null when the public one is used.
 */
package jp.quatenex.android.commons.nstat;

/**
 * Sent once per install, on the first app start.
 */
public class InitializeEvent extends Event {
	private String factoryPageType;

	public InitializeEvent() {
		super("app", "initialize");
	}

	InitializeEvent(String pageType) {
		this();
		factoryPageType = pageType;
	}

	@Override
	protected String pageType() {
		return factoryPageType;
	}
}
