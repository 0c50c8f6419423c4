/*
 * Computes image sizes and reads the EXIF orientation as clockwise degrees. It also produces
 * rotated, scaled or rounded-corner bitmaps, and picks proxy URLs by screen width or by memory.
 * getOrientation feeds rotateByExifOrientation, which calls rotate only when isRotateNeeded
 * agrees. The ImageView helpers read the view's BitmapDrawable through getBitmap and put a new
 * bitmap back. All methods are static and keep no state.
 */
package jp.quatenex.cafe.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import jp.quatenex.cafe.android.util.ImageProxyURLUtil.ThumbnailType.Resize;

/**
 * Image sizes, EXIF rotation and thumbnail URLs of the board library. Orientation values are
 * degrees clockwise (0, 90, 180, 270), as MediaStoreUtils2 stores them.
 */
public class ImageUtil {

	/**
	 * {w, h} scaled down so h fits maxHeight, keeping the aspect; unchanged when it already fits.
	 */
	public static int[] getSuitableImageHeightSize(int width, int height, int maxHeight) {
		// The height <= 0 guard avoids dividing by zero. E.g. 1000x2000 with maxHeight 500 gives
		// 1000*500/2000 = 250, so {250, 500}.
		if (height <= maxHeight || height <= 0) {
			return new int[] { width, height };
		}
		// The float cast before multiplying keeps width * maxHeight from int overflow and
		// truncation, and Math.round takes the nearest pixel.
		return new int[] { Math.round((float) width * maxHeight / height), maxHeight };
	}

	/**
	 * {w, h} scaled down so w fits maxWidth, keeping the aspect; unchanged when it already fits.
	 */
	public static int[] getSuitableImageWidthSize(int width, int height, int maxWidth) {
		// E.g. 1200x900 with maxWidth 600 gives a height of 900*600/1200 = 450, so {600, 450}. A
		// width of 0 or less returns the input unscaled.
		if (width <= maxWidth || width <= 0) {
			return new int[] { width, height };
		}
		return new int[] { maxWidth, Math.round((float) height * maxWidth / width) };
	}

	/**
	 * {w, h} of the stored pixels, {0, 0} when the file is not a readable image.
	 */
	public static int[] getImageSize(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixel memory is allocated. The Math.max calls below
		// turn any negative size a failed decode leaves into 0.
		opts.inJustDecodeBounds = true;
		if (file != null && file.isFile()) {
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		}
		return new int[] { Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0) };
	}

	/**
	 * Clockwise degrees from the EXIF orientation tag; 0 when none or unreadable.
	 */
	public static int getOrientation(String path) {
		try {
			// A missing tag gets the default 0. Any value not listed here, such as a mirrored
			// orientation, also reads as 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** True when width and height swap on display (90 or 270 degrees). */
	public static boolean isFlipNeeded(int orientation) {
		// E.g. 90 % 180 = 90 gives true, while 180 gives false.
		return orientation % 180 != 0;
	}

	public static boolean isRotateNeeded(int orientation) {
		// Only a multiple of 360 means no turn. 180 still needs a rotation, even though width and
		// height stay the same.
		return orientation % 360 != 0;
	}

	/** May return the input itself when no rotation is needed. */
	public static Bitmap rotateByExifOrientation(Bitmap bitmap, int orientation) {
		// A caller that recycles the source must first compare the result with it, as
		// decodeFileRotatedWithMaxPixels does.
		return isRotateNeeded(orientation) ? rotate(bitmap, orientation) : bitmap;
	}

	/** A new bitmap turned clockwise by degrees; null for a null input. */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the resampled pixels. For 90 or 270 the result has width and height
		// swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		// A null bitmap or a size of 0 or less returns the input unchanged, so a caller may get
		// the same object back.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Replaces the ImageView's bitmap by a copy of the given size. */
	public static void resize(ImageView iv, int width, int height) {
		Bitmap bitmap = getBitmap(iv);
		if (bitmap != null) {
			iv.setImageBitmap(resize(bitmap, width, height));
		}
	}

	/** Rounds the corners of the bitmap shown in iv by px, keeping its size. */
	public static void processRoundedCornerBitmapWithoutResizing(ImageView iv, int px) {
		Bitmap bitmap = getBitmap(iv);
		if (bitmap == null) {
			return;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The round rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels only
		// inside that mask, which leaves the corners transparent. ARGB_8888 above is what allows
		// those transparent pixels.
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		iv.setImageBitmap(output);
	}

	/** Screen width in pixels minus a margin of marginDip on each side. */
	public static int getAvailableWidthWithMargins(Activity activity, float marginDip) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The margin is converted from dips to pixels and rounded half up. E.g. width 1080,
		// density 3 and margin 16 give 1080 - 2*48 = 984.
		return metrics.widthPixels - 2 * (int) (marginDip * metrics.density + 0.5f);
	}

	/** Full-screen image URL: a proxy size for narrow screens, the original otherwise. */
	public static String makeMigUrlByScreenSize(Context context, String url) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// A width of 320 or less uses Resize._300x0, 321 to 640 uses Resize._592x0, and anything
		// wider keeps the original URL.
		if (width <= 320) {
			return ImageProxyURLUtil.makeURL(url, Resize._300x0);
		}
		return width <= 640 ? ImageProxyURLUtil.makeURL(url, Resize._592x0) : url;
	}

	/** Large image URL: a proxy size on low-memory devices, the original otherwise. */
	public static String makeMigUrlByMemSize(String url) {
		return MemorySaveUtils.isNeedMemorySave() ? ImageProxyURLUtil.makeURL(url, Resize._592x0) : url;
	}

	private static Bitmap getBitmap(ImageView iv) {
		Drawable drawable = iv == null ? null : iv.getDrawable();
		// Only a BitmapDrawable yields a bitmap. Any other drawable or a null view gives null, so
		// the ImageView helpers above then do nothing.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
}
