/*
 * Installs a default handler for uncaught exceptions that saves each crash as a text file under
 * the app's files directory and then passes it on. setup resolves the directory from the context
 * and remembers the handler it replaces. uncaughtException writes project id, phase, time, thread
 * name and stack trace, then calls that saved handler.
 */
package jp.quatenex.android.commons.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import jp.quatenex.android.commons.lang.Phase;

/**
 * Crash reporter: an uncaught exception is written to a report file under the app's files
 * directory (files/error_reports), then handed on to the handler that was installed before.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
	static final String REPORT_DIR = "error_reports";

	private final File dir;
	private final String projectId;
	private final Phase phase;
	private final Thread.UncaughtExceptionHandler previous;

	private ErrorReporter(File dir, String projectId, Phase phase, Thread.UncaughtExceptionHandler previous) {
		this.dir = dir;
		this.projectId = projectId;
		this.phase = phase;
		this.previous = previous;
	}

	/**
	 * A second call replaces the reporter installed by the first one instead of chaining to it.
	 */
	public static synchronized void setup(Context context, String projectId, Phase phase) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// When the installed default is already an ErrorReporter, its saved predecessor is taken
		// instead, so repeated setups never nest reporters and a crash is written once.
		if (previous instanceof ErrorReporter) {
			previous = ((ErrorReporter) previous).previous;
		}
		File dir = new File(context.getFilesDir(), REPORT_DIR);
		Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(dir, projectId, phase, previous));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try {
			// Runs on every crash because the directory may not exist yet; its result is ignored.
			dir.mkdirs();
			long now = System.currentTimeMillis();
			// One file per crash, named by the millisecond time, e.g. report_1000.txt when now is
			// 1000.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "report_" + now + ".txt")));
			try {
				writer.println("project: " + projectId);
				writer.println("phase: " + phase);
				writer.println("time: " + new Date(now));
				writer.println("thread: " + thread.getName());
				e.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (Throwable ignored) {
			// the report is lost, the crash still goes on below
		}
		// Without an earlier handler nothing more happens here.
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
