/*
 * Resolves the application's cache directories from a Context kept in a static field, preferring
 * external storage and falling back to internal storage, and prepares a "tmp" folder that media
 * scanners ignore.
 */
package jp.quatenex.common.android.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Cache directories of the app. setContext must run first (CafeApplication.init).
 */
public class PlatformUtils {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * May be null when there is no external storage.
     */
    public static File getExternalCacheDir() {
        return context.getExternalCacheDir();
    }

    /**
     * The external cache directory while storage is mounted, else the internal one.
     */
    static File getCacheRoot() {
        // External storage is only consulted while it is mounted; getExternalCacheDir can still
        // return null, which the next line covers.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir() : null;
        // The internal cache directory is used when storage is unmounted or the external directory
        // is unavailable.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The temp and camera directory "tmp" under the cache root, created with a .nomedia file so
     * media scanners skip it.
     */
    public static File getCacheDirIntelligently() {
        File dir = new File(getCacheRoot(), "tmp");
        File noMedia = new File(dir, ".nomedia");
        // The marker is created at most once: when it exists nothing is touched, and when mkdirs
        // fails no marker is attempted and the directory is still returned.
        if (!noMedia.exists() && (dir.isDirectory() || dir.mkdirs())) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                ImageLogger.warn("cannot create " + noMedia, e);
            }
        }
        return dir;
    }
}
