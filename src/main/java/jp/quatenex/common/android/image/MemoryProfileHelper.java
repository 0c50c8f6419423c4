/*
 * Builds a one-line summary of native and Java heap usage and writes it to the debug log only when
 * debugging is enabled.
 */
package jp.quatenex.common.android.image;

import android.os.Debug;

/**
 * Memory figures for the logs only.
 */
public class MemoryProfileHelper {

    /**
     * Native figures come from Debug in bytes; VM used bytes are totalMemory minus freeMemory,
     * e.g. 50,000,000 total with 20,000,000 free prints 30,000,000.
     */
    public static String getMemoryStatusStr(String label) {
        Runtime rt = Runtime.getRuntime();
        return String.format("%s : native heap %d / %d (%d free), VM heap %d / %d (max %d)", label,
                Debug.getNativeHeapAllocatedSize(), Debug.getNativeHeapSize(), Debug.getNativeHeapFreeSize(),
                rt.totalMemory() - rt.freeMemory(), rt.totalMemory(), rt.maxMemory());
    }

    public static void debugNativeHeapMemoryInfo(String label) {
        // Checking canDebug first skips the String.format work when nothing would be logged.
        if (ImageLogger.canDebug()) ImageLogger.debug(getMemoryStatusStr(label));
    }
}
