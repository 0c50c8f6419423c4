package jp.quatenex.android.common.login;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
