// Stand-in for the video player library's logger (net.dreamtobe.common.log.DtbLog).
package net.dreamtobe.common.log;

public class DtbLog {
    /** Chooses the log categories (a bit mask) the player writes; this stand-in's player writes none. */
    public static void cLogInit(int mask) {
    }
}
