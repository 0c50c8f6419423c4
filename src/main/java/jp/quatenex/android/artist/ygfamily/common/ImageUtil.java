/*
 * Decodes, measures, resizes and decorates Android bitmaps, mostly the one held by an ImageView's
 * BitmapDrawable. Decoding reads the image bounds first, then picks a power-of-two sample size in
 * getSampleSize, which getPredictDecodedSize shares so its predicted size matches what
 * decodeStream produces. The view helpers take the bitmap out of the view, build a new Bitmap
 * (resized, rounded, reflected) and set it back, or they only change the view's image matrix.
 * ImageUtil's methods are static and keep no state. CopyInputStream buffers a stream fully in
 * memory so that it can be read once for bounds and once for pixels.
 */
package jp.quatenex.android.artist.ygfamily.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Log tag passed to ExceptionHandler by getShadowReflectionBitmap.
     */
    public static final String TAG = "ImageUtil";
    /**
     * XOR mask used by getColorIntFromHexString: x ^ 255 equals 255 - x for a byte channel, e.g.
     * 0x15 ^ 0xFF = 0xEA.
     */
    public static final Integer CONVERT_HEXADECIMAL = 255;
    public static final int IMAGE_MAX_SIZE = 800;

    /**
     * Scales the view's bitmap to the view's measured size, then rounds its corners with radius
     * pixels. Does nothing if the view holds no BitmapDrawable, since getBitmapFromImageView then
     * returns null and getRoundedCornerBitmap returns null.
     */
    public static void processRoundedCornerBitmap(ImageView iv, int pixels) {
        if (iv == null) {
            return;
        }
        int ivWidth = iv.getMeasuredWidth();
        int ivHeight = iv.getMeasuredHeight();
        // Both measured sizes are 0 before the first layout pass, so the work is posted to run
        // after layout, when the sizes are known.
        if (ivWidth == 0 && ivHeight == 0) {
            iv.post(new Runnable() {
                @Override
                public void run() {
                    int ivWidth = iv.getMeasuredWidth();
                    int ivHeight = iv.getMeasuredHeight();
                    // Even after layout, the work is skipped unless both sides are positive.
                    if (isGreaterThan(ivWidth, 0, ivHeight, 0, true)) {
                        ImageUtil.resize(iv, ivWidth, ivHeight);
                        Bitmap bm = ImageUtil.getBitmapFromImageView(iv);
                        bm = ImageUtil.getRoundedCornerBitmap(bm, pixels);
                        if (bm != null) {
                            iv.setImageBitmap(bm);
                        }
                    }
                }
            });
        } else {
            // Reached when at least one side is nonzero. If the other side is 0, resize leaves the
            // bitmap at its own size, and only the corners are rounded.
            ImageUtil.resize(iv, ivWidth, ivHeight);
            Bitmap bm = ImageUtil.getBitmapFromImageView(iv);
            bm = ImageUtil.getRoundedCornerBitmap(bm, pixels);
            if (bm != null) {
                iv.setImageBitmap(bm);
            }
        }
    }

    /** iv에 가공되어 있는 bitmap에 Rounded Corner만 처리한다 (리사이즈 처리하지 않는다) */
    public static void processRoundedCornerBitmapWithoutResize(ImageView iv, int pixels) {
        if (iv == null) {
            return;
        }

        Bitmap bm = ImageUtil.getBitmapFromImageView(iv);
        bm = ImageUtil.getRoundedCornerBitmap(bm, pixels);
        if (bm != null) {
            iv.setImageBitmap(bm);
        }
    }

    /**
     * Returns null for a null view, for no drawable, or for any drawable that is not a
     * BitmapDrawable. The returned bitmap is the one the drawable holds, so recycling or drawing
     * onto it affects the view.
     */
    public static Bitmap getBitmapFromImageView(final ImageView iv) {
        if (iv == null) {
            return null;
        }

        Bitmap bm = null;
        try {
            Drawable drawable = iv.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                if (bd != null) {
                    bm = bd.getBitmap();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, or null for null input. The source bitmap
     * is left as it is.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bm, int pixels) {
        Bitmap output = null;
        if (bm != null) {
            output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent, so the area outside the rounded
            // rectangle stays transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the white rounded rectangle already drew
            // opaque pixels, which cuts the corners away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, rect, rect, paint);
        }
        return output;
    }

    /**
     * File을 디코딩 한다.
     */
    public static Bitmap decodeFile(File file, int imageWidth, int imageHeight, int maxSize) {
        // imageWidth and imageHeight only feed the sample-size choice. If either is 0 or less, no
        // sampling is done and the file decodes at full size.
        Bitmap resultBitmap = null;
        // A missing path or a directory yields null without opening anything.
        if (file == null || file.isFile() == false) {
            return resultBitmap;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            resultBitmap = decodeStream(is, imageWidth, imageHeight, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return resultBitmap;
    }

    /**
     * 인자에 있는 maxSize를 기준으로한 sampleSize를 구한후,
     * 원본 너비, 높이를 이 sampleSize로 나눠서 decoding된 후 예상되는 사이즈를 반환한다.
     *
     * ImageUtil.decodeStream과 같은 방법으로 sampleSize를 구한다.
     */
    public static int[] getPredictDecodedSize(int width, int height, int maxSize) {
        int[] predictSize = new int[2];
        // Example: 3200x2400 with maxSize 800 gives sample 4, so the prediction is 800x600.
        // Integer division truncates, so 1001x601 with sample 2 predicts 500x300.
        int sampleSize = getSampleSize(width, height, maxSize);

        predictSize[0] = width / sampleSize;
        predictSize[1] = height / sampleSize;

        return predictSize;
    }

    /**
     * getPredictDecodedSize, decodeStream에서 동일한 로직을 사용하기 위해 분리
     */
    private static int getSampleSize(int width, int height, int maxSize) {
        // A sample size of 1 means no downsampling. It stays 1 when a dimension is 0 or less, or
        // when both sides are within maxSize.
        int sampleSize = 1;
        if (maxSize <= 0) {
            // A non-positive maxSize falls back to the larger of the two screen dimensions that
            // ArtistApplication reports.
            maxSize = Math.max(ArtistApplication.getInstance().getWidth(), ArtistApplication.getInstance().getHeight(false));
        }

        // Sampling starts when either side exceeds maxSize, not only when both do.
        if (width > 0 && height > 0 && isGreaterThan(width, maxSize, height, maxSize, false)) {
            double scale = (double) maxSize / (double) Math.max(width, height);
            // The exponent is log base 0.5 of the shrink ratio, rounded, so the sample is the
            // nearest power of two. For 3200x2400 with maxSize 800, scale 0.25 gives exponent 2
            // and sample 4. For 1000x500, scale 0.8 gives exponent 0.32, which rounds to 0, so
            // sample 1 and the result stays 1000 wide.
            sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(scale) / Math.log(0.5)));
        }

        return sampleSize;
    }

    /**
     * InputStream을 디코딩한다. TODO :: maxSize 이전에 화면 사이즈에 먼저 맞추는 작업 필요
     * 
     * @return Bitmap
     */
    public static Bitmap decodeStream(InputStream is, int width, int height, int maxSize) {
        Bitmap resultBitmap = null;
        if (is == null) {
            return resultBitmap;
        }

        int sample = getSampleSize(width, height, maxSize);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory keeps every sample-th pixel in each direction, so sample 4 gives one
        // sixteenth of the pixels.
        options.inSampleSize = sample;
        // Scratch buffer of 16 KB that BitmapFactory uses while decoding.
        options.inTempStorage = new byte[16 * 1024];
        options.inPurgeable = true;

        try {
            resultBitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError oom) {
            // After an OutOfMemoryError a collection is requested and the decode is tried once
            // more with the same options. A second failure leaves the result null.
            System.gc();
            try {
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError oom2) {
                System.gc();
            }
        } catch (Exception e) {
            // Any other exception is printed and null is returned. The stream is not closed here;
            // the caller owns it.
            e.printStackTrace();
        }

        return resultBitmap;
    }
    
    /**
     * compareWidth, compareHeight와의 대소비교를 수행한다.
     * 
     * @param isAnd true : 두 조건을 모두 (&&) 적용시킬 수 있다. false : 둘 중 하나의 조건만 (||) 적용시킨다.
     */
    private static boolean isGreaterThan(int width, int compareWidth, int height, int compareHeight, boolean isAnd) {
        // Strictly greater: equal values count as not greater.
        return isAnd ? (width > compareWidth && height > compareHeight) : (width > compareWidth || height > compareHeight);
    }

    /**
     * File을 디코딩 한다. Utility를 쓰지 않고 직접 디코딩과 close를 반복 수행할 경우 사용하면 된다.
     */
    public static Bitmap decodeFile(File file, int maxSize) {
        // Opens the file twice: once for the bounds and once to decode. If the bounds cannot be
        // read, {0,0} disables sampling.
        int[] imageSize = getImageSize(file);
        return decodeFile(file, imageSize[0], imageSize[1], maxSize);
    }

    /**
     * InputStream을 디코딩한다. Utility를 쓰지 않고 직접 디코딩과 close를 반복 수행할 경우 사용하면 된다.
     */
    public static Bitmap decodeStream(InputStream is, int maxSize) {
        Bitmap bitmap = null;

        // 한번 읽었던 InputStream은 재사용이 불가능하다. 따라서 이렇게 copy한 것을 두번 사용해야 한다.
        CopyInputStream copyIs = new CopyInputStream(is);
        // Each getCopy returns a separate in-memory stream that starts at byte 0. The bounds pass
        // can then consume one stream while the decode pass reads the other.
        InputStream imageSizeIs = copyIs.getCopy();
        InputStream bitmapIs = copyIs.getCopy();

        try {
            // If the bounds are unreadable, the size is {0,0} and the decode runs with sample 1.
            int[] imageSize = getImageSize(imageSizeIs);
            bitmap = decodeStream(bitmapIs, imageSize[0], imageSize[1], maxSize);
        } finally {
            if (bitmapIs != null) {
                try {
                    bitmapIs.close();
                } catch (IOException e) {
                }
            }
            if (imageSizeIs != null) {
                try {
                    imageSizeIs.close();
                } catch (IOException e) {
                }
            }
            // The caller's stream is closed here, so callers must not use it after this call.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * File을 디코딩 한다. Utility를 쓰지 않고 직접 디코딩과 close를 반복 수행할 경우 사용하면 된다.
     */
    public static Bitmap decodeFile(File file) {
        // -1 makes getSampleSize use the screen-size limit.
        return decodeFile(file, -1);
    }

    /**
     * InputStream을 디코딩한다. Utility를 쓰지 않고 직접 디코딩과 close를 반복 수행할 경우 사용하면 된다.
     */
    public static Bitmap decodeStream(InputStream is) {
        // -1 makes getSampleSize use the screen-size limit.
        return decodeStream(is, -1);
    }

    /**
     * Bitmap 사이즈를 변경한다.
     */
    public static Bitmap resize(Bitmap bm, int width, int height) {
        // Always scales to exactly width x height, whatever the bitmap's current size.
        return resize(bm, width, height, true);
    }

    /**
     * Bitmap 사이즈를 변경한다.
     *
     * @param isDownScale true : 요청한 크기로 항상 변경한다.
     *            <p>
     *            false : 요청한 width 또는 height가 기존 이미지보다 큰 경우에만 변경한다.
     *            </p>
     */
    public static Bitmap resize(Bitmap bm, int width, int height, boolean isDownScale) {
        if (bm == null) {
            return null;
        }
        // If either requested side is 0 or less, the bitmap is returned unchanged.
        if (!isGreaterThan(width, 0, height, 0, true)) {
            return bm;
        }

        int bitmapWidth = bm.getWidth();
        int bitmapHeight = bm.getHeight();

        if (isGreaterThan(bitmapWidth, 0, bitmapHeight, 0, true)) {
            try {
                if (isDownScale) {
                    bm = Bitmap.createScaledBitmap(bm, width, height, true);
                } else {
                    // With isDownScale false, the bitmap is scaled when either requested side is
                    // larger. Example: a 100x100 bitmap requested at 50x200 becomes 50x200, while
                    // 50x80 leaves it as it is.
                    if ((width > bitmapWidth || height > bitmapHeight)) {
                        bm = Bitmap.createScaledBitmap(bm, width, height, true);
                    }
                }
            } catch (OutOfMemoryError oom) {
                System.gc();
                try {
                    // The retry after an OutOfMemoryError scales to the requested size. If it
                    // fails again, the input bitmap is returned.
                    bm = Bitmap.createScaledBitmap(bm, width, height, true);
                } catch (OutOfMemoryError oom2) {
                    System.gc();
                }
            }
        }

        return bm;
    }

    public static void resize(ImageView iv, int width, int height) {
        resize(iv, width, height, true);
    }

    /**
     * Replaces the view's image with the resized bitmap. Does nothing if the view has no
     * BitmapDrawable.
     */
    public static void resize(ImageView iv, int width, int height, boolean isDownScale) {
        if (iv == null) {
            return;
        }

        Bitmap bm = getBitmapFromImageView(iv);
        if (bm == null) {
            return;
        }

        bm = resize(bm, width, height, isDownScale);
        if (bm != null) {
            iv.setImageBitmap(bm);
        }
    }

    public static int[] getSuitableImageSize(int imageWidth, int imageHeight, int maxSize) {
        int[] size = new int[] { imageWidth, imageHeight };

        // A maxSize of 0 or less means no limit, and images already within the limit keep their
        // size.
        if (maxSize <= 0 || (imageWidth <= maxSize && imageHeight <= maxSize)) { // 설정 무시, 이미지가 maxSize보다 작은경우
            return size;
        }

        int tempMaxSize = Math.max(imageWidth, imageHeight);

        if (tempMaxSize <= maxSize) {
            size[0] = imageWidth;
            size[1] = imageHeight;

            return size;
        }

        // 긴 변이 maxSize가 되도록 비율을 산출하여 줄인다.
        float ratio = (float) tempMaxSize / (float) (maxSize);
        // The longer side becomes maxSize and the other keeps the ratio, truncated. Example:
        // 1600x900 with maxSize 800 gives ratio 2.0 and 800x450.
        size[0] = (int) (imageWidth / ratio);
        size[1] = (int) (imageHeight / ratio);

        return size;
    }

    /**
     * Returns {width, height}, or {0,0} for null, a non-file, or a file that cannot be opened or
     * read as an image.
     */
    public static int[] getImageSize(File file) {
        int[] size = new int[] { 0, 0 };

        if (file == null) {
            return size;
        }

        if (file.isFile() == false) {
            return size;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            size = getImageSize(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return size;
    }

    public static int[] getImageSize(InputStream is) {
        int[] size = new int[] { 0, 0 };

        if (is == null) {
            return size;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed and no pixel memory is allocated. The dimensions come back
            // in outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            int width = options.outWidth;
            int height = options.outHeight;

            // BitmapFactory leaves the out sizes at -1 when it cannot decode, so {0,0} is kept for
            // unreadable data.
            if (width > 0 || height > 0) {
                size[0] = width;
                size[1] = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * inTargetDensity를 고려한 이미지 사이즈를 구한다.
     */
    public static int[] getImageSize(Resources res, int id) {
        int[] size = new int[] { 0, 0 };

        if (id <= 0) {
            return size;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The size is scaled to the device density, as decodeResource would do for the real
            // bitmap.
            options.inScaled = true;
            BitmapFactory.decodeResource(res, id, options);

            double targetDensity = (double) options.inTargetDensity;
            double density = (double) options.inDensity;

            // Example: a 100x50 image in a 160-density folder on a 480-density target gives a
            // factor of 3, so 300x150 after truncation by intValue.
            Double width = (double) options.outWidth * (targetDensity / density);
            Double height = (double) options.outHeight * (targetDensity / density);

            if (width > 0 || height > 0) {
                size[0] = width.intValue();
                size[1] = height.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Rewrites the file in place so that its longer side is at most maxSize. Does nothing when the
     * size cannot be read. A maxSize of 0 or less keeps the original dimensions, but the file is
     * still re-encoded.
     */
    public static void resize(File file, int maxSize) {
        int[] orgSize = ImageUtil.getImageSize(file);
        if (orgSize == null || (orgSize[0] <= 0 && orgSize[1] <= 0)) {
            return;
        }

        int[] newSize = ImageUtil.getSuitableImageSize(orgSize[0], orgSize[1], maxSize);
        ImageUtil.resize(file, newSize[0], newSize[1]);
    }

    /**
     * File 직접 데이터 사이즈 줄임. 비슷한 일 하는 메서드 있다.
     * (ImageUtil.decodeFile(File file, int imageWidth, int imageHeight, int maxSize))
     */
    public static void resize(File file, int width, int height) {
        if (file == null || file.isFile() == false) {
            return;
        }

        // minSize ends up as the larger of width and height. It becomes the decode limit, so
        // sampling shrinks the image toward the target before the exact scaling below.
        int minSize = width;
        if (width > height) {
            minSize = width;
        } else {
            minSize = height;
        }

        Bitmap bitmap = decodeFile(file, minSize);
        if (bitmap != null) {
            // Scales to exactly width x height without filtering, i.e. nearest-neighbour sampling.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            FileOutputStream fos = null;
            try {
                // The file is overwritten as PNG whatever its original format; PNG ignores the
                // quality value 100. A failed open leaves the file untouched.
                fos = new FileOutputStream(file);
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                    } catch (IOException e) {
                    }

                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public static void roundThumbnailImageView(Context context, ImageView iv) {
        // The corner radius is 6 multiplied by the ratio that Utility.dpiRatio returns, truncated
        // to int. The view's bitmap is not resized.
        int roundPixel = (int) (6 * Utility.dpiRatio(context));
        processRoundedCornerBitmapWithoutResize(iv, roundPixel);
    }

    /**
     * Converts six hex digits (RRGGBB, no '#') into an opaque ARGB int. Other lengths return -1.
     * Non-hex digits throw NumberFormatException, and a null string throws NullPointerException.
     */
    public static int getColorIntFromHexString(String hexadecimal) {
        int color = -1;

        // -1 is also the result for "FFFFFF" (opaque white, 0xFFFFFFFF), so callers cannot tell a
        // length error from white.
        if (hexadecimal.length() != 6) {
            return color;
        }

        // HEX to RGB(0~255) : HEX FF = RGB 255
        String rString = hexadecimal.substring(0, 2);
        String gString = hexadecimal.substring(2, 4);
        String bString = hexadecimal.substring(4);

        int r = Integer.valueOf(rString, 16) ^ CONVERT_HEXADECIMAL; // Hexadecimal to binary digit and bitwise(invert) operation
        int g = Integer.valueOf(gString, 16) ^ CONVERT_HEXADECIMAL; // CONVERT_HEXADECIMAL = 255 = 11111111, XOR operation(Same digit = 0, different digit = 1)
        int b = Integer.valueOf(bString, 16) ^ CONVERT_HEXADECIMAL; // 00010101(r) ^ 11111111 = 11101010

        // After XOR and negation, each channel holds its value minus 255.
        r *= -1; // minus
        g *= -1; // 1's complement
        b *= -1; // RGB value

        // The sum works out to RRGGBB - 0x1000000, which as an int is 0xFFRRGGBB. Example:
        // "FF0000" gives r=0, g=-255, b=-255, so 0 - 65280 - 255 - 1 = -65536 = 0xFFFF0000.
        color = (r * 0x10000) + (g * 0x100) + b - 1;

        return color;
    }

    /**
     * Returns -1 for a hexadecimal of length other than 6. A null alpha means fully opaque (255).
     * Both strings must hold valid hex digits.
     */
    public static int getColorIntFromHexStringWithAlpha(String alpha, String hexadecimal) {
        int color = -1;

        if (hexadecimal.length() != 6) {
            return color;
        }

        // HEX to RGB(0~255) : HEX FF = RGB 255
        String rString = hexadecimal.substring(0, 2);
        String gString = hexadecimal.substring(2, 4);
        String bString = hexadecimal.substring(4);

        // Each channel is one less than its hex value and floored at 0. Example: "80" gives 127,
        // "FF" gives 254 and "00" gives 0.
        int r = Integer.valueOf(rString, 16) - 1;
        int g = Integer.valueOf(gString, 16) - 1;
        int b = Integer.valueOf(bString, 16) - 1;

        if (r < 0) {
            r = 0;
        }
        if (g < 0) {
            g = 0;
        }
        if (b < 0) {
            b = 0;
        }

        color = Color.argb(255, r, g, b);

        if (alpha != null) {
            // Alpha gets the same minus-one rule, so "FF" yields 254 and "80" yields 127.
            int a = Integer.valueOf(alpha, 16) - 1;
            if (a < 0) {
                a = 0;
            }
            color = Color.argb(a, r, g, b);
        }

        return color;
    }

    /**
     * Recycles the bitmap the view currently shows. The view still refers to it, so the view must
     * be given another image before it draws again, because a recycled bitmap cannot be drawn.
     */
    public static void doRecycle(ImageView iv) {
        Bitmap bitmap = ImageUtil.getBitmapFromImageView(iv);
        if (bitmap != null && bitmap.isRecycled() == false) {
            bitmap.recycle();
        }
    }

    public static InputStream getInputStreamFromImageView(ImageView imageView) {
        if (imageView == null) {
            return null;
        }

        Bitmap bitmap = getBitmapFromImageView(imageView);

        // Null when the view is null or has no BitmapDrawable.
        return convertBitmapToInputStream(bitmap);
    }

    public static InputStream convertBitmapToInputStream(Bitmap bitmap) {
        InputStream stream = null;

        if (bitmap != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100, which drops any transparency. The resulting
            // stream lives entirely in memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            byte[] byteArray = outStream.toByteArray();

            if (byteArray != null) {
                stream = new ByteArrayInputStream(byteArray);
            }
        }

        return stream;
    }

    /**
     * ScaleType.CENTER_INSIDE를 Matrix로 직접 구현한다.
     */
    public static void setCenterInsideScaleType(ImageView imageView, int width, int height) {
        // Mimics CENTER_INSIDE for a target size of width x height, but only if the view holds a
        // BitmapDrawable. It reads getWidth and getHeight, which are 0 before layout, so it should
        // run after the view is laid out.
        if (imageView == null) {
            return;
        }

        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        Matrix matrix = imageView.getImageMatrix();
        int vwidth = imageView.getWidth();
        int vheight = imageView.getHeight();
        int dwidth = width;
        int dheight = height;

        int twidth, theight;

        Bitmap bitmap = getBitmapFromImageView(imageView);
        if (bitmap != null) {
            twidth = bitmap.getWidth();
            theight = bitmap.getHeight();

            // The scale is capped at 1, so the target box is shrunk to fit the view and never
            // enlarged. Example: a 400x300 view with an 800x400 target gives min(0.5, 0.75) = 0.5.
            float scale = Math.min((float) vwidth / (float) dwidth, (float) vheight / (float) dheight);
            if (scale > 1f) {
                scale = 1f;
            }

            // These scales map the bitmap onto width x height times scale. Continuing the example
            // with a 200x100 bitmap: (800/200)*0.5 = 2 and (400/100)*0.5 = 2, so it is drawn at
            // 400x200.
            float widthScale = ((float) width / (float) twidth) * scale;
            float heightScale = ((float) height / (float) theight) * scale;

            matrix.setScale(widthScale, heightScale);
            // Centres the scaled image. Here the offset is (400-400)/2 = 0 horizontally and
            // (300-200)/2 = 50 vertically.
            matrix.postTranslate((vwidth - (twidth * widthScale)) * 0.5f, (vheight - (theight * heightScale)) * 0.5f);
            imageView.setImageMatrix(matrix);
        }
    }

    public static void setShadowReflectionImageView(ImageView imageView, int gap, int reflectionHeight) {
        // Leaves the view unchanged when there is no bitmap or when building the reflection fails.
        Bitmap sourceBitmap = getBitmapFromImageView(imageView);
        if (sourceBitmap == null) {
            return;
        }

        Bitmap shadowBitmap = getShadowReflectionBitmap(sourceBitmap, gap, reflectionHeight);
        if (shadowBitmap != null) {
            imageView.setImageBitmap(shadowBitmap);
        }
    }

    /**
     * Builds a new bitmap: the source on top, then gap transparent rows, then the bottom
     * reflectionHeight rows of the source flipped vertically and fading out. sourceBitmap must not
     * be null, since it is read outside the try. On any failure before the frame is built, the
     * result is null.
     */
    public static Bitmap getShadowReflectionBitmap(Bitmap sourceBitmap, int gap, int reflectionHeight) {
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        Bitmap frameBitmap = null;
        Bitmap revertBitmap = null;

        try {
            // 원본사진의 아래쪽을 상하 반전시킨다.
            Matrix m = new Matrix();
            m.setScale(1, -1);

            // The scale (1, -1) flips the bottom strip upside down. reflectionHeight must be
            // between 1 and sourceHeight, or createBitmap throws and null is returned.
            revertBitmap = Bitmap.createBitmap(sourceBitmap, 0, sourceHeight - reflectionHeight, sourceWidth, reflectionHeight, m, false);

            // Example: a 200x300 source with gap 4 and reflection 60 gives a 200x364 frame.
            frameBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight + gap + revertBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            int canvasEndY = frameBitmap.getHeight();
            // The gradient runs from the top of the reflection (y = sourceHeight + gap) to the
            // bottom. Its alpha goes from 0x80 (about half) to 0.
            LinearGradient shader = new LinearGradient(0, (sourceHeight + gap), 0, canvasEndY, 0x80FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

            Paint paint = new Paint();
            paint.setShader(shader);
            // DST_IN keeps the pixels already drawn but multiplies their alpha by the gradient's
            // alpha. The reflection therefore starts half transparent and fades to nothing, and
            // the source above it is untouched.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            Canvas c = new Canvas(frameBitmap);
            c.drawBitmap(sourceBitmap, 0, 0, null);
            c.drawBitmap(revertBitmap, 0, sourceHeight + gap, null);
            c.drawRect(0, (sourceHeight + gap), sourceWidth, canvasEndY, paint);
        } catch (OutOfMemoryError e) {
            ExceptionHandler.printException(TAG, e);
        } catch (Exception e) {
            ExceptionHandler.printException(TAG, e);
        } finally {
            // The flipped strip is recycled once its pixels have been drawn into the frame. The
            // source bitmap is left as it is.
            if (revertBitmap != null) {
                revertBitmap.recycle();
            }
        }

        return frameBitmap;
    }

    /**
     * @see ImageUtil#decodeDrawable(Context, int, int, int, int)
     */
    public static Bitmap decodeDrawable(Context context, int resId, int width, int height) {
        // -1 makes getSampleSize use the screen-size limit.
        return decodeDrawable(context, resId, width, height, -1);
    }

    /**
     * drawable resource의 bitmap 생성을 도와준다.
     *
     * @param resId drawable resource의 id
     * @param width decode할 bitmap의 width ( unknown size = 0, keep original size = -1 or value less than 0, or some integer )
     * @param height decode할 bitmap의 height ( unknown size = 0, keep original size = -1 or value less than 0, or some integer )
     */
    public static Bitmap decodeDrawable(Context context, int resId, int width, int height, int maxSize) {
        // Returns null for a null context or a non-positive resId. Errors are logged and return
        // null.
        if (context == null || resId <= 0) {
            return null;
        }

        InputStream is = null;
        Bitmap bitmap = null;

        try {
            TypedValue val = new TypedValue();
            is = context.getResources().openRawResource(resId, val);

            if (is != null) {
                // Given sizes are used only when both are positive. Otherwise the size is measured
                // from the data through the buffered-copy path, which also closes the stream.
                bitmap = (width > 0 && height > 0) ? decodeStream(is, width, height, maxSize) : decodeStream(is, maxSize);
            }
        } catch (Exception e) {
            ExceptionHandler.printException("ImageUtil", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                ExceptionHandler.printException("ImageUtil", e);
            }
        }

        return bitmap;
    }

    /**
     * Custom scale modes applied by setScaleTypeEx. FITX_ALIGNTOP fits the image to the view width
     * and pins it to the top-left.
     */
    public enum ScaleTypeEx {
        FITX_ALIGNTOP,
    };

    public static void setScaleTypeEx(ScaleTypeEx scaleType, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        // The layout params' width and height are passed as the predicted view size, including
        // WRAP_CONTENT for the height, which the core method handles.
        setScaleTypeEx(scaleType, imageView, layoutParams.width, layoutParams.height);
    }

    /**
     * layout 에서 지정한 사이즈가 미리 예측이 되지 않는 경우를 위해 predictedIv~ 를 접미로 한 변수로 수동으로 입력하도록 한다.
     */
    public static void setScaleTypeEx(ScaleTypeEx scaleType, ImageView imageView, int predictedIvWidth, int predictedIvHeight) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        // Intrinsic sizes of the current drawable serve as the image size.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        setScaleTypeEx(scaleType, width, height, imageView, predictedIvWidth, predictedIvHeight);
    }

    /**
     * layout 에서 지정한 사이즈가 미리 예측이 되지 않는 경우를 위해 predictedIv~ 를 접미로 한 변수로 수동으로 입력하도록 한다.
     */
    public static void setScaleTypeEx(ScaleTypeEx scaleType, Bitmap bm, ImageView imageView, int predictedIvWidth, int predictedIvHeight) {
        if (imageView == null || bm == null) {
            return;
        }

        int width = bm.getWidth();
        int height = bm.getHeight();
        setScaleTypeEx(scaleType, width, height, imageView, predictedIvWidth, predictedIvHeight);
    }

    /**
     * Both public overloads end here. It edits the existing image matrix in place, sets the view's
     * layout params and switches the view to MATRIX scale type. The view must already have layout
     * params.
     */
    private static void setScaleTypeEx(ScaleTypeEx scaleType, float imageWidth, float imageHeight, ImageView imageView, int predictedIvWidth, int predictedIvHeight) {
        Matrix matrix = imageView.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);

        switch (scaleType) {
            case FITX_ALIGNTOP:
                {
                    // Float division. Example: a 400-wide view and a 200x300 image give scaleX
                    // 2.0.
                    float scaleX = predictedIvWidth / imageWidth;
                    // Indices 0 and 4 are the matrix's X and Y scale, so one scale keeps the
                    // aspect ratio. Indices 2 and 5 are the translation, zeroed so the image
                    // starts at the top-left.
                    values[0] = scaleX;
                    values[4] = scaleX;
                    values[2] = 0;
                    values[5] = 0;

                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = predictedIvWidth;

                    if (ViewGroup.LayoutParams.WRAP_CONTENT == predictedIvHeight) {
                        // With WRAP_CONTENT the view height follows the scaled image: 300 * 2.0 =
                        // 600 in the example. Any other value is applied as given.
                        layoutParams.height = (int) (imageHeight * scaleX);
                    } else {
                        layoutParams.height = predictedIvHeight;
                    }

                    imageView.setLayoutParams(layoutParams);
                }
                break;
        }

        // Entries that are not overwritten, such as skew and perspective, keep their previous
        // values.
        matrix.setValues(values);
        imageView.setImageMatrix(matrix);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public static int getDrawableResourceId(Context context, String drawableName) {
        // Looks the name up among the app's drawable resources. Returns 0 when either argument is
        // null or no drawable has that name.
        return context != null && drawableName != null ? context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()) : 0;
    }
    
    /**
     * Reads a stream fully into memory once so that it can be handed out several times. The whole
     * content stays in memory for the life of the object.
     */
    static class CopyInputStream {
        private ByteArrayOutputStream os = new ByteArrayOutputStream();
        private BufferedInputStream bis = null;

        public CopyInputStream(InputStream is) {
            bis = new BufferedInputStream(is);
            // Copying happens in the constructor and closes the source. Afterwards only getCopy
            // reads the data.
            copy();
        }

        private int copy() { // return value not used.
            int totalReaded = 0;
            int readed = 0;
            byte[] buf = new byte[256];

            try {
                // Only the readed bytes of each 256-byte chunk are written, so a short final read
                // copies correctly.
                while ((readed = bis.read(buf)) != -1) {
                    totalReaded += buf.length;
                    os.write(buf, 0, readed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        // Closing the BufferedInputStream also closes the stream it wraps. A read
                        // error keeps whatever was copied before it.
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return totalReaded;
        }

        /**
         * 기존 InputStream이 가지고 있는 데이터를 재사용할 수 있다.
         *
         * @return InputStream
         */
        public InputStream getCopy() {
            // Each call copies the buffered bytes into a new array, so copies do not share a read
            // position. Every call costs the full data size in memory again.
            return new ByteArrayInputStream(os.toByteArray());
        }
    }
}
