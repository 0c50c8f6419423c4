package jp.quatenex.cafe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
