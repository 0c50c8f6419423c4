/*
 * Holds process-wide settings of the board library: the build phase that picks the server roots,
 * the device's heap class, a save path and a shared timestamp format. The static fields are filled
 * when the class is first loaded, except buildPhase, which the host app may overwrite later.
 */
package jp.quatenex.cafe.android;

import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.quatenex.android.commons.lang.Phase;

public abstract class ConstFields {
    /**
     * Both phases talk to the stand-in server on this machine (stubs/server).
     */
    private static final String HOST = "http://localhost:18080";

    /**
     * Each constant pairs with a Phase, but the URL getters return the same roots for both
     * constants.
     */
    public enum BuildPhase {
        BETA(Phase.BETA), REAL(Phase.RELEASE);

        private final Phase phase;

        BuildPhase(Phase phase) {
            this.phase = phase;
        }

        /** REST root, no trailing slash. */
        public String getBaseURL() {
            return HOST + "/api";
        }

        /** Web root of the boards; a post's page is serviceURL/cafeUrl/postId. */
        public String getServiceURL() {
            return HOST + "/cafe";
        }

        /** Upload root; "/{space}/upload.nhn" and "/{space}/object_info.nhn" are appended. */
        public String getObsBaseUrl() {
            return HOST + "/obs";
        }

        public String getMapviewAPIKey() {
            return "YOUR_MAPVIEW_API_KEY";
        }

        public Phase getPhase() {
            return phase;
        }
    }

    /**
     * Heap size class of the device; TINY, SMALL and MEDIUM save memory.
     */
    public enum MemSize {
        TINY, SMALL, MEDIUM, LARGE;

        static MemSize of(long maxHeapBytes) {
            // Integer division rounds down, so 16.9 MB counts as 16 and gives TINY; 24 MB gives
            // SMALL, 32 MB gives MEDIUM, and 33 MB or more gives LARGE.
            long mb = maxHeapBytes / (1024 * 1024);
            return mb <= 16 ? TINY : mb <= 24 ? SMALL : mb <= 32 ? MEDIUM : LARGE;
        }
    }

    /** The host app sets the phase at start; REAL until then. */
    public static BuildPhase buildPhase = BuildPhase.REAL;

    /**
     * Read once from the runtime's maximum heap when the class loads.
     */
    public static MemSize memSize = MemSize.of(Runtime.getRuntime().maxMemory());

    /** Where saved images go outside another app. */
    public static String VALUE_STRING_INTERNAL_MEMORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Cafe";

    /**
     * Locale.US keeps the fourteen digits ASCII whatever the device language.
     */
    public static final DateFormat DATE_FORMAT_YYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
