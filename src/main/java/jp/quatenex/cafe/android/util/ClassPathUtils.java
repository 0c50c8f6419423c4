/*
 * Closes a stream or other Closeable, keeping a null reference and any IOException from close away
 * from the caller.
 */
package jp.quatenex.cafe.android.util;

import java.io.Closeable;
import java.io.IOException;

public class ClassPathUtils {

	/**
	 * Closes, ignoring null and any IOException.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
