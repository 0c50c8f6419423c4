/*
 * Decodes image files with a power-of-two sample size so that the bitmap stays within a pixel
 * budget. The sample size is chosen from the bounds that ImageUtil.getImageSize reads.
 * getMaxPixelsByMem derives such a budget from the heap, and the rotated variant applies the EXIF
 * turn afterwards.
 */
package jp.quatenex.cafe.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decoding of local images before upload or display, capped by a pixel count.
 */
public class UploadImageUtils {
	private static final int MIN_PIXELS = 1000 * 1000;
	private static final int MAX_PIXELS = 2048 * 2048;

	/**
	 * About a 32nd of the heap as ARGB_8888 pixels, between 1M and 2048x2048.
	 */
	public static int getMaxPixelsByMem() {
		// Divides by 4 bytes per ARGB_8888 pixel. E.g. a 134217728-byte heap gives 134217728 / 32
		// / 4 = 1048576 pixels, just above the 1000*1000 floor.
		long pixels = Runtime.getRuntime().maxMemory() / 32 / 4;
		return (int) Math.max(MIN_PIXELS, Math.min(MAX_PIXELS, pixels));
	}

	public static Bitmap decodeFile(File file) {
		return decodeFileWithMaxPixels(file, Integer.MAX_VALUE);
	}

	/**
	 * Sampled down by powers of two until width * height fits maxPixels; null when the file is
	 * not a readable image.
	 */
	public static Bitmap decodeFileWithMaxPixels(File file, int maxPixels) {
		int[] size = ImageUtil.getImageSize(file);
		if (size[0] <= 0 || size[1] <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// The long cast keeps the product from overflowing. E.g. 4000x3000 with a budget of
		// 4194304 gives 12M pixels at sample size 1 and 3M at 2, so 2 is used.
		while ((long) (size[0] / opts.inSampleSize) * (size[1] / opts.inSampleSize) > maxPixels) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/**
	 * As decodeFileWithMaxPixels, then turned upright by the file's EXIF orientation.
	 */
	public static Bitmap decodeFileRotatedWithMaxPixels(File file, int maxPixels) {
		Bitmap bitmap = decodeFileWithMaxPixels(file, maxPixels);
		Bitmap rotated = ImageUtil.rotateByExifOrientation(bitmap, ImageUtil.getOrientation(file.getAbsolutePath()));
		// The decoded bitmap is recycled only when rotation produced a new one. A file that is not
		// an image still returns null.
		if (rotated != bitmap && bitmap != null) {
			bitmap.recycle();
		}
		return rotated;
	}
}
