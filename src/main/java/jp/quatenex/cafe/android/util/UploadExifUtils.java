/*
 * Carries a fixed list of EXIF tags from one image file to another, reading each tag from the
 * source and writing it on the destination through ExifInterface.
 */
package jp.quatenex.cafe.android.util;

import android.media.ExifInterface;

import java.io.IOException;

public class UploadExifUtils {
	private static final String[] TAGS = {
		ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
		ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
		ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
		ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
		ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
		ExifInterface.TAG_GPS_PROCESSING_METHOD
	};

	/**
	 * Copies the EXIF tags above (orientation included) from src onto the JPEG at dest. Failures
	 * are logged and leave dest as it was.
	 */
	public static void copyExifInfoFromPathToPath(String src, String dest) {
		// The same path is skipped, because copying a file's tags onto itself would change
		// nothing.
		if (src == null || dest == null || src.equals(dest)) {
			return;
		}
		try {
			ExifInterface from = new ExifInterface(src);
			ExifInterface to = new ExifInterface(dest);
			for (String tag : TAGS) {
				String value = from.getAttribute(tag);
				// Tags the source lacks keep whatever value the destination already has and are
				// not cleared.
				if (value != null) {
					to.setAttribute(tag, value);
				}
			}
			// Nothing is written to dest until this single save.
			to.saveAttributes();
		} catch (IOException e) {
			Logger.w("EXIF copy failed: " + e);
		}
	}
}
