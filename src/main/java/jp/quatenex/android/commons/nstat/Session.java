/*
 * Each new Session gets a random UUID as its id. id is package-private so TimeoutSession can
 * replace it on timeout.
 */
package jp.quatenex.android.commons.nstat;

import java.util.UUID;

/**
 * One statistics session: the app it counts for and the id its events are recorded with.
 */
public class Session {
	public String appId;
	public int nstatVersion;
	String id = newId();

	public String getId() {
		return id;
	}

	static String newId() {
		return UUID.randomUUID().toString();
	}
}
