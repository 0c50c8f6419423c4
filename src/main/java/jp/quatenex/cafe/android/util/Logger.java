/*
 * Logger's static methods turn any message into text, with null becoming "null", and pass it to
 * one shared CafeAppLogger. That logger writes to the Android log under a fixed tag and puts the
 * calling class and line in front of the message. d, e, i, v and w print only when
 * AppConfig.isDebug() is true; write and wtf always print.
 */
package jp.quatenex.cafe.android.util;

import android.os.Build;
import android.util.Log;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.cafe.android.lang.NaverCafeStringUtils;

public class Logger {

	public static final String TAG = "CAFE-APP-LOG";
	private static final String LOG_FORMAT = "%s#%s: %s";

	private static final String NULL = "null";

	private static final CafeAppLogger LOGGER = new CafeAppLogger();

	public static void d(Object message) {
		if (message != null)
			LOGGER.d(message.toString());
		else
			LOGGER.d(NULL);
	}

	public static void e(Object message) {
		if (message != null)
			LOGGER.e(message.toString());
		else
			LOGGER.e(NULL);
	}

	public static void i(Object message) {
		if (message != null)
			LOGGER.i(message.toString());
		else
			LOGGER.i(NULL);
	}

	public static void v(Object message) {
		if (message != null)
			LOGGER.v(message.toString());
		else
			LOGGER.v(NULL);
	}

	public static void w(Object message) {
		if (message != null)
			LOGGER.w(message.toString());
		else
			LOGGER.w(NULL);
	}

	public static void write(int priority, Object message) {
		if (message != null)
			LOGGER.write(priority, message.toString());
		else
			LOGGER.write(priority, NULL);
	}

	public static void wtf(Object message) {
		if (message != null)
			LOGGER.wtf(message.toString());
		else
			LOGGER.wtf(NULL);
	}

	/**
	 * Real logging methods
	 */
	private static class CafeAppLogger {
		static final int SINGLE_LOG_LIMIT = 2048;
		static final String TRUNCATED_MSG = "-- LOG IS TRUNCATED --";

		/**
		 * Evaluated once when the nested class loads, by comparing Build.PRODUCT with the single
		 * value in isProblematicDevice.
		 */
		static boolean problematicDevice = isProblematicDevice();

		private StackTraceElement getInvocationSource() {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			// The fixed index assumes exactly one Logger method and one CafeAppLogger method sit
			// between the caller and this method. Adding or removing a wrapper layer shifts the
			// class and line that are reported.
			return elements[5];
		}

		public void d(String message) {
			if (AppConfig.isDebug()) {
				if (!NaverCafeStringUtils.isEmpty(message)) {
					StackTraceElement ste = getInvocationSource();
					// Only the problematic device can take the other branch. There, a message of
					// 2048 bytes or more is cut to the first 2048 characters of the formatted
					// line, followed by a separate truncation marker line.
					if (isAvailableToPrint(message)) {
						Log.d(Logger.TAG, String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message));
					} else {
						String logMessage = String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message);
						int len = Math.min(logMessage.length(), SINGLE_LOG_LIMIT);
						String msg = logMessage.substring(0, len);
						Log.d(Logger.TAG, msg);
						Log.d(Logger.TAG, TRUNCATED_MSG);
					}
				} else {
					Log.d(Logger.TAG, NULL);
				}
			}
		}

		public void e(String message) {
			if (AppConfig.isDebug()) {
				if (!NaverCafeStringUtils.isEmpty(message)) {
					StackTraceElement ste = getInvocationSource();
					Log.e(Logger.TAG, String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message));
				} else {
					Log.e(Logger.TAG, NULL);
				}
			}
		}

		public void i(String message) {
			if (AppConfig.isDebug()) {
				if (!NaverCafeStringUtils.isEmpty(message)) {
					StackTraceElement ste = getInvocationSource();
					Log.i(Logger.TAG, String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message));
				} else {
					Log.i(Logger.TAG, NULL);
				}
			}
		}

		public void v(String message) {
			if (AppConfig.isDebug()) {
				if (!NaverCafeStringUtils.isEmpty(message)) {
					StackTraceElement ste = getInvocationSource();
					Log.v(Logger.TAG, String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message));
				} else {
					Log.v(Logger.TAG, NULL);
				}
			}
		}

		public void w(String message) {
			if (AppConfig.isDebug()) {
				if (!NaverCafeStringUtils.isEmpty(message)) {
					StackTraceElement ste = getInvocationSource();
					Log.w(Logger.TAG, String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message));
				} else {
					Log.w(Logger.TAG, NULL);
				}
			}
		}

		/**
		 * This method does not check AppConfig.isDebug(), so it prints in every build. priority is
		 * an android.util.Log level such as Log.INFO.
		 */
		public void write(int priority, String message) {
			if (!NaverCafeStringUtils.isEmpty(message)) {
				StackTraceElement ste = getInvocationSource();
				Log.println(priority, Logger.TAG, String.format(LOG_FORMAT, ste.getClassName(), ste.getLineNumber(), message));
			} else {
				Log.println(priority, Logger.TAG, NULL);
			}
		}

		/**
		 * Logs the message as it is at error level, with no caller prefix and no empty check.
		 */
		public void wtf(String message) {
			Log.e(Logger.TAG, message);
		}

		/**
		 * Check whether device is problematic.
		 */
		private static boolean isProblematicDevice() {
			final String PRODUCT_SO01B = "SO-01B_1233-7397";
			return Build.PRODUCT.equals(PRODUCT_SO01B);
		}
		
		/**
		 * On the problematic device, messages of 2048 bytes or more are truncated.
		 */
		private static boolean isAvailableToPrint(String message) {
			// The byte length uses the platform default charset, so multibyte text reaches the
			// limit with fewer characters. Every other device always passes.
			return !problematicDevice ||  message.getBytes().length < SINGLE_LOG_LIMIT;
		}
	}

}
