/*
 * Writes through android.util.Log under one tag and filters by java.util.logging levels: a message
 * is written only when its level's intValue is at least the threshold. debug uses FINE, info uses
 * INFO, warn uses WARNING and error uses SEVERE.
 */
package jp.quatenex.common.android.image;

import android.util.Log;

import java.util.logging.Level;

/**
 * Static logger of the image library. Messages below the level given to setLevel (INFO until
 * then) are dropped, so Level.OFF silences all of them.
 */
public class ImageLogger {
    static final String TAG = "ImageLogger";

    /**
     * volatile, so a change made on any thread is seen at once. After setLevel(Level.WARNING),
     * debug and info are dropped; Level.ALL lets every message through.
     */
    private static volatile int level = Level.INFO.intValue();

    public static void setLevel(Level newLevel) {
        level = newLevel.intValue();
    }

    static boolean can(Level l) {
        return l.intValue() >= level;
    }

    public static boolean canDebug() {
        return can(Level.FINE);
    }

    public static boolean canInfo() {
        return can(Level.INFO);
    }

    public static void debug(String msg) {
        if (canDebug()) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (canInfo()) Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        // The null throwable is passed on to Log.w, which then logs the message alone.
        warn(msg, null);
    }

    public static void warn(String msg, Throwable t) {
        if (can(Level.WARNING)) Log.w(TAG, msg, t);
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(String msg, Throwable t) {
        if (can(Level.SEVERE)) Log.e(TAG, msg, t);
    }
}
