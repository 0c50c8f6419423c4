/*
 * Checks that an uncaught exception on a background thread leaves a report file in
 * ErrorReporter.REPORT_DIR under the app's files directory, naming the thread and the exception.
 * The test installs no handler itself; it relies on the application having installed the reporter
 * at startup.
 */
package jp.quatenex.android.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashLeavesAReportInTheAppFiles() throws Exception {
        // the application installed the reporter at its start
        Application app = RuntimeEnvironment.getApplication();
        // The thread is named "worker" so the report's thread line can be matched.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        }, "worker");
        crashing.start();
        // join returns only after the uncaught-exception handler has run, because Java runs it on
        // the dying thread before it ends, so the report already exists.
        crashing.join();

        File[] reports = new File(app.getFilesDir(), ErrorReporter.REPORT_DIR).listFiles();
        // Exactly one report is expected; if the directory was never created, listFiles returns
        // null and this line throws.
        assertEquals(1, reports.length);
        String report = Files.readString(reports[0].toPath());
        assertTrue(report, report.contains("thread: worker"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: crash for the report"));
    }
}
