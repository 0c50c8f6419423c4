/*
 * Static fields start with debug off and the phase RELEASE, and keep whatever was set last for the
 * life of the process.
 */
package jp.quatenex.android.commons;

import jp.quatenex.android.commons.lang.Phase;

/**
 * Process-wide settings of the common libraries: the debug switch read by LogObject and the
 * phase the host runs in.
 */
public final class AppConfig {
	private static boolean debug = false;
	private static Phase phase = Phase.RELEASE;

	private AppConfig() {
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	/**
	 * EventCollector writes this phase into every event line.
	 */
	public static Phase getPhase() {
		return phase;
	}

	/**
	 * A null phase is ignored, so getPhase never returns null.
	 */
	public static void setNstatPhase(Phase nstatPhase) {
		if (nstatPhase != null) {
			phase = nstatPhase;
		}
	}
}
