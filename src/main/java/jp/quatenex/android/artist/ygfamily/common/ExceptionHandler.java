/*
 * Records crashes and debug output for the app. An instance installed as the uncaught exception
 * handler writes each crash's stack trace to a timestamped file under the app's external
 * Android/data folder. It then hands the crash to whichever handler was the default when it was
 * built. The static helpers act only while CommonConstant.isDebug is true: they send messages to
 * logcat and append them through logging() to a shared debug.log file. handleException shows a
 * toast and needs setContext to have run first.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Resolved lazily by setLogFile() on first use, and again whenever the file no longer exists;
	 * it is read and set only inside logging()'s class lock.
	 */
	private static File logFile = null;

	/**
	 * Set together with resources by setContext(); handleException() does nothing while resources
	 * is still null.
	 */
	private static Context context;

	private static Resources resources;

	private final Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private final String mPackageName;

	public ExceptionHandler(String packageName) {
		// Keep the previous handler so the crash is still passed on to it
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mPackageName = packageName;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		// Renders the full stack trace, including causes, into memory so it can be written as one
		// string.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		String stacktrace = result.toString();

		printWriter.close();

		// Write log file
		StringBuilder sdcardRoot = new StringBuilder();
		// Builds <external storage>/Android/data/<packageName> and creates any missing folders;
		// the crash file goes directly inside it.
		sdcardRoot.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator).append("Android").append(File.separator).append("data")
				.append(File.separator);
		sdcardRoot.append(mPackageName);
		File fRoot = new File(sdcardRoot.toString());
		if(!fRoot.exists()) {
			fRoot.mkdirs();
		}
		// The file is written before delegating below, so the trace is on disk before the previous
		// handler runs. A second crash in the same second gets the same name, and the
		// non-appending FileWriter replaces the earlier file.
		writeToFile(stacktrace, new File(fRoot, getLogFileName().toString()));

		// CRASH!!
		defaultExceptionHandler.uncaughtException(thread, exception);
	}

	private StringBuilder getLogFileName() {

		// Resolution is one second, so a crash at 14:05:09 gives a name ending in _140509.log.
		SimpleDateFormat todayFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

		String timestamp = todayFormatter.format(Calendar.getInstance().getTime());

		StringBuilder filename = new StringBuilder();
		filename.append(timestamp).append(".log");
		return filename;
	}

	/**
	 * Writes the stack trace to the given file.
	 */
	private void writeToFile(String stacktrace, File flog) {
		// Any I/O failure is only printed, so a failed write still lets the crash reach the
		// previous handler.
		try {
			BufferedWriter bos = new BufferedWriter(new FileWriter(flog));
			try {
				bos.write(stacktrace);
				bos.flush();
			} finally {
				bos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setContext(Context ctx) {
		context = ctx;
		resources = context.getResources();
	}

	/**
	 * message is a string resource name, looked up in the "jp.quatenex.android.artist.ygfamily"
	 * package and shown as a short toast.
	 */
	public static void handleException(String message) {
		if (resources != null) {
			// The resource id is looked up by name at run time, so message must be the name of a
			// string resource, not the text to display.
			String msg = resources.getString(resources.getIdentifier(message, "string",
					"jp.quatenex.android.artist.ygfamily"));
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void printLog(String tag, String message) {
		// Java picks this overload over the varargs one for a single String argument, so a lone
		// null message is dropped here.
		if (true == CommonConstant.isDebug && null != message) {
			Log.d(tag, message);
			logging(tag, message);
		}
	}

	public static void printLog(String tag, String... message) {
		if (true == CommonConstant.isDebug && null != message && 0 < message.length) {
			StringBuilder strBuilder = new StringBuilder();
			for (int index = 0; index < message.length; index++) {
				// Each part is followed by ':', so ("a", "b") logs "a:b:".
				strBuilder.append(message[index] + ":");
			}
			Log.d(tag, strBuilder.toString());
			logging(tag, strBuilder.toString());
		}
	}

	public static void printException(String tag, String message) {
		if (true == CommonConstant.isDebug && null != message) {
			Log.e(tag, message);
			logging(tag, message);
		}
	}

	public static void printException(String tag, String... message) {
		if (true == CommonConstant.isDebug && null != message && 0 < message.length) {
			StringBuilder strBuilder = new StringBuilder();
			for (int index = 0; index < message.length; index++) {
				// Parts are each followed by a space, so ("a", "b") logs "a b " with a trailing
				// space.
				strBuilder.append(message[index] + " ");
			}
			Log.e(tag, strBuilder.toString());
			logging(tag, strBuilder.toString());
		}
	}

	public static void printException(String tag, Throwable t) {
		if (true == CommonConstant.isDebug && null != t) {
			Log.e(tag, t.getMessage(), t);
			// Only the message reaches the file; the stack trace goes to logcat alone.
			logging(tag, t.getMessage());
		}
	}

	public static void showLog(String message) {
		if (true == CommonConstant.isDebug && null != message) {
			// Uses the application context, so it works without setContext().
			Toast.makeText(ArtistApplication.getInstance().getApplicationContext(), message,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Points at debug.log in <external storage>/Android/data/<running app's package>/ and creates
	 * the folder if needed; unlike the crash log, the package name here comes from the application
	 * itself.
	 */
	private static void setLogFile() {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("Android")
				.append(File.separator).append("data");
		sb.append(File.separator).append(ArtistApplication.getInstance().getPackageName())
				.append(File.separator);
		File dir = new File(sb.toString());
		dir.mkdirs();
		logFile = new File(dir, "debug.log");
	}

	private static void logging(final String tag, final String message) {

		if (true != Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// No external storage mounted, so skip writing to the file
			return;
		}

		// The class lock keeps appends from different threads apart and guards the lazy setup of
		// logFile.
		synchronized (ExceptionHandler.class) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			String time = sdf.format(cal.getTime());
			long id = Thread.currentThread().getId();
			FileWriter out = null;
			PrintWriter log = null;

			// Any failure here is swallowed, so logging never throws into the caller.
			try {
				// Re-resolving when the file is gone also recreates a deleted folder.
				if (null == logFile || false == logFile.exists()) {
					setLogFile();
				}

				// The file is opened in append mode and closed on each call, so every line reaches
				// the file at once; thread 12, tag Net and message ok give "[<time>][12][Net] :
				// ok".
				out = new FileWriter(logFile, true);
				log = new PrintWriter(out, true);
				log.println(String.format(Locale.ENGLISH, "[%s][%d][%s] : %s", time, id, tag, message));
				out.close();
				log.close();
			} catch (Exception e) {

			}
		}
	}
}
