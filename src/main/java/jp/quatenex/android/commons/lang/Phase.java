/*
 * The phases the library can be set to; AppConfig defaults to RELEASE.
 */
package jp.quatenex.android.commons.lang;

/**
 * Server phase a library talks to.
 */
public enum Phase {
	LOCAL, ALPHA, BETA, RELEASE
}
