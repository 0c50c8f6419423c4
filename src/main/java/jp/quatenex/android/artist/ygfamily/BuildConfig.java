package jp.quatenex.android.artist.ygfamily;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
