// Stand-in for the video player library's logger (net.dreamtobe.common.log.DtbLog): keeps the category mask only.
package net.dreamtobe.common.log;

public class DtbLog {
    private static int sMask;

    /** Sets which log categories the player writes (a bit mask); this stand-in writes none. */
    public static void cLogInit(int mask) {
        sMask = mask;
    }
}
